// Stand-in for the SmartFox 2X data array: typed values stored in order and given back by index.
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.List;

public class SFSArray {
    private final List<Object> data = new ArrayList<Object>();

    public static SFSArray newInstance() {
        return new SFSArray();
    }

    public int size() {
        return data.size();
    }

    public void addInt(int value) {
        data.add(value);
    }

    public void addSFSObject(SFSObject value) {
        data.add(value);
    }

    public Integer getInt(int index) {
        return (Integer) data.get(index);
    }

    public SFSObject getSFSObject(int index) {
        return (SFSObject) data.get(index);
    }

    SFSArray copy() {
        SFSArray copy = new SFSArray();
        for (Object value : data) {
            copy.data.add(SFSObject.copy(value));
        }
        return copy;
    }
}
