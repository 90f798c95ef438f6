/*
 * Specializes DataProcessor so that each BaseDataObject is turned into a SocialDataObject by that
 * class's constructor.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.social.data.SocialDataObject;

public class SocialProcessor extends DataProcessor<SocialDataObject> {

	@Override
	public SocialDataObject createSpecificBDO(BaseDataObject base) {
		return new SocialDataObject(base);
	}
}
