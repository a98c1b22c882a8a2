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
}
