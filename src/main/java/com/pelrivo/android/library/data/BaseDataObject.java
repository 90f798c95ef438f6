/*
 * Holds a tree node with an optional id, a parent link, child nodes and string key-value pairs,
 * and is serializable so a whole tree can be written out together. Adding a child through addChild
 * or addChildren also sets that child's parent to this node. Objects order by id, with missing ids
 * last.
 */
package com.pelrivo.android.library.data;

import com.pelrivo.android.library.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDataObject implements Comparable<BaseDataObject>, Serializable {

    private static final String TAG = BaseDataObject.class.getSimpleName();

    private String id = null;
    private BaseDataObject parent = null;
    private List<BaseDataObject> children = null;
    private Map<String, String> values = null;

    public BaseDataObject() {
        this(null, null, new ArrayList<BaseDataObject>(), new HashMap<String, String>());
    }

    public BaseDataObject(String id) {
        this(id, null, new ArrayList<BaseDataObject>(), new HashMap<String, String>());
    }

    public BaseDataObject(String id, Map<String, String> values) {
        this(id, null, new ArrayList<BaseDataObject>(), values);
    }

    public BaseDataObject(String id, BaseDataObject parent) {
        this(id, parent, new ArrayList<BaseDataObject>(), new HashMap<String, String>());
    }

    /**
     * Children and values are stored as given, not copied, so another holder of the same list or
     * map sees every change; the other constructors pass fresh empty collections, except the
     * id-and-values one, which shares the caller's map.
     */
    public BaseDataObject(String id, BaseDataObject parent, List<BaseDataObject> children, Map<String, String> values) {
        this.id = id;
        this.parent = parent;
        this.children = children;
        this.values = values;
    }

    public void addChild(BaseDataObject child) {
        // Only the parent link is updated here; nothing removes the child from a previous parent's
        // list.
        child.setParent(this);
        children.add(child);
    }

    public void addChildren(List<BaseDataObject> children) {
        for (BaseDataObject baseDaten : children) {
            addChild(baseDaten);
        }
    }

    public void addValue(String key, String value) {
        values.put(key, value);
    }

    public void addValues(Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            addValue(entry.getKey(), entry.getValue());
        }
    }

    public List<BaseDataObject> getChildren() {
        return children;
    }

    public String getId() {
        return id;
    }

    public BaseDataObject getParent() {
        return parent;
    }

    public String getValue(String key) {
        String value = values.get(key);
        // A missing key and a key stored with a null value both return null here and both get a
        // debug log line.
        if (value == null) {
            Log.d(TAG, "no value for key: " + key);
        }
        return value;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public void removeValue(String key) {
        values.remove(key);
    }

    public void setParent(BaseDataObject parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("[");
        result.append(getId());
        result.append("|");
        result.append(getChildren().size());
        result.append("] ");
        result.append("Values: ");
        result.append(values);
        return result.toString();
    }

    @Override
    public int compareTo(BaseDataObject another) {
        // Null ids sort after real ids: comparing id "a" with a null id gives -1, the reverse
        // gives 1, and two null ids are equal; otherwise ids compare as strings.
        if (another.getId() == null && getId() == null) {
            return 0;
        } else if (getId() == null) {
            return 1;
        } else if (another.getId() == null) {
            return -1;
        } else {
            return getId().compareTo(another.getId());
        }
    }


}
