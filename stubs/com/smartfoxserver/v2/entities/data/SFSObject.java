// Stand-in for the SmartFox 2X data object: typed values stored and given back by key (null when absent).
package com.smartfoxserver.v2.entities.data;

import java.util.HashMap;
import java.util.Map;

public class SFSObject {
    private final Map<String, Object> data = new HashMap<String, Object>();

    public static SFSObject newInstance() {
        return new SFSObject();
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    /** Any value by key; the stand-in server reads room variable values of any type with it. */
    public Object get(String key) {
        return data.get(key);
    }

    public void putInt(String key, int value) {
        data.put(key, value);
    }

    public void putBool(String key, boolean value) {
        data.put(key, value);
    }

    public void putUtfString(String key, String value) {
        data.put(key, value);
    }

    public void putSFSObject(String key, SFSObject value) {
        data.put(key, value);
    }

    public void putSFSArray(String key, SFSArray value) {
        data.put(key, value);
    }

    public Integer getInt(String key) {
        return (Integer) data.get(key);
    }

    public Boolean getBool(String key) {
        return (Boolean) data.get(key);
    }

    public String getUtfString(String key) {
        return (String) data.get(key);
    }

    public SFSObject getSFSObject(String key) {
        return (SFSObject) data.get(key);
    }

    public SFSArray getSFSArray(String key) {
        return (SFSArray) data.get(key);
    }

    /** What a receiver gets: its own copy of the object, nested objects and arrays too, as it is now. */
    public SFSObject copy() {
        SFSObject copy = new SFSObject();
        for (String key : data.keySet()) {
            copy.data.put(key, copy(data.get(key)));
        }
        return copy;
    }

    static Object copy(Object value) {
        return value instanceof SFSObject ? ((SFSObject) value).copy() : value instanceof SFSArray ? ((SFSArray) value).copy() : value;
    }
}
