/*
 * Splash activity that decides where the user goes after launch. On a normal start, onCreate fills
 * the splash views and onResume either schedules the e-mail login screen (no stored register code,
 * or a test user whose preferences are wiped) or starts the DELoginValidate service; this activity
 * is that service's callback, so onServiceStart stamps the start time and onServiceFinish waits
 * out the rest of a three-second minimum before opening the screen chosen from the login's
 * confirmation flags, or sends errors to dialogs, the e-mail login or an error screen. When
 * launched from a push notification, onCreate skips the splash setup; a multiple-login user whose
 * current schema differs from the push's first switches school through the switchSchool service,
 * then the main menu opens in a fresh task with the push's target activity on top. The
 * loginValidate field is shared by all these paths and is created lazily by doInitFragments, which
 * each entry point calls before using it.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.cripto.DECriptonico;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.models.PushMessage;
import com.zalrato.common.models.School;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEConnectionManager;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.controlers.DESchoolImageHelper;
import com.zalrato.parents.controlers.DEServiceGenericParents;
import com.zalrato.parents.database.DEDatabaseParents;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DELogin;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tela inicial: valida o login do usuário e direciona para a próxima tela.
 */
public class DEInitialView extends Activity implements DEServiceCaller.ServiceCallback {
	/**
	 * Minimum splash time in milliseconds, used as the postDelayed delay for the login redirects
	 * and as the floor for the wait in onServiceFinish.
	 */
	private final Long  timeDelay = 3000L;
	/**
	 * System.nanoTime() value taken when validation starts; saved in onSaveInstanceState and
	 * restored only on the non-push path of onCreate.
	 */
	private Long timeStart = 0L;
	/**
	 * Created lazily by doInitFragments and replaced by the instance each service callback
	 * receives.
	 */
	private DELoginValidate loginValidate;
    /**
     * Display size in pixels, filled by getScreenSize and passed to the school image scaling.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * When true, onServiceFinish only finishes this activity, with no toast and no
     * doCallNextScreen, because the push path has already started its own screens.
     */
    private boolean fromPushNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
            DEUserPreferences.setRequestType(this, "parents");
			setContentView(R.layout.view_initial);

            // Inicializando o gerenciador de arquivos
            DEFileManager.setContext(this);

            DECriptonico.prepare();

			// Ensures loginValidate exists before either branch below, and onResume, use it.
			doInitFragments();

