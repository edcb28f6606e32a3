/*
 * Robolectric tests that drive the app's login, splash, content pages, logout and analytics
 * against a local ServerReplacement that is loaded from a JSON data file. Each test gets a fresh
 * server on a free port from startServer, and stopServer shuts it down afterwards. Network answers
 * are delivered on the main looper, so the tests wait through await, which idles that looper until
 * a condition holds or 15 seconds pass. Assertions read the app's singletons (user data, login
 * state, theme) and the records the server keeps per kind, such as "active", "results", "sessions"
 * and "hits".
 */
package com.elvero.connecteam.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.AppLoaderActivity;
import com.elvero.connecteam.app_v2.activities.ContentActivity;
import com.elvero.connecteam.app_v2.activities.SplashActivity;
import com.elvero.connecteam.app_v2.info.Info;
import com.elvero.connecteam.app_v2.info.InfoResult;
import com.elvero.connecteam.app_v2.info.common.AvailablityState;
import com.elvero.connecteam.app_v2.info.common.DataObjects.AppData;
import com.elvero.connecteam.app_v2.info.common.DataObjects.Dataunit;
import com.elvero.connecteam.app_v2.logic.LoginManager;
import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.managers.MobiCookieManager;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.modules.AnalyticsModule;
import com.elvero.connecteam.app_v2.modules.LogoutModule;
import com.elvero.connecteam.app_v2.networking.MobiLessonRequestManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import serverreplacement.ServerReplacement;

