/*
 * Shows an info item as a web page inside a host screen. The host calls getView first to inflate
 * the layout and wire the continue button, then initiate, which stores the context and callback
 * and fetches the item from the server through a listener. The response fills in the item's text
 * and settings, swaps placeholders for user, locale, theme and app values, saves the result as
 * content.html and loads it in the web view. Lifecycle, permission and back events go on to the
 * web view once it exists, and web view requests go back to the host through the callback. onDone
 * marks the item as set on the server and reports an InfoResult.
 */
package com.elvero.connecteam.app_v2.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.info.common.IContent;
import com.elvero.connecteam.app_v2.info.common.IContentCallBack;
import com.elvero.connecteam.app_v2.managers.MobiCookieManager;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.networking.Contracts.GetObjectResponse;
import com.elvero.connecteam.app_v2.networking.MobiLessonRequestManager;
import com.elvero.connecteam.app_v2.utils.LocaleUtils;
import com.elvero.connecteam.app_v2.utils.Utils;
import com.elvero.connecteam.app_v2.views.custom.SmartContentWebView.ISmartContentWebViewCallBack;
import com.elvero.connecteam.app_v2.views.custom.SmartContentWebView.SmartContentWebView;

import org.json.JSONObject;

public class InfoContent implements IContent , ISmartContentWebViewCallBack {
	
	private Info mInfo;
	private View mView;
	private Context mContext;
	private IContentCallBack mCallback;
	private ProgressDialog mProgressDialog = null;
	private SmartContentWebView mWebView;
	/**
	 * The first three keys are matched as bare words anywhere in the page, while the others must
	 * appear wrapped in double braces.
	 */
	private final String SMART_CONENT_SET_TOKEN = "mobile_token";
	private final String SMART_CONENT_SET_OBJECT_ID = "mobile_object_id";
	private final String SMART_CONENT_SET_LANGAUGE = "mobile_language";
	private final String SMART_CONENT_SET_USER_ID = "{{mobile_user_id}}";
	private final String SMART_CONENT_SET_PHONE_NUMBER = "{{mobile_phone_number}}";
	private final String SMART_CONENT_SET_FULL_NAME = "{{mobile_full_name}}";
	private final String SMART_CONENT_SET_THEME_COLOR = "{{mobile_theme_color}}";
	private final String SMART_CONENT_SET_APP_VERSION = "{{mobile_app_version}}";
	private final String SMART_CONENT_SET_STORE_URL = "{{mobile_app_store_url}}";
	private final String SMART_CONTENT_SET_STATE_ID = "{{stateId}}";
	private final String SMART_CONTENT_SET_IS_ADMIN_TAB = "{{isAdminTab}}";
	private final String SMART_CONENT_SET_RTL_LANGAUGE = "rtl";
	private final String SMART_CONENT_SET_LTR_LANGAUGE = "ltr";

	public InfoContent(Info info){
		mInfo = info;
	}
	
	/**
	 * Reads shouldCompleteOnView with Boolean.parseBoolean, so only true in any letter case
	 * counts; TRUE gives true, while yes, or a missing item, map or key, gives false.
	 */
	public Boolean contentShouldCompleteOnView(){
		if (mInfo != null && mInfo.mSettings != null && mInfo.mSettings.containsKey("shouldCompleteOnView")) {
			return Boolean.parseBoolean((String)mInfo.mSettings.get("shouldCompleteOnView"));
		}
		return false;
	}
	
	/**
	 * Precondition: the item's id is a decimal number; an id such as abc makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public int getContentId(){
		return Integer.parseInt(mInfo.getID());
	}

	@Override
	public void initiate(Context context, IContentCallBack callback) {
		mCallback = callback;
		mContext = context;
		
		if (mInfo == null){
			return;
		}

		// The admin request is used only when isAdminTab parses as true; a missing key or any
		// other value falls back to the normal object request.
		if (mInfo.mSettings != null && mInfo.mSettings.containsKey("isAdminTab") &&
			Boolean.parseBoolean((String)mInfo.mSettings.get("isAdminTab"))) {
			MobiLessonRequestManager.performAdminGetObjectRequest(mInfo.getID(), context, createGetObjectRequestListenr());
		} else {
			MobiLessonRequestManager.performGetObjectRequest(mInfo.getID(), context, createGetObjectRequestListenr());
		}
	}
	
	/**
	 * The listener shows the spinner when the request starts, only hides it on failure, and on
	 * success casts the result to GetObjectResponse and builds the page from it.
	 */
	private MobiLessonRequestManager.OnRequestListener createGetObjectRequestListenr(){
		MobiLessonRequestManager.OnRequestListener res = new MobiLessonRequestManager.OnRequestListener() {
			
			@Override
			public void onRequestStarted() {
				startProgressLoading();
			}
			
			@Override
			public void onRequestFailed(int responseCode) {
				hideProgressLoading();
			}
			
			@Override
			public void onRequestCompleted(Object object) {
				handleReceivingContentObjectData((GetObjectResponse)object);
			}
		};
		
		return res;
	}
	
