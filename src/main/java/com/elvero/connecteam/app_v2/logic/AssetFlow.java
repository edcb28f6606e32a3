/*
 * Holds four identifiers for one asset: a string lpid plus course, section and content ints. An
 * instance is filled from a JSONObject, from explicit values, or from a Parcel, and can be written
 * back out as a JSON string, a JSONObject or a Parcel. Parcel reading and writing must use the
 * same field order for instances to survive being passed between Android components.
 */
package com.elvero.connecteam.app_v2.logic;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetFlow implements Parcelable {

    private String mLpid;
    private int mCourseId;
    private int mSectionId;
    private int mContentId;

    /**
     * A null object leaves every field at its default: mLpid null and the three ints 0. A missing
     * lpid key also gives null, and missing or non-numeric int keys give 0.
     */
    public AssetFlow(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        mLpid = jsonObject.optString("lpid", null);
        mCourseId = jsonObject.optInt("courseId");
        mSectionId = jsonObject.optInt("sectionId");
        mContentId = jsonObject.optInt("contentId");
    }


    public AssetFlow(String lpid, int courseId, int sectionId, int contentId) {
        mLpid = lpid;
        mCourseId = courseId;
        mSectionId = sectionId;
        mContentId = contentId;
    }

    /**
     * Reads the lpid string and then the three ints, the same order writeToParcel writes them.
     * Reordering only one side would shift every value on the round trip.
     */
    private AssetFlow(android.os.Parcel source) {
        mLpid = source.readString();
        mCourseId = source.readInt();
        mSectionId = source.readInt();
        mContentId = source.readInt();
    }

    public String getLpid() {
        return mLpid;
    }

    public int getCourseId() {
        return mCourseId;
    }

    public int getSection() {
        return mSectionId;
    }

    public int getContentId() {
        return mContentId;
    }

    /**
     * For example, lpid a"b with ids 1, 2 and 3 yields
     * {"lpid":"a\"b","courseId":1,"sectionId":2,"contentId":3}. A null lpid yields "lpid":null.
     */
    public String buildAssetFlowAsString() {
        // The lpid is a JSON string (quoted and escaped), or null.
        return String.format("{\"lpid\":%s,\"courseId\":%d,\"sectionId\":%d,\"contentId\":%d}",
                getLpid() == null ? "null" : JSONObject.quote(getLpid()), getCourseId(), getSection(), getContentId());
    }

    /**
     * Builds the object by parsing the string from buildAssetFlowAsString, so both forms carry the
     * same keys. If parsing throws, the stack trace is printed and null is returned.
     */
    public JSONObject buildAssetFlowAsJsonObject() {
        JSONObject retVal = null;
        try {
            retVal = new JSONObject(buildAssetFlowAsString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLpid);
        dest.writeInt(mCourseId);
        dest.writeInt(mSectionId);
        dest.writeInt(mContentId);
    }

    /**
     * Android requires this static CREATOR to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AssetFlow> CREATOR = new Parcelable.Creator<AssetFlow>() {
        @Override
        public AssetFlow createFromParcel(android.os.Parcel source) {
            return new AssetFlow(source);
        }

        @Override
        public AssetFlow[] newArray(int size) {
            return new AssetFlow[size];
        }
    };
}
