/*
 * Decides at startup where the user lands: a kiosk login fragment, straight into the main app (or
 * a chat screen when a deep link is pending), a developer server-selection panel, or the login
 * screen after a splash delay. onCreate picks the route. launchApp either starts the app activity,
 * sends a login request first when the deep-link flag is set, or shows phone-number login. Login
 * results come back through the listener built by createLoginForDeepLinkRequestListener. A local
 * receiver, active only between onResume and onPause, turns a "SIGNUP_CONTINUE" broadcast into
 * stored login data and another launchApp call.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.fragments.ReactBaseFragment;
import com.elvero.connecteam.app_v2.fragments.SplashFragment;
import com.elvero.connecteam.app_v2.fragments.login.LoginRootViewFragment;
import com.elvero.connecteam.app_v2.logic.BaseNotificationsManager;
import com.elvero.connecteam.app_v2.logic.DevModeManager;
import com.elvero.connecteam.app_v2.logic.LoginManager;
import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.connecteam.app_v2.modules.SignupModule;
import com.elvero.connecteam.app_v2.utils.Utils;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.networking.Contracts.ThemeData;
import com.elvero.connecteam.app_v2.networking.MobiLessonRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends ReactBaseActivity implements FragmentManager.OnBackStackChangedListener{

    /**
     * Assigned in onCreate before any routing runs. Every fragment swap into R.id.main_container
     * and the back-stack listener go through it, so using these methods before onCreate throws a
     * NullPointerException.
     */
    private FragmentManager mFragmentManager;
    /**
     * A new receiver is created on each onResume and unregistered in onPause, so at most one is
     * registered while the activity is in the foreground.
     */
    private BroadcastReceiver mSplashActivityBroadcastReceiver;


    /**
     * Callback for the login request sent when a deep link is pending: a failure code goes to
     * onLoginFailed, success goes to handleDeepLinkLoginRequestSuccess, and the start event is
     * ignored.
     */
    protected MobiLessonRequestManager.OnRequestListener createLoginForDeepLinkRequestListener() {
        return new MobiLessonRequestManager.OnRequestListener() {

            @Override
            public void onRequestStarted() {

            }

            @Override
            public void onRequestFailed(int resultCode) {
                onLoginFailed(resultCode);
            }

            @Override
            public void onRequestCompleted(Object data) {
                handleDeepLinkLoginRequestSuccess(data);
            }
        };
    }

    /**
     * Checks the flag and the stored conversation id again after login. Only when the flag is true
     * and the id is non-empty does it open the chat; otherwise it does the same plain app launch
     * as launchApp's logged-in branch.
     */
    public void handleDeepLinkLoginRequestSuccess(Object data){
        String conversationId = PreferencesDataManager.getInstance().getCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_CONVERSATION_ID");
        if (PreferencesDataManager.getInstance().getCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING") && !TextUtils.isEmpty(conversationId)){
            // The flag is cleared before launching so a later start does not repeat the deep link;
            // the conversation id itself is cleared in launchAppWithChatDeepLink.
            PreferencesDataManager.getInstance().setCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", false);
            // launch Chat
            launchAppWithChatDeepLink(conversationId);
        } else {
            Intent intent = new Intent(this, getAppActivityClass());
            // Copies every extra of the intent that started the splash, so the app activity
            // receives the same launch data.
            intent.putExtras(getIntent());
            // With CLEAR_TOP and SINGLE_TOP, if the app activity already exists in the task, the
            // activities above it are removed and the existing instance gets this intent in
            // onNewIntent instead of a new instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            LoginManager.getInstance().refreshReactLoginData();
            // Finishing removes the splash from the back stack, so Back from the app does not
            // return here.
            finish();
        }
    }

    /**
     * Commits SplashFragment at once, then after Utils.delay swaps in the given fragment with an
     * open transition. Both replace the content of R.id.main_container.
     */
    public void displaySplashAndTransition(final Fragment fragment ){
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.main_container, new SplashFragment());
        transaction.commit();
        // This value is passed unchanged to Utils.delay, which defines its unit.
        int delay = 4;
        Utils.delay(delay, new Utils.DelayCallback() {
            @Override
            public void afterDelay() {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.main_container, fragment);
                // The callback can fire after the activity has saved its state, for example if the
                // user left during the delay; a plain commit() would then throw
                // IllegalStateException.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Opens the chat with the app activity beneath it. TaskStackBuilder starts both as a back
     * stack, so Back from the chat lands in the app, not in the splash, which finishes.
     */
    void launchAppWithChatDeepLink(String conversationId) {
        LoginManager.getInstance().refreshReactLoginData();
        Intent toChatActivity = new Intent(this, ChatActivity.class);
        Bundle bundle = new Bundle();
        // The deep-link payload built by ChatNotificationsManager for this conversation travels as
        // the serializable "data" extra.
        bundle.putSerializable("data", ChatNotificationsManager.getInstance().getConversationDeeplink(conversationId));
        toChatActivity.putExtras(bundle);
        // clear deep link conversation id
        PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_CONVERSATION_ID", "");
        // remove from notifications tray
        ChatNotificationsManager.getInstance().hideChatNotifications(this, conversationId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(new Intent(this, getAppActivityClass()));
        stackBuilder.addNextIntent(toChatActivity);
        stackBuilder.startActivities();
        finish();
    }

    /**
     * Three outcomes. Logged in with the deep-link flag set: a login request is sent, and the
     * listener finishes the flow. Logged in without the flag: the app activity starts directly.
     * Not logged in: phone-number login is shown at once, with no splash delay.
     */
    protected void launchApp(Boolean fastLogin){
        if (LoginManager.getInstance().isUserLoggedin()){
            if (PreferencesDataManager.getInstance().getCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING")){
                // do login request, and then launch chat activity
                try {
                    // The splash stays open here; the listener either launches onward or calls
                    // onLoginFailed.
                    MobiLessonRequestManager.performLoginRequest(this, createLoginForDeepLinkRequestListener(), false);
                } catch (JSONException e){}
            } else {
                // log in app
                Intent intent = new Intent(this, getAppActivityClass());
                intent.putExtras(getIntent());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                LoginManager.getInstance().refreshReactLoginData();
                finish();
            }
        } else {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.main_container, LoginRootViewFragment.newInstance(LoginRootViewFragment.LoginTypeEnum.phoneNumberLogin));
            transaction.commitAllowingStateLoss();
            // Only in builds whose is_development resource is true is the application told, after
            // the login fragment is committed.
            if ( getResources().getBoolean(R.bool.is_development) ){
                ((MainApplication)getApplication()).afterSelectServerAndThemeInDevelopmentMode();
            }
        }
    }

    /**
     * Maps a failed login code to a screen. 401 while logged in logs out and shows default login;
     * 200 shows default login without logout; any other code opens ErrorActivity. Example: 0 gives
     * noInternet=true, 500 gives false, and a 401 while logged out also reaches ErrorActivity with
     * false.
     */
    protected void onLoginFailed(int errorCode) {
        if (LoginManager.getInstance().isUserLoggedin() && errorCode == 401) {
            // User is logged in but request failed with 401 Unauthorized
            LoginManager.getInstance().logout(this);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.main_container, LoginRootViewFragment.newInstance(LoginRootViewFragment.LoginTypeEnum.defaultLogin));
            transaction.commitAllowingStateLoss();
        } else if (errorCode == 200) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.main_container, LoginRootViewFragment.newInstance(LoginRootViewFragment.LoginTypeEnum.defaultLogin));
            transaction.commitAllowingStateLoss();
        } else {
            Intent intent = new Intent(this, ErrorActivity.class);

            HashMap dataForFailedRequest = new HashMap();
            dataForFailedRequest.put("noInternet", (errorCode == 0));
            intent.putExtra("data", dataForFailedRequest);

            // The splash is finished so that Back from the error screen does not return to it.
            finish();
            startActivity(intent);
        }
    }

    /**
     * Developer panel: clears stored theme data, shows the panel, and restores the spinner and
     * toggles from dev prefs. The start button saves the choices and moves on to login.
     */
    private void displayDevelopmentToolsView(){
        ThemeDataSourceManager.getInstance(this).clear(this);
        final ScrollView devTools = findViewById(R.id.LoginScrollView);
        devTools.setVisibility(View.VISIBLE);

        final Spinner spinnerServerNames = findViewById(R.id.spinnerServerNames);
        int savedSelection = PreferencesDataManager.getInstance().getDevPrefInt("serverNameSpinnerSelection", 0);
        // A stored index outside the spinner's range falls back to 0. Example: a saved 15 with a
        // 12-item spinner becomes 0.
        if (savedSelection < 0 || savedSelection >= spinnerServerNames.getCount()){
            savedSelection = 0;
        }
        spinnerServerNames.setSelection(savedSelection);

        final ViewGroup customServerLayout = findViewById(R.id.mobiClient);
        customServerLayout.setVisibility(savedSelection == 11 ? View.VISIBLE : View.GONE);

        final EditText serverUrlEditText   = findViewById(R.id.DevServerURLEditText);
        String serverURL = PreferencesDataManager.getInstance().getDevPrefString("serverCustom");
        // The saved custom URL is filled in only when it is non-empty; otherwise the field keeps
        // its layout default.
        if (!TextUtils.isEmpty(serverURL)){
            serverUrlEditText.setText(serverURL);
        }

        final ToggleButton oneAppForAllToggleButton = findViewById(R.id.oneAppForAllButton);
        oneAppForAllToggleButton.setChecked(PreferencesDataManager.getInstance().getDevPrefBool("isOneAppForAll", false));

        ToggleButton isKioskButton = findViewById(R.id.isKioskButton);
        isKioskButton.setChecked(PreferencesDataManager.getInstance().getDevPrefBool("isKiosk", false));

        ToggleButton isFencingTestButton = findViewById(R.id.isFencingTestButton);
        isFencingTestButton.setChecked(PreferencesDataManager.getInstance().getDevPrefBool("isFencingDebug", false));

        // Later selections decide the custom-server layout: it is shown only for the adapter's
        // last position and hidden for all others.
        spinnerServerNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == spinnerServerNames.getAdapter().getCount()-1) {
                    customServerLayout.setVisibility(View.VISIBLE);
                } else {
                    customServerLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button startBtn = findViewById(R.id.startBtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception is logged and swallowed. The panel is hidden before the risky
                // steps, so a failure leaves it hidden with no login shown.
                try{
                    SplashActivity context = SplashActivity.this;
                    ScrollView scrollView = findViewById(R.id.LoginScrollView);
                    scrollView.setVisibility(View.GONE);
                    ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(context);
                    ThemeData themeDataJSON = new ThemeData();

                    // set proper server name and server url
                    themeDataJSON.themeServerName = DevModeManager.devModeGetServerName(themeDataSourceManager.themeClientName(context), context);
                    // The URL is derived from the server name, so the name has to be resolved
                    // first.
                    themeDataJSON.themeServerURL  = DevModeManager.devModeGetServerURL(themeDataJSON.themeServerName, context);
                    themeDataSourceManager.saveThemeData(SplashActivity.this, themeDataJSON, null);

                    boolean isOneAppForAll = ((ToggleButton)findViewById(R.id.oneAppForAllButton)).isChecked();
                    // Each toggle is written to both the common and the dev prefs. The dev copy is
                    // what this panel reads back the next time it is displayed.
                    PreferencesDataManager.getInstance().setCommonPrefBool("isOneAppForAll", isOneAppForAll);
                    PreferencesDataManager.getInstance().setDevPrefBool("isOneAppForAll", isOneAppForAll);

                    boolean isKiosk = ((ToggleButton)findViewById(R.id.isKioskButton)).isChecked();
                    PreferencesDataManager.getInstance().setCommonPrefBool("isKiosk", isKiosk);
                    PreferencesDataManager.getInstance().setDevPrefBool("isKiosk", isKiosk);

                    boolean isFencingTest = ((ToggleButton)findViewById(R.id.isFencingTestButton)).isChecked();
                    PreferencesDataManager.getInstance().setCommonPrefBool("isFencingDebug", isFencingTest);
                    PreferencesDataManager.getInstance().setDevPrefBool("isFencingDebug", isFencingTest);

                    // Runs after saveThemeData, so the conversion works on the newly saved server
                    // data.
                    if (isOneAppForAll) // set one app for all configuration files
                        themeDataSourceManager.developmentModeConvertFromThemeToOneAppForAll(context);

                    // Continues through the splash delay to default login.
                    displayLoginOrSignup();
                } catch (Exception e) {
                    Log.e("SplashActivity", e.toString());
                }
            }
        });

        // hide the keyboard when enter is pressed in the server url field
        serverUrlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // The action is consumed only for a real ENTER key event. IME actions that arrive
                // with a null event return false and are left to default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(devTools.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
    }

    public void displayDevOptionView(){
        displayDevelopmentToolsView();
    }

    /**
     * Called from onCreate here, before state can have been saved, so the plain commit() does not
     * throw.
     */
    public void displayKioskFragment(){
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.main_container, LoginRootViewFragment.newInstance(LoginRootViewFragment.LoginTypeEnum.kioskUserLogin));
        transaction.commit();
    }

    /**
     * Default login appears only after the splash fragment and its delay.
     */
    public void displayLoginOrSignup() {
        displaySplashAndTransition(LoginRootViewFragment.newInstance(LoginRootViewFragment.LoginTypeEnum.defaultLogin));
    }

    public void tryLoggingIn(){
        launchApp(false);
    }

    /**
     * Layout and mFragmentManager are set up before routing because every route uses them. The
     * kiosk check wins even over a logged-in user, but only when a kiosk device token is stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mFragmentManager = getSupportFragmentManager();
        transparentStatusAndNavigation();

        handleIntentExtras();

        UserDataManager userDataManager = UserDataManager.getInstance();
        boolean isUserLoggedIn = LoginManager.getInstance().isUserLoggedin();

        if (ThemeDataSourceManager.getInstance(this).isKiosk(this) && userDataManager.getKioskDeviceToken() != null) {
            displayKioskFragment();
        } else if (isUserLoggedIn) {
            tryLoggingIn();
        } else {
            if (getResources().getBoolean(R.bool.is_development)){
                displayDevOptionView();
            } else {
                displayLoginOrSignup();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registration in onResume, so neither the receiver nor the back-stack listener
        // is active while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSplashActivityBroadcastReceiver);
        mFragmentManager.removeOnBackStackChangedListener(this);
    }

    @Override
    protected  void onResume(){
        super.onResume();
        registerSplashActivityBroadcastReceiver();
        mFragmentManager.addOnBackStackChangedListener(this);
    }

    private void handleIntentExtras(){
        // A new BaseNotificationsManager is created each time; it receives the launch intent
        // before onCreate picks a route.
        BaseNotificationsManager bnm = new BaseNotificationsManager();
        bnm.handleIntentExtras(this , getIntent());
    }

    public void registerSplashActivityBroadcastReceiver(){
        this.mSplashActivityBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are ignored while finishing, without extras, or with an empty action.
                // Only "SIGNUP_CONTINUE" causes any action.
                if (isFinishing()) {
                    return;
                }

                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }

                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                // Null when the bundle has no "data" key; handleLoginData accepts null.
                HashMap data = (HashMap) extras.get("data");

                Log.d("SplashActivity", "onReceive:action=" + action);

                switch (action) {
                    case "SIGNUP_CONTINUE":
                        // Login data is stored before launchApp, whose first step is the
                        // isUserLoggedin check.
                        handleLoginData(data);
                        launchApp(false);
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mSplashActivityBroadcastReceiver, SignupModule.getBroadcastIntentFilter());
    }

    /**
     * A null or empty map skips onLogin. The username and password keys are stored independently;
     * a value under either key that is not a String throws ClassCastException.
     */
    private void handleLoginData(HashMap data){
        if (data != null && !data.isEmpty()) {
            // put data from signup on login
            LoginManager.getInstance().onLogin(new JSONObject(data), null, this);
        }

        if (data != null && data.containsKey("username")){
            UserDataManager.getInstance().setLoginFirstKeyStr((String) data.get("username"));
        }
        if (data != null && data.containsKey("password")){
            UserDataManager.getInstance().setLoginSecondKeyStr((String) data.get("password"));
        }
    }

    @Override
    public void onBackStackChanged() {
        Fragment currentShown = mFragmentManager.findFragmentById(R.id.main_container);
        if (currentShown instanceof ReactBaseFragment){
            ((ReactBaseFragment) currentShown).refresh();
        }
    }
}
