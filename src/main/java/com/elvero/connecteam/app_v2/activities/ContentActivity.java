/*
 * Hosts one lesson read from the intent extra EXTRA_LESSON, picks a handler for its type and
 * forwards lifecycle, permission and activity-result events to that handler. onCreate works in
 * order: resolve the lesson, resolve the handler, lock rotation if the handler disallows it, hand
 * the handler a callback through initiate, then build the view from it. The callback is how the
 * handler talks back: it marks back as safe, asks for back handling, reports completion and drives
 * reminders through RemindersManager. Leaving either goes through a confirmation dialog or, once
 * marked safe, finishes directly.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.info.Info;
import com.elvero.connecteam.app_v2.info.InfoContent;
import com.elvero.connecteam.app_v2.info.common.DataObjects.Dataunit;
import com.elvero.connecteam.app_v2.info.common.IContent;
import com.elvero.connecteam.app_v2.info.common.IContentCallBack;
import com.elvero.connecteam.app_v2.info.common.IContentResult;
import com.elvero.connecteam.app_v2.info.common.IData;
import com.elvero.connecteam.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.networking.MobiLessonRequestManager;
import com.elvero.connecteam.app_v2.utils.DialogUtils;

import org.json.JSONObject;

/**
 * a generic activity that displays content.
 * the lesson is passed through the intent calling for this activity. using its type
 * the activity acts as a wrapper and uses the relevant content handler to handle logic
 * and events.
 */
public class ContentActivity extends MobiLessonBaseActivity {
    /**
     * Lesson taken from the intent; onCreate stops early when it is null.
     */
    private Dataunit mLesson;

    /**
     * Handler chosen by getContentByLesson; the forwarders check it for null because onCreate can
     * return before a handler exists.
     */
    protected IContent content;
    /**
     * Set by the handler through onSafeBack; once true, back presses finish without the
     * confirmation dialog.
     */
    private boolean mIsSafeBack = false;

