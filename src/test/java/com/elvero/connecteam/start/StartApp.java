/*
 * Runs as a single JUnit test, so that Robolectric boots the app from its manifest, builds the
 * chosen activity and reports the result without asserting anything. start builds the intent from
 * system properties and turns the JSON extras into Java values through toJava. It then lets the
 * main looper run, prints the texts through printTexts, reports the next started screen and draws
 * the window into a PNG. Any problem shows up only as an exception or in the printed output.
 */
package com.elvero.connecteam.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's start under Robolectric (README): the Application from the manifest, then the launcher
 * or the activity given by -Dstart.activity, with -Dstart.action, -Dstart.data (a URI) and
 * -Dstart.extras (a JSON object; objects become HashMap extras). Prints the visible texts of the
 * screen and saves a picture of its window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A name with no dot gets the activities package as a prefix, so "SplashActivity" becomes
        // "com.elvero.connecteam.app_v2.activities.SplashActivity", while a fully qualified name
        // is used as it is.
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.contains(".") ? name : "com.elvero.connecteam.app_v2.activities." + name);
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) intent.setAction(action);
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        // The default "{}" means no extras are added.
        JSONObject extras = new JSONObject(System.getProperty("start.extras", "{}"));
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // toJava returns a HashMap, an ArrayList or the JSON scalar itself, such as a String,
            // an Integer or a Boolean, and the cast lets putExtra take the value as a
            // Serializable.
            intent.putExtra(key, (Serializable) toJava(extras.get(key)));
        }

        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Two seconds for downloads (images among them) to land; the host's clock moves one.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            // idleFor moves Robolectric's paused clock and runs the tasks that fall due, while the
            // sleep before it lets real network threads deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        System.out.println("== screen: " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Only the first activity started through the Application is reported.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("== next screen started: " + next.getComponent().getShortClassName() + " " + next.getExtras());
        }
        File out = new File("target", "start-" + type.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        // createBitmap rejects a width or height of zero, so a window that was never laid out
        // still gets a 1×1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== picture: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews with empty text are left out, so only the visible wording is printed, indented
        // two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    /**
     * Converts the value recursively, so {"a":[1,{"b":"x"}]} becomes a HashMap with a=[1, {b=x}],
     * and a scalar is returned unchanged.
     */
    private static Object toJava(Object value) throws Exception {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(toJava(((JSONArray) value).get(i)));
            return list;
        }
        return value;
    }
}