	private void startProgressLoading(){
		showLoadingDialog(mContext);
	}
	
	/**
	 * Can be called before any dialog exists or after it has closed, which lets failure, success
	 * and onDestroy all call it.
	 */
	private void hideProgressLoading(){
		if (mProgressDialog == null){
			return;
		}
		if (mProgressDialog.isShowing()){
			mProgressDialog.cancel();
		}
	}
	
	private void handleReceivingContentObjectData(GetObjectResponse response){
		if (mInfo == null){
			return;
		}
		// Response settings are merged over those from the constructor, so the checks below and
		// the placeholder values see the server's settings.
		mInfo.setData(((InfoPageResponseData)response.getData()).getContent());
		mInfo.setSetting(((InfoPageResponseData)response.getData()).getSettings());

		// When the server disables the native button, the host is asked to go back, yet the page
		// is still built and loaded below.
		if (mInfo.isShouldDisplayNativeOkButton()) {
			LinearLayout container = mView.findViewById(R.id.InfoContentContainer);
			Button continueButton = container.findViewById(R.id.ContentInfoContinueBtn);
			continueButton.setVisibility(View.VISIBLE);
		} else {
			safeBack();
		}
				
		mWebView = mView.findViewById(R.id.webview);
		((Activity)mContext).registerForContextMenu(mWebView);
		mWebView.initiate(this);
		MobiCookieManager.getInstance().initCookieToView();

		String content = mInfo.getData();
		// Each placeholder is replaced only when present, and for user, settings and app values
		// only when a value exists; otherwise the raw placeholder text stays in the page.
		if (content!=null) {
			UserDataManager userDataManager = UserDataManager.getInstance();

			// Set mobile token param
			if (content.contains(SMART_CONENT_SET_TOKEN)) {
				content = content.replace(SMART_CONENT_SET_TOKEN, userDataManager.getToken());
			}
			// Set mobile object_id param
			if (content.contains(SMART_CONENT_SET_OBJECT_ID)) {
				content = content.replace(SMART_CONENT_SET_OBJECT_ID, String.valueOf(mInfo.getID()));
			}
			// Set mobile user_id param
			if (content.contains(SMART_CONENT_SET_USER_ID) && (userDataManager.getUserId() != null)) {
				content = content.replace(SMART_CONENT_SET_USER_ID, userDataManager.getUserId());
			}
			// Set mobile stateId param
			if (content.contains(SMART_CONTENT_SET_STATE_ID) && (mInfo.mSettings.get("stateId") != null)) {
				content = content.replace(SMART_CONTENT_SET_STATE_ID, (CharSequence) mInfo.mSettings.get("stateId"));
			}
			// Set mobile isAdminTab param
			if (content.contains(SMART_CONTENT_SET_IS_ADMIN_TAB) && (mInfo.mSettings.get("isAdminTab") != null)) {
				content = content.replace(SMART_CONTENT_SET_IS_ADMIN_TAB, (CharSequence) mInfo.mSettings.get("isAdminTab"));
			}
			// Set mobile language param
			if (content.contains(SMART_CONENT_SET_LANGAUGE)) {
				content = content.replace(SMART_CONENT_SET_LANGAUGE, (LocaleUtils.isRTL(mContext)) ? SMART_CONENT_SET_RTL_LANGAUGE : SMART_CONENT_SET_LTR_LANGAUGE);
			}
			// Set mobile user phone number param
			if (content.contains(SMART_CONENT_SET_PHONE_NUMBER) && (userDataManager.getUserPhoneNumber() != null)) {
				content = content.replace(SMART_CONENT_SET_PHONE_NUMBER, userDataManager.getUserPhoneNumber());
			}
			// Set mobile user full name param
			if (content.contains(SMART_CONENT_SET_FULL_NAME) && (userDataManager.getUserFullName() != null)) {
				content = content.replace(SMART_CONENT_SET_FULL_NAME, userDataManager.getUserFullName());
			}
			// Set mobile theme color param
			ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(mContext);
			if (content.contains(SMART_CONENT_SET_THEME_COLOR) && (themeDataSourceManager != null)) {
				int color = themeDataSourceManager.primaryColor(mContext);
				// The mask drops the alpha byte so the color fits six hex digits; for example
				// 0xFF3366CC becomes #3366CC.
				String colorString = String.format("#%06X", (0xFFFFFF & color));
				content = content.replace(SMART_CONENT_SET_THEME_COLOR, colorString);
			}
			// Set mobile app version param
			String appVersion = Utils.appVersion(mContext);
			if (content.contains(SMART_CONENT_SET_APP_VERSION) && (appVersion != null)) {
				content = content.replace(SMART_CONENT_SET_APP_VERSION, appVersion);
			}
			// Set mobile store url param
			String storeUrl = Utils.storeUrl(mContext);
			if (content.contains(SMART_CONENT_SET_STORE_URL) && (storeUrl != null)) {
				content = content.replace(SMART_CONENT_SET_STORE_URL, storeUrl);
			}
		}

		// The page is written to a file and loaded from the returned path rather than passed as a
		// string; the spinner is hidden only after the load call is made.
		String htmlPath = MainApplication.filesManager().saveTextToFile(mContext, "content.html", content);
		mWebView.loadUrl(htmlPath);

		hideProgressLoading();
	}
	
