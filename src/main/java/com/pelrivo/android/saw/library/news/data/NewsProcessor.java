/*
 * Plugs news parsing into the generic DataProcessor: its createSpecificBDO override wraps each
 * BaseDataObject it receives in a NewsDataObject, whose constructor unpacks the JSON data.
 */
package com.pelrivo.android.saw.library.news.data;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;

public class NewsProcessor extends DataProcessor<NewsDataObject> {

    @Override
    public NewsDataObject createSpecificBDO(BaseDataObject base) {
        return new NewsDataObject(base);
    }
}
