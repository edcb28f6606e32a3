/*
 * Base for serializable data items holding an id, name, icon, availability state and a position
 * index that defaults to 0; only id and name have getters, and the index can be changed after
 * construction.
 */
package com.elvero.connecteam.app_v2.info.common.DataObjects;

import com.elvero.connecteam.app_v2.info.common.AvailablityState;

import java.io.Serializable;

public abstract class BaseDataObject implements Serializable {

    protected String mId;

    protected String mName;

    protected String mIcon;

    protected AvailablityState mState;

    protected int mIndex = 0;

    public BaseDataObject(String id, String name, String icon, AvailablityState state) {
        this.mId = id;
        this.mName = name;
        this.mIcon = icon;
        this.mState = state;
    }

    public String getID() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setIndex(int inIndex) {
        this.mIndex = inIndex;
    }
}
