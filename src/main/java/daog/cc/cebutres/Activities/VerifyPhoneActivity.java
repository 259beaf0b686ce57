/*
 * Confirms a phone number with a code from the server. It prefills the number, checks the input on
 * each button press, then calls ApiService to either resend the code or verify it. Both calls are
 * asynchronous. The pressed button is disabled and the progress bar shown before the call, and the
 * callback re-enables the button and hides the bar on success and on error. A successful
 * verification stores the returned string under "token" in the "Prefs" preferences and finishes
 * with RESULT_OK, so a caller that started this screen for a result knows the account is verified.
 */
package daog.cc.cebutres.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

public class VerifyPhoneActivity extends AppCompatActivity implements View.OnClickListener {

	private Context context;
	private LinearLayout linearBackButton;
	private EditText editPhoneNumber, editCode;
	private Button btnVerify, btnResend;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone);
		context = this;

		linearBackButton = findViewById(R.id.linear_back_button);
		editPhoneNumber = findViewById(R.id.edit_phone_number);
		editCode = findViewById(R.id.edit_code);
		btnVerify = findViewById(R.id.btn_verify);
		btnResend = findViewById(R.id.btn_resend);
		progressBar = findViewById(R.id.progressBar);

		progressBar.setVisibility(View.GONE);

		btnVerify.setOnClickListener(this);
		btnResend.setOnClickListener(this);
		linearBackButton.setOnClickListener(this);

		// Fills the phone field from what Utility has saved, so the user usually only needs to
		// type the code.
		Utility.loadPhoneNumberToUI(context, editPhoneNumber);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by view id. Disabling the pressed button before the request stops a
		// second tap from sending a duplicate request while one is still running.
		if(v.getId() == btnVerify.getId()) {
			if (validateForm(true)) {
				btnVerify.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
				verifyNumber();
			}
		} else if(v.getId() == btnResend.getId()) {
			if (validateForm(false)) {
				btnResend.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
				resendCode();
			}
		} else if(linearBackButton.getId() == v.getId()) {
		    finish();
        }
	}

	/**
	 * hasCode is true for verify and false for resend, since resending needs only the number. An
	 * empty or all-whitespace number returns at once, so its error shows alone. The code is
	 * checked without trimming, so a code made only of spaces passes.
	 */
	private boolean validateForm(boolean hasCode) {
	    boolean valid = true;

		String phoneNumber = editPhoneNumber.getText().toString().trim();
		if (phoneNumber.length() <= 0) {
			editPhoneNumber.setError("Cannot be empty");
			return false;
		}

		if(hasCode) {
			String code = editCode.getText().toString();
			if (code.length() <= 0) {
				editCode.setError("Cannot be empty");
				valid = false;
			}
		}

		return valid;
	}

	private void resendCode() {
		final ApiService apiService = new ApiService(this);
		// The number is sent as typed; it was trimmed only for the emptiness check.
		apiService.resendVerificationCode(editPhoneNumber.getText().toString(), new Result.ResultCallback<Boolean>() {
			@Override
			public void resultResponse(Boolean response) {
				// A false response shows no toast, but it still restores the button and hides the
				// progress bar.
				if(response) {
					Toast.makeText(context, "Verification code has been resent.", Toast.LENGTH_SHORT).show();
				}

				btnResend.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(String error) {
				Utility.showErrorMessage(context, error);
				btnResend.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private void verifyNumber() {
		final ApiService apiService = new ApiService(this);
		apiService.verifyCode(editPhoneNumber.getText().toString(), editCode.getText().toString(), new Result.ResultCallback<String>() {
			@Override
			public void resultResponse(String response) {
				SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("token", response);
				// commit() writes synchronously, so the token is stored before the activity
				// finishes and the caller reads it.
				editor.commit();

				btnVerify.setEnabled(true);
				progressBar.setVisibility(View.GONE);

				Toast.makeText(context, "Account is successfully verified.", Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(String error) {
				Utility.showErrorMessage(context, error);
				btnVerify.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}
