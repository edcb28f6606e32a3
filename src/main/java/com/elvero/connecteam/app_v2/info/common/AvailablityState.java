/*
 * Three states an item can be in: available, unavailable or completed.
 */
package com.elvero.connecteam.app_v2.info.common;

public enum AvailablityState
{
    Available,
    Unavailable,
    Completed
}
