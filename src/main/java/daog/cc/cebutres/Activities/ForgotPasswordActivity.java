/*
 * Two-step password reset screen. The send button posts the entered phone number to
 * forgotPassword, so a code can be issued. The reset button checks the number, the code and the
 * new password with its confirmation, then calls resetPassword. A successful reset shows a
 * confirmation dialog whose action stores the number as "phoneNumber" in "Prefs" and closes the
 * screen. While a request is running the reset button is disabled and the progress bar is shown;
 * every callback path undoes both.
 */
package daog.cc.cebutres.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout linearBack;

    private Context context;

    private EditText editInput, editCode, editNewPass, editNewPassConfirm;
    private Button btnSendCode, btnResetPass;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        context = this;

        progressBar = findViewById(R.id.progressBar);
        linearBack = findViewById(R.id.linear_back_button);
        // The layout ids btn_change and btn_verify serve as the send and reset buttons; their
        // labels are set in code below.
        btnSendCode = findViewById(R.id.btn_change);
        btnResetPass = findViewById(R.id.btn_verify);
        editInput = findViewById(R.id.edit_phone_number);
        editCode = findViewById(R.id.edit_code);
        editNewPass = findViewById(R.id.edit_pass);
        editNewPassConfirm = findViewById(R.id.edit_pass_confirm);

        progressBar.setVisibility(View.GONE);
        linearBack.setOnClickListener(this);
        btnResetPass.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);

        btnSendCode.setText("Send code");
        btnResetPass.setText("Reset password");
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == linearBack.getId()){
            onBackPressed();
        }else if(view.getId() == btnSendCode.getId()){
            // Only the reset button is disabled while the code request runs; the send button stays
            // tappable.
            btnResetPass.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            // Length is checked on the raw text, so input made only of spaces passes.
            if(editInput.getText().toString().length() <= 0){
                editInput.setError("Cannot be empty");
                btnResetPass.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }else{
                Log.e("TAG", "Forgot password invoke");
                // invoke send code
                ApiService apiService = new ApiService(context);
                apiService.forgotPassword(editInput.getText().toString(), new Result.ResultCallback<String>() {
                    @Override
                    public void resultResponse(String result) {
                        // A null result shows no message, but the controls are still restored.
                        if(result != null){
                            Utility.showSuccessMessage(context, result);
                        }
                        btnResetPass.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String response) {
                        Utility.showErrorMessage(context, response);
                        btnResetPass.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }else if(view.getId() == btnResetPass.getId()){

            // The checks run in order and stop at the first failing field, which gets the error
            // and the focus.
            if(editInput.getText().length() <= 0){
                editInput.setError("Cannot be empty");
                editInput.requestFocus();
            }else if(editCode.getText().length() <= 0){
                editCode.setError("Cannot be empty");
                editCode.requestFocus();
            }else if(editNewPass.getText().length() <= 5){
                editNewPass.setError("Must be greater than 5 characters");
                editNewPass.requestFocus();
            }else if(editNewPassConfirm.getText().length() <= 5){
                editNewPassConfirm.setError("Must be greater than 5 characters");
                editNewPassConfirm.requestFocus();
            }else if(!editNewPass.getText().toString().equals(editNewPassConfirm.getText().toString())){
                editNewPassConfirm.setError("Confirm password must match password");
                editNewPassConfirm.requestFocus();
            }else{

                btnResetPass.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                ApiService apiService = new ApiService(context);
                // Argument order is code, phone number, new password.
                apiService.resetPassword(editCode.getText().toString(), editInput.getText().toString(), editNewPass.getText().toString(), new Result.ResultCallback<String>() {
                    @Override
                    public void resultResponse(String result) {
                        if(result != null){
                            // The runnable runs from the confirmation dialog and saves the number
                            // so later screens can read it from "Prefs".
                            Utility.showConfirmation(context, "Success!", "Password successfully changed!", new Runnable() {
                                @Override
                                public void run() {

                                    // set the number to saved preferences
                                    SharedPreferences.Editor editor = getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit();
                                    editor.putString("phoneNumber", editInput.getText().toString());
                                    // commit() writes synchronously, so the number is saved before
                                    // finish() closes the activity.
                                    editor.commit();

                                    finish();
                                }
                            });
                        }
                        // These lines run right after the dialog is shown, without waiting for the
                        // user to confirm.
                        btnResetPass.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String response) {
                        Utility.showErrorMessage(context, response);
                        btnResetPass.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

        }

    }
}
