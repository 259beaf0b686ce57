/*
 * Registers a new account, either for a user already signed in through Firebase or with a phone
 * number and password. Provinces and cities load in two parallel requests. The province spinner's
 * listener filters cities by province code into the city spinner, and the choices are kept in
 * selectedProvince and selectedCity. Tapping register checks the choices and the form, asks for
 * confirmation, then calls the matching ApiService method. On success a token or verification flag
 * and the autofill credentials go into the "Prefs" preferences, and the activity closes with
 * RESULT_OK.
 */
package daog.cc.cebutres.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.City;
import daog.cc.cebutres.Models.Province;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;

    private LinearLayout linearBackButton;
    private EditText editPhoneNumber;
    private EditText editPassword;
    private EditText editPasswordConfirm;
    private EditText editFullname;
    private EditText editEmail;
    private EditText editSponsor;
    private Button btnRegister;
    private TextView textPassword;
    private TextView textPasswordConfirm;
    private TextView textSponsor;
    private SearchableSpinner spinnerProvince;
    private SearchableSpinner spinnerCity;
    private ProgressBar progressBar;
    private AlertDialog confirmDialog;

    private FirebaseAuth firebaseAuth;
    private FirebaseUser fbUser;
    private ApiService service;

    /**
     * Provinces from the server. Entry i here is position i+1 in the province spinner, because
     * position 0 is a placeholder.
     */
    private List<Province> listProvinces;
    private Province selectedProvince;

    private List<City> listCity;
    /**
     * Cities of the selected province in spinner order, also offset by one for the placeholder;
     * listCity holds every city.
     */
    private List<City> filteredCities;
    private City selectedCity;

    private ArrayList<String> listProvincesString;
    private ArrayList<String> listCityString;

    /**
     * Counts finished loads of provinces and cities. It only increases on success.
     */
    private int apiLoadCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        context = this;

        linearBackButton = findViewById(R.id.linear_back_button);
        editPhoneNumber = findViewById(R.id.edit_phone_number);
        editPassword = findViewById(R.id.edit_password);
        editPasswordConfirm = findViewById(R.id.edit_password_confirm);
        editFullname = findViewById(R.id.edit_full_name);
        editEmail = findViewById(R.id.edit_email);
        editSponsor = findViewById(R.id.edit_sponsor);
        btnRegister = findViewById(R.id.btn_register);
        textPassword = findViewById(R.id.text_password);
        textPasswordConfirm = findViewById(R.id.text_password_confirm);
        textSponsor = findViewById(R.id.text_sponsor);
        spinnerProvince = findViewById(R.id.spinner_province);
        spinnerCity = findViewById(R.id.spinner_city);
        progressBar = findViewById(R.id.progressBar);

        progressBar.setVisibility(View.GONE);

        btnRegister.setOnClickListener(this);
        linearBackButton.setOnClickListener(this);

        firebaseAuth = FirebaseAuth.getInstance();
        if(firebaseAuth != null){
            fbUser = firebaseAuth.getCurrentUser();

            // A Firebase user already has an identity, so the form is prefilled from its profile,
            // the sponsor is fixed to 1 and hidden, and the password fields are hidden. onClick
            // then skips password validation, and saveUser takes the Firebase path.
            if(fbUser != null){
                editPhoneNumber.setText(fbUser.getPhoneNumber());
                editEmail.setText(fbUser.getEmail());
                editFullname.setText(fbUser.getDisplayName());
                editSponsor.setText("1");
                textSponsor.setVisibility(View.GONE);
                editSponsor.setVisibility(View.GONE);
                textPassword.setVisibility(View.GONE);
                editPassword.setVisibility(View.GONE);
                textPasswordConfirm.setVisibility(View.GONE);
                editPasswordConfirm.setVisibility(View.GONE);
            }
        }

        service = new ApiService(this);

        progressBar.setVisibility(View.VISIBLE);
        apiLoadCounter = 0;

        // Both requests run at once and can finish in either order, which is why the city callback
        // below calls the province listener again.
        service.getProvinces(new Result.ResultsCallback<Province>() {
            @Override
            public void resultResponse(List<Province> result) {

                listProvinces = result;
                listProvincesString = new ArrayList<>();

                // The placeholder at index 0 shifts every province by one; the listener maps
                // position p back to listProvinces.get(p-1).
                listProvincesString.add("Select province...");
                for(Province p: listProvinces){
                    listProvincesString.add(p.getName());
                }

                Utility.setupSpinnerData(listProvincesString, spinnerProvince, RegisterActivity.this);
                didFinishLoading();
            }

            @Override
            public void onError(String errorMessage) {
                // An error hides the spinner directly without calling didFinishLoading, so the
                // counter does not reach 2 in that case.
                progressBar.setVisibility(View.GONE);
                Utility.showErrorMessage(context, errorMessage);
            }
        });

        service.getCities(new Result.ResultsCallback<City>() {

            @Override
            public void resultResponse(List<City> result) {
                listCity = result;
                // If a province was picked before cities arrived, the listener had nothing to
                // filter. It is called again with the current position to fill the city spinner.
                if(selectedProvince != null){
                    spinnerProvince.getOnItemSelectedListener().onItemSelected(spinnerProvince, null, spinnerProvince.getSelectedItemPosition(), 0);
                }
                didFinishLoading();
            }

            @Override
            public void onError(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                Utility.showErrorMessage(context, errorMessage);
            }
        });

        spinnerProvince.setTitle("Select province");
        spinnerProvince.setPositiveButton("OK");

        spinnerCity.setTitle("Select city");
        spinnerCity.setPositiveButton("OK");

        // The city spinner stays disabled until a province is chosen while cities are loaded.
        spinnerCity.setEnabled(false);
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Example: picking the third entry gives position 3 and selectedProvince =
                // listProvinces.get(2). Only cities whose province code equals that province's id
                // are listed.
                if(position > 0){
                    selectedProvince = listProvinces.get(position-1);
                    filteredCities = new ArrayList<>();
                    listCityString = new ArrayList<>();
                    listCityString.add("Select city...");

                    // If cities have not loaded yet, the city spinner is not filled here; the
                    // cities callback calls this listener again once they arrive.
                    if(listCity != null){
                        for(City city: listCity){
                            if(city.getProvinceCode().equals(selectedProvince.getId())){
                                filteredCities.add(city);
                                listCityString.add(city.getName());
                            }
                        }
                        Utility.setupSpinnerData(listCityString, spinnerCity, RegisterActivity.this);
                        spinnerCity.setEnabled(true);
                    }
                } else {
                    // Choosing the placeholder clears both choices and empties the city spinner,
                    // so register refuses the form until a province is picked again.
                    spinnerCity.setEnabled(false);
                    selectedProvince = null;
                    selectedCity = null;
                    filteredCities = new ArrayList<>();
                    listCityString = new ArrayList<>();
                    Utility.setupSpinnerData(listCityString, spinnerCity, RegisterActivity.this);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city spinner only lists the cities of the selected province
                if(position > 0){
                    selectedCity = filteredCities.get(position-1);
                }
                else selectedCity = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        String referrer = prefs.getString("pref_referrer", null);


        // A stored referrer replaces the sponsor text, including the hidden value 1 set for a
        // Firebase user, since this runs after that branch.
        if(referrer != null && !referrer.isEmpty()){
            editSponsor.setText(referrer);
        }
    }

    // Hides the progress bar once both provinces and cities have loaded
    private void didFinishLoading() {
        // Resetting to 0 at 2 lets another pair of loads be counted the same way.
        apiLoadCounter++;

        if(apiLoadCounter == 2){
            apiLoadCounter = 0;
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        if(btnRegister.getId() == v.getId()){

            // Province and city are checked before the form, so a missing choice shows its own
            // message and the fields are not validated.
            if(selectedProvince == null){
                Utility.showErrorMessage(this, "Please select province.");
                return;
            }

            if(selectedCity == null){
                Utility.showErrorMessage(this, "Please select city.");
                return;
            }

            // For a Firebase user the password slots get null, so the hidden password fields are
            // not checked. On success the button is disabled and the spinner shown until the
            // dialog or request ends.
            if (Utility.validateForm(editPhoneNumber, fbUser == null ? editPassword : null, fbUser == null ? editPasswordConfirm : null, editFullname, editEmail)) {
                btnRegister.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                saveUser();
            }

        } else if (linearBackButton.getId() == v.getId()) {

            finish();
        }
    }

    public void saveUser(){
        // Nothing is sent until the user confirms. The second Runnable hides the spinner and
        // re-enables the button, undoing what onClick set before the dialog.
        confirmDialog = Utility.showConfirmation(context,
                            "Confirm Registration","Confirmation",
                            new Runnable() {
                                @Override
                                public void run() {

                                    // The Firebase path sends the user's uid in place of a
                                    // password and gets back a token. The token is stored before
                                    // didFinishRegistration("true") runs its first branch.
                                    if(fbUser != null){
                                        service.registerFBUser(fbUser.getUid(), editFullname.getText().toString(), editEmail.getText().toString(),
                                                editPhoneNumber.getText().toString(), editSponsor.getText().toString(), selectedProvince.getRegionCode(),
                                                selectedProvince.getName(), selectedCity.getName(), selectedProvince.getId(), new Result.ResultCallback<String>() {
                                                    @Override
                                                    public void resultResponse(String result) {
                                                        SharedPreferences.Editor editor = getSharedPreferences("Prefs", MODE_PRIVATE).edit();
                                                        editor.putString("token", result);
                                                        editor.commit();

                                                        didFinishRegistration("true");
                                                    }

                                                    @Override
                                                    public void onError(String errorMessage) {
                                                        didFinishRegistrationWithError(errorMessage);
                                                    }
                                                });
                                    } else {
                                        // The password path passes the server's reply straight to
                                        // didFinishRegistration, which treats "true" and any other
                                        // string differently.
                                        service.registerUser(editFullname.getText().toString(), editPassword.getText().toString(),
                                                editEmail.getText().toString(), editPhoneNumber.getText().toString(), editSponsor.getText().toString(),
                                                selectedProvince.getRegionCode(), selectedProvince.getName(), selectedCity.getName(), selectedProvince.getId(), new Result.ResultCallback<String>() {
                                                    @Override
                                                    public void resultResponse(String result) {
                                                        didFinishRegistration(result);
                                                    }

                                                    @Override
                                                    public void onError(String errorMessage) {
                                                        didFinishRegistrationWithError(errorMessage);
                                                    }
                                                });
                                    }

                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    btnRegister.setEnabled(true);
                                }
                            }
                );
    }

    /**
     * Both registration paths use this: it shows the server message and re-enables the form for
     * another try.
     */
    public void didFinishRegistrationWithError(String errorMessage) {
        Utility.showErrorMessage(context, errorMessage);

        progressBar.setVisibility(View.GONE);
        btnRegister.setEnabled(true);
    }


    // A result other than "true" is the session token
    public void didFinishRegistration(String result) {

        // This branch sets toVerify only when no Firebase user is signed in, so password sign-ups
        // are flagged for verification, while Firebase sign-ups, whose token is already saved, are
        // not.
        if(result.equals("true")){
            SharedPreferences.Editor editor = getSharedPreferences("Prefs", MODE_PRIVATE).edit();
            if(firebaseAuth.getCurrentUser() == null){
                editor.putBoolean("toVerify", true);
            }
            editor.putString("phoneNumber", editPhoneNumber.getText().toString());

            // auto_number and auto_pass keep the trimmed credentials; for a Firebase user the
            // hidden password field's text is saved.
            editor.putString("auto_number", editPhoneNumber.getText().toString().trim());
            editor.putString("auto_pass", editPassword.getText().toString().trim());

            editor.commit();

            Toast.makeText(context, "Registration successful!" + (firebaseAuth.getCurrentUser() == null ? " Please verify your account." : ""), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        } else {
            // Here the reply is stored as the token, with no toVerify flag set.
            SharedPreferences.Editor editor = getSharedPreferences("Prefs", MODE_PRIVATE).edit();
            editor.putString("token", result);
            editor.putString("phoneNumber", editPhoneNumber.getText().toString());

            editor.putString("auto_number", editPhoneNumber.getText().toString().trim());
            editor.putString("auto_pass", editPassword.getText().toString().trim());

            editor.commit();

            setResult(RESULT_OK);
            finish();
        }



        // These resets also run after finish is requested, since finish does not stop the rest of
        // the method.
        progressBar.setVisibility(View.GONE);
        btnRegister.setEnabled(true);
    }
}