            // Verifica se mensagem recebida é push message
            Intent intent = getIntent();
            // The presence of this serialized PushMessage alone selects the push path, which skips
            // control setup and the saved-state restore.
            if (intent.hasExtra("pushMessage")) {
                fromPushNotification = true;
                Bundle extras = intent.getExtras();
                PushMessage pushMessage = (PushMessage) extras.getSerializable("pushMessage");
                setScreen(pushMessage.getSchemaName(), pushMessage);
            } else {
                fromPushNotification = false;
                doInitControls();
                doLoadSavedInstance(savedInstanceState);
            }
		}catch (Exception exception) {
			// Any failure during creation is reported and shown in the unexpected-error dialog
			// instead of crashing the activity.
			new DEBug(this.getClass().getSimpleName(), "onCreate", exception).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, exception);
		}
	}

    /**
     * Only a multiple-login user whose current schema differs from the push's is switched; if no
     * stored school matches the push schema, the loop ends and nothing opens. E.g. current schema
     * "a", push "b", schools [a, b]: changeSchool runs with b.
     */
    private void setScreen(String pushSchemaName, PushMessage pushMessage) throws JSONException {
        //Se está logado em multiple
        if (DELogin.isMultipleLogin(this)) {
            //Se já estiver conectado ao schema da mensagem não entra em loop de loading
            if (!DELogin.getSchemaName(this).equals(pushSchemaName)) {
                //Percorrendo todas as schools em busca do schema do push recebido
                for (School school : DEUserPreferences.getSchools(getApplicationContext())) {
                    // The first matching school wins; break keeps a duplicate entry from starting
                    // a second switch request.
                    if (school.getSchemaName().equals(pushSchemaName)) {
                        changeSchool(school, pushMessage);
                        break;
                    }
                }
            } else {
                //Se já estiver conectado ao schema corrente, chama direto a tela de destino
                startIntentsForPush(pushMessage);
            }
        } else {
            //Se não estiver logado em multiple, chama a tela de destino
            startIntentsForPush(pushMessage);
        }
    }

    /**
     * Local login defaults are reset and the new school's register code and name are stored before
     * the request runs; the response handler then stores the flags and schema data returned by the
     * server and opens the push target.
     */
    public void changeSchool(School school, PushMessage pushMessage) {
        //Registra o login como deprecated
        DELogin.resetDefaults(this);
        DEUserPreferences.setRegisterCode(this, school.getRegisterCode());

        DEUserPreferences.setSchoolName(this, school.getName());

        // Anonymous service call; activity, setRegisterCode and the service fields used below
        // belong to DEServiceGenericParents, and doExecute at the end starts it.
        new DEServiceGenericParents(this) {
            @Override
            public void onServiceFinished(DEServiceResponse deServiceResponse, JSONObject serviceData) throws Exception {
                super.onServiceFinished(deServiceResponse, serviceData);
                // The response is attached to the login held by loginValidate, so this relies on
                // doInitFragments having run in onCreate.
                DELogin login = loginValidate.getLogin();
                login.setServiceResponse(deServiceResponse);
                // On a failed response nothing is stored and the push screen never opens.
                if (deServiceResponse.isResponseOk()) {

                    // O serviço "switchSchool" retorna o registerCode no campo data
                    JSONSafe jsonSafe = new JSONSafe(serviceData.getJSONObject("data"));

                    // registerCode is optional here; when absent, the login keeps its current
                    // code.
                    if (jsonSafe.has("registerCode")) {
                        login.setRegisterCode( jsonSafe.getString("registerCode") );
                    }

                    // The stored register code becomes the marker "deprecated" on this service and
                    // in preferences; the code received above is kept only on the login object.
                    setRegisterCode("deprecated");

                    // Salva os dados nas reference values do Android
                    DEUserPreferences.setRegisterCode(activity, "deprecated");

                    DEUserPreferences.setNoCommit(activity, false);
                    // Each feature flag is read from the same data object; what a missing key
                    // yields depends on JSONSafe.
                    DELogin.setSplashTextEnabled(activity, jsonSafe.getBoolean("isSplashTextEnabled"));
                    DELogin.setTimelineEnabled(activity, jsonSafe.getBoolean("isTimelineEnabled"));
                    DELogin.setArrivingEnabled(activity, jsonSafe.getBoolean("isArrivingAtSchoolEnabled"));
                    DELogin.setFinancialMuralFeed(activity, jsonSafe.getBoolean("financialMuralFeed"));

                    // Guarda o status de multipleLogin, schemaName e idSchema
                    DELogin.setIsMultipleLogin(activity, jsonSafe.getBoolean("isMultipleLogin"));
                    DELogin.setSchemaName(activity, jsonSafe.getString("schemaName"));
                    DELogin.setIdSchemaMapping(activity, jsonSafe.getInt("idSchema"));

                    // The confirmation built from the response data is posted before the push
                    // screens start.
                    login.setConfirmation(new DEConfirmation(jsonSafe));
                    login.getConfirmation().doPost(activity);

                    //Startando intents para lidar com o redirecionamento pela Push message
                    startIntentsForPush(pushMessage);
                }
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                // Endpoint, class and method names are fixed; the parameters carry the target
                // schema and the device's push type and token.
                serviceAddress    = "https://backend.example/services/loginEmail/loginEmailService.php";
                serviceClassName  = "loginEmailService";
                serviceMethodName = "switchSchool";
                serviceParameters = new JSONObject();
                serviceParameters.put("schemaName", school.getSchemaName());
                serviceParameters.put("pushDeviceType", DELogin.getDeviceType());
                String firebaseRegistrationToken = DEUserPreferences.getMessagingToken(activity);
                String oldFirebaseRegistrationToken = DEUserPreferences.getOldMessagingToken(activity);
                // The old token is sent for removal only when it is non-null, non-empty and
                // different from the current one: old "x" with current "y" adds
                // removeOldDeviceToken "x", while equal tokens add nothing.
                if (oldFirebaseRegistrationToken != null && !oldFirebaseRegistrationToken.equals("") && !oldFirebaseRegistrationToken.equals(firebaseRegistrationToken))
                    serviceParameters.put("removeOldDeviceToken", oldFirebaseRegistrationToken);
                serviceParameters.put("pushDeviceToken", firebaseRegistrationToken);
            }

            // Empty because all handling happens in onServiceFinished above.
            @Override
            public void onResponseOk(JSONObject jsonObject) throws Exception {}

        }.doExecute();
    }

    /**
     * Builds a two-activity back stack: the main menu at the bottom of a new, cleared task and the
     * push's command activity on top, so going back from the target lands on the main menu.
     */
    private void startIntentsForPush(PushMessage pushMessage) {
        //Criando intent para a MainMenu (Para push)
        Intent mainMenuIntent = new Intent();
        mainMenuIntent.setClass(this, DEMainMenu.class);

        //Inicia a MainMenu em uma nova tarefa, limpando a anterior
        mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        //Intent para a tela de destino
        Intent screenIntent = new Intent(Intent.ACTION_MAIN);
        screenIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        screenIntent.putExtra("idChannel", pushMessage.getIdChannel());

        //Tratamento para o WL
        if (pushMessage.getCommand().equals("com.zalrato.parents.views.DEEmbedUI5"))
            screenIntent.putExtra("initialView", "studentTasks");
        // The command string is used as a class name inside this package, so it must name an
        // activity of this app.
        screenIntent.setComponent(new ComponentName(getPackageName(), pushMessage.getCommand()));

        // startActivities stacks them in array order, the last one ending up visible.
        Intent intents[] = {mainMenuIntent, screenIntent};
        startActivities(intents);
    }

    @Override
	protected void onResume() {
		try {
            DEFileManager.resetLog(getApplicationContext());
			doInitFragments();
			Handler myHandler = new Handler();
			// An empty register code means no stored login: after the splash delay the e-mail
			// login opens, and this activity is not finished.
			if (loginValidate.getRegisterCode().isEmpty()) {
				myHandler.postDelayed(new Runnable() {public final void run() {startActivity(new Intent(getApplicationContext(), DELoginEmailView.class));}}, timeDelay);
			} else if(DELogin.isTestUser(loginValidate.getRegisterCode())) {
                //Apaga prefs caso seja usuário de teste
                DEUserPreferences.clear(this);
                // Test users lose all stored preferences, then take the same delayed route to the
                // e-mail login.
                myHandler.postDelayed(new Runnable() {public final void run() {startActivity(new Intent(getApplicationContext(), DELoginEmailView.class));}}, timeDelay);
            } else {
				// In the remaining case the validation request runs; its outcome arrives through
				// onServiceStart and onServiceFinish.
				DEConnectionManager.retrieveJWT(this);
				loginValidate.doExecute();
			}
		}catch (Exception exception) {
			new DEBug(this.getClass().getSimpleName(), "onResume", exception).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, exception);
		}

		// super.onResume runs after the checks, even when they threw.
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		try {
			super.onSaveInstanceState(outState);
			// Only timeStart is written to the bundle.
			doPostSavedInstance(outState);
		}catch (Exception exception) {
			new DEBug(this.getClass().getSimpleName(),"onSaveInstanceState", exception).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, exception);
		}
	}

    @Override
    protected void onPause() {
        // Clears the static receiver slot of the messaging service while this activity is paused.
        DEMessagingService.currentReceiver = null;
        super.onPause();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Recreates the validator if needed; request and result codes are ignored.
			doInitFragments();
		}catch (Exception exception) {
			new DEBug(this.getClass().getSimpleName(),"onActivityResult", exception).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, exception);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onServiceStart(DEServiceCaller serviceCaller) {
		try {
            // Only DELoginValidate callbacks are handled; the three service callbacks ignore every
            // other caller.
            if (serviceCaller instanceof DELoginValidate) {
				loginValidate = (DELoginValidate)serviceCaller;
				// Start time read by onServiceFinish to compute the remaining splash delay.
				timeStart = System.nanoTime();
			}
		}catch (Exception exception) {
			new DEBug(this.getClass().getSimpleName(), "onServiceStart", exception).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, exception);
		}
	}

	@Override
	public void onServiceCancel(DEServiceCaller serviceCaller) {
		try {
            if (serviceCaller instanceof DELoginValidate) {
				loginValidate = (DELoginValidate)serviceCaller;
                // The first button retries the same validation; the second closes the splash.
                DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginValidate.doExecute();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
			}
		}catch (Exception exception) {
			new DEBug(this.getClass().getSimpleName(), "onServiceCancel", exception).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, exception);
		}
	}

	@Override
	public void onServiceFinish(DEServiceCaller serviceCaller) {
		try {
            if (serviceCaller instanceof DELoginValidate) {
				loginValidate = (DELoginValidate)serviceCaller;
                DELogin login = loginValidate.getLogin();
                if (login.getServiceResponse().isResponseOk()) {
					Long timeDiference = 0L;
					// E.g. validation took 1200 ms, so the next step is posted 1800 ms later; at
					// 3500 ms the delay stays 0 and the step runs at once.
					Long timeInterval = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - timeStart);
					if (timeInterval < timeDelay)
						timeDiference = timeDelay - timeInterval;
					Handler myHandler = new Handler();
					myHandler.postDelayed(new Runnable() {public final void run(){
						try {
							// On the push path the destination screens are already open, so only
							// finish() runs.
							if (!fromPushNotification) {
                                Toast.makeText(getApplicationContext(), R.string.msg_user_connected, Toast.LENGTH_SHORT).show();
                                doCallNextScreen();
                            }
                            finish();
						}catch (Exception exception){
							new DEBug(this.getClass().getSimpleName(), "onServiceFinish", exception).doReportBug();
                            DEWindowHelper.showDialogUnexpectedError(DEInitialView.this, exception);
						}
					}}, timeDiference);
				}
                else {
                    // A no-internet error offers a retry of the same validation or closing the
                    // splash.
                    if (loginValidate.getServiceResponse().getServiceError().getCode().equals("Internal.Error.NoInternet")) {
                        DEWindowHelper.showDialogNoInternet(this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginValidate.doExecute();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    } else {
                        boolean showToast = true;
                        boolean showLoginEmail = false;
                        // ER401 and ER05 send the user back to the e-mail login with an
                        // authentication message; any other code shows its mapped message and
                        // opens the error screen. This activity is not finished in either branch.
                        if (loginValidate.getServiceResponse().getServiceError().getCode().equals("ER401")
						|| loginValidate.getServiceResponse().getServiceError().getCode().equals("ER05")) {
                            showToast = false;
                            showLoginEmail = true;
                        }

                        if(showToast)
                            Toast.makeText(this,loginValidate.getServiceResponse().getServiceError().getMappedErrorMessage(this),Toast.LENGTH_SHORT).show();
                        if(showLoginEmail) {
                            Toast.makeText(this, getText(R.string.msg_err_authenticate_login), Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(this,DELoginEmailView.class));
                        } else {
                            startActivity(new Intent(this,DELoginErrorView.class));
                        }
                    }
				}
			}
		}catch (Exception exception) {
			new DEBug(this.getClass().getSimpleName(), "onServiceFinish", exception).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, exception);
		}
	}

	/**
	 * Monta os objetos do save instance.
	 * @return void
	 */
	private void doPostSavedInstance(Bundle outState) throws Exception {
		outState.putLong("timeStart", timeStart);
	}

	/**
	 * Verifica se tem dados do save instance.
	 * @param savedInstanceState
	 * @return void
	 */
	private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {
		// Null on first creation, which leaves timeStart at 0.
		if (savedInstanceState != null) {
			timeStart = savedInstanceState.getLong("timeStart");
		}
	}

    private final String IMAGE_PREFIX = "school";

	/**
	 * Inicializa os controles da tela.
	 * @throws Exception 
	 * @return void
	 */
	private void doInitControls() throws Exception {
        try {
            // Measured first because the school image is scaled to the display size.
            getScreenSize();

            TextView textViewSchool = (TextView) findViewById(R.id.textViewSchool);
            DEDatabaseParents database = new DEDatabaseParents(this);
            // The name comes from the local database; an empty name also hides the splash text
            // below.
            textViewSchool.setText(database.getSchoolName());

            ImageView imageSchool = (ImageView) findViewById(R.id.imageSchool);

            // Asks for the file manager's permission when it is not yet granted.
            if(!DEFileManager.hasPermission(this))
                DEFileManager.requestPermission(this);

            imageSchool.setImageBitmap(DESchoolImageHelper.loadImage(this).getEnhancedBitmapImage(measuredWidth, measuredHeight));

            View splashTextBackground = findViewById(R.id.splash_text_background);
            View splashTextContent = findViewById(R.id.splash_text_content);

            // Splash text shows only when the login flag enables it and the school name is
            // non-empty.
            if(DELogin.isSplashTextEnabled(this) && !textViewSchool.getText().toString().isEmpty()) {
                splashTextBackground.setVisibility(View.VISIBLE);
                splashTextContent.setVisibility(View.VISIBLE);
            } else {
                splashTextBackground.setVisibility(View.GONE);
                splashTextContent.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Errors here are reported but no dialog is shown, so the login flow in onResume still
            // proceeds.
            new DEBug(this.getClass().getSimpleName(), "onServiceFinish", e).doReportBug();

        }
	}

	/**
	 * Inicializa os fragments.
	 * @throws Exception 
	 * @return void
	 */
	private void doInitFragments() throws Exception {
		// Keeps one validator across onCreate, onResume and onActivityResult; service callbacks
		// may replace it with the instance they receive.
		if (loginValidate == null)
			loginValidate = new DELoginValidate(this);
	}

    private void getScreenSize(){
        WindowManager wm = getWindowManager();
        Point size = new Point();
        // getSize writes the display width and height in pixels into size.
        wm.getDefaultDisplay().getSize(size);
        measuredWidth = size.x;
        measuredHeight = size.y;
    }

	/**
	 * Chama a próxima tela a ser exibida conforme o fluxo do usuário.
	 * @throws Exception 
	 * @return void
	 */
	private void doCallNextScreen() throws Exception {
		// Verifica qual é a próxima tela a ser exibida
		Intent intent = new Intent();
		DELogin login = loginValidate.getLogin();
		// With no login, or when a change of login was requested, nothing is started; the request
		// flag is cleared so the next run proceeds normally.
		if (login == null || loginValidate.isChangeLogin()) {
			// A tela anterior pediu para exibir o login
			loginValidate.setChangeLogin(false);
			return;
		} else {
			DEConfirmation confirmation = login.getConfirmation();
			// Without a confirmation no screen opens, though onServiceFinish still finishes this
			// activity afterwards.
			if (confirmation == null)
				return;
            //Atualiza o nome da escola nas preferências
            if(confirmation.getSchoolName() != null && !confirmation.getSchoolName().equals(""))
                DEUserPreferences.setSchoolName(this, confirmation.getSchoolName());
			// The order sets priority: enrollment, then responsible, then student confirmation,
			// and the main menu only when none is pending. E.g. with both enrollment and student
			// pending, the enrollment screen opens.
			if (confirmation.isConfirmEnrollment()) {
				intent.setClass(this, DEEnrollmentDisplayView.class);
				intent.putExtra("TAG_ENROLLMENT_ACCEPT_ID", true);
			} else if (confirmation.isConfirmResponsible()) {
				intent.putExtra("TAG_RESPONSIBLE_CONFIRM_ID", true);
				intent.setClass(this, DEResponsibleView.class);
			} else if (confirmation.isConfirmStudent()) {
				intent.putExtra("TAG_STUDENT_CONFIRM_ID", true);
				intent.setClass(this, DEStudentView.class);
			} else
                intent.setClass(this, DEMainMenu.class);
			startActivity(intent);
		}
	}
}