    @Override
    public void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);

        // The status bar gets a solid theme primary colour instead of a translucent overlay;
        // drawing system bar backgrounds is required for setStatusBarColor to take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeDataSourceManager.getInstance(this).primaryColor(this));

        mLesson = (Dataunit) getIntent().getSerializableExtra("EXTRA_LESSON");
        if (mLesson == null) {
            // The app starts again from the launcher; nothing here can be shown.
            MainApplication.HandleCriticalError(this);
            return;
        }

        content = getContentByLesson(mLesson);
        if (content == null) {
            // No handler shows this kind of lesson: the app starts again from the launcher.
            MainApplication.HandleCriticalError(this);
            return;
        }

        // Handlers that disallow rotation stop the screen from following the device sensor.
        if (!content.shouldAllowRotation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        // Location and camera requests are routed back into the same handler's onGetLocation and
        // onGetCamera.
        IContentCallBack callback = new IContentCallBack() {
            @Override
            public void getLocation() {
                if (content != null)
                    content.onGetLocation();
            }

            @Override
            public void getCamera() {
                if (content != null)
                    content.onGetCamera();
            }

            @Override
            public void onSafeBack() {
                mIsSafeBack = true;
            }

            @Override
            public void onHandleBackPressed() {
                handleBackPressed();
            }

            @Override
            public void onDone(IData result) {
                // Only an IContentResult reporting isWin counts as a win; any other result,
                // including null, counts as a loss.
                boolean isWin = result instanceof IContentResult && ((IContentResult) result).isWin();
                finishContent(isWin);

            }

            @Override
            public void delayTodayReminderByDay(int delayDay, String reminderId) {
                RemindersManager.getInstance().delayTodayReminderByDay(getActivity(), delayDay, reminderId);
            }

            @Override
            public void createSingleReminder(JSONObject mobireminder) {
                RemindersManager.getInstance().createSingleReminder(getActivity(), mobireminder);
            }

            @Override
            public void removeSingleReminder(int reminderType, String reminderId) {
                RemindersManager.getInstance().removeSingleReminder(getActivity(), reminderType, reminderId);
            }
        };

        // The handler receives its callback before its view is requested in setupActivityView.
        content.initiate(this, callback);
        setupActivityView();
    }

    /**
     * Subclasses override this to lay out differently. setContentView here runs setupActionBar,
     * which pads the toolbar by the status bar height; that padding is then reset to zero.
     */
    protected void setupActivityView() {
        setContentView(content.getView(this));

        if (mToolbar != null)
            mToolbar.setPadding(0, 0, 0, 0);

        // The lesson name is shown only when the handler asks for an action bar; otherwise the
        // title is blanked.
        if (content.displayActionbar()) {
            setActionbarTitle(mLesson.getName());
        } else {
            setActionbarTitle("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                // The toolbar up arrow follows the same rules as a back request from the handler;
                // super is still called afterwards.
                case android.R.id.home:
                    handleBackPressed();
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Until the handler marks back as safe, the user must confirm leaving. Once safe, an
     * InfoContent that completes on view reports completion for its content id before finishing;
     * any other handler just finishes.
     */
    public void handleBackPressed() {
        if (!mIsSafeBack)
            handleBackBtnClick();
        else {
            if (content instanceof InfoContent) {
                Boolean shouldComplete = ((InfoContent) content).contentShouldCompleteOnView();

                if (shouldComplete) {
                    MobiLessonRequestManager.sendReactOnSetObjectEvent(((InfoContent) content).getContentId(), true);
                }
                finishContent(shouldComplete);
            } else {
                finishContent(false);
            }


        }
    }

    /**
     * super is not called, so the system back button closes nothing by itself; the handler
     * decides, for example by calling onHandleBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (content != null)
            content.onOSBackBtnPressed();
    }

    /**
     * Yes/no dialog with an empty title: yes finishes the lesson, no only dismisses the dialog.
     */
    public void handleBackBtnClick() {
        DialogUtils.popupMessage(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:


                        finishContent(false);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        }, "", getString(R.string.should_exit_lesson), this, getString(R.string.yes), getString(R.string.no));
    }

    private void finishContent(boolean isWin) {
        finish();
    }

    /**
     * Landscape hides the toolbar and footer and goes fullscreen; portrait shows them again and
     * leaves fullscreen. Nothing changes while getToolbar returns null, since header stands for
     * the toolbar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View header = getToolbar();

        if (header != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                header.setVisibility(View.GONE);

                if (mFooter != null) {
                    mFooter.setVisibility(View.GONE);
                }

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                header.setVisibility(View.VISIBLE);

                if (mFooter != null) {
                    mFooter.setVisibility(View.VISIBLE);
                }

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Each of the lifecycle forwarders below calls super first, then passes the event on only if a
     * handler was created.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (content != null)
            content.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (content != null)
            content.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (content != null)
            content.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (content != null)
            content.onPause();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (content != null)
            content.onDestroy();

    }

    /**
     * Results of activities started from this screen reach the handler after the superclass has
     * seen them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (content != null)
            content.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }


    /**
     * Maps a lesson to its handler by runtime type. Only Info lessons are supported, giving an
     * InfoContent; anything else yields null, which onCreate treats as a critical error.
     */
    private IContent getContentByLesson(Dataunit p_lesson) {
        IContent contentHandler = null;
        if (Info.class.isInstance(p_lesson)) {
            contentHandler = new InfoContent((Info) p_lesson);
        } else {
            Log.d("ContentActivity", "couldnt find content handler to handle this content.");
        }
        return contentHandler;
    }

    /**
     * Permission results go straight to the handler without calling the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (content != null)
            content.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Inside the anonymous callback "this" is the callback itself, so this gives RemindersManager
     * the activity as its Context.
     */
    private Context getActivity() {
        return this;
    }
}
