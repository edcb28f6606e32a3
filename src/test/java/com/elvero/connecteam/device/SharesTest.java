/*
 * Checks what the sharing module reports from the intent that opened its host activity: a shared
 * text link with its subject, then the link of a view intent. Clearing afterwards removes the
 * shared text from that intent.
 */
package com.elvero.connecteam.device;

import static com.elvero.connecteam.device.DeviceJs.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elvero.connecteam.app_v2.modules.ReceiveSharingIntentModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharesTest {

    @Test
    public void jsReadsASharedLinkAndClearsIt() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.org/a").putExtra(Intent.EXTRA_SUBJECT, "Look");
        Activity screen = Robolectric.buildActivity(Activity.class, share).setup().get();
        // The module's registered name, "ReceiveSharingIntent", differs from its class name.
        ReceiveSharingIntentModule sharing = module("ReceiveSharingIntent", screen);

        DeviceJs.JsPromise shared = new DeviceJs.JsPromise();
        sharing.getFileNames(shared);
        // Only the first item is read; text that is a link is reported as "text/x-uri", not the
        // intent's "text/plain".
        ReadableMap item = ((ReadableArray) shared.value).getMap(0);
        assertEquals("text/x-uri", item.getString("mimeType"));
        assertEquals("https://example.org/a", item.getString("weblink"));
        assertEquals("Look", item.getString("subject"));

        sharing.clearFileNames();
        // Clearing edits the activity's own intent, so the extra is gone from it.
        assertFalse(screen.getIntent().hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void jsReadsTheLinkAViewIntentOpened() {
        // The link sits in the intent's data URI rather than in an extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/open?l=a/b/1/2"));
        Activity screen = Robolectric.buildActivity(Activity.class, link).setup().get();

        DeviceJs.JsPromise shared = new DeviceJs.JsPromise();
        ((ReceiveSharingIntentModule) module("ReceiveSharingIntent", screen)).getFileNames(shared);
        // The whole URI, query included, comes back unchanged as the weblink.
        assertEquals("https://links.example/open?l=a/b/1/2", ((ReadableArray) shared.value).getMap(0).getString("weblink"));
    }
}
