package com.elvero.connecteam.app_v2.networking.Contracts;

/**
 * A parsed get-object reply. The data is the object's own payload; for an info page it is an
 * InfoPageResponseData (JSON: {"objectId", "type", "data": {"content", "settings"}}).
 */
public class GetObjectResponse {
    private final Object data;

    public GetObjectResponse(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
