/*
 * Walks the app's screens under Robolectric. Each test starts an activity from an intent, or calls
 * a native module as JS would with that activity as its host. It then checks which screen starts
 * next, which React root view and page data are shown, and what reaches JS. Started activities are
 * read in order from the application shadow, fragments from the main container after the looper
 * runs, and JS event names from a device-event listener. State lives in the app's singletons, so
 * setUp clears the preferences and tests that need a user call logIn. Network paths use a closed
 * port or a local HTTP server.
 */
package com.elvero.connecteam.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.*;
import com.elvero.connecteam.app_v2.fragments.AssetFlowFragment;
import com.elvero.connecteam.app_v2.fragments.LinkLoginFragment;
import com.elvero.connecteam.app_v2.fragments.login.LoginRootViewFragment;
import com.elvero.connecteam.app_v2.info.common.DataObjects.AppData;
import com.elvero.connecteam.app_v2.logic.LoginManager;
import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.modules.*;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Each screen from its intent, or the module call JS makes, to the next screen or page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;
    private final List<String> jsEvents = new ArrayList<>();
    /**
     * Only event names are kept, in order and with repeats, so a test can check that an event was
     * sent at all.
     */
    private final RCTDeviceEventEmitter.Listener jsListener = (name, data) -> jsEvents.add(name);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons keep their preference files from test to test: start logged out.
        PreferencesDataManager.getInstance().ClearSharedPref();
        RCTDeviceEventEmitter.addListener(jsListener);
    }

    @After
    public void tearDown() {
        RCTDeviceEventEmitter.removeListener(jsListener);
    }

    // ---- helpers ----

    private void logIn() {
        // Gives the stored user an id and a login token, and replaces AppData with a minimal
        // record. The old record is cleared first so flags from an earlier test do not leak in.
        UserDataManager.getInstance().setUserId("17");
        UserDataManager.getInstance().setLoginToken("lt-1");
        if (AppData.get() != null) AppData.get().clear();
        AppData.setInstance("{\"userId\":\"17\",\"userFullName\":\"Dana Levi\"}");
    }

    /** A module from the app's React package, its current activity the given one, as JS sees it. */
    @SuppressWarnings("unchecked")
    private <T extends NativeModule> T js(String name, Activity host) {
        // A fresh context per call. onHostResume makes host its current activity, which the
        // modules use to start screens or swap fragments.
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.onHostResume(host);
        // Modules are created afresh from the app's package rather than taken from the running
        // instance. The name must match getName exactly, or the test fails with an AssertionError.
        for (NativeModule module : new ReactManager.ConnecteamReactPackage().createNativeModules(context)) {
            if (module.getName().equals(name)) return (T) module;
        }
        throw new AssertionError("No module " + name);
    }

    @SuppressWarnings("unchecked")
    private static WritableNativeMap map(String json) {
        // Gson reads every JSON number as a Double, so {"id":4} goes in as 4.0. The navigation
        // test reads it back from the page as the integer 4.
        return Arguments.makeNativeMap(new Gson().fromJson(json, Map.class));
    }

    private static HashMap<String, Object> hashMap(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Arguments alternate key and value, and keys must be Strings or the cast throws.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static Intent intent(Class<?> screen, HashMap<String, Object> data) {
        // Screens read their arguments from the serializable data extra. Passing null gives a
        // screen without data.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", data);
    }

    private static <A extends Activity> A start(Class<A> screen, Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shownFragment(FragmentActivity activity) {
        // Fragment changes are committed through the main looper, so the looper is run before the
        // container is read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static ReactRootView shown(FragmentActivity activity) {
        // The cast holds only for fragments whose view is a React root view.
        return (ReactRootView) shownFragment(activity).getView();
    }

    private static Bundle pageData(FragmentActivity activity) {
        return shown(activity).getAppProperties().getBundle("pageData");
    }

    private Intent next() {
        // Each call removes and returns the oldest started activity not yet read, or null. So
        // assertNull(next()) proves nothing more was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertScreen(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private static HashMap<?, ?> data(Intent started) {
        return (HashMap<?, ?>) started.getSerializableExtra("data");
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs only tasks already due on the main looper and does not move its clock forward. The
        // real 5 ms sleep lets background threads finish.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(5);
        }
    }

    // ---- app start ----

    @Test
    public void loaderOpensMainScreenWhenJsReportsIndexLoaded() {
        AppLoaderActivity loader = start(AppLoaderActivity.class, new Intent(app, AppLoaderActivity.class));
        // The loader starts nothing until JS reports that its index has loaded.
        assertNull(next());

        ((IndexLoadModule) js("IndexLoadModule", loader)).transitTo(IndexLoadModule.ON_FINISH_INDEX_LOAD, null);
        idle();

        // Once JS reports, the loader opens the main screen and finishes itself.
        Intent started = next();
        assertScreen(AppRootActivity.class, started);
        assertTrue(loader.isFinishing());
        // The main screen started from that intent hosts the RootView module.
        assertEquals("RootView", shown(start(AppRootActivity.class, started)).getJSModuleName());
    }

    // ---- main screen ----

    @Test
    public void mainScreenHandsDeepLinkDataAndNotificationTapsToRootView() throws Exception {
        logIn();
        // The token sender's background task, run where what it throws is kept.
        List<Throwable> thrown = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // Every AsyncTask runs on a new real thread and the latch opens when it ends, so the empty
        // list checked below shows the task did not fail.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                thrown.add(t);
            }
            done.countDown();
        }).start());
        ActivityController<AppRootActivity> controller = Robolectric.buildActivity(AppRootActivity.class,
                intent(AppRootActivity.class, hashMap("lpid", "lp1", "courseId", 12))).setup();
        // Waits for that one task, since the latch counts one.
        await(() -> done.getCount() == 0);
        assertEquals(new ArrayList<>(), thrown);
        ReactRootView root = shown(controller.get());

        assertEquals("RootView", root.getJSModuleName());
        assertTrue(root.getAppProperties().getBoolean("loggedIn"));
        // The intent's data reaches JS nested as data, then pushContent, in the root view's
        // properties.
        assertEquals("lp1", root.getAppProperties().getBundle("data").getBundle("pushContent").getString("lpid"));

        ReactInstanceManager manager = ReactManager.getInstance().getReactInstanceManager(app);
        // Started so the JS event below has a context to go through.
        if (!manager.hasStartedCreatingInitialContext()) manager.createReactContextInBackground();
        // A notification payload in a new intent to the running screen reaches JS as a click event
        // once the screen resumes.
        controller.newIntent(new Intent(app, AppRootActivity.class)
                .putExtra("notification-payload", "{\"conversationId\":\"c-1\"}")).pause().resume();
        assertTrue(jsEvents.contains("onPushNotificationClicked"));
    }

    // ---- navigation ----

    @Test
    public void pageIdsOpenTheirScreensAndListPagesOpenInPlace() {
        logIn();
        AssetListActivity list = start(AssetListActivity.class, intent(AssetListActivity.class, hashMap("lpid", "lp1")));
        TransitionModule transition = js("TransitionModule", list);

        // A DIRECTORY_PAGE starts its own screen with the map as data, and the null inside the
        // list survives the trip.
        transition.transitTo("DIRECTORY_PAGE", map("{\"name\":\"Team\",\"ids\":[\"a\",null]}"));
        idle();
        Intent started = next();
        assertScreen(DirectoryActivity.class, started);
        assertEquals("Team", data(started).get("name"));
        assertEquals(Arrays.asList("a", null), data(started).get("ids"));

        // A SECTIONS_PAGE instead replaces the page inside the list screen, without starting any
        // activity.
        transition.transitTo("SECTIONS_PAGE", map("{\"name\":\"Week 1\",\"id\":4}"));
        assertNull(next());
        AssetFlowFragment page = (AssetFlowFragment) shownFragment(list);
        assertEquals("Week 1", page.getToolbarTitle());
        // The JSON 4, read in by Gson as 4.0, reaches the page as the integer 4.
        assertEquals(4, page.getPageData().get("id"));
    }

    @Test
    public void emptyOrUnknownPageOpensNothingAndLeavesPendingDeepLink() {
        logIn();
        // Sets the pending deep-link flag that AppData reports below.
        PreferencesDataManager.getInstance().setCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", true);
        ActivityController<AssetListActivity> list = Robolectric.buildActivity(AssetListActivity.class,
                intent(AssetListActivity.class, null)).setup();
        TransitionModule transition = js("TransitionModule", list.get());

        // An empty page name and an unknown one are both ignored: nothing starts and the flag
        // stays set.
        transition.transitTo("", map("{\"name\":\"x\"}"));
        transition.transitTo("NO_SUCH_PAGE", map("{\"name\":\"x\"}"));
        idle();
        assertNull(next());
        assertTrue(AppData.get().isShouldDoDeepLinking());

        // A known page starts its screen and clears the pending deep link.
        transition.transitTo("QUIZ_PAGE", map("{\"quizId\":\"q1\"}"));
        idle();
        assertScreen(QuizActivity.class, next());
        assertFalse(AppData.get().isShouldDoDeepLinking());

        // A page the transition receiver has no screen for is dropped there.
        list.pause();
        ChatActivity chat = start(ChatActivity.class, intent(ChatActivity.class, null));
        ((TransitionModule) js("TransitionModule", chat)).transitTo("CHAT_NAVIGATION_PAGE", map("{\"a\":\"b\"}"));
        idle();
        assertNull(next());
    }

    // ---- feature screens ----

    @Test
    public void featureScreensHostTheirModuleWithTheirPageData() {
        logIn();
        // Pairs each screen with the JS module name it must show. The page key differs per screen,
        // so each check proves that screen got its own data.
        Object[][] screens = {
                {ChatActivity.class, "ChatRootView"}, {DirectoryActivity.class, "DirectoryRootView"},
                {EventsActivity.class, "EventsRootView"}, {QuizActivity.class, "QuizRootView"},
                {UpdatesActivity.class, "UpdatesRootView"}, {WorkflowActivity.class, "WorkflowRootView"},
                {TaskManagementActivity.class, "TaskManagementRootView"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked") Class<? extends FragmentActivity> type = (Class<? extends FragmentActivity>) screen[0];
            FragmentActivity activity = start(type, intent(type, hashMap("pageKey", "v-" + screen[1])));
            assertEquals(screen[1], shown(activity).getJSModuleName());
            assertEquals("v-" + screen[1], pageData(activity).getString("pageKey"));
        }
    }

    @Test
    public void updatesOpenSingleUpdateOnceAndDirectoryOpensUserPageInPlace() {
        logIn();
        UpdatesActivity updates = start(UpdatesActivity.class, intent(UpdatesActivity.class, null));
        ((UpdatesModule) js("UpdatesModule", updates)).transitTo("SINGLE_UPDATE_PAGE", map("{\"updateId\":\"u7\"}"));
        idle();
        // The single update screen is started once, and the second next() returning null proves
        // there is no duplicate.
        Intent started = next();
        assertScreen(SingleUpdateActivity.class, started);
        assertNull(next());
        SingleUpdateActivity single = start(SingleUpdateActivity.class, started);
        // Started from that intent, the screen shows the update id as page data.
        assertEquals("SingleUpdateView", shown(single).getJSModuleName());
        assertEquals("u7", pageData(single).getString("updateId"));

        DirectoryActivity directory = start(DirectoryActivity.class, intent(DirectoryActivity.class, null));
        ((DirectoryModule) js("DirectoryModule", directory)).transitTo("DIRECTORY_USER_PAGE", map("{\"userId\":\"u1\"}"));
        // A user page replaces the directory's fragment in place, so no activity is started.
        assertEquals("DirectoryUserPage", shown(directory).getJSModuleName());
        assertEquals("u1", pageData(directory).getString("userId"));
        assertNull(next());
    }

    // ---- admin screens ----

    @Test
    public void adminDeepLinkOpensSchedulerAndAdminPagesOpenWorkflowAdmin() {
        logIn();
        // A Turkish theme: upper-casing "admin_..." in its locale would give a dotted capital I.
        Locale before = Locale.getDefault();
        // Sets the theme locale to Turkish. The screen may change the default locale while it
        // starts, so the old default is put back in finally for the tests that follow.
        ThemeDataSourceManager.getInstance(app).updateThemeValue(app, "PREF_OAFL_LOCALE", "tr");
        AdminContentStructureSelectionActivity admin;
        try {
            // The deep link's action picks the scheduler screen. Its contentId is passed on as
            // objectId, and courseId is passed unchanged.
            admin = start(AdminContentStructureSelectionActivity.class,
                    intent(AdminContentStructureSelectionActivity.class,
                            hashMap("deepLink", hashMap("action", "admin_shift_main_page", "courseId", 3, "contentId", 9))));
        } finally {
            Locale.setDefault(before);
        }
        Intent started = next();
        assertScreen(AdminShiftScheduleActivity.class, started);
        // The started intent names its page in a separate extra.
        assertEquals("ADMIN_SINGLE_SCHEDULER", started.getStringExtra("page"));
        assertEquals(3, data(started).get("courseId"));
        assertEquals(9, data(started).get("objectId"));
        assertEquals("AdminShiftSchedulerRootView", shown(start(AdminShiftScheduleActivity.class, started)).getJSModuleName());

        ((AdminTransitionModule) js("AdminTransitionModule", admin)).transitTo("WORKFLOW_ADMIN_MAIN_PAGE", map("{\"flow\":\"f1\"}"));
        // An admin page transition from the selection screen starts the workflow admin screen with
        // the map as page data.
        idle();
        started = next();
        assertScreen(AdminWorkflowActivity.class, started);
        AdminWorkflowActivity workflow = start(AdminWorkflowActivity.class, started);
        assertEquals("AdminWorkflowMainView", shown(workflow).getJSModuleName());
        assertEquals("f1", pageData(workflow).getString("flow"));
    }

    @Test
    public void adminUpdatesOpenComposerWhichClosesAndAsksJsToRefresh() {
        logIn();
        ReactInstanceManager manager = ReactManager.getInstance().getReactInstanceManager(app);
        // Needed so the refresh event reaches the JS listener.
        if (!manager.hasStartedCreatingInitialContext()) manager.createReactContextInBackground();

        ActivityController<AdminUpdatesActivity> updates = Robolectric.buildActivity(AdminUpdatesActivity.class,
                intent(AdminUpdatesActivity.class, null)).setup();
        ((AdminUpdatesModule) js("AdminUpdatesModule", updates.get())).transitTo("ADMIN_UPDATES_COMPOSER_PAGE", map("{\"updateId\":\"u2\"}"));
        idle();
        Intent started = next();
        assertScreen(AdminUpdateComposerActivity.class, started);

        AdminUpdateComposerActivity composer = start(AdminUpdateComposerActivity.class, started);
        assertEquals("AdminUpdateComposerView", shown(composer).getJSModuleName());
        // The updates list is paused, as it would be behind the composer, before the composer's
        // module asks to go back.
        updates.pause();
        ((AdminUpdatesModule) js("AdminUpdatesModule", composer)).transitTo("ADMIN_UPDATES_UPDATE_COMPOSER_TO_UPDATE_MAIN", map("{\"refresh\":true}"));
        // Going back from the composer finishes it and asks JS to refresh the admin updates.
        idle();
        assertTrue(composer.isFinishing());
        assertTrue(jsEvents.contains("refreshAdminUpdateData"));
    }

    // ---- splash / developer setup ----

    @Test
    public void developerSetupSavesCustomServerAndShowsLogin() {
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        // setUp cleared the preferences, so the splash opens on the developer setup panel.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.LoginScrollView).getVisibility());
        Spinner servers = splash.findViewById(R.id.spinnerServerNames);
        // The spinner lists 12 servers. Selecting the last one, 11, uses the URL typed into the
        // text field.
        assertEquals(12, servers.getCount());
        servers.setSelection(11);
        ((EditText) splash.findViewById(R.id.DevServerURLEditText)).setText("http://dev-server.test:8080");
        // The kiosk button saves isKiosk as true, which is checked below.
        splash.findViewById(R.id.isKioskButton).performClick();
        // Start saves the choices, hides the setup panel and goes on to login.
        splash.findViewById(R.id.startBtn).performClick();

        assertEquals(View.GONE, splash.findViewById(R.id.LoginScrollView).getVisibility());
        assertEquals("http://dev-server.test:8080", ThemeDataSourceManager.getInstance(app).themeServerUrl(app));
        assertEquals("http://dev-server.test:8080", PreferencesDataManager.getInstance().getDevPrefString("serverCustom"));
        assertTrue(PreferencesDataManager.getInstance().getCommonPrefBool("isKiosk", false));

        // Four seconds of looper time let the splash's delayed step replace the setup with the
        // login page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shownFragment(splash) instanceof LoginRootViewFragment);
        assertTrue(shown(splash).getAppProperties().getBoolean("defaultLogin"));

        // Entry 10 is the theme client's own server. The setup shows the choices saved last time.
        SplashActivity again = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertEquals(11, ((Spinner) again.findViewById(R.id.spinnerServerNames)).getSelectedItemPosition());
        assertEquals("http://dev-server.test:8080", ((EditText) again.findViewById(R.id.DevServerURLEditText)).getText().toString());
        ((Spinner) again.findViewById(R.id.spinnerServerNames)).setSelection(10);
        again.findViewById(R.id.startBtn).performClick();
        // The URL is formed from the client_name string resource.
        assertEquals("https://" + app.getString(R.string.client_name) + ".clienthost.example",
                ThemeDataSourceManager.getInstance(app).themeServerUrl(app));
    }

    @Test
    public void kioskDeviceWithTokenShowsKioskLogin() {
        // With the kiosk setting saved and a kiosk device token stored, the splash shows the login
        // page in kiosk user mode and starts no other screen.
        ThemeDataSourceManager.getInstance(app).saveDevThemeData("http://dev-server.test:8080", true, false);
        UserDataManager.getInstance().setKioskDeviceToken("kiosk-1");
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertTrue(shownFragment(splash) instanceof LoginRootViewFragment);
        assertTrue(shown(splash).getAppProperties().getBoolean("kioskUserLogin"));
        assertNull(next());
    }

    @Test
    public void signupContinueStoresLoginAndLaunchesApp() throws Exception {
        // Opening and closing a socket yields a port with nothing listening. Any request the
        // splash makes is then refused at once instead of reaching a real host.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ThemeDataSourceManager.getInstance(app).saveDevThemeData("http://127.0.0.1:" + closed.getLocalPort(), false, false);
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        // setUp cleared the preferences, so nobody is logged in before the signup.
        assertFalse(LoginManager.getInstance().isUserLoggedin());

        ((SignupModule) js("SignupModule", splash)).transitTo("SIGNUP_CONTINUE",
                map("{\"userId\":\"21\",\"token\":\"t-2\",\"loginToken\":\"lt-2\",\"username\":\"noa@northwind.example\",\"password\":\"p-9\"}"));
        // SIGNUP_CONTINUE stores the login from the map, which makes the user logged in. It then
        // starts the main screen and finishes the splash.
        idle();

        assertTrue(LoginManager.getInstance().isUserLoggedin());
        assertEquals("noa@northwind.example", UserDataManager.getInstance().getLoginFirstKeyStr());
        assertScreen(AppRootActivity.class, next());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedLoginOpensErrorScreenOrOn401LogsOut() throws Exception {
        logIn();
        // The user is logged in, so the splash logs in at start, and with the refused port that
        // login fails.
        PreferencesDataManager.getInstance().setCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", true);
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ThemeDataSourceManager.getInstance(app).saveDevThemeData("http://127.0.0.1:" + closed.getLocalPort(), false, false);

        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        // The failed login finishes the splash and opens the error screen with noInternet set,
        // which reaches JS as page data.
        await(splash::isFinishing);
        Intent started = next();
        assertScreen(ErrorActivity.class, started);
        assertEquals(true, data(started).get("noInternet"));
        ErrorActivity error = start(ErrorActivity.class, started);
        assertEquals("ErrorView", shown(error).getJSModuleName());
        assertTrue(pageData(error).getBoolean("noInternet"));

        // A local server that answers every path with status 401 and an empty JSON body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{}".getBytes();
            exchange.sendResponseHeaders(401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            ThemeDataSourceManager.getInstance(app).saveDevThemeData("http://127.0.0.1:" + refusing.getAddress().getPort(), false, false);
            SplashActivity again = start(SplashActivity.class, new Intent(app, SplashActivity.class));
            // A 401 logs the user out. The splash then shows the login page, stays open and starts
            // nothing.
            await(() -> !LoginManager.getInstance().isUserLoggedin());
            assertTrue(shownFragment(again) instanceof LoginRootViewFragment);
            assertFalse(again.isFinishing());
            assertNull(next());
        } finally {
            // Stopped in finally so its port is freed even when an assertion fails.
            refusing.stop(0);
        }
    }

    // ---- deep links and shares ----

    @Test
    public void loggedInLinkOpensMainScreenWithParsedData() {
        logIn();
        // Uri.encode escapes the slashes and braces. The l value a/lp1/12/34 yields lpid lp1,
        // courseId 12 and contentId 34, and the j JSON adds k and s, with 2.0 turned into 2.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://links.example/open?l=" + Uri.encode("a/lp1/12/34") + "&j=" + Uri.encode("{\"k\":2.0,\"s\":\"x\"}")));
        DeepLinkActivity deepLink = start(DeepLinkActivity.class, link.setClass(app, DeepLinkActivity.class));

        Intent started = next();
        assertScreen(AppRootActivity.class, started);
        assertEquals(hashMap("lpid", "lp1", "courseId", 12, "contentId", 34, "k", 2, "s", "x"), data(started));
        // The link screen finishes after handing the link on.
        assertTrue(deepLink.isFinishing());

        // A plain-text share is passed to the main screen as its EXTRA_TEXT.
        Intent share = new Intent(app, DeepLinkActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        start(DeepLinkActivity.class, share);
        started = next();
        assertScreen(AppRootActivity.class, started);
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void loggedOutLinkShowsLinkLoginOrRootView() {
        // Logged out, a Verify link stays on the link screen and shows the link login page with
        // the whole URL, and nothing else starts.
        DeepLinkActivity verify = start(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://links.example/Verify/tok-1")).setClass(app, DeepLinkActivity.class));
        assertNull(next());
        assertTrue(shownFragment(verify) instanceof LinkLoginFragment);
        assertEquals("https://links.example/Verify/tok-1", shown(verify).getAppProperties().getString("loginTokenUrlString"));

        // Any other link, logged out, shows the plain RootView in place.
        DeepLinkActivity other = start(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://links.example/open?l=a/b/1/2")).setClass(app, DeepLinkActivity.class));
        assertNull(next());
        assertEquals("RootView", shown(other).getJSModuleName());
    }
}
