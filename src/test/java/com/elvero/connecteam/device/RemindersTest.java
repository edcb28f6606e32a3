/*
 * Follows a reminder from JS to the screen. The module schedules an alarm, and the alarm's saved
 * intent is delivered by hand to RemindersReceiver, which shows a notification. Tapping that
 * notification hands the reminder's data back through BaseNotificationsManager to
 * RemindersManager. Delaying or removing a reminder must keep an alarm that was already scheduled
 * from showing anything.
 */
package com.elvero.connecteam.device;

import static com.elvero.connecteam.device.DeviceJs.map;
import static com.elvero.connecteam.device.DeviceJs.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.elvero.connecteam.app_v2.logic.BaseNotificationsManager;
import com.elvero.connecteam.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.connecteam.app_v2.logic.local_reminders.RemindersReceiver;
import com.elvero.connecteam.app_v2.modules.RemindersModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records the alarms the app schedules so their times and intents can be read back.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Today as the app's clock tells it. */
    private static long todayNoon() {
        // Robolectric's clock is the one the app schedules against, so both sides agree.
        Calendar noon = Calendar.getInstance();
        noon.setTimeInMillis(ShadowSystem.currentTimeMillis());
        // Any moment of the day gives the same noon, so repeated calls return equal values.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        return noon.getTimeInMillis();
    }

    private RemindersModule createReminder() {
        RemindersModule reminders = module("RemindersModule");
        // The date is milliseconds since the epoch; through the bridge it arrives, like the id, as
        // a double.
        reminders.createSingleReminder(map("{'id':7,'type':1,'title':'Safety course','body':'Finish it today',"
                + "'date':" + todayNoon() + ",'data':{'lpid':'lp1','courseId':3}}"));
        return reminders;
    }

    /** The alarm service delivers the alarm's broadcast. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // A new receiver gets the intent saved in the alarm's PendingIntent, as it would from the
        // system.
        new RemindersReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
    }

    @Test
    public void aJsReminderFiresAsANotificationWhoseTapHandsItsDataToJs() {
        createReminder();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set for the reminder's exact date.
        assertEquals(todayNoon(), alarm.getTriggerAtMs());

        fire(alarm);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Safety course", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Finish it today", shown.extras.getString(Notification.EXTRA_TEXT));

        // The notification's tap intent, taken from its PendingIntent, is handed to the
        // notification manager as if the user tapped it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        new BaseNotificationsManager().handleIntentExtras(app, tap);
        // The reminder's data, lpid included, is kept as JSON text for JS to read.
        assertTrue(RemindersManager.getInstance().getReminderContent().contains("\"lpid\":\"lp1\""));

        // Shown once: the alarm firing again shows nothing more.
        fire(alarm);
        // Still one notification after the repeat firing.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void aReminderRemovedOrDelayedBeforeItFiresIsNotShownThen() {
        RemindersModule reminders = createReminder();
        // Delaying reminder "7" by 2 days moves the trigger by 2 × 86,400,000 = 172,800,000 ms.
        reminders.delayTodayReminderByDay(2, "7");
        ShadowAlarmManager.ScheduledAlarm delayed = alarms.getNextScheduledAlarm();
        assertEquals(todayNoon() + 2 * DateUtils.DAY_IN_MILLIS, delayed.getTriggerAtMs());

        // The first argument matches the reminder's type, 1.
        reminders.removeSingleReminder(1, "7");
        assertNull(alarms.getNextScheduledAlarm());
        // An intent from the old alarm, delivered after removal, still shows nothing.
        fire(delayed);
        assertEquals(0, shadowOf(notifications).size());
    }
}
