/*
 * Checks four small pieces of app logic on their own under Robolectric: the logged-in test on
 * emptied preferences, how often a failing request helper runs, the JSON an asset flow builds, and
 * what the login reply parser returns or throws. The tests share no fields. Only the app's
 * preference singletons carry state from one test to the next.
 */
package com.elvero.connecteam.navmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elvero.connecteam.app_v2.logic.AssetFlow;
import com.elvero.connecteam.app_v2.logic.LoginManager;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.networking.Contracts.LoginResponse;
import com.elvero.connecteam.app_v2.networking.exceptions.MobiException;
import com.elvero.connecteam.app_v2.networking.exceptions.UpdateRequiredException;
import com.elvero.connecteam.app_v2.utils.JsonHandler;
import com.elvero.connecteam.app_v2.utils.RetryableMethod;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavModulesUtilsTest {

    @Test
    public void freshPreferencesMeanLoggedOut() {
        // Missing keys read as "": the logged-in check calls isEmpty() on them. The singletons keep
        // their preference files from test to test, so they are emptied first.
        PreferencesDataManager.getInstance().ClearSharedPref();
        assertFalse(LoginManager.getInstance().isUserLoggedin());
    }

    @Test
    public void failedRequestIsRetriedThreeTimesThenDropped() {
        // A one-element array, because the anonymous class can only change a captured local
        // through an effectively final reference.
        int[] runs = {0};
        new RetryableMethod() {
            @Override
            public void Do() {
                runs[0]++;
                // Every run fails, so the helper keeps calling Do until its retries are used up.
                OnError(RuntimeEnvironment.getApplication());
            }
        }.Do();
        // One first call plus three retries gives 4 runs.
        assertEquals(4, runs[0]);
    }

    @Test
    public void assetFlowJsonKeepsAnyLpidAsAString() throws Exception {
        assertEquals("lp 1, {a: b}", new AssetFlow("lp 1, {a: b}", 3, 4, 5).buildAssetFlowAsJsonObject().getString("lpid"));
        // A null lpid is written as JSON null rather than dropped or turned into text.
        assertTrue(new AssetFlow(null, 3, 4, 5).buildAssetFlowAsJsonObject().isNull("lpid"));
    }

    @Test
    public void loginReplyParsesOrThrowsAsTheServerSays() throws Exception {
        LoginResponse login = JsonHandler.ParseLoginResponse(new JSONObject("{\"userId\":17,\"token\":\"t\","
                + "\"loginToken\":\"lt\",\"isAdminActive\":true,\"theme\":{\"themeAppName\":\"Crew\"}}"));
        // The numeric userId 17 is read back as the string "17".
        assertEquals("17", login.getUserId());
        assertTrue(login.isAdminActive());
        assertEquals("Crew", login.getThemeData().themeAppName);

        // Each of the two server answers throws its own exception. A reply with only a userId
        // fails as malformed JSON instead.
        assertThrows(UpdateRequiredException.class,
                () -> JsonHandler.ParseLoginResponse(new JSONObject("{\"updateRequired\":true}")));
        assertThrows(MobiException.class,
                () -> JsonHandler.ParseLoginResponse(new JSONObject("{\"error\":\"bad password\"}")));
        assertThrows(JSONException.class,
                () -> JsonHandler.ParseLoginResponse(new JSONObject("{\"userId\":\"17\"}")));
    }
}
