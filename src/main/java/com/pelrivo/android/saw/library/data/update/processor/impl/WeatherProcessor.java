/*
 * Specializes DataProcessor for weather. createSpecificBDO builds a WeatherDataObject from the
 * given BaseDataObject through that class's constructor.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.weather.data.WeatherDataObject;

public class WeatherProcessor extends DataProcessor<WeatherDataObject> {
    private static final String TAG = WeatherProcessor.class.getSimpleName();

    @Override
    public WeatherDataObject createSpecificBDO(BaseDataObject base) {
        return new WeatherDataObject(base);
    }

    
}
