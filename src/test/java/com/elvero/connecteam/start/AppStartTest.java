/*
 * Checks that the app starts under Robolectric: the manifest's Application is MainApplication, it
 * is registered with ApplicationHolder and it has recorded a start time, and the launcher intent
 * opens AppLoaderActivity, which shows its logo.
 */
package com.elvero.connecteam.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.AppLoaderActivity;
import com.elvero.connecteam.app_v2.utils.ApplicationHolder;
import com.elvero.connecteam.app_v2.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensAndShowsItsLogo() {
        Application app = RuntimeEnvironment.getApplication();
        // The Application comes from the manifest, so this fails if the manifest names another
        // class.
        assertTrue(app instanceof MainApplication);
        assertEquals(app, ApplicationHolder.getApplication());
        // A positive value shows that the start time was stored while the Application was being
        // created.
        assertTrue(TimeUtils.getAppStartedAt() > 0);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must resolve to the loader, since that is the screen the device
        // opens first.
        assertEquals(AppLoaderActivity.class.getName(), launch.getComponent().getClassName());
        AppLoaderActivity activity = Robolectric.buildActivity(AppLoaderActivity.class, launch).setup().get();

        // What it shows comes from the stored theme or a download (the device tests check that).
        ImageView logo = activity.findViewById(R.id.imageView1);
        // The logo's view has to be visible once setup has run, whatever image it ends up showing.
        assertEquals(View.VISIBLE, logo.getVisibility());
    }
}
