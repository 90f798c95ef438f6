/*
 * Shared constants for the data package: the name "data" for a database table, a default update
 * interval, four tokens that keep their braces as part of the value, one data key name, and short
 * value keys such as typ, del, eof, ver and minver.
 */
package com.pelrivo.android.library.data;

public interface DataConstants {

	public final static String DB_TABLE_DATA = "data";
	public final static long DEFAULT_UPDATE_INTERVAL = 5L;
	public final static String PARAM_APP_VERSION = "{av}";
	public final static String PARAM_VERSION = "{ver}";
	public final static String PARAM_TYP = "{typ}";
	public final static String PARAM_SUBTYP = "{subtyp}";
	public final static String DATAKEY_VERSION = "version";
	public final static String DATAVALUEKEY_TYP = "typ";
	public final static String DATAVALUEKEY_SUBTYP = "subtyp";
	public final static String DATAVALUEKEY_DEL = "del";
	public final static String DATAVALUEKEY_EOF = "eof";
	public final static String DATAVALUEKEY_VERSION = "ver";
	public final static String DATAVALUEKEY_DID = "did";
	public final static String DATAVALUEKEY_KEY1 = "k1";
	public final static String DATAVALUEKEY_KEY2 = "k2";
	public final static String DATAVALUEKEY_KEY3 = "k3";
	public final static String DATAVALUEKEY_MIN_VERSION = "minver";
}
