/*
 * Drives the main menu screen: five large tiles, a sliding pane of shortcuts and up to four
 * school-switch entries, all wired to onClick, which builds an intent for each view id and opens
 * it for a result. Menu content comes from a DEMenuUpdatesLoader whose result lands in
 * onServiceFinish. That callback applies the layout theme, has the white-label implementation set
 * up both menus and badges, shows at most one popup per load from a fixed priority chain, and
 * aligns trip tracking with the server. Location broadcasts reach update() through a registered
 * receiver and the DEObservableIntent singleton. onCreate must run doInitFragments before
 * doInitControls, since the controls read menuLoader's cached menu updates. The shared
 * buttonClicked flag blocks a second tap until the opened screen returns or the menu resumes.
 */
package com.zalrato.parents.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.models.School;
import com.zalrato.common.notificationDisplay.notificationDisplay;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DEObservableIntent;
import com.zalrato.common.views.DEButton;
import com.zalrato.common.views.DEListInputDataComponent;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEGeoLocationStartTrip;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.controlers.DELogout;
import com.zalrato.parents.controlers.DEMenuUpdatesLoader;
import com.zalrato.parents.controlers.DESchoolImageHelper;
import com.zalrato.parents.controlers.DEServiceGenericParents;
import com.zalrato.parents.database.DEDatabaseParents;
import com.zalrato.parents.location.DELocation;
import com.zalrato.parents.location.DELocationConstants;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.messaging.DEMessagingUtil;
import com.zalrato.parents.messaging.DEPushCallback;
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DEGateData;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DEMenuUpdates;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEMainMenu extends Activity implements DEServiceCaller.ServiceCallback, DEPushCallback, View.OnClickListener, Observer{

	/**
	 * Preference keys that hold the string of the DEDate at which a popup was last shown.
	 * onServiceFinish compares the payment and survey keys with a fresh DEDate string, so each of
	 * those popups shows only while the two strings differ.
	 */
	private static final String LAST_LOGIN_MESSAGE_TAG = "lastLoginMessage";
	private static final String LAST_SURVEY_MESSAGE_TAG = "lastSurveyMessage";
	private static final String LAST_PAYMENT_MESSAGE_TAG = "lastPaymentMessage";

	/**
	 * Created in doInitControls and shown only when a DELogout starts. Every finish or cancel
	 * callback dismisses it, so it must exist before any service reports back.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The sliding shortcut pane. onResume and onPause close it, and the imageExtras tile opens it.
	 */
	SlidingPaneLayout paneLayout;
	/**
	 * Rebuilt on every doInitFragments call; loginSchool takes its DELogin to record the
	 * switch-school response.
	 */
	private DELoginValidate loginValidate;
	private DELogout logout;
	private DEGeoLocationStartTrip geoLocationStartTrip;
	/**
	 * Holds the latest DEMenuUpdates, seeded from the cached preference. onServiceStart,
	 * onServiceFinish and onServiceCancel replace it with the caller instance that reported, and
	 * almost every method reads menus and flags from it.
	 */
	private DEMenuUpdatesLoader menuLoader;
	/**
	 * False after onCreate and set to true by any activity result; checkAndShowRateDialog returns
	 * early while it is false.
	 */
	private boolean isReturning = false;

    /**
     * Play in-app review client, created in onCreate and used only by the review dialog's yes
     * button.
     */
    ReviewManager reviewManager;
    /**
     * Request code for every screen opened from onClick. onActivityResult acts only on this code,
     * clearing buttonClicked and reloading the menu.
     */
    private static final int REQUEST_MENU_DETAIL  = 10;
	/**
	 * Used when the consent dialog opens the consent form. For this code onActivityResult only
	 * sets isReturning and re-runs doInitFragments.
	 */
	private static final int REQUEST_MENU_CONSENT  = 20;
	private DEListInputDataComponent listInputDataSchool;
	/**
	 * Schools tied to the register code, appended in server order by getSchoolsForRegisterCode.
	 * The switch-login entries 1 to 4 map to indices 0 to 3.
	 */
	private List<School> schools;
    /**
     * Set when a rejected independent-student or responsible consent dialog was requested.
     * checkAcceptedConsentForm uses it to skip the dependent-student dialog once and then clears
     * it.
     */
    private boolean isConsentViewShown = false;
	/**
	 * Holds 1 while the accept-consent dialog is open and 0 after its OK button, so repeated menu
	 * loads do not stack a second copy.
	 */
	private int popCount = 0;

    /**
     * Boolean result extra. When a returning screen sets it, onActivityResult clears the register
     * code and sends the user to the email login.
     */
    public static final String KEY_RESET_REGISTER_CODE = "key.reset.register.code";
	/**
	 * Read and write are requested together. onRequestPermissionsResult inspects only the first
	 * result, the read entry, and then checks write on its own.
	 */
	private static final String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private static final String[] PERMISSION_NOTIFICATION = { Manifest.permission.POST_NOTIFICATIONS };

	private static final int REQUEST_WRITE_SD_PERMISSION = 132;
	private static final int REQUEST_POST_NOTIFICATION = 133;
	/**
	 * Lies outside PackageManager's granted (0) and denied (-1) values. A status field holding it
	 * means no check or answer has settled the permission yet, so the next check may prompt.
	 */
	private static final int PERMISSION_UNKNOWN = Integer.MAX_VALUE;
	/**
	 * Both statuses start unknown. Once either is set to granted or denied, it stops further
	 * prompts for the life of this activity instance.
	 */
	int storagePermissionStatus = PERMISSION_UNKNOWN;
	int notificationPermissionStatus = PERMISSION_UNKNOWN;

	/**
	 * Tap guard. onClick sets it and returns early while it is true; it is cleared when a click
	 * builds no intent, on every onResume, and when a REQUEST_MENU_DETAIL result arrives.
	 */
	private boolean buttonClicked = false;
	/**
	 * Tracks whether the receiver is currently registered, so onResume, which can also run from
	 * onPushNotification, registers it only once.
	 */
	private boolean receiverRegistered = false;

	// Forwards location broadcasts to the observable intent
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This activity, as an observer of the singleton, gets the intent in update(), which
			// reacts only to the location action.
			DEObservableIntent.getInstance().setIntent(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Errors anywhere in setup are reported through DEBug and shown in an error dialog instead
		// of crashing; every lifecycle and callback method here follows this pattern.
		try{
			// The theme has to be chosen before super.onCreate and setContentView, because views
			// inflate with the theme active at that point. Only the value "clean" switches to the
			// light menu theme.
			if(DELogin.getLayoutTheme(this).equals("clean")) {
				setTheme(R.style.mainMenu_Light_Theme);
			}
			
			super.onCreate(savedInstanceState);

		    setContentView(R.layout.view_menu_slider);

		    // Registered to receive location intents; onDestroy removes it again.
		    DEObservableIntent.getInstance().addObserver(this);

		    DEFileManager.setContext(this);

			// Order matters: doInitFragments creates menuLoader with the cached menu updates,
			// doInitControls reads them to set up the menus, and doLoadSavedInstance then either
			// restores saved data or fetches fresh data.
			doInitFragments();
			doInitControls();
			doLoadSavedInstance(savedInstanceState);

			// The list starts empty and is filled asynchronously. Until then
			// setSchoolsMultipleLogin finds size 0 and leaves the switch entries as laid out.
			schools = new ArrayList<>();
			getSchoolsForRegisterCode();

			reviewManager = ReviewManagerFactory.create(this);

			isReturning = false;

			DEMessagingUtil.checkPlayServicesAvailability(this);

		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onCreate", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	/**
	 * Returns true only when it has just launched the system notification prompt, whose answer
	 * arrives in onRequestPermissionsResult. Below API 33 there is no such runtime permission, so
	 * the status is simply marked granted. Example: on API 33 with the permission missing and the
	 * status unknown, it prompts and returns true. Once the user answers, the status is granted or
	 * denied, and later calls neither check nor prompt.
	 */
	private boolean doCheckNotificationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if(notificationPermissionStatus == PERMISSION_UNKNOWN) {
				// Check if we have notification permission
				int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
				if (permission != PackageManager.PERMISSION_GRANTED) {
					// We don't have permission so prompt the user
					// The result arrives in onRequestPermissionsResult
					ActivityCompat.requestPermissions(
							this,
							PERMISSION_NOTIFICATION,
							REQUEST_POST_NOTIFICATION
					);
					return true;
				}
			}

			// Reached when the permission is already held or the status was settled earlier. Only
			// an unknown status is promoted to granted, so a recorded denial is kept.
			if(notificationPermissionStatus == PERMISSION_UNKNOWN)
				notificationPermissionStatus = PackageManager.PERMISSION_GRANTED;
		}
		else{
			notificationPermissionStatus = PackageManager.PERMISSION_GRANTED;
		}

		return false;
	}

	/**
	 * Sets DEFileManager.writeEnabled for the current API level and returns true only when a
	 * storage prompt was launched. From API 29 on, writes are enabled without asking. Below API
	 * 23, permissions are granted at install, so writes are enabled too. In between, an unknown
	 * status triggers a live check; if the permission is missing, a prompt is launched and writes
	 * stay disabled until the answer. A settled status maps straight to the flag.
	 */
	private boolean doCheckStoragePermission() {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			DEFileManager.writeEnabled = true;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (storagePermissionStatus == PERMISSION_UNKNOWN) {
				// Check if we have storage permission
				int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

				if (permission != PackageManager.PERMISSION_GRANTED) {
					// We don't have permission so prompt the user
					// The result arrives in onRequestPermissionsResult
					DEFileManager.writeEnabled = false;

					ActivityCompat.requestPermissions(
							this,
							PERMISSIONS_STORAGE,
							REQUEST_WRITE_SD_PERMISSION
					);

					return true;
				} else {
					DEFileManager.writeEnabled = true;
				}
			} else {
				DEFileManager.writeEnabled = storagePermissionStatus == PackageManager.PERMISSION_GRANTED;
			}
		}
		else{
			DEFileManager.writeEnabled = true;
		}

		return false;
	}

	/**
	 * Stores the user's answer so later checks stop prompting. An empty grantResults, which
	 * Android delivers when the request is interrupted, counts as a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == REQUEST_WRITE_SD_PERMISSION) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// grantResults[0] is the read permission, the first entry of PERMISSIONS_STORAGE,
				// so write access is checked again before writes are enabled.
				storagePermissionStatus = PackageManager.PERMISSION_GRANTED;
				int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

				DEFileManager.writeEnabled = permission == PackageManager.PERMISSION_GRANTED;
			}
			else{
				storagePermissionStatus = PackageManager.PERMISSION_DENIED;
				DEFileManager.writeEnabled = false;
			}
		}
		else if(requestCode == REQUEST_POST_NOTIFICATION){
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				notificationPermissionStatus = PackageManager.PERMISSION_GRANTED;
			}
			else{
				// A denial is announced once and recorded, so doCheckNotificationPermission will
				// not prompt again for this activity instance.
				Toast.makeText(this,R.string.notifications_disabled,Toast.LENGTH_SHORT).show();
				notificationPermissionStatus = PackageManager.PERMISSION_DENIED;
			}
		}
	}

	/**
	 * Refreshes the whole screen each time it becomes visible; onPushNotification also calls it
	 * directly. super.onResume runs after the try block, so it is reached even if a step fails.
	 */
	@Override
	protected void onResume(){
		try{
			paneLayout.closePane();
			
			// Badges are first drawn from the menu updates already held, before the new load below
			// finishes.
			DEWhiteLabelFactory.getWhiteLabel().handleMainMenuNotificationUpdate(this, menuLoader.getMenuUpdates());
			
			// While this activity is visible, push messages reach it in onPushNotification;
			// onPause clears the field only if it still points here.
			DEMessagingService.currentReceiver = this;
			
			// Keeps the existing loaders but recreates loginValidate.
			doInitFragments();

			// Only one permission prompt is launched per pass. The notification check runs only
			// when no storage prompt was started, so it waits for a later onResume.
			if(!doCheckStoragePermission()){
				doCheckNotificationPermission();
			}

			notificationDisplay.cancelNotifications(this);

			buttonClicked = false;
			// Starts a fresh menu load; its result is handled in onServiceFinish.
			menuLoader.doExecute();

			IntentFilter filter = new IntentFilter();
			filter.addAction(DELocationConstants.ACTION_FOR_BROADCAST_UPDATES);
			// The receiver is registered on a resume and unregistered on every pause, so it is
			// active only while the menu is on screen; a resume by a push does not register it twice.
			if(!receiverRegistered){
				// From API 33, a receiver for non-system broadcasts must declare whether other
				// apps may send to it. RECEIVER_NOT_EXPORTED limits it to broadcasts from this
				// app.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
					registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
				else
					registerReceiver(receiver, filter);
				receiverRegistered = true;
			}

            setSchoolsMultipleLogin();

            // Re-binds the shortcut listeners and updates the classroom shortcut's visibility from
            // the current menu updates.
            initShortcutMenu();

		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onResume", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
		
		super.onResume();
	}

	@Override
	protected void onPause(){
		// Errors here are swallowed without a report, so super.onPause always runs.
		try{
			paneLayout.closePane();
			
			if(DEMessagingService.currentReceiver == this)
				DEMessagingService.currentReceiver = null;

			if(receiver!=null){
				// The flag is cleared before unregistering so the next onResume registers the
				// receiver again.
				receiverRegistered = false;
				unregisterReceiver(receiver);
			}

		}catch(Exception error){
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		// The observable is a singleton, so a finished menu leaves it.
		DEObservableIntent.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onPushNotification(RemoteMessage remoteMessage){
		try{
			this.runOnUiThread(new Runnable() {
	            public void run() {
	            	// onResume is called again on the UI thread to refresh the whole menu; the
	            	// location receiver, still registered, is not registered again.
	            	onResume();
	            	try{
		            	// A failure of this extra load is ignored so it cannot stop the refresh.
		            	menuLoader.doExecute();
	            	}catch(Exception error){
	            	}
	            }
			});
			
		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onPushNotification", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		try{
			super.onSaveInstanceState(outState);	
			doPostSavedInstance(outState);
			
		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onSaveInstanceState", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public void onClick(View view){
		try{

			// A second tap while a screen is opening is dropped; the flag stays true until that
			// screen returns or the menu resumes.
			if(buttonClicked){
				return;
			}
			buttonClicked = true;

			Intent intent = null;

			switch(view.getId()){
				case R.id.shortcut_presenceJustification:{
					intent = new Intent(this, DEEmbedUI5.class);
					intent.putExtra("initialView", "presenceJustification");
					break;
				}
				case R.id.shortcut_class:{
					intent = new Intent(this, DEEmbedUI5.class);
					intent.putExtra("initialView", "studentTasks");
					break;
				}
				case R.id.cars_shortcut:{
					intent = new Intent(this, DECarListView.class);
					break;
				}
				case R.id.settings:{
					intent = new Intent(this, DEPreferenceView.class);
					// The settings screen receives the server's per-feature edit permissions from
					// the current menu updates.
					intent.putExtra("isStudentLogin", menuLoader.getMenuUpdates().isStudentLogin());
					intent.putExtra("student.data.maintain", menuLoader.getMenuUpdates().isEnableStudentDataMaintain());
					intent.putExtra("student.picture.maintain", menuLoader.getMenuUpdates().isEnableStudentPictureMaintain());
					intent.putExtra("student.alergy.maintain", menuLoader.getMenuUpdates().isEnableStudentAlergyMaintain());
					intent.putExtra("student.picker.maintain", menuLoader.getMenuUpdates().isEnableStudentPickerMaintain());
					intent.putExtra("responsible.data.maintain", menuLoader.getMenuUpdates().isEnableResponsibleDataMaintain());
					intent.putExtra("responsible.picture.maintain", menuLoader.getMenuUpdates().isEnableResponsiblePictureMaintain());

					break;
				}
	
				case R.id.menuCenter:
				case R.id.menuTopLeft:
				case R.id.menuTopRight:
				case R.id.menuBottomLeft:
				case R.id.menuBottomRight:{
					// The white-label implementation decides what each main tile opens and may
					// return null. A null intent leaves the tap guard cleared below.
					intent = DEWhiteLabelFactory.getWhiteLabel().handleMainMenuClick(this, view.getId(), menuLoader.getMenuUpdates());
				    break;
				}
		
				case R.id.shortcut_diary: {
					intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_DIARY);
				    break;
				}
				case R.id.shortcut_texts:{
					intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_TEXT);
				    break;
				}
				case R.id.shortcut_financial: {
					intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_FINANCE);
				    break;
				}
				case R.id.shortcut_photo_album:{
					intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_ALBUM);
				    break;
				}
				case R.id.shortcut_meal: {
					intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_MEAL);
				    break;
				}
				case R.id.shortcut_surveys: {
					intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_SURVEY);
				    break;
				}
				case R.id.shortcut_access:{
					intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_ACCESS);
					break;
				}
		        case R.id.shortcut_classroom: {
		        	intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_CLASSROOM);
		            break;
		        }
		        case R.id.documents: {
		        	intent = DEWhiteLabelFactory.getWhiteLabel().getDocumentsIntent(this);
		            break;
		        }
		        case R.id.profile: {
	            	intent = new Intent(this, DEEmbedUI5.class);
	            	intent.putExtra("initialView", "dataMaintain");
		            break;
		        }
		        case R.id.shortcut_pdf:{
					intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_PDF);
					break;
				}
				case R.id.shortcut_test_results:{
					intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_TEST_RESULTS);
					break;
				}
				case R.id.shortcut_test_contents:{
					intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_TEST_CONTENTS);
					break;
				}
				case R.id.shortcut_classdiary_events:{
					intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(this, menuLoader.getMenuUpdates(), DEPost.POST_TYPE_CLASS_DIARY_EVENT);
					break;
				}
				case R.id.shortcut_medicines: {
            		intent = new Intent(this, DEHealthMenuView.class);
            		intent.putExtra("enable.checkin", menuLoader.getMenuUpdates().isCheckinEnabled());
            		intent.putExtra("enable.maintain", menuLoader.getMenuUpdates().isEnableMaintainMedicines());
					intent.putExtra("guidelines.enable", menuLoader.getMenuUpdates().isEnableMedicineGuidelines());
					intent.putExtra("guidelines.title", menuLoader.getMenuUpdates().getMedicineguidelinesTitle());
					intent.putExtra("guidelines.mediaUrl", menuLoader.getMenuUpdates().getMedicineGuidelinesUrl());
					intent.putExtra("guidelines.fileName", menuLoader.getMenuUpdates().getMedicineGuidelinesFileName());
	            	break;
            	}
                case R.id.shortcut_reportcard: {
                    intent = new Intent(this, DEEmbedUI5.class);
                    intent.putExtra("initialView", "reportCard");
                    break;
                }
				// Opens the shortcut pane in place; no intent is built.
				case R.id.imageExtras:{
					paneLayout.openPane();
					break;
				}
				// Each switch entry passes its position. setSchoolsMultipleLogin hides entries
				// beyond the school count when two to four schools are listed, which keeps the
				// index inside schools.
				case R.id.shortcut_change_login_1:{
					loginSchool(0);
					break;
				}
				case R.id.shortcut_change_login_2:{
					loginSchool(1);
					break;
				}
				case R.id.shortcut_change_login_3:{
					loginSchool(2);
					break;
				}
				case R.id.shortcut_change_login_4:{
					loginSchool(3);
					break;
				}
				case R.id.shortcut_arriving:{
	            	intent = new Intent(this, DEArrivingView.class);
	            	
	            	break;
	            }

			}
			
			// With no intent, no screen will return a result, so the guard is cleared here;
			// otherwise every later tap would be ignored.
			if(intent == null){
				buttonClicked = false;
			}
			else{
				this.startActivityForResult(intent, REQUEST_MENU_DETAIL);
			}
		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onClick", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try{
            isReturning = true;

            doInitFragments();
			
			if (requestCode == REQUEST_MENU_DETAIL) {
				buttonClicked = false;

				if(resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null &&
						data.getExtras().getBoolean(KEY_RESET_REGISTER_CODE, false)){

					// With the reset extra, the register code is cleared, the email login is
					// opened and this menu is finished, so no reload is started.
					DEUserPreferences.setRegisterCode(this, "");
					startActivity(new Intent(this, DELoginEmailView.class));
					finish();
				}
				else {
					menuLoader.doExecute();
				}

                DEWhiteLabelFactory.getWhiteLabel().handleMainMenuNotificationUpdate(this, menuLoader.getMenuUpdates());
			    
				// The "arrivalMessage" extra defaults to "ARRIVAL_DEACTIVATED", which matches
				// neither case, so a screen that omits it shows no banner. "ARRIVAL_ACTIVATED"
				// shows the on-the-way text, and "ANNOUNCE_ARRIVAL" shows the announce text below.
				if(resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && 
						data.getExtras().getString("arrivalMessage", "ARRIVAL_DEACTIVATED").equals("ARRIVAL_ACTIVATED")){
					
					// The banner is made visible, slides in with R.anim.slide and is hidden again
					// when the animation ends.
					Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
		    		((TextView) findViewById(R.id.arrivingNotificationTitle)).setText(R.string.menu_arriving_main);
		    		((TextView) findViewById(R.id.arrivingNotificationDescription)).setText(R.string.menu_arriving_sub_ontheway);
		    		findViewById(R.id.arrivingNotification).setVisibility(View.VISIBLE);
		    		findViewById(R.id.arrivingNotification).startAnimation(a);
		    		findViewById(R.id.arrivingNotification).getAnimation().setAnimationListener(new Animation.AnimationListener() {
		    			@Override
	    				 public void onAnimationStart(Animation arg0) { }
	    			     @Override
	    			     public void onAnimationRepeat(Animation animation) { }
	    			     @Override
	    			     public void onAnimationEnd(Animation arg0) {
	    			            findViewById(R.id.arrivingNotification).setVisibility(View.GONE);
	    			     }
	    			});
				}

				if(resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null &&
						data.getExtras().getString("arrivalMessage", "ARRIVAL_DEACTIVATED").equals("ANNOUNCE_ARRIVAL")){

					Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
					((TextView) findViewById(R.id.arrivingNotificationTitle)).setText(R.string.menu_arriving_main);
					((TextView) findViewById(R.id.arrivingNotificationDescription)).setText(R.string.msg_arriving_at_school_announce_description);
					findViewById(R.id.arrivingNotification).setVisibility(View.VISIBLE);
					findViewById(R.id.arrivingNotification).startAnimation(a);
					findViewById(R.id.arrivingNotification).getAnimation().setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) { }
						@Override
						public void onAnimationRepeat(Animation animation) { }
						@Override
						public void onAnimationEnd(Animation arg0) {
							findViewById(R.id.arrivingNotification).setVisibility(View.GONE);
						}
					});
				}
			}
		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onActivityResult", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
		
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onServiceStart(DEServiceCaller caller){
		try{
			if(caller instanceof DEMenuUpdatesLoader){
				menuLoader = (DEMenuUpdatesLoader) caller;

			}else if(caller instanceof DEGeoLocationStartTrip){
				geoLocationStartTrip = (DEGeoLocationStartTrip) caller;
				
			}else if(caller instanceof DELogout){
				progressDialog.setMessage(getString(R.string.msg_logging_out));

				if(!progressDialog.isShowing()){
					progressDialog.show();
				}
			}
			
		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onServiceStart", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public void onServiceCancel(DEServiceCaller caller){
		try{
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			if(caller instanceof DEMenuUpdatesLoader){
				menuLoader = (DEMenuUpdatesLoader) caller;
			}else if(caller instanceof DEGeoLocationStartTrip){
				geoLocationStartTrip = (DEGeoLocationStartTrip) caller;
			}
			
		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onServiceCancel", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	/**
	 * Builds the review prompt with yes, later and never buttons, each storing its choice under
	 * the "reviewPopUpOption" preference that checkAndShowRateDialog reads. "never" stops the
	 * prompt for good, while "later" with a count restarts the countdown.
	 */
	private Dialog getReviewDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.view_review_app);
        dialog.setTitle(R.string.review_popup_title);

        DEButton buttonDialogRateYes = (DEButton) dialog.findViewById(R.id.reviewYes);
        buttonDialogRateYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Yes counts as answered: "never" is stored before the review flow starts, so the
                // prompt does not return whatever the flow does.
                DEUserPreferences.setString(DEMainMenu.this, "reviewPopUpOption", "never");
                dialog.dismiss();


                //In app review flow
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // requestReviewFlow fetches a ReviewInfo. On success, launchReviewFlow
                        // shows the in-app review; otherwise the store page for this package is
                        // opened.
                        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                        request.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // We can get the ReviewInfo object
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = reviewManager.launchReviewFlow(DEMainMenu.this, reviewInfo);
                                flow.addOnCompleteListener(task1 -> {
                                    // The flow has finished. The API does not indicate whether the user
                                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                                    // matter the result, we continue our app flow.
                                });
                            } else {
                                // Fall back to the store page
                                final String appPackageName = getPackageName();
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                            }
                        });
                    }
                });
                //End in app review flow


            }
        });

        DEButton buttonDialogRateNo = (DEButton) dialog.findViewById(R.id.reviewNo);
        buttonDialogRateNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Later resets the counter to 0, so checkAndShowRateDialog shows the prompt again
                // on the 50th eligible menu load.
                DEUserPreferences.setString(DEMainMenu.this, "reviewPopUpOption", "later");
                DEUserPreferences.setInt(DEMainMenu.this, "reviewPopUpCount", 0);
                dialog.dismiss();
            }
        });

        DEButton buttonDialogRateNever = (DEButton) dialog.findViewById(R.id.reviewNever);
        buttonDialogRateNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DEUserPreferences.setString(DEMainMenu.this, "reviewPopUpOption", "never");
                dialog.dismiss();
            }
        });

        // Runs after every dismiss, including those from the buttons, but acts only if no button
        // stored an option, as when the dialog is closed with back. It stores "later" with count
        // 48, so the prompt returns two eligible loads later: 48 becomes 49 and is stored, then 49
        // becomes 50 and the dialog shows.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String reviewPopUpOption = DEUserPreferences.getString(DEMainMenu.this, "reviewPopUpOption");
                if (reviewPopUpOption == null || reviewPopUpOption.isEmpty()){
                    DEUserPreferences.setString(DEMainMenu.this, "reviewPopUpOption", "later");
                    DEUserPreferences.setInt(DEMainMenu.this, "reviewPopUpCount", 48);
                }
            }
        });

        return dialog;
    }

    /**
     * Decides on each finished menu load whether to show the review prompt. An empty option shows
     * it at once. With "later", the stored count is incremented and the prompt shows when it
     * reaches 50. A shown prompt does not store the count, so if it is dismissed while "later" is
     * kept, 49 stays and the next load shows it again. Any other value, such as "never", shows
     * nothing.
     */
    private void checkAndShowRateDialog(DEMenuUpdates menuUpdates){

        //Evitar que seja disparado na primeira vez que entramos na app
        if (!menuUpdates.isReviewEnabled() || !isReturning)
            return;

	    String reviewPopUpOption = DEUserPreferences.getString(this, "reviewPopUpOption");
	    if (reviewPopUpOption == null || reviewPopUpOption.isEmpty()) {
            getReviewDialog().show();
        }
	    else if(reviewPopUpOption.equals("later")){

	        int count = DEUserPreferences.getInt(this, "reviewPopUpCount");
	        count++;

	        if (count >= 50){
	            getReviewDialog().show();
            }
	        else
	            DEUserPreferences.setInt(this, "reviewPopUpCount", count);
        }
    }

	private void showMessageBoxAcceptConsent(){
		// popCount is 1 while an earlier copy is still open, so a new menu load does not stack
		// another.
		if(this.popCount == 1) {
			return;
		}
		// The non-cancelable dialog's only button opens the consent form in DEEmbedUI5 with
		// REQUEST_MENU_CONSENT.
		AlertDialog alertDialog = new AlertDialog.Builder(DEMainMenu.this).create();
		alertDialog.setTitle(getString(R.string.login_student_consent_title));
		alertDialog.setCancelable(false);
		alertDialog.setMessage(getString(R.string.consent_necessary_message));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(DEMainMenu.this, DEEmbedUI5.class);
						intent.putExtra("initialView", "consentForm");
						startActivityForResult(intent, REQUEST_MENU_CONSENT);
						popCount = 0;
					}
				});
		alertDialog.show();
		// Set after show so the guard holds until the OK button resets it to 0.
		popCount = 1;
		Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.requestFocus();
	}

	/**
	 * Tells a dependent student how many days of consent remain, days being 7 minus the
	 * timesOfView value from checkAcceptedConsentForm. Zero or fewer days shows the blocking
	 * message with an OK that does nothing; otherwise OK reports a rejection to the server.
	 * Example: 5 gives 2 days and the plural word, 6 gives 1 and the singular, 7 or more gives the
	 * block.
	 */
	private void showMessageBoxConsentFormForStudent(Integer days){
		AlertDialog alertDialog = new AlertDialog.Builder(DEMainMenu.this).create();
		alertDialog.setTitle(getString(R.string.login_student_consent_title));
		alertDialog.setCancelable(false);
		if(days<=0) {
			alertDialog.setMessage(getString(R.string.login_student_message_consent_block));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}else{
			// The day count is formatted into the consent string, with the plural word only when
			// days exceeds 1.
			alertDialog.setMessage(getString(R.string.login_student_message_consent, (days >1) ? days + " dias" : days + " dia"));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
				new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setConsentFormStateByUser(false);
						}
					});
		}
		alertDialog.show();

		Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.requestFocus();
	}

	/**
	 * Posts the user's consent answer with the stored register code through
	 * consentFormService.setConsentFormStateByUser. A success is ignored; an error is passed to
	 * the base handler and then shown as a toast.
	 */
	protected void setConsentFormStateByUser(final Boolean acceptedStatus) {
		new DEServiceGenericParents(this) {

			@Override
			public void onResponseOk(JSONObject data) throws Exception {

			}

			@Override
			public void fillServiceParameters() throws JSONException {
				serviceAddress = "https://services.example/services/consentForm/consentFormService.php";
				serviceClassName = "consentFormService";
				serviceMethodName = "setConsentFormStateByUser";
				serviceParameters.put("registerCode", DEUserPreferences.getRegisterCode(activity));
				serviceParameters.put("accepted", acceptedStatus);
			}
			@Override
			public void onResponseError(DEServiceError serviceError) {
				super.onResponseError(serviceError);
				Toast.makeText(activity, DEMainMenu.this.getString(R.string.login_student_message_consent_error_01), Toast.LENGTH_SHORT).show();
			}
		}.doExecute();
	}

		/**
		 * Returns true when it called a consent dialog, which makes onServiceFinish skip all other
		 * popups for that load. A rejected independent student or responsible leads to
		 * showMessageBoxAcceptConsent and sets isConsentViewShown. A rejected dependent student
		 * gets the days dialog unless that flag is set; in that case the flag is cleared and false
		 * is returned, so the dialog is skipped for just one load. Any other state returns false.
		 */
		private boolean checkAcceptedConsentForm(String userState,Integer timesOfView) {
		switch(userState){
			case "STUDENT_DEPENDENT_REJECTED":
				if(!this.isConsentViewShown){
					showMessageBoxConsentFormForStudent(7-timesOfView);
					return true;
				}else{
					this.isConsentViewShown = false;
				}
			break;
			case "STUDENT_INDEPENDENT_REJECTED":
			case "RESPONSIBLE_REJECTED":
				showMessageBoxAcceptConsent();
				this.isConsentViewShown = true;
				return true;
			default:
		}
		return false;
	}


	@Override
	public void onServiceFinish(DEServiceCaller caller){
		try{
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			if((caller instanceof DEServiceCallerURLImageGet) && caller.getServiceResponse().isResponseOk()){
				DESchoolImageHelper.saveImage(((DEServiceCallerURLImageGet) caller).getImage());

				if(menuLoader != null && menuLoader.getMenuUpdates() != null){

					DEDatabaseParents database = new DEDatabaseParents(this);
					// Stores the current menu's school image id in the database after the image
					// file is saved.
					database.setImageNo(menuLoader.getMenuUpdates().getIdSchoolImage());
				}
			}
			
			if(caller instanceof DEMenuUpdatesLoader){
				// ER401 on the menu load means the login is no longer valid; the saved login is
				// cleared, the email login is opened and this activity is finished.
				if(!caller.getServiceResponse().isResponseOk() && caller.getServiceResponse().getServiceError().getCode().equals("ER401")){
					Toast.makeText(this, getString(R.string.msg_err_authenticate_login), Toast.LENGTH_LONG).show();
					
					Intent intent = new Intent(this, DELoginEmailView.class);
					
					DELogout.clearLoginParameters(this);
					
					startActivity(intent);
					finish();
					return;
				}
				
				// The caller becomes the current loader, so its menu updates replace those held so
				// far.
				menuLoader = (DEMenuUpdatesLoader) caller;
				DEMenuUpdates menuUpdates = menuLoader.getMenuUpdates();

				String actualTheme = DELogin.getLayoutTheme(this);
				// A theme change needs a restart because the theme is applied only in onCreate.
				// The new theme is stored, this activity finishes, and the same intent starts it
				// again. The return skips the popups and setSchoolsMultipleLogin.
				if(!menuUpdates.getLayoutTheme().equals(actualTheme)){
					DELogin.setLayoutTheme(this, menuUpdates.getLayoutTheme());
					
					Intent myIntent = getIntent();
					finish();
					startActivity(myIntent);
					return;
				}
				else{
					
					DEWhiteLabelFactory.getWhiteLabel().setupMainMenu(this, menuUpdates);
					DEWhiteLabelFactory.getWhiteLabel().setupShortcutMenu(this, menuUpdates);
					DEWhiteLabelFactory.getWhiteLabel().handleMainMenuNotificationUpdate(this, menuUpdates);

					// Popups follow a fixed priority, with at most one shown per load: consent,
					// required contact data, forced health check-in, payment alert, pending
					// surveys, and finally the white-label custom popups or, if they report none
					// shown, the review prompt.
					if(!this.checkAcceptedConsentForm(menuUpdates.getConsentFormUserState(),menuUpdates.getconsentFormDaysOfFirstView())) {
						if (menuUpdates.isContactDataUpdateRequired()) {
							// The non-cancelable dialog forces the update. OK opens the student
							// data screen when the update type is "student" and the responsible
							// screen otherwise, each flagged as a required update.
							AlertDialog alertDialog = new AlertDialog.Builder(DEMainMenu.this).create();
							alertDialog.setTitle(menuUpdates.getRequestDataUpdateTitle());
							alertDialog.setMessage(menuUpdates.getRequestDataUpdateText());
							alertDialog.setCancelable(false);
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (menuUpdates.getDataUpdateType().equals("student")) {
												Intent dataMaintainView = new Intent(DEMainMenu.this, DEDataMaintainView.class);
												dataMaintainView.putExtra("student.isUpdateRequired", true);
												dataMaintainView.putExtra("student.data.maintain", true);
												dataMaintainView.putExtra("student.picture.maintain", menuLoader.getMenuUpdates().isEnableStudentPictureMaintain());
												dataMaintainView.putExtra("student.alergy.maintain", menuLoader.getMenuUpdates().isEnableStudentAlergyMaintain());
												dataMaintainView.putExtra("student.picker.maintain", menuLoader.getMenuUpdates().isEnableStudentPickerMaintain());
												dataMaintainView.putExtra("responsible.data.maintain", menuLoader.getMenuUpdates().isEnableResponsibleDataMaintain());
												dataMaintainView.putExtra("responsible.picture.maintain", menuLoader.getMenuUpdates().isEnableResponsiblePictureMaintain());
												startActivity(dataMaintainView);
											} else {
												Intent responsibleView = new Intent(DEMainMenu.this, DEResponsibleView.class);
												responsibleView.putExtra("isUpdateRequired", true);
												responsibleView.putExtra("responsible.data.maintain", true);
												responsibleView.putExtra("responsible.picture.maintain", true);
												responsibleView.putExtra("responsible.require.email", menuUpdates.isRequestDataIsEmailRequired());
												responsibleView.putExtra("responsible.require.phone", menuUpdates.isRequestDataIsPhoneRequired());
												startActivity(responsibleView);
											}

										}
									});
							alertDialog.show();
							Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
							btn.requestFocus();
						} else if (menuUpdates.isCheckinForced()) {
							// A forced check-in opens the check-in screen directly, without a
							// dialog.
							Intent checkinIntent = new Intent(this, DEHealthCheckin.class);
							checkinIntent.putExtra("force.checkin", true);
							startActivity(checkinIntent);
						} else if (menuUpdates.isPaymentAlert()) {

							// The payment alert shows at most once per DEDate string: the string
							// is stored before the dialog shows, so later loads with the same
							// string skip it.
							String lastPaymentMessage = DEUserPreferences.getString(this, LAST_PAYMENT_MESSAGE_TAG);
							String today = new DEDate().toString();
							if (!today.equals(lastPaymentMessage)) {

								DEUserPreferences.setString(this, LAST_PAYMENT_MESSAGE_TAG, today);
								AlertDialog alertDialog = new AlertDialog.Builder(DEMainMenu.this).create();
								alertDialog.setTitle(this.getResources().getString(R.string.payment_alert_title));
								alertDialog.setMessage(this.getResources().getString(R.string.payment_alert_text));
								alertDialog.setCancelable(true);

								// The pay button is added only when the server sent a payment URL;
								// otherwise the cancelable dialog has no button.
								if (!menuUpdates.getPaymentURL().isEmpty()) {

									alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources().getString(R.string.invoice_pay),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(menuUpdates.getPaymentURL()));
													startActivity(browserIntent);
												}
											});

								}
								alertDialog.show();
							}
						} else if (menuUpdates.getPendingSurveys() != null && menuUpdates.getPendingSurveys().length() > 0) {

							// Follows the same once-per-DEDate-string rule as the payment alert,
							// under its own key, so the two popups are tracked apart.
							String lastSurveyMessage = DEUserPreferences.getString(this, LAST_SURVEY_MESSAGE_TAG);
							String today = new DEDate().toString();
							if (!today.equals(lastSurveyMessage)) {

								DEUserPreferences.setString(this, LAST_SURVEY_MESSAGE_TAG, today);
								AlertDialog alertDialog = new AlertDialog.Builder(DEMainMenu.this).create();
								alertDialog.setTitle(this.getResources().getString(R.string.survey_popup_title));
								alertDialog.setMessage(this.getResources().getString(R.string.survey_popup_text));
								alertDialog.setCancelable(true);
								alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getResources().getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) { }
										});

								// Captured because this, inside the listener, refers to the
								// listener and not the activity.
								final DEMainMenu activity = this;
								alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources().getString(R.string.do_answer),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = DEWhiteLabelFactory.getWhiteLabel().getFilteredTimeline(activity, menuUpdates, DEPost.POST_TYPE_SURVEY);
												startActivity(intent);
											}
										});
								alertDialog.show();
							}
						} else {
							if (!DEWhiteLabelFactory.getWhiteLabel().showCustomPopups(this, menuUpdates)) {
								checkAndShowRateDialog(menuUpdates);
							}
						}
					}

					// Runs whether or not a popup showed, to align local trip tracking with the
					// server.
					doNavigationResume(menuUpdates);
					
					// When the server flags the push token as expired, DEMessagingUtil is asked to
					// generate a new one.
					if(menuUpdates.isTokenExpired()){
						DEMessagingUtil.generateToken(this, null);
					}
					
					DEWhiteLabelFactory.getWhiteLabel().handleMainMenuNotificationUpdate(this, menuUpdates);
				}
			}
			else if(caller instanceof DELogout){
				// A failed logout shows the mapped error and keeps the user here. A successful one
				// deletes the school image, resets image and school in the database, returns
				// KEY_RESET_REGISTER_CODE to any caller waiting for a result, finishes, and opens
				// the email login.
				DELogout logout = (DELogout) caller;
		
				progressDialog.dismiss();

				if(!logout.getServiceResponse().isResponseOk()){
					DEWindowHelper.showDialogAlert(this, logout.getServiceResponse().getServiceError().getMappedErrorMessage(this), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}
				else{
                    //Remove school image
                    DESchoolImageHelper.deleteImage();

                    //Reset database
                    DEDatabaseParents database = new DEDatabaseParents(this);
                    database.doResetImage();
                    database.doResetSchool();

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(KEY_RESET_REGISTER_CODE, true);

                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();

                    startActivity(new Intent(this, DELoginEmailView.class));
				}
			}
			else if(caller instanceof DEGeoLocationStartTrip){
				// The trip start call has finished, so location tracking starts here and the
				// badges are refreshed.
				geoLocationStartTrip = (DEGeoLocationStartTrip) caller;
				
				DELocation location = new DELocation(this, this);		
				location.start();
				
				DEWhiteLabelFactory.getWhiteLabel().handleMainMenuNotificationUpdate(this, menuLoader.getMenuUpdates());
			}
		}
		catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onServiceCancel", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}

		// Reached after every branch except the two early returns for an invalid login and a theme
		// restart, so the school-switch entries are re-applied.
		setSchoolsMultipleLogin();

	}

	/**
	 * Opens the email-register login with the stored register code and finishes the menu.
	 */
	private void goLoginEmail() {

		String registerCode = DEUserPreferences.getRegisterCode(DEMainMenu.this);

		Intent intent = new Intent();
		intent.setClass(this, DELoginEmailRegisterView.class);
		intent.putExtra("registerCode", registerCode);
		startActivity(intent);

		finish();
	}
	
	/**
	 * Makes a view square, with a side of width times sizePercentage truncated to int. For
	 * example, a 1080 px menu width at 0.3 gives 324 px.
	 */
	private static void setLayoutSize(View view, int width, double sizePercentage){
		int size = (int)(width * sizePercentage);
	    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
	    layoutParams.width = size;
	    layoutParams.height = size;
	    view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Aligns local trip state with the server's menu updates. If both server and device have an
	 * active trip, tracking restarts. If only the server does, the trip id is stored and the
	 * start-trip call runs, and its finish in onServiceFinish starts tracking. If only the device
	 * does, the trip id is set to 0 and tracking ends. If neither does, nothing happens.
	 */
	private void doNavigationResume(DEMenuUpdates menuUpdates) throws Exception{
		if(menuUpdates.isActiveTrip()){
			if(DELogin.isTripActive(this)){
				DELocation location = new DELocation(this, this);		
				location.start();
				
			}else{
				DELogin.setTripId(this, menuUpdates.getIdTrip());
				
				geoLocationStartTrip.doExecute();
			}
			
		}else if(DELogin.isTripActive(this)){
			DELogin.setTripId(this, 0);
			
			DELocation location = new DELocation(this, this);
			location.end();
		}
	}
	
	/**
	 * Creates the progress dialog, finds the pane and sizes the main tiles from the shorter screen
	 * side. It then lets the white-label implementation fill both menus from the cached menu
	 * updates, which is why menuLoader must already exist.
	 */
	private void doInitControls() throws Exception{
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		
		this.paneLayout = (SlidingPaneLayout) findViewById(R.id.menu_panel);

		int width = getResources().getConfiguration().screenWidthDp;
		int height = getResources().getConfiguration().screenHeightDp;

		int widthPx = dpToPx(width);
		int heightPx = dpToPx(height);

		// The smaller side sets the tile size. For example, 360 x 640 dp at density 3 gives 1080 x
		// 1920 px and a menu width of 1080.
		int menuWidth = heightPx;
		if(widthPx < heightPx)
			menuWidth = widthPx;

		initMainMenu(menuWidth);

		initShortcutMenu();
		
		DEWhiteLabelFactory.getWhiteLabel().setupMainMenu(this, menuLoader.getMenuUpdates());
		DEWhiteLabelFactory.getWhiteLabel().setupShortcutMenu(this, menuLoader.getMenuUpdates());
		DEWhiteLabelFactory.getWhiteLabel().handleMainMenuNotificationUpdate(this, menuLoader.getMenuUpdates());		
	}

	/**
	 * Adds 0.5 before truncation to round to the nearest pixel; 360 dp at density 2.625 gives
	 * 945.0 + 0.5, which becomes 945.
	 */
	private int dpToPx(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Creates any missing controllers and keeps existing ones; loginValidate is the exception and
	 * is rebuilt on each call. A new menu loader is seeded from the "MENU_UPDATES" preference so
	 * the menu can be drawn before the network result.
	 */
	private void doInitFragments() throws Exception{
		loginValidate = new DELoginValidate(this);
		
		if(logout == null){
			logout = new DELogout(this);
		}
		
		if(menuLoader == null){
			menuLoader = new DEMenuUpdatesLoader(this);
			
			String menuUpdatesString = DEUserPreferences.getString(this, "MENU_UPDATES");
			// An empty preference means nothing is cached, and the loader keeps its own menu
			// updates object unchanged.
			if(!menuUpdatesString.isEmpty()){
				menuLoader.getMenuUpdates().load(new JSONObject(menuUpdatesString));
			}
		}
		
		if(geoLocationStartTrip == null){
			geoLocationStartTrip = new DEGeoLocationStartTrip(this);
		}
	}
	
	private void doPostSavedInstance(Bundle outState) throws Exception{
		outState.putString("menuUpdates", menuLoader.getMenuUpdates().save().toString());
	}
	
	private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception{
		// A first creation fetches fresh data. A recreation restores the saved JSON and refreshes
		// the badges at once, while onResume still starts a new load.
		if(savedInstanceState == null){
			menuLoader.doExecute();
			
		}else{
			menuLoader.getMenuUpdates().load(new JSONObject(savedInstanceState.getString("menuUpdates")));

			DEWhiteLabelFactory.getWhiteLabel().handleMainMenuNotificationUpdate(this, menuLoader.getMenuUpdates());		

		}
	}

	@Override
	public void update(Observable observable, Object data){
		try{
			if((observable instanceof DEObservableIntent)){
				Intent intent = (Intent) data;
				
				if(intent.getAction().equals(DELocationConstants.ACTION_FOR_BROADCAST_UPDATES)){					
					switch(intent.getIntExtra("status", 0)){
						// Reaching the goal only clears the stored trip id.
						case DELocationConstants.STATUS_TRIP_GOAL:{
							DELogin.setTripId(this, 0);
							
							break;
						}
						case DELocationConstants.STATUS_ERROR:{
							// The "error" extra holds a JSON service error whose mapped message is
							// shown. ER61 drops the default gate and ER56 drops the default car;
							// either one also clears the trip id and ends location tracking, while
							// other codes only show the message.
							DEServiceError error = new DEServiceError(new JSONObject(intent.getStringExtra("error")));
							Toast.makeText(this, error.getMappedErrorMessage(this), Toast.LENGTH_SHORT).show();
							
							if(error.getCode().equals("ER61")){
								DELogin.setDefaultGate(this, new DEGateData());
								
								DELogin.setTripId(this, 0);
								
								DELocation location = new DELocation(this, this);
								location.end();
								
							}else if(error.getCode().equals("ER56")){
								DELogin.setDefaultCar(this, new DECarData());
								
								DELogin.setTripId(this, 0);
								
								DELocation location = new DELocation(this, this);
								location.end();
							}
							
							break;
						}
						case DELocationConstants.STATUS_NOT_AUTHORIZED:{
							Toast.makeText(this, getString(R.string.msg_gps_authorization), Toast.LENGTH_SHORT).show();
							
							break;
						}
						case DELocationConstants.STATUS_PROVIDER_NOT_AVAILABLE:{
							Toast.makeText(this, getString(R.string.msg_gps_provider_not_available), Toast.LENGTH_SHORT).show();
							
							break;
						}
						case DELocationConstants.STATUS_TRIP_FINISHED: {
							// A finished trip reloads the menu and slides in the arrival-announce
							// banner, which is hidden again when the animation ends.
							menuLoader.doExecute();
							
				    		Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
				    		((TextView) findViewById(R.id.arrivingNotificationTitle)).setText(R.string.menu_arriving_main);
				    		((TextView) findViewById(R.id.arrivingNotificationDescription)).setText(R.string.msg_arriving_at_school_announce_description);
				    		findViewById(R.id.arrivingNotification).setVisibility(View.VISIBLE);
				    		findViewById(R.id.arrivingNotification).startAnimation(a);
				    		findViewById(R.id.arrivingNotification).getAnimation().setAnimationListener(new Animation.AnimationListener() {
				    			@Override
			    				 public void onAnimationStart(Animation arg0) { }
			    			     @Override
			    			     public void onAnimationRepeat(Animation animation) { }
			    			     @Override
			    			     public void onAnimationEnd(Animation arg0) {
			    			            findViewById(R.id.arrivingNotification).setVisibility(View.GONE);
			    			     }
			    			});

							break;
						}
					}
					
					DEWhiteLabelFactory.getWhiteLabel().handleMainMenuNotificationUpdate(this, menuLoader.getMenuUpdates());
				}
			}
			
		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "update", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	/**
	 * Wires the five tiles and the pane button to onClick, and squares each tile image to a
	 * white-label percentage of menuWidth.
	 */
	private void initMainMenu(int menuWidth){
		findViewById(R.id.menuCenter).setOnClickListener(this);
		findViewById(R.id.menuTopLeft).setOnClickListener(this);
		findViewById(R.id.menuTopRight).setOnClickListener(this);
		findViewById(R.id.menuBottomLeft).setOnClickListener(this);
		findViewById(R.id.menuBottomRight).setOnClickListener(this);
		findViewById(R.id.imageExtras).setOnClickListener(this);
		
		setLayoutSize(findViewById(R.id.imageCenter), menuWidth, DEWhiteLabelFactory.getWhiteLabel().getMainMenuCenterImageSizePercentage(this));
		setLayoutSize(findViewById(R.id.imageTopLeft), menuWidth, DEWhiteLabelFactory.getWhiteLabel().getMainMenuTopLeftImageSizePercentage(this));
		setLayoutSize(findViewById(R.id.imageTopRight), menuWidth, DEWhiteLabelFactory.getWhiteLabel().getMainMenuTopRightImageSizePercentage(this));
		setLayoutSize(findViewById(R.id.imageBottomLeft), menuWidth, DEWhiteLabelFactory.getWhiteLabel().getMainMenuBottomLeftImageSizePercentage(this));
		setLayoutSize(findViewById(R.id.imageBottomRight), menuWidth, DEWhiteLabelFactory.getWhiteLabel().getMainMenuBottomRightImageSizePercentage(this));
	}

	private void initShortcutMenu(){
		findViewById(R.id.shortcut_change_login_1).setOnClickListener(this);
		findViewById(R.id.shortcut_change_login_2).setOnClickListener(this);
		findViewById(R.id.shortcut_change_login_3).setOnClickListener(this);
		findViewById(R.id.shortcut_change_login_4).setOnClickListener(this);
		findViewById(R.id.shortcut_class).setOnClickListener(this);
		findViewById(R.id.shortcut_presenceJustification).setOnClickListener(this);
		findViewById(R.id.shortcut_arriving).setOnClickListener(this);
		findViewById(R.id.shortcut_classdiary_events).setOnClickListener(this);
		findViewById(R.id.shortcut_reportcard).setOnClickListener(this);
		findViewById(R.id.shortcut_medicines).setOnClickListener(this);
		findViewById(R.id.shortcut_classroom).setOnClickListener(this);

        // The classroom shortcut and its separator are shown or hidden together from the current
        // menu updates; the call in onResume keeps this in step with later loads.
        if(!menuLoader.getMenuUpdates().isGoogleClassroomEnabled()){
            findViewById(R.id.shortcut_classroom).setVisibility(View.GONE);
            findViewById(R.id.shortcut_classroom_separator).setVisibility(View.GONE);
        }else{
            findViewById(R.id.shortcut_classroom).setVisibility(View.VISIBLE);
            findViewById(R.id.shortcut_classroom_separator).setVisibility(View.VISIBLE);
        }

		findViewById(R.id.shortcut_pdf).setOnClickListener(this);
		findViewById(R.id.shortcut_test_results).setOnClickListener(this);
		findViewById(R.id.shortcut_test_contents).setOnClickListener(this);
		findViewById(R.id.shortcut_access).setOnClickListener(this);
		findViewById(R.id.shortcut_photo_album).setOnClickListener(this);
		findViewById(R.id.shortcut_meal).setOnClickListener(this);
		findViewById(R.id.shortcut_diary).setOnClickListener(this);
		findViewById(R.id.documents).setOnClickListener(this);
		findViewById(R.id.shortcut_surveys).setOnClickListener(this);
		findViewById(R.id.shortcut_financial).setOnClickListener(this);
		findViewById(R.id.shortcut_texts).setOnClickListener(this);
		findViewById(R.id.profile).setOnClickListener(this);
		findViewById(R.id.cars_shortcut).setOnClickListener(this);
		findViewById(R.id.settings).setOnClickListener(this);
	}

	/**
	 * Fills the school-switch entries from schools. With one school, all four entries and the
	 * section title are hidden. With two to four, the names are shown in order and the unused
	 * entries are hidden. Zero or more than four changes nothing.
	 */
	public void setSchoolsMultipleLogin(){
        TextView shortcut_change_login_text_1 = (TextView) findViewById(R.id.shortcut_change_login_text_1);
        TextView shortcut_change_login_text_2 = (TextView) findViewById(R.id.shortcut_change_login_text_2);
        TextView shortcut_change_login_text_3 = (TextView) findViewById(R.id.shortcut_change_login_text_3);
        TextView shortcut_change_login_text_4 = (TextView) findViewById(R.id.shortcut_change_login_text_4);

        switch(schools.size()){
            case 1: {
            	findViewById(R.id.shortcut_change_login_1).setVisibility(View.GONE);
				findViewById(R.id.shortcut_change_login_2).setVisibility(View.GONE);
				findViewById(R.id.shortcut_change_login_3).setVisibility(View.GONE);
				findViewById(R.id.shortcut_change_login_4).setVisibility(View.GONE);
				findViewById(R.id.shortcut_title_login).setVisibility(View.GONE);
            	break;
            }
			case 2: {
				shortcut_change_login_text_1.setText(schools.get(0).getName());
				shortcut_change_login_text_2.setText(schools.get(1).getName());
				findViewById(R.id.shortcut_change_login_3).setVisibility(View.GONE);
				findViewById(R.id.shortcut_change_login_4).setVisibility(View.GONE);
				break;
			}
			case 3: {
				shortcut_change_login_text_1.setText(schools.get(0).getName());
				shortcut_change_login_text_2.setText(schools.get(1).getName());
				shortcut_change_login_text_3.setText(schools.get(2).getName());
				findViewById(R.id.shortcut_change_login_4).setVisibility(View.GONE);
				break;
			}
			case 4: {
				shortcut_change_login_text_1.setText(schools.get(0).getName());
				shortcut_change_login_text_2.setText(schools.get(1).getName());
				shortcut_change_login_text_3.setText(schools.get(2).getName());
				shortcut_change_login_text_4.setText(schools.get(3).getName());
				break;
			}
        }
	}

    /**
     * Asks loginEmailService.getSchoolsFromRegisterCode for the schools sharing the stored
     * register code. On success, each entry of the "data" array is appended as a School with name,
     * register code and schema name; then the switch entries are refreshed and the list is saved
     * in preferences. A response without "data" changes nothing, and an error shows a toast.
     */
    public void getSchoolsForRegisterCode(){
        new DEServiceGenericParents(this){

            @Override
            public void onResponseOk(JSONObject data) throws Exception{
                if(data.has("data")){

                    JSONArray jsonArray = data.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i = i+1) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONSafe schoolData = new JSONSafe(jsonObject);
                        schools.add(new School(schoolData.getString("name"), schoolData.getString("registerCode"), schoolData.getString("schemaName")));
                    }

                    setSchoolsMultipleLogin();
                    DEUserPreferences.setSchools(activity, schools);
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException{
                serviceAddress = "https://services.example/services/loginEmail/loginEmailService.php";
                serviceClassName = "loginEmailService";
                serviceMethodName = "getSchoolsFromRegisterCode";
                serviceParameters.put("registerCode", DEUserPreferences.getRegisterCode(activity));
            }

			@Override
			public void onResponseError(DEServiceError serviceError) {
				super.onResponseError(serviceError);
				Toast.makeText(activity, R.string.login_email_msg_incorrect_token, Toast.LENGTH_SHORT).show();
			}
		}.doExecute();
    }

	/**
	 * Switches to the school at index, 0 to 3 from the switch entries. Local login defaults are
	 * reset, and the new register code and school name are stored before the switchSchool call. On
	 * success, the response's feature flags and schema mapping are stored, the confirmation is
	 * posted, and the app restarts at DEInitialView while this menu finishes. A failed response is
	 * only recorded in the login's service response.
	 */
	public void loginSchool(int index){
		//Logout current DB
		DELogin.resetDefaults(this);

		DEUserPreferences.setRegisterCode(this, schools.get(index).getRegisterCode());
		DEUserPreferences.setSchoolName(this, schools.get(index).getName());

		DEDatabaseParents database = new DEDatabaseParents(this);
		database.setSchoolName(schools.get(index).getName());

		String schemaName = schools.get(index).getSchemaName();

		new DEServiceGenericParents(this){

			@Override
			public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {
				super.onServiceFinished(serviceResponse, data);

				DELogin login = loginValidate.getLogin();
				login.setServiceResponse(serviceResponse);

				if(serviceResponse.isResponseOk()){
					JSONSafe jsonObject = new JSONSafe(data.getJSONObject("data"));

					if(jsonObject.has("registerCode")){
						login.setRegisterCode(jsonObject.getString("registerCode"));
					}

					this.setRegisterCode("deprecated");

					DEUserPreferences.setRegisterCode(activity, "deprecated");
					DEUserPreferences.setNoCommit(activity, false);

					DELogin.setSplashTextEnabled(activity, jsonObject.getBoolean("isSplashTextEnabled"));
					DELogin.setTimelineEnabled(activity, jsonObject.getBoolean("isTimelineEnabled"));
					DELogin.setArrivingEnabled(activity, jsonObject.getBoolean("isArrivingAtSchoolEnabled"));
					DELogin.setFinancialMuralFeed(activity, jsonObject.getBoolean("financialMuralFeed"));

					DELogin.setIsMultipleLogin(activity, jsonObject.getBoolean("isMultipleLogin"));
					DELogin.setSchemaName(activity, jsonObject.getString("schemaName"));
					DELogin.setIdSchemaMapping(activity, jsonObject.getInt("idSchema"));

					login.setConfirmation(new DEConfirmation(jsonObject));
					login.getConfirmation().doPost(activity);

					Intent intent = new Intent();
					intent.setClass(DEMainMenu.this, DEInitialView.class);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void fillServiceParameters() throws JSONException {
				serviceAddress = "https://services.example/services/loginEmail/loginEmailService.php";
				serviceClassName = "loginEmailService";
				serviceMethodName = "switchSchool";

				// A fresh object replaces any parameters set earlier, so only the schema name is
				// sent.
				serviceParameters = new JSONObject();
				serviceParameters.put("schemaName", schemaName);
			}

			@Override
			public void onResponseOk(JSONObject data) throws Exception {

			}
		}.doExecute();
	}

}