	@Override
	public boolean displayActionbar(){
		return true;
	}

	@Override
	public boolean isRedirectUrlType() {
		// The type setting decides this, so it reflects the server's settings only after a
		// response has been merged in.
		if(mInfo != null && mInfo.isRedirectUrl())
			return true;
		return false;

	}

	/**
	 * Builds a new spinner dialog on every call and keeps it in mProgressDialog so
	 * hideProgressLoading can cancel it.
	 */
	public void showLoadingDialog(Context context) {
		mProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle(context.getString(R.string.please_wait)); // Calling the string files instead of hard code.
		mProgressDialog.setMessage(context.getString(R.string.loading)); // Calling the string files instead of hard code
		mProgressDialog.show();
	}

	@Override
	public View getView(Context context) {
		// Inflated without a parent; the view is kept in mView because the response handler later
		// finds the web view and continue button in it.
		View res = View.inflate(context, R.layout.content_info, null);
		LinearLayout container = res.findViewById(R.id.InfoContentContainer);
		final Button continueButton = container.findViewById(R.id.ContentInfoContinueBtn);
		continueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDone();
			}
		});
		
		mView = res;
		return mView;
	}

	@Override
	public void onStart() {}

	@Override
	public void onResume() {
		// Web view events are forwarded only after a response has built the page; before that
		// mWebView is null and they are dropped.
		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	@Override
	public void onPause() {
		if (mWebView != null) {
			mWebView.onPause();
		}
	}

	@Override
	public void onStop() {}

	@Override
	public void onDestroy() {
		// A request still loading leaves its dialog showing over the closed screen.
		hideProgressLoading();
		if (mWebView != null) {
			mWebView.onDestroy();
		}
	}

	@Override
	public void onGetLocation() {
		if (mWebView != null) {
			mWebView.onGetLocation();
		}
	}

	@Override
	public void onGetCamera() {
		if (mWebView != null) {
			mWebView.onGetCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (mWebView != null) {
			mWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onOSBackBtnPressed() {
		if (mWebView != null) {
			mWebView.onOSBackBtnPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mWebView != null) {
			mWebView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDone() {
		if (mInfo == null){
			return;
		}
		
		InfoResult result = new InfoResult();
		
		MobiLessonRequestManager.performSetObjectRequest(mContext, mInfo.getID(), result);
		mCallback.onDone(result);
	}

	@Override
	public void safeBack() {
		// Requests from the web view are dropped when initiate has not yet set a callback.
		if (mCallback == null) {
			return;
		}

		mCallback.onSafeBack();
	}

	@Override
	public void getLocation() {
		if (mCallback == null) {	
			return;
		}

		mCallback.getLocation();
	}

	@Override
	public void handleBackPressed() {
		if (mCallback == null) {
			return;
		}

		mCallback.onHandleBackPressed();
	}
	
	@Override
	public void getCamera() {
		if (mCallback == null) {
			return;
		}

		mCallback.getCamera();
	}

	@Override
	public void delayTodayReminderByDay(int days, String key) {
		if (mCallback == null) {
			return;
		}

		mCallback.delayTodayReminderByDay(days, key);
	}

	@Override
	public void createSingleReminder(JSONObject params) {
		if (mCallback == null) {
			return;
		}

		mCallback.createSingleReminder(params);
	}

	@Override
	public void removeSingleReminder(int type, String key) {
		if (mCallback == null) {
			return;
		}

		mCallback.removeSingleReminder(type, key);
	}

	@Override
	public boolean shouldAllowRotation() {
		return true;
	}
}
