/*
 * Views a BaseDataObject as a configuration entry whose fields live in its value map under short
 * keys, with equality and hashing based only on the k1 and k2 values.
 */
package com.pelrivo.android.library.data;

public class ConfigDataObject extends BaseDataObject {

    public ConfigDataObject(BaseDataObject baseDatenObjekt) {
        // The new object shares the source's children list and value map, so edits through either
        // show in both; the children's parent links still point at the source.
        super(baseDatenObjekt.getId(), baseDatenObjekt.getParent(), baseDatenObjekt.getChildren(),
                baseDatenObjekt.getValues());
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof ConfigDataObject)) {
            return false;
        }

        ConfigDataObject other = (ConfigDataObject) object;

        // Type, subtype and version are not compared, so entries differing only there count as
        // equal, which matches hashCode.
        if (!getKey1().equals(other.getKey1()) || !getKey2().equals(other.getKey2())) {
            return false;
        }

        return true;
    }

    public String getKey1() {
        return getValue("k1");
    }

    public String getKey2() {
        return getValue("k2");
    }

    public String getSubtyp() {
        return getValue("subtyp");
    }

    public String getTyp() {
        return getValue("typ");
    }

    public String getVersion() {
        return getValue("ver");
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (getKey1().hashCode());
        result = 31 * result + (getKey2().hashCode());
        return result;
    }

    @Override
    public String toString() {
        return getTyp() + " [" + getSubtyp() + "]: " + getVersion() + ", "
                + getKey1() + ", " + getKey2();
    }

}
