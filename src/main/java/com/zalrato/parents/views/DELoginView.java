/*
 * Login screen activity that signs a parent in either with a typed register code or through Google
 * Sign-In. Both paths go through one DELoginValidate service caller, which reports its start,
 * cancel and finish back to this activity as a ServiceCallback. A typed code is written into the
 * login model and sent with newLogin. A Google ID token, taken from the sign-in intent, the last
 * signed-in account or a silent sign-in in onStart, is written into the model and sent with
 * doExecute. On success doCallNextScreen picks the next activity from the confirmation flags; on
 * failure the error chooses between a register-code prompt, an alert and an inline field error.
 */
package com.zalrato.parents.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCaller.ServiceCallback;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class DELoginView extends Activity implements OnEditorActionListener, ServiceCallback
{
    /**
     * Request code that ties the storage permission request in doCheckPermission to its answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_SD_PERMISSION = 132;
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 134;

    /**
     * Both storage permissions are requested together, but onRequestPermissionsResult checks only
     * the first grant result.
     */
    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Marker meaning the permission dialog has not been answered in this activity instance; it
     * cannot clash with PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    private static final int PERMISSION_UNKNOWN = Integer.MAX_VALUE;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set true on each Google path and false by the two register-code buttons; onServiceFinish
     * reads it to choose how an invalid code is reported.
     */
    private boolean isGoogleLogin = false;

    /**
     * Single service caller for every login attempt; it holds the DELogin model that codes and
     * tokens are written into, and each callback reassigns it from its caller argument.
     */
    private DELoginValidate loginValidate;

    /**
     * Non-cancelable progress dialog shown while validation runs; it is created in doInitControls,
     * so onResume and the service callbacks depend on onCreate having completed.
     */
    private ProgressDialog dialog;

    private EditText editTextRegisterCode;

    /**
     * Keeps the last answer from the permission dialog so that doCheckPermission does not ask
     * again on every resume.
     */
    private int permissionStatus = PERMISSION_UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters here: the layout must be set before doInitControls looks up views, and
        // doInitControls must create the code field before doLoadSavedInstance fills it.
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.view_login);

            doInitFragments();

            doInitControls();

            doLoadSavedInstance(savedInstanceState);

            // The bottom color bar is shown only for the default white label.
            if (DEWhiteLabelFactory.isDefault())
                findViewById(R.id.color_bar_bottom).setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {
            // Any failure during setup is reported and shown as an unexpected-error dialog instead
            // of escaping onCreate.
            new DEBug(getClass().getSimpleName(), "onCreate", ex).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, ex);
        }
    }

    @Override
    protected void onResume()
    {
        try
        {
            doInitFragments();

            // If a validation is still running when the screen comes back, the progress dialog is
            // shown again, because doPostSavedInstance dismisses it when state is saved; the
            // permission check runs only when no call is executing.
            if (loginValidate.isExecuting())
            {
                dialog.setMessage(getString(R.string.msg_register_code_validating));
                dialog.show();
            }
            else
                doCheckPermission();
        }
        catch (Exception ex)
        {
            new DEBug(getClass().getSimpleName(), "onResume", ex).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, ex);
        }

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Clears the messaging service's static receiver while this screen is not in the
        // foreground.
        DEMessagingService.currentReceiver = null;
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            switch (item.getItemId())
            {
                // Respond to the action bar's Up/Home button
                case android.R.id.home:
                    finish();
                    break;
                // The accept menu item runs the same register-code login as the keyboard Done
                // action and the login button.
                case R.id.menu_accept:
                    doLogin();
                    break;
            }
        }
        catch (Exception ex)
        {
            new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", ex).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, ex);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        try
        {
            super.onSaveInstanceState(outState);

            // Saves the typed code and dismisses the progress dialog; onResume shows the dialog
            // again if validation is still executing.
            doPostSavedInstance(outState);
        }
        catch (Exception ex)
        {
            new DEBug(getClass().getSimpleName(), "onSaveInstanceState", ex).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, ex);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        try
        {
            // Masking with IME_MASK_ACTION keeps only the action part of actionId, so Done on the
            // code field starts login even when extra option flags are set; returning true
            // consumes the key event.
            if (v.getId() == R.id.registerCodeInput && (actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE)
            {
                doLogin();
                return true;
            }
        }
        catch (Exception ex)
        {
            new DEBug(getClass().getSimpleName(), "onEditorAction", ex);
        }

        return false;
    }

    @Override
    public void onServiceStart(DEServiceCaller caller)
    {
        try
        {
            // Only DELoginValidate callbacks are handled; any other service caller is ignored.
            if (caller instanceof DELoginValidate)
            {
                loginValidate = (DELoginValidate) caller;

                dialog.setMessage(getString(R.string.msg_register_code_validating));

                // The check avoids a second show when onResume has already displayed the dialog.
                if (!dialog.isShowing())
                    dialog.show();
            }
        }
        catch (Exception ex)
        {
            new DEBug(getClass().getSimpleName(), "onServiceStart", ex).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, ex);
        }
    }

    @Override
    public void onServiceCancel(DEServiceCaller caller)
    {
        try
        {
            // A cancelled validation is treated as a timeout: the dialog offers a retry, which
            // runs doLogin again with whatever code is in the field, and a second button that does
            // nothing.
            if (caller instanceof DELoginValidate)
            {
                loginValidate = (DELoginValidate) caller;

                dialog.dismiss();

                DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            doLogin();
                        }
                        catch (Exception ex)
                        {
                            new DEBug(getClass().getSimpleName(), "onServiceCancel", ex);
                            DEWindowHelper.showDialogUnexpectedError(DELoginView.this, ex);
                        }
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
            }
        }
        catch (Exception ex)
        {
            new DEBug(getClass().getSimpleName(), "onServiceCancel", ex).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, ex);
        }
    }

    /**
     * Prompts for a register code in a field that forces upper case. OK writes the code into the
     * login model and reruns doExecute; Cancel signs the Google client out and closes the prompt.
     */
    private void showRequestCodePopup(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.google_enter_registerCode_title);
        builder.setMessage(R.string.google_enter_registerCode_text);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.register_code);
        input.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginValidate.getLogin().setRegisterCode(input.getText().toString());
                loginValidate.doExecute();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mGoogleSignInClient.signOut();
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Clears the register code and signs the Google client out, then posts a non-cancelable alert
     * to the UI thread; the alert is skipped when the activity is already finishing, so it is
     * never shown over a closing window.
     */
    private void showInvalidRegisterCodeOnGoogleLogin(){
        loginValidate.getLogin().setRegisterCode("");
        mGoogleSignInClient.signOut();

        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(DELoginView.this)
                            .setTitle(R.string.msg_register_code_invalid)
                            .setMessage(R.string.google_invalid_register_code)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).show();
                }
            }
        });
    }

    @Override
    public void onServiceFinish(DEServiceCaller caller)
    {
        try
        {
            if (caller instanceof DELoginValidate)
            {
                loginValidate = (DELoginValidate) caller;

                dialog.dismiss();

                // Errors are handled in a fixed order: code ER80 opens the register-code prompt,
                // an internal error shows its mapped message in an alert, and any other error is
                // shown as the Google invalid-code alert or as an error on the code field,
                // depending on isGoogleLogin.
                if (!loginValidate.getLogin().getServiceResponse().isResponseOk())
                {
                    if(loginValidate.getServiceResponse().getServiceError().getCode().equals("ER80")) {
                        showRequestCodePopup();
                    }else if (loginValidate.getLogin().getServiceResponse().getServiceError().isInternalError())
                        DEWindowHelper.showDialogAlert(this, loginValidate.getLogin().getServiceResponse().getServiceError().getMappedErrorMessage(this), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });
                    else
                    {
                        if(isGoogleLogin){
                            showInvalidRegisterCodeOnGoogleLogin();
                        }else {
                        editTextRegisterCode.setError(loginValidate.getLogin().getServiceResponse().getServiceError().getMappedErrorMessage(this));
                        }
                    }
                }
                else
                {
                    // A test-user register code shows an acknowledgment alert and moves on only
                    // when it is dismissed; a normal user gets a short toast and moves on at once.
                    if (DELogin.isTestUser(loginValidate.getRegisterCode()))
                        DEWindowHelper.showDialogAlert(this, getString(R.string.msg_test_user_connected), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    doCallNextScreen();
                                }
                                catch (Exception ex)
                                {
                                    new DEBug(getClass().getSimpleName(), "onServiceFinish", ex).doReportBug();
                                    DEWindowHelper.showDialogUnexpectedError(DELoginView.this, ex);
                                }
                            }
                        });
                    else
                    {
                        Toast.makeText(this, R.string.msg_user_connected, Toast.LENGTH_SHORT).show();
                        doCallNextScreen();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            new DEBug(getClass().getSimpleName(), "onServiceFinish", ex).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, ex);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data)
    {
        super.onActivityReenter(resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google sign-in request code is handled; the returned intent becomes a task that
        // handleSignInResult reads straight away.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Reads the account from the finished task, stores its ID token in the login model and starts
     * validation with doExecute. An ApiException, for example a silent sign-in with no usable
     * account, is only logged with its status name, leaving the screen on manual entry.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String id_token = account.getIdToken();
            isGoogleLogin = true;
            loginValidate.getLogin().setGoogleToken(id_token);
            loginValidate.doExecute();
        } catch (ApiException e) {
            Log.w("DE Google SignIn", "signInResult:failed code=" +
                    GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));

        }
    }

    public void onActionModeFinished(ActionMode mode)
    {
        super.onActionModeFinished(mode);
    }

    /**
     * On every start, a previously signed-in Google account logs in automatically; otherwise a
     * silent sign-in is tried and its result goes through handleSignInResult. This relies on
     * onCreate having already created loginValidate and mGoogleSignInClient.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            String id_token = account.getIdToken();
            isGoogleLogin = true;
            loginValidate.getLogin().setGoogleToken(id_token);
            loginValidate.doExecute();
        }else {
            Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
            task.addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    handleSignInResult(task);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first grant result decides permissionStatus; when it is granted, writeEnabled
        // still comes from a fresh check of the write permission itself.
        if (requestCode == REQUEST_WRITE_SD_PERMISSION)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                permissionStatus = PackageManager.PERMISSION_GRANTED;

                DEFileManager.writeEnabled = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
            else
            {
                permissionStatus = PackageManager.PERMISSION_DENIED;

                DEFileManager.writeEnabled = false;
            }
        }
    }

    /**
     * Sets DEFileManager.writeEnabled for the running platform: from Android 10 (Q) onward and
     * below Android 6 (M) it is true without asking, while in between the runtime permission
     * decides. The first check without a grant disables writing and opens the request dialog;
     * later resumes reuse permissionStatus instead of asking again.
     */
    private void doCheckPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            DEFileManager.writeEnabled = true;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (permissionStatus == PERMISSION_UNKNOWN)
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    DEFileManager.writeEnabled = false;

                    ActivityCompat.requestPermissions(DELoginView.this, PERMISSIONS_STORAGE, REQUEST_WRITE_SD_PERMISSION);
                }
                else
                {
                    DEFileManager.writeEnabled = true;
                }
            }
            else
            {
                DEFileManager.writeEnabled = permissionStatus == PackageManager.PERMISSION_GRANTED;
            }
        }
        else
        {
            DEFileManager.writeEnabled = true;
        }
    }

    /**
     * A fresh start fills the field from the saved user preferences; a restore reads the text
     * stored under the field's view ID, the same key doPostSavedInstance writes.
     */
    private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception
    {
        if (savedInstanceState == null)
        {
            editTextRegisterCode.setText(DEUserPreferences.getRegisterCode(this));
        }
        else
        {
            editTextRegisterCode.setText(savedInstanceState.getCharSequence(Integer.toString(editTextRegisterCode.getId())));
        }
    }

    private void doPostSavedInstance(Bundle outState) throws Exception
    {
        outState.putCharSequence(Integer.toString(editTextRegisterCode.getId()), editTextRegisterCode.getText().toString());

        dialog.dismiss();
    }

    /**
     * Builds a Google client that requests an ID token for the app's client ID, wires the three
     * login buttons and prepares the dialog and the upper-case code field. Each button sets
     * isGoogleLogin before starting its flow, since onServiceFinish reads it later.
     */
    private void doInitControls() throws Exception
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.client_id))
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        RelativeLayout googleLoginButton = (RelativeLayout) findViewById(R.id.google_login_button);
        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGoogleLogin = true;
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        RelativeLayout deLoginButton = (RelativeLayout) findViewById(R.id.de_login_button);
        deLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGoogleLogin = false;
                doLogin();
            }
        });

        RelativeLayout deLoginEmailButton = (RelativeLayout) findViewById(R.id.de_go_login_email_button);
        deLoginEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGoogleLogin = false;
                goLoginEmail();
            }
        });



        dialog = new ProgressDialog(this);

        dialog.setCancelable(false);

        editTextRegisterCode = (EditText) findViewById(R.id.registerCodeInput);
        editTextRegisterCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        editTextRegisterCode.setOnEditorActionListener(this);
    }

    /**
     * Opens the e-mail login screen without finishing this one.
     */
    public void goLoginEmail(){
        Intent intent = new Intent();
        intent.setClass(this, DELoginEmailView.class);

        startActivity(intent);
    }

    /**
     * Creates the validator only when it is missing, so calling this from both onCreate and
     * onResume never replaces a call that is still running.
     */
    private void doInitFragments() throws Exception
    {
        if (loginValidate == null)
            loginValidate = new DELoginValidate(this);
    }

    /**
     * An empty field shows an inline error and sends nothing; otherwise the old error is cleared,
     * the code is written into the login model and newLogin starts the request.
     */
    private void doLogin()
    {
        if (editTextRegisterCode.getText().toString().isEmpty())
            editTextRegisterCode.setError(getString(R.string.msg_err_register_code_empty));
        else
        {
            editTextRegisterCode.setError(null);

            loginValidate.getLogin().setRegisterCode(editTextRegisterCode.getText().toString());

            loginValidate.newLogin();
        }
    }

    /**
     * Puts the test-user register code on the validator directly and starts it with doExecute,
     * bypassing the text field.
     */
    private void doLoginTestUser() throws Exception
    {
        editTextRegisterCode.setError(null);

        loginValidate.setRegisterCode(DELogin.getTestUserRegisterCode());

        loginValidate.doExecute();
    }

    /**
     * Picks the next screen from the confirmation flags in priority order: enrollment, then
     * responsible, then student, otherwise the main menu, each confirmation screen getting its own
     * boolean extra. A non-empty school name is saved first. If the login or its confirmation is
     * null, nothing happens and the user stays on this screen.
     */
    private void doCallNextScreen() throws Exception
    {
        DELogin dados = loginValidate.getLogin();

        if (dados != null)
        {
            final DEConfirmation confirmation = dados.getConfirmation();

            if (confirmation != null)
            {
                final Intent intent = new Intent();

                if (confirmation.getSchoolName() != null && !confirmation.getSchoolName().equals(""))
                    DEUserPreferences.setSchoolName(this, confirmation.getSchoolName());

                if (confirmation.isConfirmEnrollment())
                {
                    intent.setClass(DELoginView.this, DEEnrollmentDisplayView.class);
                    intent.putExtra("TAG_ENROLLMENT_ACCEPT_ID", true);
                }
                else if (confirmation.isConfirmResponsible())
                {
                    intent.putExtra("TAG_RESPONSIBLE_CONFIRM_ID", true);

                    intent.setClass(DELoginView.this, DEResponsibleView.class);
                }
                else if (confirmation.isConfirmStudent())
                {
                    intent.putExtra("TAG_STUDENT_CONFIRM_ID", true);
                    intent.setClass(DELoginView.this, DEStudentView.class);
                }
                else
                    intent.setClass(DELoginView.this, DEMainMenu.class);

                startActivity(intent);

                // Reports success to a caller that started this screen for a result, then closes
                // the screen.
                this.setResult(RESULT_OK);

                finish();
            }
        }
    }
}