/**
 * Login, the splash, content pages and analytics against the server replacement, which the app reaches through the developer
 * setup's server URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Both markers are negative, so neither can be mistaken for the failure codes these tests see
     * from onRequestFailed, such as 0 for no connection and 401 for a wrong password.
     */
    private static final int PENDING = -2, SUCCEEDED = -1;

    private Application app;
    /**
     * Replaced before every test, so records such as "active" start empty and the counts asserted
     * below stay exact.
     */
    private ServerReplacement server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device has one; Robolectric's starts empty.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e7b3d4c60");
        // The path is resolved against the working directory of the test run.
        server = new ServerReplacement(Paths.get("stubs/server/data.json"));
        // Port 0 lets the OS pick a free port, and start returns the URL that the app is pointed
        // at.
        pointAppAt(server.start(0));
    }

    @After
    public void stopServer() {
        // Frees the port and the recorded data before the next test builds its own server.
        server.stop();
    }

    /**
     * Only requests made after this call go to the new URL, which is how
     * failedLoginsReportTheirCode moves the app between servers within one test.
     */
    private void pointAppAt(String url) {
        ThemeDataSourceManager.getInstance(app).saveDevThemeData(url, false, false);
    }

    /** Volley answers on the main looper: run it until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 15 seconds of wall time, and it is checked once before each idle pass.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs every task that is due on the main looper, which is where Volley posts its
            // responses and callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the real network threads time to finish before the next pass.
            Thread.sleep(5);
        }
    }

    /** A login request with these credentials; SUCCEEDED or the failure code. */
    private int login(String username, String password) throws Exception {
        // Clears the previous session's stored user data, so a token left over from an earlier
        // login cannot make this request look successful.
        MainApplication.RemoveUserDataFromPref();
        UserDataManager.getInstance().setLoginFirstKeyStr(username);
        UserDataManager.getInstance().setLoginSecondKeyStr(password);
        // A one-element array, because the anonymous listener can only capture an effectively
        // final variable but still has to write the result.
        int[] code = {PENDING};
        MobiLessonRequestManager.performLoginRequest(app, new MobiLessonRequestManager.OnRequestListener() {
            public void onRequestCompleted(Object response) { code[0] = SUCCEEDED; }
            public void onRequestFailed(int failure) { code[0] = failure; }
            public void onRequestStarted() { }
        }, true);
        // Returns as soon as either callback has written to code, whether the login succeeded or
        // failed.
        await(() -> code[0] != PENDING);
        return code[0];
    }

    @Test
    public void splashLogsInAgainThenOpensThePendingChat() throws Exception {
        // A user id and credentials are stored but no token, so the splash has to log in again
        // before it can route the notification.
        UserDataManager user = UserDataManager.getInstance();
        user.setUserId("17");
        user.setLoginFirstKeyStr("dana@northwind.example");
        user.setLoginSecondKeyStr("river-42");
        // A chat notification's tap, handed to the splash.
        Intent tap = new Intent(app, SplashActivity.class).putExtra("notification", 1)
                .putExtra("notification-open-conversationId", "c-100")
                .putExtra("notification-payload", "{\"messages\":\"[]\"}");

        // setup runs create, start and resume, which starts the splash's login.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // The splash finishes itself once it has started the next screen, so finishing marks the
        // end of its work.
        await(splash::isFinishing);

        // A token can only come from the login reply, which shows that the splash logged in again.
        assertFalse(user.getToken().isEmpty());
        assertEquals("Dana Levi", user.getUserFullName());
        Intent chat = null;
        // Drains every activity the splash started and keeps the last ChatActivity, because other
        // screens may have been started alongside it.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().endsWith(".ChatActivity")) chat = started;
        }
        assertNotNull(chat);
        // The conversation id from the tap reaches the chat screen inside a Map that is passed as
        // the "data" extra.
        assertEquals("c-100", ((Map<?, ?>) chat.getSerializableExtra("data")).get("conversationId"));
    }

    @Test
    public void loginStoresUserAndThemeAndJsLogoutClearsThem() throws Exception {
        assertEquals(SUCCEEDED, login("omer@northwind.example", "harbor-7"));

        UserDataManager user = UserDataManager.getInstance();
        assertTrue(LoginManager.getInstance().isUserLoggedin());
        // The id, the name and the theme colour all come from the server's data file, not from
        // anything stored on the device beforehand.
        assertEquals("18", user.getUserId());
        assertEquals("Omer Cohen", user.getUserFullName());
        assertFalse(user.getLoginToken().isEmpty());
        assertEquals(Color.parseColor("#2E7D32"), ThemeDataSourceManager.getInstance(app).primaryColor(app));
        // The theme's logo is saved under its file name, where the launcher reads it.
        await(() -> new File(app.getFilesDir(), "northwind.png").exists());
        assertNotNull(AppData.get());
        // A successful login sends exactly one "active" record for this user.
        await(() -> server.records("active").size() == 1);
        assertEquals("18", server.records("active").get(0).get("userId"));

        // The logout that JS calls must clear the login state and the token, and it must return
        // the primary colour to the app's own resource value.
        new LogoutModule(new ReactApplicationContext(app)).logout();

        assertFalse(LoginManager.getInstance().isUserLoggedin());
        assertEquals("", user.getToken());
        assertEquals(app.getResources().getColor(R.color.primary_color), ThemeDataSourceManager.getInstance(app).primaryColor(app));
    }

    /**
     * Opens ContentActivity with an available Info page and waits until its WebView has loaded
     * something, which happens only after the page content has been fetched.
     */
    private ContentActivity openInfoPage(String id, String title) throws Exception {
        Intent intent = new Intent(app, ContentActivity.class)
                .putExtra("EXTRA_LESSON", new Info(id, title, AvailablityState.Available, 0, new HashMap()));
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        await(() -> shadowOf(activity.<WebView>findViewById(R.id.webview)).getLastLoadedUrl() != null);
        return activity;
    }

    @Test
    public void infoPageLoadsFromServerAndCompletesOrAsksBeforeLeaving() throws Exception {
        assertEquals(SUCCEEDED, login("dana@northwind.example", "river-42"));

        ContentActivity page = openInfoPage("12", "Warehouse safety");
        // The last loaded URL is a local file path, so the test reads the generated HTML straight
        // from disk to check the user's name and the left-to-right direction.
        String html = new String(Files.readAllBytes(Paths.get(shadowOf(page.<WebView>findViewById(R.id.webview)).getLastLoadedUrl())));
        assertTrue(html, html.contains("Hello Dana Levi: wear boots") && html.contains("dir=\"ltr\""));
        assertEquals("Warehouse safety", page.<TextView>findViewById(R.id.toolbar_title).getText().toString());

        // Back before the page is done asks first; "no" stays, "yes" leaves.
        page.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.should_exit_lesson), shadowOf(ask).getMessage().toString());
        // The negative button dismisses the dialog and keeps the page open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(page.isFinishing());

        // The continue button posts a result for page 12, and the server records it with completed
        // "1" and the logged-in user's id.
        page.findViewById(R.id.ContentInfoContinueBtn).performClick();
        await(() -> server.records("results").size() == 1);
        Map<String, Object> result = server.records("results").get(0);
        assertEquals("12", result.get("objectId"));
        assertEquals("1", result.get("completed"));
        assertEquals("17", result.get("userId"));
        // Completing the page also finishes the activity, so no dialog is shown.
        assertTrue(page.isFinishing());

        // This page has no OK button, so it is safe to leave at once.
        ContentActivity safePage = openInfoPage("13", "Holiday hours");
        // A hidden continue button marks a page with nothing to complete, and pressing back on it
        // finishes at once without asking.
        assertEquals(View.GONE, safePage.findViewById(R.id.ContentInfoContinueBtn).getVisibility());
        safePage.onBackPressed();
        assertTrue(safePage.isFinishing());
    }

    @Test
    public void aLessonWithNoContentHandlerRestartsTheApp() {
        // An anonymous Dataunit is neither an Info nor any other content type, so ContentActivity
        // finishes itself and restarts the app at AppLoaderActivity.
        Intent unknown = new Intent(app, ContentActivity.class)
                .putExtra("EXTRA_LESSON", new Dataunit("5", "Quiz", AvailablityState.Available, 0) { });
        ContentActivity none = Robolectric.buildActivity(ContentActivity.class, unknown).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(AppLoaderActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderObjectRequestsMayLeaveTheListenerOut() throws Exception {
        assertEquals(SUCCEEDED, login("dana@northwind.example", "river-42"));
        // Refused (an admin object, and a user who is no admin), then tried again three times.
        com.elvero.connecteam.base.networking.MobiLessonRequestManager.performGetObjectRequest("20", app, null);
        com.elvero.connecteam.base.networking.MobiLessonRequestManager.performAdminGetObjectRequest("12", app, null);

        // One more with a listener, answered after those (four attempts in turn).
        List<Integer> failures = new ArrayList<>();
        // The listener gets one failure code for each of the four attempts, so the test passes
        // only if all four arrive before the timeout.
        com.elvero.connecteam.base.networking.MobiLessonRequestManager.performGetObjectRequest("20", app,
                new com.elvero.connecteam.base.networking.MobiLessonRequestManager.OnRequestListener() {
                    public void onRequestStarted() { }
                    public void onRequestCompleted(Object result) { }
                    public void onRequestFailed(int code) { failures.add(code); }
                });
        await(() -> failures.size() == 4);
    }

    @Test
    public void resumeOpensAnalyticsSessionAndJsHitsReachTheServer() throws Exception {
        assertEquals(SUCCEEDED, login("dana@northwind.example", "river-42"));
        // Creates the React instance manager, so that the JS-facing modules used below have a
        // host.
        ReactManager.getInstance().getReactInstanceManager(app);

        // Resuming any activity after login opens an analytics session.
        Robolectric.buildActivity(Activity.class).setup();
        // Moves the paused looper clock forward two seconds, so that delayed analytics tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second "active" record comes from the resume, and the first was sent by the login.
        await(() -> server.records("sessions").size() == 1 && server.records("active").size() == 2);
        String sessionId = (String) server.records("sessions").get(0).get("sessionId");

        WritableMap data = Arguments.createMap();
        data.putString("page", "Schedule");
        new AnalyticsModule(new ReactApplicationContext(app)).reportPageHit(data);
        // The hits can include entries from other sessions, so the page hit is matched by the
        // session id that the resume opened.
        await(() -> server.records("hits").stream().anyMatch(hit -> sessionId.equals(hit.get("sessionId"))));
        Map<String, Object> hit = server.records("hits").stream().filter(h -> sessionId.equals(h.get("sessionId"))).findFirst().get();
        assertEquals("pageHit", hit.get("type"));
        assertEquals("Schedule", ((Map) hit.get("hit")).get("page"));
        assertEquals("17", ((Map) hit.get("hit")).get("userId"));
    }

    @Test
    public void failedLoginsReportTheirCode() throws Exception {
        // The server rejects the wrong password, and its HTTP status 401 is reported as the
        // failure code.
        assertEquals(401, login("dana@northwind.example", "wrong"));

        // Binding and then closing a socket frees a port that nothing listens on, so the next
        // login's connection is refused and reports code 0.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        pointAppAt("http://127.0.0.1:" + closed.getLocalPort());
        assertEquals(0, login("dana@northwind.example", "river-42"));

        // A reply without the tokens can't be stored: the user's data is removed. Its cookies are
        // kept, each of them.
        AtomicInteger requests = new AtomicInteger();
        // A one-off server that answers every path with a 200 reply holding only a user id and two
        // cookies, and it counts the requests it gets.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "{\"userId\":\"17\"}".getBytes();
            exchange.getResponseHeaders().add("Set-Cookie", "session=s1; Domain=northwind.example");
            exchange.getResponseHeaders().add("Set-Cookie", "lang=en; Domain=northwind.example");
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        pointAppAt("http://127.0.0.1:" + broken.getAddress().getPort());
        MobiCookieManager.getInstance().initCookieToView();
        List<String> events = new ArrayList<>();
        // Collects the name of every event that is sent to JS while the listener is registered.
        RCTDeviceEventEmitter.Listener js = (name, data) -> events.add(name);
        RCTDeviceEventEmitter.addListener(js);
        try {
            assertEquals(0, login("dana@northwind.example", "river-42"));
            // An empty stored login key shows that the user's data was removed after the reply
            // without tokens.
            assertEquals("", UserDataManager.getInstance().getLoginFirstKeyStr());
            List<String> cookies = new ArrayList<>();
            // This cast requires the default CookieHandler to be a java.net.CookieManager, and its
            // store must hold both cookies from the single reply.
            for (HttpCookie cookie : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
                cookies.add(cookie.getName());
            }
            assertTrue(cookies.toString(), cookies.contains("session") && cookies.contains("lang"));

            // A set-object reply that names no stored object is not reported to JS as completed
            // (the first event shows that JS hears them).
            ReactInstanceManager manager = ReactManager.getInstance().getReactInstanceManager(app);
            // Starts the React context only if it has not been started, because a second start on
            // the shared manager is not wanted.
            if (!manager.hasStartedCreatingInitialContext()) manager.createReactContextInBackground();
            // Sent directly, so it is the one event that must reach the listener.
            MobiLessonRequestManager.sendReactOnSetObjectEvent(11, true);
            // The broken server answers this request with the same reply, which names no stored
            // object.
            MobiLessonRequestManager.performSetObjectRequest(app, "12", new InfoResult());
            // Two requests means the login plus the set-object request, so the reply has arrived.
            await(() -> requests.get() == 2);
            // Idles about 40 more passes so that any late event has time to reach the listener
            // before the test asserts that there was only one.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals(Arrays.asList("onSetObject"), events);
        } finally {
            // Runs even when an assertion fails, so the listener and the extra server do not
            // outlive this test.
            RCTDeviceEventEmitter.removeListener(js);
            broken.stop(0);
        }
    }
}
