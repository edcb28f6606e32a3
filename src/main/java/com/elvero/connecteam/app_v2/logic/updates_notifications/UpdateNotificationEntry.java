package com.elvero.connecteam.app_v2.logic.updates_notifications;

import com.elvero.connecteam.app_v2.logic.data_notifications.DataNotificationEntry;

/**
 * A shown update push: its whole data payload as JSON, which is also its deep link.
 */
public class UpdateNotificationEntry extends DataNotificationEntry {
    private static final long serialVersionUID = 1L;

    public UpdateNotificationEntry(String json) {
        super(DataNotificationType.Data.name(), json);
    }
}
