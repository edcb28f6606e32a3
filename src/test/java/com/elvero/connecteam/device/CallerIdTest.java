/*
 * Drives caller ID end to end. Callers are stored through the native module the way JS sends them.
 * Phone-state broadcasts then go to a fresh receiver, and the activity the app starts is
 * inspected. Each test checks which phone states open, fill or close the caller screen. phoneState
 * is the shared step: it delivers one broadcast, advances the main looper, and hands back whatever
 * the app started.
 */
package com.elvero.connecteam.device;

import static com.elvero.connecteam.device.DeviceJs.array;
import static com.elvero.connecteam.device.DeviceJs.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.CallerInfoActivity;
import com.elvero.connecteam.app_v2.modules.CallerInfoModule;
import com.elvero.connecteam.app_v2.receivers.PhoneCallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import serverreplacement.ServerReplacement;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
    /**
     * Context for every broadcast, and the source of the started-activity queue and preferences
     * read below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void storeCallers() {
        // Two callers: one with a title and a number in international form, one with neither title
        // nor avatar. The company name is the second argument; the third, empty here, is the URL
        // the avatar test fills to get a logo.
        CallerInfoModule callerInfo = module("CallerInfoModule");
        callerInfo.setCallerIdInformation(array("[{'name':'Ada de Lovelace','title':'CTO','numbers':['+972541234567']},"
                + "{'name':'Bob','numbers':['+15550001111']}]"), "Acme", "");
    }

    /** As Android delivers PHONE_STATE to a manifest receiver: a new receiver each time. */
    private Intent phoneState(String state, String number) {
        // The number extra may be null, as it is for OFFHOOK below.
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        new PhoneCallReceiver().onReceive(app, intent);
        // Advancing the looper three seconds runs delayed main-thread work too, which covers the
        // caller screen's two-second wait mentioned further down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Null when nothing was started, which the last test relies on; each call takes the intent
        // off the queue, so later calls see only newer starts.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void ringingFromAStoredCallerOpensTheCallerScreenWhichClosesOnAnswer() {
        storeCallers();

        // The network gives the number without the country code.
        Intent started = phoneState(TelephonyManager.EXTRA_STATE_RINGING, "054-123-4567");
        // The number rung in local form still finds the entry stored in international form.
        assertEquals(CallerInfoActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the very intent the receiver started, so its extras fill the
        // views.
        CallerInfoActivity screen = Robolectric.buildActivity(CallerInfoActivity.class, started).setup().get();
        assertEquals("Ada de Lovelace", ((TextView) screen.findViewById(R.id.callerNameView)).getText().toString());
        assertEquals("CTO", ((TextView) screen.findViewById(R.id.callerTitleView)).getText().toString());
        assertEquals("Acme", ((TextView) screen.findViewById(R.id.companyNameText)).getText().toString());
        TextView initials = screen.findViewById(R.id.initialsTextView);
        // The three-word stored name gives two letters: the first letters of its first and last
        // words, skipping the middle one.
        assertEquals("AL", initials.getText().toString());
        // Initials show because this caller has no avatar URL.
        assertEquals(View.VISIBLE, initials.getVisibility());

        // Answering closes a caller screen that is already open.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(screen.isFinishing());

        // A caller stored with null fields shows none.
        app.getSharedPreferences("callerInformation", 0).edit()
                .putString("+15550001111", "{\"name\":\"Bob\",\"title\":null,\"avatarUrl\":null}").commit();
        // The entry is written straight into the callerInformation preferences, keyed by the
        // number, so its fields are explicit JSON nulls.
        started = phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550001111");
        assertEquals("Bob", started.getStringExtra("name"));
        // A null title reaches the screen as an empty string, not null or "null".
        assertEquals("", started.getStringExtra("title"));
    }

    @Test
    public void callerScreenShowsTheAvatarAndLogoFetchedFromTheirUrls() throws Exception {
        // The returned base plus the file path gives one image URL, used both as the avatar and as
        // the logo.
        ServerReplacement server = new ServerReplacement(Paths.get("stubs/server/data.json"));
        String image = server.start(0) + "/files/logo/northwind.png";
        try {
            CallerInfoModule callerInfo = module("CallerInfoModule");
            callerInfo.setCallerIdInformation(array("[{'name':'Ada de Lovelace','avatarUrl':'" + image
                    + "','numbers':['+15550001111']}]"), "Acme", image);
            CallerInfoActivity screen = Robolectric.buildActivity(CallerInfoActivity.class,
                    phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550001111")).setup().get();
            View avatar = screen.findViewById(R.id.avatarImageView);
            View logo = screen.findViewById(R.id.companyIconView);
            // The deadline runs on the wall clock because image loading finishes on background
            // threads, outside the looper's control.
            long end = System.currentTimeMillis() + 15000;
            while (avatar.getVisibility() != View.VISIBLE || logo.getVisibility() != View.VISIBLE) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Picasso hands results over in batches, after a delay on the host's clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // A real sleep gives those background threads time between looper advances.
                Thread.sleep(5);
            }
            // Once an avatar is shown, the initials are hidden.
            assertEquals(View.GONE, screen.findViewById(R.id.initialsTextView).getVisibility());
        } finally {
            // Stopped even when an assertion inside fails.
            server.stop();
        }
    }

    @Test
    public void noCallerScreenForAnUnknownNumberAnEarlyAnswerOrWithCallerIdOff() {
        storeCallers();
        // A number with no stored entry opens nothing.
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+442079460000"));

        // Answered before the screen's two seconds are up.
        new PhoneCallReceiver().onReceive(app, new Intent().putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550001111"));
        // The RINGING above was delivered without idling, so the screen's delayed start is still
        // pending when OFFHOOK arrives. Three seconds of idling then start nothing, which shows
        // the pending start was dropped.
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null));

        CallerInfoModule callerInfo = module("CallerInfoModule");
        DeviceJs.JsPromise enabled = new DeviceJs.JsPromise();
        // The promise is read right after the call, so isCallerInfoEnabled must settle it
        // synchronously.
        callerInfo.stopCallerInformation();
        callerInfo.isCallerInfoEnabled(enabled);
        assertFalse((Boolean) enabled.value);
        // With caller ID off, even a stored number opens nothing.
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550001111"));
    }
}
