package com.elvero.connecteam.app_v2.logic.data_notifications;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shown push message that is not a chat message. Serializable, stored in a list by
 * DataNotificationsDataManager. A Data entry keeps the whole data payload as JSON, which is also
 * its deep link; a None entry (a notification block) has only a title and a body.
 */
public class DataNotificationEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum DataNotificationType {
        None,
        Data
    }

    private final String id = UUID.randomUUID().toString();
    private final String type;
    private String title;
    private String body;
    private String json;

    public DataNotificationEntry(String type, String title, String body) {
        this.type = type;
        this.title = title;
        this.body = body;
    }

    /**
     * Title and body are read from the payload's "title" and "body"; a payload that does not
     * parse leaves them null.
     */
    public DataNotificationEntry(String type, String json) {
        this.type = type;
        this.json = json;
        try {
            JSONObject payload = new JSONObject(json);
            title = payload.optString("title", null);
            body = payload.optString("body", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /**
     * The payload that a tap hands to JS; None entries have none.
     */
    public String getDeeplink() {
        return DataNotificationType.None.name().equals(type) ? null : json;
    }
}
