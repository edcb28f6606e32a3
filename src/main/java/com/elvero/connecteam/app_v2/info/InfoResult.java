/*
 * Result reported for a finished info item: it always counts as a win and sends completed set to
 * 1.
 */
package com.elvero.connecteam.app_v2.info;

import com.elvero.connecteam.app_v2.info.common.IContentResult;

import java.util.HashMap;
import java.util.Map;

public class InfoResult implements IContentResult{

	@Override
	public boolean isWin() {
		return true;
	}
	
	public Map getResponseParams(){
		Map params = new HashMap();
		params.put("completed", "1");
		return params;
	}

}
