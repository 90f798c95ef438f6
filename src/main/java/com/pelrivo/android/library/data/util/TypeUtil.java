/*
 * Builds a typed data object from a generic BaseDataObject by reflection, for callers that hold a
 * Class token for a subclass. Passing BaseDataObject itself returns the given object unchanged.
 * Any other class needs a public constructor taking one BaseDataObject. Every reflective failure
 * is logged and turned into a null result instead of an exception.
 */
package com.pelrivo.android.library.data.util;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataConfig;
import com.pelrivo.android.library.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class TypeUtil {
	
	/**
	 * The tag is DataConfig's simple name, so these messages appear under that class's tag.
	 */
	private static final String TAG = DataConfig.class.getSimpleName();
	
	/**
	 * Generate new instance of given input class type class, the constructor of new instance gets <value>baseDataObject</value> as parameter
	 * 
	 * @param <T>
	 * @param inputClassType
	 * @param baseDataObject
	 * @return new instance, or null if it could not be created
	 */
	public static <T extends BaseDataObject> T getBDOClassInstance(Class<T> inputClassType, BaseDataObject baseDataObject) {
		
		// Only exact equality takes this shortcut, so a subclass always goes through reflection,
		// even if the passed object already is one.
		if (inputClassType.equals(BaseDataObject.class)) {
			return (T) baseDataObject;
		}
		
		String bdoClassName = inputClassType.getName();
		T bdoInstance = null;
		
		try {
			Class<T> bdoClassType = (Class<T>) Class.forName(bdoClassName);
			
			// getConstructor finds public constructors only; without a matching one,
			// NoSuchMethodException is thrown and logged below. An exception thrown inside the
			// constructor arrives as InvocationTargetException.
			Constructor<T> newBdoInstance = bdoClassType.getConstructor(BaseDataObject.class);
            bdoInstance = newBdoInstance.newInstance(baseDataObject);

		} catch (ClassNotFoundException e) {
			Log.e(TAG, "class not found: " + bdoClassName, e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "illegal argument in constructor instatiation for: " + bdoClassName, e);
		} catch (SecurityException e) {
			Log.e(TAG, "security error while getting constructor from: " + bdoClassName, e);
		} catch (InstantiationException e) {
			Log.e(TAG, "can't instantiate class instance: " + bdoClassName, e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "illegal access in class instantiation from: " + bdoClassName, e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "no invocation target for: " + bdoClassName, e);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "can't find constructor for: " + bdoClassName, e);
		}

		// Still null whenever any catch branch ran.
		return bdoInstance;
	}
}
