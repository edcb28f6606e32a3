/*
 * Marker type for serializable data, such as the result handed to IContentCallBack.onDone.
 */
package com.elvero.connecteam.app_v2.info.common;

import java.io.Serializable;

@SuppressWarnings("EmptyMethod")
public interface IData extends Serializable {
}
