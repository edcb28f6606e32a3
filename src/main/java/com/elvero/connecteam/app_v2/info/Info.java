/*
 * Holds one info item's page text and a settings map, and answers two display questions from that
 * map: whether the item is a redirect link and whether a native OK button should show. Settings
 * come from the constructor and can later be merged in by setSetting.
 */
package com.elvero.connecteam.app_v2.info;

import android.text.TextUtils;

import com.elvero.connecteam.app_v2.info.common.AvailablityState;
import com.elvero.connecteam.app_v2.info.common.DataObjects.Dataunit;

import java.util.Map;

public class Info extends Dataunit{

	private String mData;
	/**
	 * Package-visible so InfoContent can read keys such as stateId directly; the map given to the
	 * constructor is kept as is, so later merges write into it.
	 */
	Map mSettings;
	
	public Info(String id, String title,AvailablityState state, int order) {
		super(id, title, state, order);
	}

	public Info(String id, String title,AvailablityState state, int order, Map settings) {
		super(id, title, state, order);
		mSettings = settings;
	}

	public String getData() {
		return mData;
	}

	public void setData(String mData) {
		this.mData = mData;
	}

	/**
	 * With no map yet the given one is adopted; otherwise its entries are merged in and overwrite
	 * equal keys, so a later type value replaces an earlier one.
	 */
	public void setSetting(Map settings){
		if (mSettings == null){
			mSettings = settings;
		}
		else {
			mSettings.putAll(settings);
		}
	}

	public boolean isRedirectUrl(){
		if (mSettings == null) {
			return false;
		}
		String settingsValue = (String)mSettings.get("type");
		if(!TextUtils.isEmpty(settingsValue) && settingsValue.equalsIgnoreCase("redirectlink"))
			return true;
		return false;
	}

	public boolean isShouldDisplayNativeOkButton() {
		if (mSettings == null) {
			return true;
		}
		if (!mSettings.containsKey("nativeOkButtonDisplay")) {
			return true;
		}
		// Only the exact, case-sensitive value disable hides the button; a missing map or key
		// shows it.
		if (((String) mSettings.get("nativeOkButtonDisplay")).equals("disable")) {
			return false;
		}

		return true;
	}
}
