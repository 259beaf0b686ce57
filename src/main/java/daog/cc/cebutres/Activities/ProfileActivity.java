/*
 * Lets a signed-in user view and edit their profile: name and email, password, and phone number.
 * The token saved in the "Prefs" preferences gates the screen and is passed to each ApiService
 * call. Profile data comes from the cached UserSingleton when present, otherwise from the server.
 * Each successful update clears that cache, writes what later screens read into preferences, and
 * closes the activity; a failure shows the server message and leaves the form open.
 */
package daog.cc.cebutres.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.UserInfo;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private String token;

    private TextView textUserID;
    private EditText editPhoneNumber;
    private EditText editOldPassword;
    private EditText editNewPassword;
    private EditText editConfirmPassword;
    private EditText editPasswordPhone;
    private EditText editFullname;
    private EditText editEmail;
    private EditText editSponsor;
    private LinearLayout linearBack;
    private Button btnUpdatePhone;
    private Button btnUpdatePass;
    private Button btnUpdateEmailName;
    private String initialEmail;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;

    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        activity = this;
        context = this;

        apiService = new ApiService(context);

        linearBack = findViewById(R.id.linear_back_button);
        textUserID = findViewById(R.id.text_user_id);
        editPhoneNumber = findViewById(R.id.edit_phone_number);
        editOldPassword = findViewById(R.id.edit_password_old);
        editNewPassword = findViewById(R.id.edit_password);
        editConfirmPassword = findViewById(R.id.edit_password_confirm);
        editPasswordPhone = findViewById(R.id.edit_password_confirm_for_phone);
        editFullname = findViewById(R.id.edit_full_name);
        editEmail = findViewById(R.id.edit_email);
        editSponsor = findViewById(R.id.edit_sponsor);
        btnUpdatePhone = findViewById(R.id.btn_phone_number);
        btnUpdatePass = findViewById(R.id.btn_update_password);
        btnUpdateEmailName = findViewById(R.id.btn_update_email);
        progressBar = findViewById(R.id.progressBar);

        linearBack.setOnClickListener(this);
        btnUpdateEmailName.setOnClickListener(this);
        btnUpdatePass.setOnClickListener(this);
        btnUpdatePhone.setOnClickListener(this);

        sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);

        token = sharedPreferences.getString("token", null);
        // With no saved token the activity returns RESULT_OK and closes before showing the spinner
        // or making any request; the early return keeps the code below from running without a
        // token.
        if(token == null){
            setResult(RESULT_OK);
            finish();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        UserSingleton userSingleton = UserSingleton.getInstance();

        // A null cached userInfo means nothing is loaded yet, or an earlier update cleared it, so
        // the profile is fetched with the token. On error the spinner is hidden and the fields
        // stay empty.
        if (userSingleton.userInfo == null) {

            apiService.getUserInfo(token, new Result.ResultCallback<UserInfo>() {
                @Override
                public void resultResponse(UserInfo userInfo) {
                    setData(userInfo);
                }

                @Override
                public void onError(String errorMessage) {
                    progressBar.setVisibility(View.GONE);
                    Utility.showErrorMessage(context, errorMessage);
                }
            });
        } else {
            setData(userSingleton.userInfo);
        }

        Utility.hideKeyboardFromActivity(activity);

    }

    /**
     * Keeps the loaded email in initialEmail, which the name-and-email update later compares
     * against to tell whether the email changed, and hides the spinner shown in onCreate.
     */
    private void setData(UserInfo userInfo) {
        editFullname.setText(userInfo.getName());
        editPhoneNumber.setText(userInfo.getPhone());
        textUserID.setText("Referral  Code: " + userInfo.getUserID());
        editEmail.setText(initialEmail = userInfo.getEmail());
        progressBar.setVisibility(View.GONE);
        Utility.hideKeyboardFromActivity(activity);
    }

    @Override
    public void onClick(View v) {
        // The spinner is shown for every tap, including the back row; each branch that does not
        // start a request hides it again.
        progressBar.setVisibility(View.VISIBLE);
        if(linearBack.getId() == v.getId()){
            finish();
        } else if (btnUpdateEmailName.getId() == v.getId()) {
            // Only the name and email fields go to validateForm, with null in the phone and
            // password slots.
            if (Utility.validateForm(null,null, null,editFullname, editEmail)) {
                apiService.updateNameAndEmail(token, editFullname.getText().toString(), editEmail.getText().toString(), null, new Result.ResultCallback<Boolean>() {
                    @Override
                    public void resultResponse(Boolean isDone) {
                        // A false reply saves nothing and keeps the form open; only the spinner is
                        // hidden below.
                        if(isDone) {

                            // If the email differs from the one loaded in setData, the new address
                            // is saved under the phoneNumber key with toVerify set, and RESULT_OK
                            // is returned. An unchanged email closes the screen without setting a
                            // result.
                            if (!initialEmail.equals(editEmail.getText().toString())) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("toVerify", true);
                                editor.putString("phoneNumber", editEmail.getText().toString());
                                editor.commit();
                                setResult(RESULT_OK);
                            }

                            Toast.makeText(context, "Name and email successfully updated!", Toast.LENGTH_SHORT).show();
                            // Clearing the cached profile makes the next reader of UserSingleton
                            // fetch the updated data.
                            UserSingleton.getInstance().userInfo = null;
                            finish();
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String errorMessage) {

                        Utility.showErrorMessage(context, errorMessage);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else if (btnUpdatePass.getId() == v.getId()) {

            // Validation covers the new and confirmation fields. The old password is sent as
            // typed, and the confirmation field's text is sent as the new password.
            if (Utility.validateForm(null, editNewPassword, editConfirmPassword, null, null)) {

                apiService.updatePassword(token, editOldPassword.getText().toString(), editConfirmPassword.getText().toString(), new Result.ResultCallback<Boolean>() {
                    @Override
                    public void resultResponse(Boolean isDone) {
                        if(isDone){
                            Toast.makeText(context, "Password successfully updated!", Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The trimmed new password replaces the auto_pass value that
                            // RegisterActivity also writes at sign-up.
                            editor.putString("auto_pass", editConfirmPassword.getText().toString().trim());

                            // commit writes synchronously, so the value is stored before finish
                            // runs.
                            editor.commit();

                            UserSingleton.getInstance().userInfo = null;
                            finish();
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Utility.showErrorMessage(context, errorMessage);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else if (btnUpdatePhone.getId() == v.getId()) {
            if (Utility.validateForm(editPhoneNumber, null,null, null, null)) {

                // The phone change sends the current password from its own field along with the
                // new number.
                apiService.updateMobile(token, editPhoneNumber.getText().toString(), editPasswordPhone.getText().toString(), new Result.ResultCallback<Boolean>() {
                    @Override
                    public void resultResponse(Boolean isDone) {
                        if(isDone){
                            Toast.makeText(context, "Phone number successfully updated!", Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // A new number sets toVerify and phoneNumber, the same keys
                            // RegisterActivity writes after sign-up, and RESULT_OK is returned to
                            // the caller.
                            editor.putBoolean("toVerify", true);
                            editor.putString("phoneNumber", editPhoneNumber.getText().toString());
                            editor.commit();
                            setResult(RESULT_OK);
                            UserSingleton.getInstance().userInfo = null;
                            finish();
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Utility.showErrorMessage(context, errorMessage);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
