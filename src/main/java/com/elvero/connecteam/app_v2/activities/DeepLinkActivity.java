/*
 * Entry point for links and shared content. A logged-in user is forwarded at once to
 * AppRootActivity. For view links with a query string, the l and j query parameters are parsed
 * into a map sent as the data extra; for other intents the share extras are copied; this activity
 * then finishes. Otherwise the splash layout stays and a fragment fills the main container:
 * LinkLoginFragment for paths under /Verify/, AppRootFragment for anything else. Later intents are
 * forwarded only for a logged-in user.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.fragments.AppRootFragment;
import com.elvero.connecteam.app_v2.fragments.LinkLoginFragment;
import com.elvero.connecteam.app_v2.logic.LoginManager;
import com.elvero.connecteam.app_v2.managers.ReceiveSharingIntentHelper;
import com.elvero.connecteam.app_v2.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * the activity that receives deep link and share intents.
 * if user already login we transfer him to React Native AppRootActivity (with info inside intent)
 */
public class DeepLinkActivity extends ReactBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // display splash
        setContentView(R.layout.activity_splash);

        // in case user already logged in
        if (doShareRedirectIfUserLoggedIn(getIntent())) {
            // The redirect has already started AppRootActivity and finished this one, so no
            // fragment is shown.
            return;
        }

        // in case user not logged in
        Uri intentData = getIntent().getData();
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Verification links pass the full link string to LinkLoginFragment.
        if (intentData != null && intentData.getPath().startsWith("/Verify/")) {
            // If the intent URI is a verification link
            // start the LinkLoginFragment
            fragmentManager.beginTransaction()
                    .replace(R.id.main_container, LinkLoginFragment.newInstance(intentData.toString()))
                    .commit();
        } else {
            // Otherwise start AppRootFragment
            fragmentManager.beginTransaction()
                    .replace(R.id.main_container, new AppRootFragment())
                    .commit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // When the user is not logged in, a new intent is ignored and the current fragment stays.
        doShareRedirectIfUserLoggedIn(intent);
    }

    /**
     * if user is logged in, routes to AppRootActivity directly,
     * passing the link data or share extras in the intent, and finishes this activity.
     * returns whether the redirect happened.
     */
    private boolean doShareRedirectIfUserLoggedIn(Intent intent) {
        boolean result = false;
        if (LoginManager.getInstance().isUserLoggedin()) {
            Log.d("DeepLinkActivity", "doShareRedirectIfUserLoggedIn: action=" + intent.getAction());
            Log.d("DeepLinkActivity", "doShareRedirectIfUserLoggedIn: getData=" + intent.getData());
            Intent appRootIntent = new Intent(this, AppRootActivity.class);
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                String intentData = null;
                if (intent.getData() != null)
                    intentData = intent.getData().toString();
                // Requires a '?' after at least one character; a link without one is forwarded
                // with no data.
                if (intentData != null && intentData.indexOf("?") > 0) {
                    try {
                        Map<String, Object> hashMapData = new HashMap<>();
                        Uri uri = Uri.parse(intentData);
                        String path = uri.getQueryParameter("l");
                        parseDeepLinkPath(path, hashMapData);
                        String json = uri.getQueryParameter("j");
                        parseDeepLinkJson(json, hashMapData);
                        // The data extra is attached only when a parser added something, so a link
                        // with neither parameter reaches AppRootActivity without data.
                        if (!hashMapData.isEmpty()) {
                            Log.d("DeepLinkActivity", "doShareRedirectIfUserLoggedIn: hashMapData: " + hashMapData);
                            Bundle deepLinkBundleData = new Bundle();
                            deepLinkBundleData.putSerializable("data", (HashMap<String, Object>) hashMapData);
                            appRootIntent.putExtras(deepLinkBundleData);
                        }
                    } catch (Throwable uriEx) {
                        Log.d("DeepLinkActivity", "doShareRedirectIfUserLoggedIn: uri ex", uriEx);
                    }
                }
            } else {
                new ReceiveSharingIntentHelper().appendSendIntentExtras(intent, appRootIntent);
            }
            startActivity(appRootIntent);
            finish();
            result = true;
        }
        return result;
    }

    /**
     * parse lpid, course id and content id from the last three path segments
     */
    private void parseDeepLinkPath(final String path, final Map<String, Object> hashMapData) {
        if (!TextUtils.isEmpty(path)) {
            String[] pathSegments = path.split("/");
            // Needs at least three segments, so "12/34" adds nothing. For "a/xyz/12/34" this gives
            // lpid "xyz", courseId 12 and contentId 34. If courseId fails to parse, lpid is
            // already stored and contentId is skipped.
            if (pathSegments.length > 2) {
                try {
                    hashMapData.put("lpid", pathSegments[pathSegments.length - 3]);
                    hashMapData.put("courseId", Integer.parseInt(pathSegments[pathSegments.length - 2]));
                    hashMapData.put("contentId", Integer.parseInt(pathSegments[pathSegments.length - 1]));
                } catch (Throwable parseIntEx) {
                    Log.d("DeepLinkActivity", "parseDeepLinkPath: parseInt ex", parseIntEx);
                }
            }
        }
    }

    /**
     * parse dynamic json data
     * Double values are converted to int numbers
     */
    private void parseDeepLinkJson(final String json, final Map<String, Object> hashMapData) {
        if (!TextUtils.isEmpty(json)) {
            try {
                HashMap<String, Object> jsonData = Utils.parseJSONStringToMapOrNull(json);
                if (jsonData != null) {
                    // Runs after the path parse, so a JSON key named lpid, courseId or contentId
                    // replaces the value taken from the path.
                    for (String key : jsonData.keySet()) {
                        Object jsonValue = jsonData.get(key);
                        if (jsonValue instanceof Double) {
                            // intValue truncates toward zero, so 3.0 becomes 3 and 2.7 becomes 2.
                            int intValue = ((Double) jsonValue).intValue();
                            hashMapData.put(key, intValue);
                        } else {
                            hashMapData.put(key, jsonValue);
                        }
                    }
                }
            } catch (Throwable jsonEx) {
                Log.d("DeepLinkActivity", "parseDeepLinkJson: json ex", jsonEx);
            }
        }
    }

}
