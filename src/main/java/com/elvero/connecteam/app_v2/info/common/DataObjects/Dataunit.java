/*
 * Data item base that never has an icon and sets its index during construction.
 */
package com.elvero.connecteam.app_v2.info.common.DataObjects;

import com.elvero.connecteam.app_v2.info.common.AvailablityState;

public abstract class Dataunit extends BaseDataObject {

    public Dataunit(String id, String name, AvailablityState state, int index) {
        super(id, name, null, state);
        setIndex(index);
    }
}
