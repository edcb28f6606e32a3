/*
 * Result data carrying response parameters and whether the outcome was a win.
 */
package com.elvero.connecteam.app_v2.info.common;

import java.util.Map;

public interface IContentResult extends IData {

    Map getResponseParams();

    boolean isWin();
}
