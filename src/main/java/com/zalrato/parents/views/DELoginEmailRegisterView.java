package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Form to register a new email login against a register code, with live password-rule indicators.
 */
public class DELoginEmailRegisterView extends Activity {
	private DELoginValidate loginValidate;
	private EditText editTextEmail;
	private EditText editTextRegisterCode;
	private EditText editTextPassword;
	private EditText editTextConfPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_login_email_register);
			doInitFragments();
			doInitControls();
			Intent intent = getIntent();
			if (intent.hasExtra("registerCode"))
			{
				Bundle b = intent.getExtras();
				// Prefills the register code when the caller passed one.
				editTextRegisterCode.setText(b.getString("registerCode", ""));
			}
		} catch (Exception exception) {
			new DEBug(this.getClass().getSimpleName(), "onCreate", exception).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, exception);
		}
	}

	private void doInitControls() throws Exception {
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.de_register_login_button);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRegisterLogin();
			}
		});

		EditText editText = (EditText)findViewById(R.id.passwordInput);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View view = findViewById(R.id.pwRequirements);
				if (hasFocus) {
					view.setVisibility(View.VISIBLE);
					findViewById(R.id.logoRegisterPW).setVisibility(View.GONE);
					findViewById(R.id.loginText).setVisibility(View.GONE);
					
				}else {
					view.setVisibility(View.GONE);
					findViewById(R.id.logoRegisterPW).setVisibility(View.VISIBLE);
					findViewById(R.id.loginText).setVisibility(View.VISIBLE);
				}
			}
		});
		// The rule indicators are recomputed on every keystroke, not only when the field loses
		// focus.
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				validatePasswordRules(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

        if(DEWhiteLabelFactory.isDefault())
            findViewById(R.id.color_bar_bottom_r).setVisibility(View.VISIBLE);

		// Fields are bound after the listeners, but before any click can reach doRegisterLogin,
		// which reads them.
		editTextEmail = (EditText)findViewById(R.id.tokenInput);
		editTextRegisterCode = (EditText)findViewById(R.id.registerCodeInput);
		editTextPassword = (EditText)findViewById(R.id.passwordInput);
		editTextConfPassword = (EditText)findViewById(R.id.passwordConfirmationInput);
		
		// Register codes are forced to upper case as they are typed.
		editTextRegisterCode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
	}

	/**
	 * Inicializa os fragments.
	 * @throws Exception 
	 * @return void
	 */
	private void doInitFragments() throws Exception {
		if (loginValidate == null)
			loginValidate = new DELoginValidate(this);
	}

	/**
	 * Efetua o registros para o novo email.
	 * @return void
	 */
	private void doRegisterLogin() {
		// Checks stop at the first failure, so only one field shows an error at a time; emptiness
		// is checked before format and match.
		if (editTextEmail.getText().toString().isEmpty())
			editTextEmail.setError(getString(R.string.login_email_msg_email_empty));			
		else if (editTextRegisterCode.getText().toString().isEmpty())
			editTextRegisterCode.setError(getString(R.string.msg_err_register_code_empty));			
		else if (editTextPassword.getText().toString().isEmpty())
			editTextPassword.setError(getString(R.string.login_email_msg_password_empty));			
		else if (editTextConfPassword.getText().toString().isEmpty())
			editTextConfPassword.setError(getString(R.string.login_email_msg_password_empty));			
		else if (!(editTextConfPassword.getText().toString().equals(editTextPassword.getText().toString())))
			editTextConfPassword.setError(getString(R.string.login_email_msg_password_different));			
		else if (!validateEmail(editTextEmail.getText().toString()))
			editTextEmail.setError(getString(R.string.login_email_msg_invalid_email));
		else if (!validatePassword(editTextPassword.getText().toString()))
			editTextPassword.setError(getString(R.string.login_email_msg_invalid_password));
		else {
			// All three values are placed on the register model before the request is sent.
			loginValidate.getLoginEmailRegister().setEmail(editTextEmail.getText().toString());
			loginValidate.getLoginEmailRegister().setRegisterCode(editTextRegisterCode.getText().toString());
			loginValidate.getLoginEmailRegister().setPassword(editTextPassword.getText().toString());
			loginValidate.registerNewLogin();
		}
	}
	
	/**
     * Validate email with regular expression
     * 
     * @param email
     * @return true valid email, false invalid email
     */
    public static boolean validateEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }	
    
    /**
     * Validate password with regular expression.
     * <p>
     * Mínimo de 8 caracteres, sem espaços, contendo pelo menos uma letra maiúscula, uma letra minúscula,
     * um dígito e um caractere especial.
     * </p>
     * @param password
     * @return true valid password, false invalid password
     */
    public static boolean validatePassword(String password) {
        // Example: "Abcdef1!" passes. "Abcdef1!" with a space added fails because of the
        // no-whitespace lookahead, and 7 characters always fail.
        Pattern pattern = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%¨&*().,+\\-_˜^=])(?=\\S+$).{8,}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Validate the capital letters in the password.
     * @return true if it contains an capital letter, false otherwise.
     */
    public boolean validateCapitalLetters(String password) {
        return password.matches("^(?=.*[A-Z]).+$");
    }
    /**
     * Validate the no capital letters in the password.
     * @return true if it contains an no capital letter, false otherwise.
     */
    public boolean validateNoCapitalLetters(String password) {
        return password.matches("^(?=.*[a-z]).+$");
    }

    /**
     * Validate the digit in the password.
     * @return true if it contains an digit, false otherwise.
     */
    public boolean validateDigits(String password) {
        return password.matches("^(?=.*[0-9]).+$");
    }

    /**
     * Validate especial caracteres in the password.
     * @return true if it contains an especial caracters, false otherwise.
     */
    public boolean validateEspecialCaract(String password) {
        // The same set as validatePassword, so the indicator agrees with the full check.
        return password.matches("^(?=.*[!@#$%¨&*().,+\\-_˜^=]).+$");
    }

    /**
     * Validate number of caracteres in the password.
     * @return true if number of caracteres is at least 8, false otherwise.
     */
    public boolean validateNumbCaract(String password) {
        // Counts any characters, including spaces, which the full check rejects.
        return password.length()>=8;
    }

    /**
     * Each rule turns on exactly one of its "done" or "notdone" views; the rule numbers 1 to 5
     * follow the order of the checks below.
     */
    public void validatePasswordRules(String password) {
    	if(validateNumbCaract(password)) {
    		findViewById(R.id.pwrule1done).setVisibility(View.VISIBLE);
    		findViewById(R.id.pwrule1notdone).setVisibility(View.GONE);
    	}else {
    		findViewById(R.id.pwrule1done).setVisibility(View.GONE);
    		findViewById(R.id.pwrule1notdone).setVisibility(View.VISIBLE);
    	}
    	if(validateCapitalLetters(password)) {
    		findViewById(R.id.pwrule2done).setVisibility(View.VISIBLE);
    		findViewById(R.id.pwrule2notdone).setVisibility(View.GONE);
    	}else {
    		findViewById(R.id.pwrule2done).setVisibility(View.GONE);
    		findViewById(R.id.pwrule2notdone).setVisibility(View.VISIBLE);
    	}
    	if(validateNoCapitalLetters(password)) {
    		findViewById(R.id.pwrule3done).setVisibility(View.VISIBLE);
    		findViewById(R.id.pwrule3notdone).setVisibility(View.GONE);
    	}else {
    		findViewById(R.id.pwrule3done).setVisibility(View.GONE);
    		findViewById(R.id.pwrule3notdone).setVisibility(View.VISIBLE);
    	}
    	if(validateDigits(password)) {
    		findViewById(R.id.pwrule4done).setVisibility(View.VISIBLE);
    		findViewById(R.id.pwrule4notdone).setVisibility(View.GONE);
    	}else {
    		findViewById(R.id.pwrule4done).setVisibility(View.GONE);
    		findViewById(R.id.pwrule4notdone).setVisibility(View.VISIBLE);
    	}
    	if(validateEspecialCaract(password)) {
    		findViewById(R.id.pwrule5done).setVisibility(View.VISIBLE);
    		findViewById(R.id.pwrule5notdone).setVisibility(View.GONE);
    	}else {
    		findViewById(R.id.pwrule5done).setVisibility(View.GONE);
    		findViewById(R.id.pwrule5notdone).setVisibility(View.VISIBLE);
    	}
    }
}
