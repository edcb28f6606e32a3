/*
 * Covers three small native modules called as JS calls them: reading the network operator name set
 * on the shadow telephony service, restarting React so the instance manager ends up with a new
 * context, and going back, which finishes the host activity.
 */
package com.elvero.connecteam.device;

import static com.elvero.connecteam.device.DeviceJs.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.modules.BackModule;
import com.elvero.connecteam.app_v2.modules.RestartModule;
import com.elvero.connecteam.app_v2.modules.TelephonyManagerModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void jsReadsTheOperatorRestartsItselfAndClosesItsScreen() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Partner");
        DeviceJs.JsPromise operator = new DeviceJs.JsPromise();
        ((TelephonyManagerModule) module("TelephonyManagerModule")).getNetworkOperatorName(operator);
        assertEquals("Partner", operator.value);

        ReactInstanceManager react = ReactManager.getInstance().getReactInstanceManager(app);
        // Creation is only started when nothing has started it, leaving an already started manager
        // as it is.
        if (!react.hasStartedCreatingInitialContext()) {
            react.createReactContextInBackground();
        }
        // Kept only to compare by identity after the restart.
        ReactContext before = react.getCurrentReactContext();
        ((RestartModule) module("RestartModule")).restart();
        // The restart's main-thread work runs on this idle; the new context must be a different
        // object.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, react.getCurrentReactContext());

        // A plain activity suffices; BackModule only needs a host to finish.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ((BackModule) module("BackModule", screen)).back();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
