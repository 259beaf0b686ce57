/*
 * Runs a cash-in screen where the user files a top-up request, picks a receiver account and can
 * redeem a credit code. The screen first refreshes the user's balance. It then fills the coin
 * spinners from UserSingleton, loads outlet info, and fetches the receiver list for the current
 * typeID. Tab clicks resolve a new typeID from the outlet list and fetch the receiver list again.
 * Submitting validates the form and sends the request; if a receipt image was picked, the returned
 * request ID is used for a multipart upload before the form is reset. The two coin spinners share
 * UserSingleton.selectedCoinTypeIndex, and each mirrors the other's selection.
 */
package daog.cc.cebutres.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import daog.cc.cebutres.HttpRequestHelper;
import daog.cc.cebutres.Adapter.RecyclerViewCashinAdapter;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Constants;
import daog.cc.cebutres.Helpers.AppHelper;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Helpers.VolleyMultipartRequest;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.OutletsInfo;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click and item-selected listener for every widget it registers on, and
 * routes each event by comparing view ids.
 */
public class RevisedCashinActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Black at alpha 20 of 255 marks the selected tab; tabs that are not selected are set to
     * TRANSPARENT.
     */
    int backgroundColor = Color.argb(20, 0, 0, 0);
    /**
     * These are not outlet IDs themselves: getIdForType matches them, ignoring case, as substrings
     * of the outlet values to find the real key.
     */
    private static final String KEY_GCASH = "GCash";
    private static final String KEY_PAYMAYA = "PayMaya";
    private static final String KEY_PALAWAN = "Palawan";
    /**
     * imagePath and columnIndex are written by getPath on each call.
     */
    private String imagePath;
    private int columnIndex;
    /**
     * Set by a gallery pick. When it is non-null, submit uploads it after the request is created,
     * and successRequest clears it.
     */
    private Bitmap selectedBitmap;
    private Button btnCodeSubmit, btnCodeCancel;
    private AppCompatImageView imgCoin;
    private LinearLayout linearCoin;
    private Spinner spinnerCoin;
    private RecyclerViewCashinAdapter cashinAdapter;
    /**
     * cashinInNumbers is the list handed to the adapter, so it is cleared and refilled in place
     * rather than reassigned.
     */
    private ArrayList<String> cashinInNumbers, listCoinsString;
    private ProgressBar progressBar;
    private LinearLayout linearReceiver, linearGCashTab, linearPalawan, linearPayMaya, linearBack, linearGcash;
    private TextView textReceiver, txtUserWinnings, textUserBalance, textCurrentUser;
    private Spinner spinnerReceiver, spinnerCoinCashin;
    private EditText editAmount, editSenderNumber, editReceipt, editRefNo, editNote;
    private Button buttonReceipt, buttonSubmit, buttonView;
    private AppCompatImageView btnCreditCode;
    private RecyclerView recyclerCashinNumber;
    /**
     * Spinner entries with the placeholder at index 0; null until the first receiver list arrives.
     */
    private ArrayList<String> listReceiver;
    /**
     * The first details fetch uses "1". Tab clicks replace it with the key from getIdForType,
     * which is null when no outlet value matches.
     */
    private String typeID = "1";
    private SharedPreferences sharedPreferences;
    private String token;
    private ApiService apiService;
    private OutletsInfo outletsInfo;
    /**
     * Holds the most recent code dialog, so its button listeners can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashin2);
        apiService = new ApiService(this);
        sharedPreferences = getSharedPreferences("Prefs", 0);
        // Read once here and reused for every API call; it is null when no token is stored.
        token = sharedPreferences.getString("token", null);
        // Must run first, because the balance refresh below is handed the text views and progress
        // bar that this call looks up.
        initializeUI();
        // The callbacks chain strictly: balance, then coin spinners, then outlet info, then the
        // receiver list. outletsInfo is set before requestCashinDetails runs, so later tab clicks
        // can resolve their keys.
        Utility.updateUserBalance(apiService, token, textCurrentUser, txtUserWinnings, textUserBalance, progressBar, new Runnable() {
            @Override
            public void run() {
                updateCoins();
                apiService.getOutletsInfo(token, new Result.ResultCallback<OutletsInfo>() {
                    @Override
                    public void resultResponse(OutletsInfo response) {
                        outletsInfo = response;
                        requestCashinDetails();
                    }

                    @Override
                    public void onError(String error) {
                        progressBar.setVisibility(View.GONE);
                        Utility.showErrorMessage(RevisedCashinActivity.this, error);
                    }
                });
            }
        }, Utility.tokenExpiredFinishActivity(RevisedCashinActivity.this));
        // updateCoins reads spinnerCoin and spinnerCoinCashin, which are assigned here, so it
        // depends on the balance callback firing after onCreate has finished.
        linearCoin = findViewById(R.id.linear_coin_clickable);
        imgCoin = findViewById(R.id.img_coin_selection);
        spinnerCoin = findViewById(R.id.spinner_coin_selection);
        spinnerCoinCashin = findViewById(R.id.spinner_coin_cashin);
        UserSingleton userSingleton = UserSingleton.getInstance();
        List<CoinType> arrayListCoinTypes = userSingleton.coinTypes;
        // This local list holds plain coin names for the cash-in spinner, unlike the field
        // updateCoins fills with name and balance.
        ArrayList<String> listCoinsString = new ArrayList<>();
        for (CoinType coinType : arrayListCoinTypes) {
            listCoinsString.add(coinType.getName());
        }
        Utility.setupSpinnerData(listCoinsString, spinnerCoinCashin, RevisedCashinActivity.this);
        spinnerCoinCashin.setOnItemSelectedListener(this);
        // Restores the coin chosen elsewhere, since the index is kept in the shared singleton.
        spinnerCoinCashin.setSelection(userSingleton.selectedCoinTypeIndex);

        linearCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole coin row acts as a button that opens the coin dropdown.
                spinnerCoin.performClick();
            }
        });
    }

    /**
     * Rebuilds the coin labels from the singleton each time balances change. For example, a coin
     * named "Gold" with balance "12.5" becomes the label "Gold 12.5". Both spinners are then set
     * to the shared index.
     */
    private void updateCoins() {
        UserSingleton userSingleton = UserSingleton.getInstance();
        List<CoinType> arrayListCoinTypes = userSingleton.coinTypes;
        listCoinsString = new ArrayList<>();
        for (CoinType coinType : arrayListCoinTypes) {
            listCoinsString.add(coinType.getName() + " " + coinType.getCoinBalance());
        }
        Utility.setupSpinnerData(listCoinsString, spinnerCoin, RevisedCashinActivity.this);
        spinnerCoin.setOnItemSelectedListener(this);
        spinnerCoin.setSelection(userSingleton.selectedCoinTypeIndex);
        spinnerCoinCashin.setSelection(userSingleton.selectedCoinTypeIndex);
    }

    /**
     * Fetches receiver accounts for the current typeID. The server sends one string with "<br>"
     * separators, which is turned into lines for the spinner and the list.
     */
    private void requestCashinDetails() {
        progressBar.setVisibility(View.VISIBLE);
        apiService.getCashinDetails(typeID, new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String response) {
                String receiverLines = response.replace("<br>", "\n");
                setupReceiver(receiverLines);
                // Copies the spinner entries and drops the placeholder at index 0, so list row n
                // matches spinner entry n+1. For example, "A<br>B" gives spinner ["Select
                // receiver...", "A", "B"] and rows ["A", "B"].
                cashinInNumbers.clear();
                cashinInNumbers.addAll(listReceiver);
                cashinInNumbers.remove(0);
                cashinAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                Utility.showErrorMessage(RevisedCashinActivity.this, error);
            }
        });
    }

    /**
     * Looks up the form views, wires the receiver list and registers this activity as the listener
     * for each clickable view.
     */
    private void initializeUI() {
        progressBar = findViewById(R.id.progressBar);
        spinnerReceiver = findViewById(R.id.spinnerReceiver);
        linearReceiver = findViewById(R.id.linear_receiver);
        linearGCashTab = findViewById(R.id.linear_gcash_tab);
        linearPayMaya = findViewById(R.id.linear_paymaya_tab);
        linearPalawan = findViewById(R.id.linear_palawan_tab);
        linearGcash = findViewById(R.id.linear_gcash);
        linearBack = findViewById(R.id.linear_back_button);
        textReceiver = findViewById(R.id.text_receiver);
        editReceipt = findViewById(R.id.edit_receipt);
        buttonReceipt = findViewById(R.id.btn_select_receipt);
        buttonSubmit = findViewById(R.id.btn_submit_gcash);
        buttonView = findViewById(R.id.btn_view);
        btnCreditCode = findViewById(R.id.btn_enter_code);
        editAmount = findViewById(R.id.edit_amount);
        editSenderNumber = findViewById(R.id.edit_sender_number);
        editRefNo = findViewById(R.id.edit_refno);
        editNote = findViewById(R.id.edit_note);
        textUserBalance = findViewById(R.id.txt_user_balance);
        txtUserWinnings = findViewById(R.id.txt_user_winnings);
        textCurrentUser = findViewById(R.id.text_current_user);
        recyclerCashinNumber = findViewById(R.id.recycler_cashin_numbers);
        cashinInNumbers = new ArrayList<>();
        recyclerCashinNumber.setLayoutManager(new LinearLayoutManager(RevisedCashinActivity.this));
        // The row listener expects the clicked view's tag to be an Integer row position. It adds
        // one to skip the spinner placeholder, so onItemSelected then fills textReceiver and
        // copies the number.
        cashinAdapter = new RecyclerViewCashinAdapter(RevisedCashinActivity.this, cashinInNumbers,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer pos = (Integer) view.getTag();
                        String item = cashinInNumbers.get(pos);
                        spinnerReceiver.setSelection(pos + 1);
                    }
                });
        recyclerCashinNumber.setAdapter(cashinAdapter);

        spinnerReceiver.setOnItemSelectedListener(this);
        btnCreditCode.setOnClickListener(this);
        buttonView.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);
        buttonReceipt.setOnClickListener(this);
        linearReceiver.setOnClickListener(this);
        linearGCashTab.setOnClickListener(this);
        linearPalawan.setOnClickListener(this);
        linearPayMaya.setOnClickListener(this);
        linearBack.setOnClickListener(this);

        // The first tab and its panel start tinted, to match the initial typeID of "1".
        linearGCashTab.setBackgroundColor(backgroundColor);
        linearGcash.setBackgroundColor(backgroundColor);

    }

    /**
     * Splits the receiver text into lines and puts a placeholder at index 0, which validate
     * rejects. An empty response still yields one empty entry after the placeholder, because split
     * returns [""].
     */
    private void setupReceiver(String receiverLines) {
        String[] listArr = receiverLines.split("\n");
        listReceiver = new ArrayList<>(Arrays.asList(listArr));
        listReceiver.add(0, "Select receiver...");
        Utility.setupSpinnerData(listReceiver, spinnerReceiver, RevisedCashinActivity.this);
    }

    /**
     * Request code 1 is the one onActivityResult handles for the picked image.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Utility.showErrorMessage(this, "Need permission to access photos.");
                }
            }
        }
    }

    /**
     * Each branch ends in return, so exactly one action runs per click, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == linearReceiver.getId()) {
            spinnerReceiver.performClick();
            return;
        }

        if (v.getId() == buttonSubmit.getId()) {
            if (validate()) {
                submit();
            }
            return;
        }

        // Without read permission, it asks for read and write together under code 1, and
        // onRequestPermissionsResult then opens the gallery.
        if (v.getId() == buttonReceipt.getId()) {
            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    openGallery();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        if (v.getId() == buttonView.getId()) {
            startActivity(new Intent(RevisedCashinActivity.this, CashinActivity.class));
            return;
        }

        // Tints the chosen tab, clears the other two, resolves the outlet key for the type and
        // reloads the receiver list for it.
        if (v.getId() == linearGCashTab.getId()) {
            linearGCashTab.setBackgroundColor(backgroundColor);
            linearPalawan.setBackgroundColor(Color.TRANSPARENT);
            linearPayMaya.setBackgroundColor(Color.TRANSPARENT);
            typeID = getIdForType(KEY_GCASH);
            requestCashinDetails();
            return;
        }

        if (v.getId() == linearPayMaya.getId()) {
            // When outlet info is missing, the first tab's branch runs first (tint and fetch), and
            // this branch then carries on with its own tint and fetch.
            if (outletsInfo == null || outletsInfo.getOutlets() == null) {
                onClick(linearGCashTab);
            }
            linearPayMaya.setBackgroundColor(backgroundColor);
            linearGCashTab.setBackgroundColor(Color.TRANSPARENT);
            linearPalawan.setBackgroundColor(Color.TRANSPARENT);
            typeID = getIdForType(KEY_PAYMAYA);
            requestCashinDetails();
            return;
        }

        if (v.getId() == linearPalawan.getId()) {
            if (outletsInfo == null || outletsInfo.getOutlets() == null) {
                onClick(linearGCashTab);
            }
            linearPalawan.setBackgroundColor(backgroundColor);
            linearPayMaya.setBackgroundColor(Color.TRANSPARENT);
            linearGCashTab.setBackgroundColor(Color.TRANSPARENT);
            typeID = getIdForType(KEY_PALAWAN);
            requestCashinDetails();
            return;
        }

        if (v.getId() == linearBack.getId()) {
            finish();
            return;
        }
        if (v.getId() == btnCreditCode.getId()) {
            showEnterCodeDialog();
            return;
        }
    }

    /**
     * Scans the outlet list in order and returns the key of the first entry whose value contains
     * the type, ignoring case. For example, type "Abc" matches the value "ABC Express". It returns
     * null when outlet info is missing or nothing matches.
     */
    public String getIdForType(String type) {
        String res = null;
        if (outletsInfo != null && outletsInfo.getOutlets() != null) {
            List<OutletsInfo.KeyValue> outletList = outletsInfo.getOutlets();
            for (OutletsInfo.KeyValue kv : outletList) {
                String value = kv.getValue();
                if (value.toLowerCase().contains(type.toLowerCase())) {
                    res = kv.getKey();
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Builds a dialog that can't be cancelled for redeeming a code. Its buttons are kept in fields
     * so the async callbacks can disable and re-enable them.
     */
    public void showEnterCodeDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.enter_code_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        final EditText editCode = dialogView.findViewById(R.id.edit_code);
        final EditText editCodeAmount = dialogView.findViewById(R.id.edit_code_amount);
        TextView textAmounts = dialogView.findViewById(R.id.textAmounts);
        btnCodeSubmit = dialogView.findViewById(R.id.btn_code_submit);
        btnCodeCancel = dialogView.findViewById(R.id.btn_code_cancel);
        btnCodeCancel.setEnabled(true);
        btnCodeSubmit.setEnabled(true);

        btnCodeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons stay disabled until the server answers, which blocks a second
                // submit or a dismiss mid-request.
                btnCodeSubmit.setEnabled(false);
                btnCodeCancel.setEnabled(false);
                String code = editCode.getText().toString();
                String codeAmount = editCodeAmount.getText().toString();
                UserSingleton userSingleton = UserSingleton.getInstance();
                // Credits the coin chosen in either spinner, through the shared index.
                CoinType coinType = userSingleton.coinTypes.get(userSingleton.selectedCoinTypeIndex);
                apiService.userCashin(token, code, codeAmount, coinType.getId(), new Result.ResultCallback<Boolean>() {
                    @Override
                    public void resultResponse(Boolean success) {
                        btnCodeSubmit.setEnabled(true);
                        btnCodeCancel.setEnabled(true);
                        // A false result re-enables the buttons but leaves the dialog open with no
                        // message.
                        if (success) {
                            Toast.makeText(RevisedCashinActivity.this, "Successfully added credit!", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            Utility.updateUserBalance(apiService, token, textCurrentUser, txtUserWinnings, textUserBalance, progressBar, new Runnable() {
                                @Override
                                public void run() {
                                    updateCoins();
                                }
                            }, Utility.tokenExpiredFinishActivity(RevisedCashinActivity.this));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // A blocked account clears the stored token and ends the screen.
                        // RESULT_OK is passed back to the caller.
                        if (error.toLowerCase().contains("user account blocked")) {
                            Toast.makeText(RevisedCashinActivity.this, error, Toast.LENGTH_LONG).show();

                            sharedPreferences.edit().remove("token").commit();
                            setResult(RESULT_OK);
                            finish();
                        } else if (error.toLowerCase().contains("expire")) {
                            Utility.updateUserBalance(apiService, token, textCurrentUser, txtUserWinnings, textUserBalance, progressBar, new Runnable() {
                                @Override
                                public void run() {
                                    updateCoins();
                                    // The session is still valid, so the code itself was refused.
                                    editCode.setError(error);
                                    btnCodeSubmit.setEnabled(true);
                                    btnCodeCancel.setEnabled(true);
                                }
                            }, Utility.tokenExpiredFinishActivity(RevisedCashinActivity.this));
                        } else {
                            editCode.setError(error);
                            btnCodeSubmit.setEnabled(true);
                            btnCodeCancel.setEnabled(true);
                            editCode.requestFocus();
                        }
                    }
                });
            }
        });

        btnCodeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the field set by show() below; a click can only happen after
                // that assignment.
                dialog.dismiss();
            }
        });

        // show() both displays the dialog and returns it, and storing it lets the listeners above
        // dismiss it.
        dialog = dialogBuilder.show();
    }

    /**
     * Takes the first space-separated token as the account number. For example, "12345 Branch"
     * gives "12345", and text with no space is returned whole. A leading space makes the first
     * token empty, so " 123" gives "".
     */
    private String getReceiverNumber(String receiverNumber) {
        String[] receiverNumberArr = receiverNumber.split(" ");
        if (receiverNumberArr != null && receiverNumberArr.length > 0) {
            receiverNumber = receiverNumberArr[0];
        } else {
            receiverNumber = "";
        }
        return receiverNumber;
    }

    /**
     * Disables submit to block repeat taps. It reads the receiver from textReceiver, which
     * onItemSelected keeps in step with the spinner, and sends the form with typeID and the
     * current coin's id.
     */
    private void submit() {

        buttonSubmit.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        String receiverText = textReceiver.getText().toString();
        final String receiverNumber = getReceiverNumber(receiverText);
        UserSingleton userSingleton = UserSingleton.getInstance();
        CoinType coinType = userSingleton.coinTypes.get(userSingleton.selectedCoinTypeIndex);
        apiService.cashinRequest(token, editAmount.getText().toString(), editSenderNumber.getText().toString(),
                receiverNumber, editRefNo.getText().toString(), editNote.getText().toString(), typeID, coinType.getId(), new Result.ResultCallback<String>() {
                    @Override
                    public void resultResponse(String response) {
                        // The response string is treated as the new request's ID and passed to the
                        // upload as its "id" parameter.
                        Log.e("Response", response);
                        if (selectedBitmap != null) {
                            uploadBitmap(selectedBitmap, response);
                        } else {
                            successRequest();
                        }
                    }

                    @Override
                    public void onError(String error) {

                        progressBar.setVisibility(View.GONE);
                        Log.e("Error", error);
                        Utility.hideKeyboardFromActivity(RevisedCashinActivity.this);
                        Utility.showErrorMessage(RevisedCashinActivity.this, error);
                        buttonSubmit.setEnabled(true);
                    }
                });
    }

    /**
     * Posts a multipart request to API_URL plus "cashin_upload_attachment", with token and id as
     * text fields and the image as "userfile". The image part is encoded from the selectedBitmap
     * field.
     */
    private void uploadBitmap(final Bitmap bitmap, final String requestID) {

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Constants.API_URL + "cashin_upload_attachment",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {


                        try {
                            // The body is parsed as JSON. "error" shows that text; "message"
                            // counts as success; any other object only re-enables submit after the
                            // progress bar is hidden.
                            JSONObject jsonObj = new JSONObject(new String(response.data));
                            progressBar.setVisibility(View.GONE);
                            if (jsonObj.has("error")) {
                                String error = jsonObj.getString("error");
                                progressBar.setVisibility(View.GONE);
                                Utility.hideKeyboardFromActivity(RevisedCashinActivity.this);
                                Utility.showErrorMessage(RevisedCashinActivity.this, error);
                                buttonSubmit.setEnabled(true);
                            } else if (jsonObj.has("message")) {
                                String message = jsonObj.getString("message");
                                Log.e("Response", message);
                                successRequest();
                            } else {
                                buttonSubmit.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            Utility.showErrorMessage(RevisedCashinActivity.this, "Something went wrong!");
                            buttonSubmit.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Log.e("Error", String.valueOf(error.getMessage()));
                Utility.hideKeyboardFromActivity(RevisedCashinActivity.this);
                Utility.showErrorMessage(RevisedCashinActivity.this, error.getMessage());
                buttonSubmit.setEnabled(true);
            }
        }) {

            /*
             * Text parameters sent along with the image
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("id", requestID);
                return params;
            }

            /*
             * Files sent with the request
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // A millisecond timestamp gives each upload a distinct JPEG file name.
                long imagename = System.currentTimeMillis();
                params.put("userfile", new DataPart(imagename + ".jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), selectedBitmap), "image/jpeg"));
                return params;
            }

        };

        //adding the request to volley
        HttpRequestHelper.getRequestQueue(this).add(volleyMultipartRequest);
    }


    /**
     * Clears every form field and the picked image. Setting the spinner back to 0 makes
     * onItemSelected write the placeholder into textReceiver, so validate blocks a resubmit until
     * a receiver is chosen again.
     */
    private void successRequest() {
        Toast.makeText(RevisedCashinActivity.this, "Successfully added credit request!", Toast.LENGTH_SHORT).show();
        editAmount.setText("");
        editSenderNumber.setText("");
        spinnerReceiver.setSelection(0);
        editRefNo.setText("");
        selectedBitmap = null;
        editReceipt.setText("");
        editNote.setText("");
        buttonSubmit.setEnabled(true);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        Utility.hideKeyboardFromActivity(RevisedCashinActivity.this);
    }

    /**
     * Checks the fields in order and shows only the first failure. The receiver check rejects any
     * text containing "Select", which covers the spinner placeholder.
     */
    private boolean validate() {
        String amount = editAmount.getText().toString();
        if (amount == null || amount.length() <= 0) {
            Utility.showErrorMessage(this, "Amount should not be empty.");
            return false;
        }
        Double iAmount = Double.parseDouble(amount);

        String senderNumber = editSenderNumber.getText().toString();
        if (senderNumber == null || senderNumber.length() <= 0) {
            Utility.showErrorMessage(this, "Sender number should not be empty.");
            return false;
        }

        String refno = editRefNo.getText().toString();
        if (refno == null || refno.length() <= 0) {
            Utility.showErrorMessage(this, "Reference number should not be empty.");
            return false;
        }

        String receiver = textReceiver.getText().toString();
        if (receiver == null || receiver.length() <= 0 || receiver.contains("Select")) {
            Utility.showErrorMessage(this, "Select receipt number.");
            return false;
        }

        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Either coin spinner updates the shared index and then sets the other to the same
        // position, so they stay in step. Both lists are built from coinTypes in the same order,
        // so the position indexes coinTypes directly.
        if (adapterView.getId() == spinnerCoin.getId() || adapterView.getId() == spinnerCoinCashin.getId()) {
            UserSingleton userSingleton = UserSingleton.getInstance();
            List<CoinType> arrayListCoinTypes = userSingleton.coinTypes;
            userSingleton.selectedCoinTypeIndex = position;
            CoinType coinType = arrayListCoinTypes.get(position);
            if (adapterView.getId() == spinnerCoin.getId()) {
                textUserBalance.setText(coinType.getCoinBalance());
                String path = coinType.getImagePath();
                // Volley treats a max width and height of 0 as no limit, so the coin image loads
                // at full size. Errors are ignored and the previous image stays.
                ImageRequest request = new ImageRequest(path,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                imgCoin.setImageBitmap(bitmap);
                            }
                        }, 0, 0, ImageView.ScaleType.FIT_CENTER, null,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                HttpRequestHelper.getRequestQueue(this).add(request);
                imgCoin.setScaleType(ImageView.ScaleType.FIT_CENTER);
                spinnerCoinCashin.setSelection(position);
            } else spinnerCoin.setSelection(position);
            return;
        }

        // Shows the chosen entry. Only real entries, at position 1 or above, copy their number to
        // the clipboard; the placeholder does not.
        if (adapterView.getId() == spinnerReceiver.getId()) {
            if (listReceiver != null) {
                String selectedReceiver = listReceiver.get(position);
                textReceiver.setText(selectedReceiver);
                if (position > 0) {
                    String receiverNumber = getReceiverNumber(selectedReceiver);
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Number copied to clipboard.", receiverNumber);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, "Number copied to clipboard.", Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Handles the gallery pick from openGallery. Permission is checked again: if a rationale
     * should be shown, it returns without loading; if permission is otherwise missing, it asks
     * under code 23; if granted, it loads the image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (ContextCompat.checkSelfPermission(RevisedCashinActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(RevisedCashinActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                            return;
                        }
                        ActivityCompat.requestPermissions(RevisedCashinActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
                    } else {
                        getImageFileFromStorage(data);
                    }
                }
                break;
        }
    }


    /**
     * Shows the resolved file path in the receipt field and decodes the bitmap from the URI. A
     * null path means the URI gave no image row, so the field is cleared. On an IOException,
     * selectedBitmap keeps its previous value.
     */
    private void getImageFileFromStorage(Intent data) {
        Uri uri = data.getData();
        String filePath = getPath(uri);
        editReceipt.setText(filePath);
        if (filePath != null) {
            try {
                Log.d("filePath", String.valueOf(filePath));
                selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            editReceipt.setText("");
            Utility.showErrorMessage(this, "Only photos can be selected");
        }
    }


    /**
     * Queries the media DATA column for the URI. It returns null when the query gives no cursor or
     * the cursor has no rows, and closes the cursor before returning.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        imagePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        cursor.close();
        return imagePath;
    }

}
