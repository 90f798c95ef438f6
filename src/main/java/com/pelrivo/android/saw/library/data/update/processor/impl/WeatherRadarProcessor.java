/*
 * Specializes DataProcessor so that createSpecificBDO turns each BaseDataObject into a
 * WeatherWarnpicDataObject. The class name and the produced type differ, and all of the conversion
 * lives in that constructor.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.weather.data.WeatherWarnpicDataObject;

public class WeatherRadarProcessor extends DataProcessor<WeatherWarnpicDataObject> {
    private static final String TAG = WeatherRadarProcessor.class.getSimpleName();

    @Override
    public WeatherWarnpicDataObject createSpecificBDO(BaseDataObject base) {
        return new WeatherWarnpicDataObject(base);
    }

    
}
