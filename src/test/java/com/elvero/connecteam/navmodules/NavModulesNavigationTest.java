/*
 * Turns JS page requests into activity starts. A workflow screen hosts each
 * TransitionModuleReceiver, and every request is an intent whose action is the page ID, with its
 * data as a HashMap extra. One test goes through TransitionModule itself, which must convert the
 * doubles JS numbers arrive as into the app's int ids. The other sends pages straight to the
 * receiver. next() reads the started-activity queue, and setup clears it first.
 */
package com.elvero.connecteam.navmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app_v2.activities.AssetListActivity;
import com.elvero.connecteam.app_v2.activities.ContentActivity;
import com.elvero.connecteam.app_v2.activities.WorkflowActivity;
import com.elvero.connecteam.app_v2.info.Info;
import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.modules.TransitionModule;
import com.elvero.connecteam.app_v2.receivers.TransitionModuleReceiver;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Navigation through the screens that listen with TransitionModuleReceiver (the main screen, rotatable,
 * video, single update, workflow, updates).
 */
@RunWith(RobolectricTestRunner.class)
public class NavModulesNavigationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Host of every receiver and of the module's context; the last test finishes it.
     */
    private Activity workflow;

    @Before
    public void showWorkflowScreen() {
        workflow = Robolectric.buildActivity(WorkflowActivity.class).setup().get();
        // Drops starts made during setup so that next() sees only this test's.
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Alternating key/value arguments fill the data map: ("name", "Week 1") gives {name=Week 1}.
     * An odd count throws for the missing last value.
     */
    private void receive(String pageID, Object... keyValues) {
        HashMap<String, Object> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put((String) keyValues[i], keyValues[i + 1]);
        new TransitionModuleReceiver(workflow).onReceive(app, new Intent(pageID).putExtra("data", data));
    }

    @Test
    public void jsContentPageOpensContentScreenWithItsLesson() {
        // Built here instead of through DeviceJs, which is package-private to another package.
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.onHostResume(workflow);
        TransitionModule transition = null;
        // Picked by type; the last match wins, and if none matches the call below fails with a
        // null reference.
        for (NativeModule module : new ReactManager.ConnecteamReactPackage().createNativeModules(context)) {
            if (module instanceof TransitionModule) transition = (TransitionModule) module;
        }
        // JS numbers arrive as doubles; the lesson's ids must reach the app as ints.
        transition.transitTo("CONTENT_PAGE", Arguments.makeNativeMap(new Gson().fromJson(
                "{\"id\":41,\"name\":\"Safety\",\"type\":\"page\",\"courseId\":2,\"sectionId\":3}", Map.class)));
        // The start is posted to the main looper, so it only happens on this idle.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = next();
        assertEquals(ContentActivity.class.getName(), started.getComponent().getClassName());
        Info lesson = (Info) started.getSerializableExtra("EXTRA_LESSON");
        // The lesson id 41 arrives as a double yet is stored as the string "41".
        assertEquals("41", lesson.getID());
        assertEquals("Safety", lesson.getName());
        // The course and content ids are also set as ints on the shared learning path manager.
        assertEquals(2, MainApplication.workingLearningPathManager().selectedCourseId);
        assertEquals(41, MainApplication.workingLearningPathManager().selectedContentId);
        // Exactly one screen is started.
        assertNull(next());
    }

    @Test
    public void listPageOpensAssetListScreenOtherContentHasNoLessonAndTheRestIsDropped() {
        receive("SECTIONS_PAGE", "name", "Week 1");
        Intent started = next();
        assertEquals(AssetListActivity.class.getName(), started.getComponent().getClassName());
        // The page data travels unchanged as the started screen's "data" extra.
        assertEquals("Week 1", ((HashMap<?, ?>) started.getSerializableExtra("data")).get("name"));

        receive("FULL_SCREEN_CONTENT_PAGE", "id", 7, "name", "Clip", "type", "video", "courseId", 1,
                "sectionId", 1);
        // A full-screen video still starts a screen, but with no lesson attached.
        assertNull(next().getSerializableExtra("EXTRA_LESSON"));

        receive("");
        receive("DIRECTORY_PAGE", "name", "Team");
        workflow.finish();
        receive("ROTATABLE_PAGE");
        // This single check covers all three requests above, because next() would return the first
        // screen started by any of them: an empty page ID, a directory page, and a page after the
        // host was finished.
        assertNull(next());
    }
}
