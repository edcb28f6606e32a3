/*
 * Drives the app's push handling end to end under Robolectric. Each test feeds messages straight
 * into the messaging service, runs the main looper, and reads what the notification manager
 * shadow, the job scheduler and the JS event listener received. A local server replacement is
 * started fresh for each test and set as the developer theme's server. It answers logins, image
 * downloads and sent replies, and records what it got. setUp stores a fixed user and gets the
 * shared React context. tearDown clears every kind of notification with its stored entries and
 * stops the server, so tests do not see each other's tray.
 */
package com.elvero.connecteam.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.AppRootActivity;
import com.elvero.connecteam.app_v2.firebase.MyFirebaseMessagingService;
import com.elvero.connecteam.app_v2.info.common.services.AppIntentService;
import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.connecteam.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.connecteam.app_v2.logic.updates_notifications.UpdateNotificationsManager;
import com.elvero.connecteam.app_v2.managers.ChatNotificationsDataManager;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.modules.ChatModule;
import com.elvero.connecteam.app_v2.modules.FeatureFlagsModule;
import com.elvero.connecteam.app_v2.networking.MobiLessonRequestManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import serverreplacement.ServerReplacement;

/** Push messages and notification actions, with the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Notification ids, one per kind of push. A chat notification is also tagged with its
     * conversation id, so posted(tag, CHAT) tells chats apart.
     */
    private static final int CHAT = 10257, DATA = 10258, UPDATE = 10259;

    private Application app;
    private ServerReplacement server;
    private String serverUrl;
    private ReactContext js;
    /**
     * Keyed by event name, so a second event of the same name replaces the first and tests see
     * only the latest payload.
     */
    private final Map<String, Object> events = new HashMap<>();
    private final RCTDeviceEventEmitter.Listener listener = events::put;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // start(0) takes any free port and returns the base URL that the app and the picture links
        // use.
        server = new ServerReplacement(Paths.get("stubs/server/data.json"));
        serverUrl = server.start(0);
        ThemeDataSourceManager.getInstance(app).saveDevThemeData(serverUrl, false, false);
        // These are the identity and credentials the login requests send. The user id reappears as
        // the sender of a reply.
        UserDataManager user = UserDataManager.getInstance();
        user.setUserId("17");
        user.setLoginFirstKeyStr("dana@northwind.example");
        user.setLoginSecondKeyStr("river-42");
        user.setUserName("Dana Levi");
        ReactInstanceManager manager = ReactManager.getInstance().getReactInstanceManager(app);
        // The React instance manager is shared across tests, so its context is created only if no
        // earlier test began it.
        if (!manager.hasStartedCreatingInitialContext()) {
            manager.createReactContextInBackground();
        }
        js = manager.getCurrentReactContext();
        RCTDeviceEventEmitter.addListener(listener);
        // Built through Robolectric so the service's onCreate has run before push calls
        // onMessageReceived on it directly.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        RCTDeviceEventEmitter.removeListener(listener);
        // Removed through the managers so both the tray and their saved entries are emptied.
        ChatNotificationsManager.getInstance().removeAllNotificationsAndEntries(app);
        DataNotificationsManager.getInstance().removeAllNotificationsAndEntries(app);
        UpdateNotificationsManager.getInstance().removeAllNotificationsAndEntries(app);
        server.stop();
    }

    /** Volley answers on the main looper (images after a delay): run it until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The limit is fifteen seconds of real time. Each pass runs the main-looper tasks due
        // within the next 10 ms of looper time, then sleeps 5 ms so network threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    private void push(String... keyValues) {
        Bundle bundle = new Bundle();
        // Arguments come in key, value pairs: push("title", "Safety", "body", "x") gives two
        // extras, and an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
        // Runs whatever the service posted to the main thread, so a push without pictures is shown
        // before the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A message from Omer (user 18) in the one-to-one chat chatId; the text is its id. */
    private void chatPush(String chatUid, String chatId, String text) throws Exception {
        chatPush(chatUid, chatId, text, "private", false);
    }

    /** With pictures, the server's logo is the sender's and the team's picture, loaded in the background. */
    private void chatPush(String chatUid, String chatId, String text, String chatType, boolean pictures) throws Exception {
        // An empty URL means nothing to download, which is why the plain chatPush callers check
        // the tray without awaiting.
        String picture = pictures ? serverUrl + "/files/logo/northwind.png" : "";
        // The message id equals the text, so each test message is distinct.
        JSONObject payload = new JSONObject()
                .put("chatMessage", new JSONObject().put("content", text).put("messageId", text).put("timestamp", 1000))
                .put("chatInfo", new JSONObject().put("type", chatType).put("title", "Warehouse").put("conversationId", chatId)
                        .put("groupPictureUrl", picture))
                // The loader keeps each sender's picture for the process: a fresh id for pictures.
                .put("user", new JSONObject().put("name", "Omer Cohen").put("id", pictures ? "19" : "18")
                        .put("profile", new JSONObject().put("url", picture)));
        // chatUid is passed apart from the conversation id inside the payload, so a test can leave
        // it empty.
        push("chatUid", chatUid, "pushPayload", payload.toString());
    }

    private ShadowNotificationManager tray() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    private Notification posted(String tag, int id) {
        return tray().getNotification(tag, id);
    }

    private static List<NotificationCompat.MessagingStyle.Message> messages(Notification notification) {
        return NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification).getMessages();
    }

    /**
     * Asserts the tray holds exactly one notification and that it has this id, then returns it.
     */
    private Notification postedOnly(int id) {
        assertEquals(1, tray().size());
        assertEquals(id, tray().getActiveNotifications()[0].getId());
        return tray().getAllNotifications().get(0);
    }

    @Test
    public void chatPushShowsMessagingNotificationWithSenderAndTeamImages() throws Exception {
        chatPush("c-100", "c-100", "Truck at gate 3", "private", true);
        // Both pictures load in the background, so the notification appears only after the looper
        // has run for a while.
        await(() -> posted("c-100", CHAT) != null);
        Notification notification = posted("c-100", CHAT);
        assertEquals("notification_channel_no_badge_w_sound_chaturgent_", notification.getChannelId());
        NotificationCompat.MessagingStyle.Message message = messages(notification).get(0);
        assertEquals("Truck at gate 3", message.getText());
        assertEquals("Omer Cohen", message.getPerson().getName());
        assertNotNull(message.getPerson().getIcon());
        assertNotNull(notification.getLargeIcon());
        // The push also reaches JS as an event whose payload mentions c-100.
        assertTrue(events.get("receivedPushMessageEvent").toString().contains("c-100"));

        chatPush("c-200", "c-200", "Team meeting", "team", true);
        await(() -> posted("c-200", CHAT) != null);
        // A team chat takes its conversation title from the chat title in the payload.
        assertEquals("Warehouse", posted("c-200", CHAT).extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE));
        assertNotNull(posted("c-200", CHAT).getLargeIcon());
    }

    @Test
    public void openChatGetsNoNotificationAndEmptyChatUidIsShown() throws Exception {
        ChatModule chat = js.getNativeModule(ChatModule.class);
        chatPush("c-100", "c-100", "first");
        assertNotNull(posted("c-100", CHAT));

        // Marking the chat active removes its existing notification, and later pushes for it are
        // not shown.
        chat.setActiveChat("c-100");
        assertNull(posted("c-100", CHAT));
        chatPush("c-100", "c-100", "while open");
        assertNull(posted("c-100", CHAT));

        chat.removeActiveChat("c-200");
        chatPush("c-100", "c-100", "still open");
        assertNull(posted("c-100", CHAT));

        chat.removeActiveChat("c-100");
        // With the chat closed, an empty chatUid still gives a notification, found under the
        // conversation id. Its only message is the new one, since the old notification was
        // removed.
        chatPush("", "c-100", "closed");
        assertEquals("closed", messages(posted("c-100", CHAT)).get(0).getText());
    }

    @Test
    public void dataUpdateAndNotificationPushesAreShownAndTapHandsPayloadToJs() throws Exception {
        String deeplink = "[{\"lpid\":\"42\",\"type\":\"asset\"}]";
        // Title, body and a messages array make a data notification. The array's first entry holds
        // the page data that JS later gets.
        push("title", "Safety", "body", "Read the new rules", "messages", deeplink);
        Notification data = postedOnly(DATA);
        assertEquals("Safety", data.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read the new rules", data.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap opens the app, which hands the page to JS and drops the entry.
        Intent tap = shadowOf(data.contentIntent).getSavedIntent();
        // getSavedIntent reads the Intent wrapped in the notification's PendingIntent, which must
        // target the main screen.
        assertEquals(AppRootActivity.class.getName(), tap.getComponent().getClassName());
        // The screen is set up, paused and handed the tap as a new intent, the order used for a
        // running activity. The event is checked after resume.
        Robolectric.buildActivity(AppRootActivity.class, new Intent(app, AppRootActivity.class)).setup().pause().newIntent(tap).resume();
        ReadableMap clicked = (ReadableMap) events.get("onPushNotificationClicked");
        assertEquals("42", clicked.getString("lpid"));
        assertTrue(tray().getAllNotifications().isEmpty());
        // After the tap the stored entry is gone, so its id extra maps to no deeplink.
        assertNull(DataNotificationsManager.getInstance().getDataNotificationDeeplink(tap.getStringExtra("notification-open-dataNotificationId")));

        // An entry of type update makes an update notification instead.
        push("title", "New update", "body", "Shift swap", "messages", "[{\"type\":\"update\",\"updateId\":\"u1\"}]");
        assertEquals("New update", postedOnly(UPDATE).extras.getString(Notification.EXTRA_TITLE));
        UpdateNotificationsManager.getInstance().removeAllNotificationsAndEntries(app);

        // A push in Firebase's notification-message keys is also shown as a data notification,
        // with its body as the text. Its title reaches JS in the event.
        push("gcm.n.e", "1", "gcm.n.title", "Hello", "gcm.n.body", "World");
        assertEquals("World", postedOnly(DATA).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(events.get("receivedPushMessageEvent").toString().contains("Hello"));
    }

    @Test
    public void controlAndNewContentPushesRunTheLiveRefreshAndLoggedOutDropsAll() throws Exception {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE);
        // A control push posts nothing and only enqueues one job.
        push("type", "controlPushNotification");
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertTrue(tray().getAllNotifications().isEmpty());

        jobs.cancelAll();
        push("messages", "[{\"type\":\"newContent\"}]");
        assertEquals(1, jobs.getAllPendingJobs().size());
        // A newContent entry also sets this flag in the common preferences.
        assertTrue(PreferencesDataManager.getInstance().getCommonPrefBool("PREF_DID_RECEIVE_NEW_CONTENT_PUSH_NOTIFICATIONS", false));

        // The enqueued work: a fresh login whose app data goes to JS.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // onHandleWork is protected in JobIntentService, so it is called by reflection instead of
        // waiting for the scheduler to run the job.
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(AppIntentService.class).create().get(), new Intent(AppIntentService.ACTION_DO_LIVE_REFRESH));
        // The work ends in an event named as the app spells it, and in a stored token.
        await(() -> events.containsKey("onLoginRecieved"));
        assertFalse(UserDataManager.getInstance().getToken().isEmpty());

        // With user data removed, a chat push neither reaches JS nor shows anything.
        MainApplication.RemoveUserDataFromPref();
        events.clear();
        chatPush("c-100", "c-100", "hi");
        assertTrue(events.isEmpty());
        assertNull(posted("c-100", CHAT));
    }

    @Test
    public void dismissingRemovesTheChatAndItsEntries() throws Exception {
        chatPush("c-100", "c-100", "hi");
        // deleteIntent is what the system sends when the notification is swiped away. Idling runs
        // the app's handler.
        posted("c-100", CHAT).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(posted("c-100", CHAT));
        // Dismissal also drops the saved chat entries, not only the tray item.
        assertTrue(ChatNotificationsDataManager.getInstance().readEntries(app).isEmpty());
    }

    private void reply(Notification notification, String text) throws Exception {
        // Action 0 is the reply action. It exists only when the reply flag is on.
        NotificationCompat.Action action = NotificationCompat.getAction(notification, 0);
        Intent filled = new Intent();
        Bundle typed = new Bundle();
        typed.putCharSequence(action.getRemoteInputs()[0].getResultKey(), text);
        // Puts the typed text into the intent under the remote input's key, as the system does for
        // an inline reply.
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), filled, typed);
        // The filled intent is merged into the action's PendingIntent when sent.
        action.getActionIntent().send(app, 0, filled);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** JS sets the reply flag; the reply needs the token of a login. */
    private void setReplyAndLogIn(boolean enabled) throws Exception {
        WritableMap flags = Arguments.createMap();
        flags.putBoolean("isMobileNotificationReplyEnabled", enabled);
        js.getNativeModule(FeatureFlagsModule.class).update(flags);
        // Each login issues a new token: wait for this one, not an earlier one.
        UserDataManager.getInstance().setToken("");
        // The login answer stores the token the reply request needs.
        MobiLessonRequestManager.performLoginRequest(app, null, true);
        await(() -> !UserDataManager.getInstance().getToken().isEmpty());
    }

    @Test
    public void inlineReplyIsSentToTheServerAndShownAsSent() throws Exception {
        // With the flag off, the chat notification gets no actions at all.
        setReplyAndLogIn(false);
        chatPush("c-100", "c-100", "hi");
        assertEquals(0, NotificationCompat.getActionCount(posted("c-100", CHAT)));

        setReplyAndLogIn(true);

        chatPush("c-100", "c-100", "coming?");
        reply(posted("c-100", CHAT), "On my way");
        // Three messages: the earlier hi, the new question and the reply, which is added once the
        // server accepts it.
        await(() -> messages(posted("c-100", CHAT)).size() == 3);

        // The server replacement keeps the body of each sent message, and this reply is the first.
        Map<String, Object> sent = server.records("messages").get(0);
        assertEquals("On my way", sent.get("content"));
        assertEquals("17", sent.get("senderId"));
        NotificationCompat.MessagingStyle.Message shown = messages(posted("c-100", CHAT)).get(2);
        assertEquals("On my way", shown.getText());
        assertEquals("Dana Levi", shown.getPerson().getName());
        // No sub text means the notification carries no failure note.
        assertNull(posted("c-100", CHAT).extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
    }

    @Test
    public void refusedReplyIsShownAsNotSent() throws Exception {
        setReplyAndLogIn(true);
        // A reply in c-999 fails at the server replacement and nothing is recorded.
        chatPush("c-999", "c-999", "anyone?");
        reply(posted("c-999", CHAT), "Me");
        await(() -> posted("c-999", CHAT).extras.getCharSequence(Notification.EXTRA_SUB_TEXT) != null);

        assertEquals(app.getString(R.string.chat_notification_reply_failed), posted("c-999", CHAT).extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // The refused reply is not added, so only the received message remains.
        assertEquals(1, messages(posted("c-999", CHAT)).size());
        assertTrue(server.records("messages").isEmpty());
    }
}
