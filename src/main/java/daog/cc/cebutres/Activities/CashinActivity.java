/*
 * Lets a signed-in user add credit in four ways: redeem a code for an amount, request a buy code
 * through an outlet (remittance center or bank), open a merchant's link, or confirm a pending buy
 * request with a photo or a reference code. onStart reads the session token, refreshes the
 * balance, then chains calls that fill outletsInfo, amountsList and merchantsList, and ends by
 * reloading the paged buy-request list. The dialogs read those fields and share the `dialog` field
 * and the selection fields, so each dialog resets what it uses when it opens. A picked photo
 * travels from startActivityForResult code 1 through onActivityResult to getImageFileFromStorage,
 * which leaves a Base64 string in encodedString for the confirm dialog's submit.
 */
package daog.cc.cebutres.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import daog.cc.cebutres.Adapter.RecyclerViewBuyRequestAdapter;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Constants;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Interfaces.OnBuyRequestItemConfirmDelegate;
import daog.cc.cebutres.Models.BuyRequest;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Merchants;
import daog.cc.cebutres.Models.OutletsInfo;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CashinActivity extends AppCompatActivity implements View.OnClickListener, OnBuyRequestItemConfirmDelegate {
    private Activity currentActivity;
    private Context context;
    private TextView textCurrentUser;
    private TextView textUserBalance;
    private TextView txtUserWinnings;
    private AppCompatImageView btnCreditCode;
    private AppCompatImageView btnBuyCredit;
    private AppCompatImageView btnBuyMerchants;
    /**
     * Holds whichever input dialog was shown last; each dialog's own buttons dismiss it through
     * this field, so opening another dialog replaces the reference.
     */
    private AlertDialog dialog;
    /**
     * Set only from Utility.showConfirmation in the request-code flow and dismissed by that
     * request's callbacks.
     */
    private AlertDialog confirmDialog;
    /**
     * Parsed from an outlet key; 1 routes the request to a remittance center and 2 to a bank.
     */
    private int selectedOutletsId;
    private int selectedRemittancesId;
    private int selectedBankId;
    /**
     * Amount text taken verbatim from amountsList; each dialog resets it to "0" on open, so a
     * submit with no spinner selection sends "0".
     */
    private String selectedAmount;
    private AppCompatImageView btnBuyInApp;
    private SharedPreferences sp;
    /**
     * Read in onStart from preferences; null when no token is stored.
     */
    private String token;
    private List<Merchants> merchantsList;
    private LinearLayout linearBuyMerchants;
    private LinearLayout linearCreditCode;
    private LinearLayout linearBuyCode;
    private LinearLayout linearInApp;
    private Button btnCodeSubmit;
    private Button btnCodeCancel;
    private List<String> amountsList;
    private ImageView imgBackButton;
    /**
     * Filled by the onStart chain; null until that call succeeds, in which case the outlet,
     * remittance and bank spinners stay empty.
     */
    private OutletsInfo outletsInfo;
    private ApiService api;
    private Button btnSelectPhoto;
    /**
     * Last path returned by getPath, or null when the lookup found no row.
     */
    private String imagePath;
    private int column_index;
    private LinearLayout linearTestPurchase;
    private Button btnPurchased;
    private Button btnCancelled;
    private Button btnUnavailable;
    private LinearLayout linearBackButton;
    /**
     * Base64 JPEG of the photo picked for a buy-request confirmation; null means no photo is
     * attached yet.
     */
    private String encodedString;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Raw list of BuyRequest items, shared by reference with the adapter, which renders it.
     */
    private ArrayList list;
    private RecyclerViewBuyRequestAdapter adapter;
    /**
     * Id of the last item loaded, sent as the paging cursor; 0 asks for the first page.
     */
    private int lastItemID = 0;
    /**
     * Points at this activity so the adapter can call onBuyRequestItemConfirmed when a row is
     * confirmed.
     */
    public OnBuyRequestItemConfirmDelegate onBuyRequestItemConfirmDelegate;

    /**
     * Wires views and listeners only; api and token are assigned in onStart, which the platform
     * runs before the screen can be clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashin);
        progressBar = findViewById(R.id.progressBar);
        imgBackButton = findViewById(R.id.img_back_button);
        linearBackButton = findViewById(R.id.linear_back_button);
        textUserBalance = findViewById(R.id.txt_user_balance);
        txtUserWinnings = findViewById(R.id.txt_user_winnings);
        textCurrentUser = findViewById(R.id.text_current_user);
        btnCreditCode = findViewById(R.id.btn_enter_code);
        btnBuyCredit = findViewById(R.id.btn_buy_credit);
        btnBuyMerchants = findViewById(R.id.btn_merchants);
        btnBuyInApp = findViewById(R.id.btn_inapp);
        linearInApp = findViewById(R.id.linear_inapp);
        linearCreditCode = findViewById(R.id.linear_buy_credit);
        linearBuyCode = findViewById(R.id.linear_enter_code);
        linearBuyMerchants = findViewById(R.id.linear_merchants);
        recyclerView = findViewById(R.id.recycler_buy_requests);
        btnCreditCode.setOnClickListener(this);
        btnBuyCredit.setOnClickListener(this);
        btnBuyMerchants.setOnClickListener(this);
        btnBuyInApp.setOnClickListener(this);
        linearBackButton.setOnClickListener(this);
        // The adapter gets this delegate so that confirming a row opens showConfirmRequestDialog
        // for it.
        onBuyRequestItemConfirmDelegate = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList();
        adapter = new RecyclerViewBuyRequestAdapter(this, list, onBuyRequestItemConfirmDelegate, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar doubles as a busy flag: while a request is in flight the bar is
                // visible and load-more clicks are ignored, so the same page is not fetched twice.
                if (progressBar.getVisibility() == View.GONE) {
                    Log.e("LM", "Clicked loadmore");
                    loadMore();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The developer purchase panel is shown only when this constant is set.
        if (Constants.SHOW_DEV_PURCHASE_BUTTONS) {
            testBillingButtonsSetup();
        }
    }

    private void loadMore() {
        loadMore(false);
    }

    /**
     * Fetches the page after lastItemID and appends it; with reset the current rows are cleared
     * first, but only once a non-null page arrives, so a failed reload keeps the old rows. A null
     * page changes nothing and just hides the bar.
     */
    private void loadMore(boolean reset) {
        progressBar.setVisibility(View.VISIBLE);
        api.getBuyCodeRequests(token, String.valueOf(lastItemID), new Result.ResultsCallback<BuyRequest>() {
            @Override
            public void resultResponse(List<BuyRequest> input) {
                if (input != null) {
                    if (reset) {
                        list.clear();
                    }
                    // Appending in server order makes the last item's id the cursor for the next
                    // page.
                    for (BuyRequest requestItem : input) {
                        list.add(requestItem);
                        lastItemID = requestItem.getId();
                    }
                    // A full page suggests more remain: 20 items shows the load-more control, 19
                    // hides it.
                    boolean showLoadMore = input.size() >= 20;
                    adapter.setShowLoadMore(showLoadMore);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The error is shown but list, cursor and load-more state stay as they were, so
                // load more can be retried.
                Utility.showErrorMessage(CashinActivity.this, errorMessage, "Error");
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on every start, so returning to the screen reloads the token, balance, outlets,
     * amounts, merchants and the request list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        context = this;
        currentActivity = this;
        api = new ApiService(this);
        // Mode 0 is a private preferences file, the same file the blocked-account handler later
        // edits.
        sp = getSharedPreferences("Prefs", 0);
        token = sp.getString("token", null);
        progressBar.setVisibility(View.VISIBLE);
        // The runnable passed here starts the data chain, and the last argument supplies the
        // token-expired handler built by Utility.tokenExpiredFinishActivity.
        Utility.updateUserBalance(api, token, textCurrentUser, txtUserWinnings, textUserBalance, null, new Runnable() {
            @Override
            public void run() {
                api.getOutletsInfo(token, new Result.ResultCallback<OutletsInfo>() {
                    @Override
                    public void resultResponse(OutletsInfo response) {
                        outletsInfo = response;
                        // Amounts are fetched only after outlets succeed; an amounts failure skips
                        // merchants but still reloads the request list.
                        api.getAmountsListForCashin(new Result.ResultsCallback<String>() {
                            @Override
                            public void resultResponse(List<String> response) {
                                amountsList = response;
                                api.getMerchants(new Result.ResultsCallback<Merchants>() {
                                    @Override
                                    public void resultResponse(List<Merchants> response) {
                                        merchantsList = response;
                                        // Both outcomes of the merchants call end in
                                        // updateCashinRequests, so the list loads either way; on
                                        // failure merchantsList keeps its previous value.
                                        updateCashinRequests();
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        updateCashinRequests();
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorMessage) {
                                updateCashinRequests();
                            }
                        });
                    }

                    // An outlets failure stops the chain here, so amounts, merchants and the
                    // request list are not loaded.
                    @Override
                    public void onError(String errorMessage) {
                        // The match is case-insensitive, so any message containing "expire" goes
                        // to the token-expired path through another balance check instead of a
                        // plain error.
                        if (errorMessage.toLowerCase().contains("expire")) {
                            Utility.updateUserBalance(api, token, textCurrentUser, txtUserWinnings, textUserBalance, null, null, Utility.tokenExpiredFinishActivity(currentActivity));
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Utility.showErrorMessage(context, errorMessage);
                        }
                    }
                });
            }
        }, Utility.tokenExpiredFinishActivity(this));
    }

    /**
     * Dispatches by view id; a click on any registered view with no matching branch does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == btnCreditCode.getId()) {
            showEnterCodeDialog();
        } else if (view.getId() == btnBuyCredit.getId()) {
            showRequestCodeDialog();
        } else if (view.getId() == btnBuyMerchants.getId()) {
            showMerchantsLink();
        } else if (linearBackButton.getId() == view.getId()) {
            finish();
        }
    }

    /**
     * Shows the developer button panel and registers this activity as each button's click
     * listener.
     */
    private void testBillingButtonsSetup() {
        linearTestPurchase = findViewById(R.id.linear_test_buttons);
        linearTestPurchase.setVisibility(View.VISIBLE);
        btnPurchased = findViewById(R.id.btn_purchased);
        btnCancelled = findViewById(R.id.btn_cancelled);
        btnUnavailable = findViewById(R.id.btn_unavailable);
        btnPurchased.setOnClickListener(this);
        btnCancelled.setOnClickListener(this);
        btnUnavailable.setOnClickListener(this);
    }

    /**
     * Items are added in merchantsList order, so the tapped position indexes the same merchant;
     * with a null list the dialog offers only cancel.
     */
    private void showMerchantsLink() {
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Select shop you want to buy from");
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
        if (merchantsList != null) {
            for (Merchants merchants : merchantsList) {
                adapter.add(merchants.getDescription());
            }
        }
        adb.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The stored link is opened with ACTION_VIEW, so whichever app handles that
                    // URI scheme takes over.
                    Intent shopIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(merchantsList.get(which).getLink()));
                    shopIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(shopIntent);
                } catch (ActivityNotFoundException actEx) {
                    Utility.showErrorMessage(context, "Redirection failed. Incorrect link.");
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        adb.show();
    }

    /**
     * Builds the buy-code request form; submit closes it, shows a confirmation, and only after
     * confirming sends outlet id, remittance or bank id, and amount.
     */
    private void showRequestCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.buy_credit_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        final LinearLayout linearRemittancesContainer = view.findViewById(R.id.linear_remittance);
        final LinearLayout linearBanksContainer = view.findViewById(R.id.linear_banks);
        LinearLayout layoutOutlets = view.findViewById(R.id.layoutOutlets);
        LinearLayout layoutRemittance = view.findViewById(R.id.layoutRemittance);
        LinearLayout layoutBanks = view.findViewById(R.id.layoutBanks);
        LinearLayout layoutAmount = view.findViewById(R.id.layoutAmount);
        final TextView textOutletsLabel = view.findViewById(R.id.textOutlets);
        final TextView textRemittancesLabel = view.findViewById(R.id.textRemittance);
        final TextView textBanksLabel = view.findViewById(R.id.textBanks);
        final TextView textAmountLabel = view.findViewById(R.id.textAmounts);
        final Spinner spinnerOutlets = view.findViewById(R.id.spinnerOutlets);
        final Spinner spinnerRemittances = view.findViewById(R.id.spinnerRemittancce);
        final Spinner spinnerBanks = view.findViewById(R.id.spinnerBanks);
        final Spinner spinnerAmounts = view.findViewById(R.id.spinnerAmount);
        final TextView textDetails = view.findViewById(R.id.text_details);
        final Button btnSubmit = view.findViewById(R.id.btn_submit);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnSubmit.setEnabled(true);
        // Clears any photo from an earlier confirm dialog and resets the amount so a stale choice
        // is not sent.
        encodedString = null;
        selectedAmount = "0";
        // Spinners are filled only when the onStart data arrived; the selection listeners below
        // check the same fields before indexing.
        if (outletsInfo != null) {
            Utility.setupSpinnerData(outletsInfo.getOutletsStringList(), spinnerOutlets, currentActivity);
            Utility.setupSpinnerData(outletsInfo.getRemittancesStringList(), spinnerRemittances, currentActivity);
            Utility.setupSpinnerData(outletsInfo.getBanksStringList(), spinnerBanks, currentActivity);
        }
        if (amountsList != null) {
            Utility.setupSpinnerData(amountsList, spinnerAmounts, currentActivity);
        }
        spinnerOutlets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (outletsInfo != null) {
                    // The key must be numeric or Integer.parseInt throws; key 1 shows the
                    // remittance picker and 2 the bank picker, while any other key leaves both
                    // containers as they were.
                    selectedOutletsId = Integer.parseInt(outletsInfo.getOutlets().get(position).getKey());
                    textOutletsLabel.setText(outletsInfo.getOutlets().get(position).getValue());
                    if (selectedOutletsId == 1) {
                        linearBanksContainer.setVisibility(View.GONE);
                        linearRemittancesContainer.setVisibility(View.VISIBLE);
                    } else if (selectedOutletsId == 2) {
                        linearBanksContainer.setVisibility(View.VISIBLE);
                        linearRemittancesContainer.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerRemittances.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (outletsInfo != null) {
                    // Position indexes getRemittanceCenters, so that list must line up with
                    // getRemittancesStringList used to fill the spinner.
                    selectedRemittancesId = Integer.parseInt(outletsInfo.getRemittanceCenters().get(position).getKey());
                    textRemittancesLabel.setText(outletsInfo.getRemittanceCenters().get(position).getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerBanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (outletsInfo != null) {
                    // Position indexes getBanks, which must line up with getBanksStringList.
                    selectedBankId = Integer.parseInt(outletsInfo.getBanks().get(position).getKey());
                    textBanksLabel.setText(outletsInfo.getBanks().get(position).getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerAmounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (amountsList != null) {
                    selectedAmount = amountsList.get(position);
                    textAmountLabel.setText(selectedAmount);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Tapping the whole row opens the spinner, so the label beside it acts as the picker.
        layoutOutlets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerOutlets.performClick();
            }
        });
        layoutRemittance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerRemittances.performClick();
            }
        });
        layoutBanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerBanks.performClick();
            }
        });
        layoutAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerAmounts.performClick();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSubmit.setEnabled(false);
                int selectedID = 0;
                String confirmationMessage = "You want to send money through ";
                // The id sent depends on the outlet: remittance id for 1, bank id for 2, otherwise
                // "0". For example, outlet 2 with bank label "X" and amount "500" gives "You want
                // to send money through X in the amount of Php 500.\nDo you want to proceed?".
                if (selectedOutletsId == 1) {
                    selectedID = selectedRemittancesId;
                    confirmationMessage += textRemittancesLabel.getText();
                } else if (selectedOutletsId == 2) {
                    selectedID = selectedBankId;
                    confirmationMessage += textBanksLabel.getText();
                }
                confirmationMessage += " in the amount of Php " + selectedAmount.toString() + ".\nDo you want to proceed?";
                final String finalSelectedID = String.valueOf(selectedID);
                btnSubmit.setEnabled(true);
                // The form is closed before the confirmation opens, so backing out of the
                // confirmation does not return to the form.
                dialog.dismiss();

                confirmDialog = Utility.showConfirmation(context, "Confirm Request", confirmationMessage, new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        // The outlet id is sent as well so the server can tell whether
                        // finalSelectedID is a remittance or a bank id.
                        api.requestBuyCode(token, String.valueOf(selectedOutletsId), finalSelectedID, selectedAmount.toString(), new Result.ResultCallback<String>() {
                            @Override
                            public void resultResponse(String response) {
                                confirmDialog.dismiss();
                                progressBar.setVisibility(View.GONE);
                                // The server's reply, trimmed and passed through
                                // Utility.renderNextLine, is shown as an info message before the
                                // list reloads.
                                Utility.showInfoMessage(context, "", Utility.renderNextLine(response.trim()));
                                updateCashinRequests();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // On failure the stored token is removed, then the balance check
                                // runs with the token-expired handler.
                                confirmDialog.dismiss();
                                Utility.removeToken(context);
                                Utility.updateUserBalance(api, token, textCurrentUser, txtUserWinnings, textUserBalance, null, null, Utility.tokenExpiredFinishActivity(currentActivity));
                            }
                        });
                    }
                }, null);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSubmit.setEnabled(true);
                dialog.dismiss();
                // Cancelling also refreshes the request list.
                updateCashinRequests();
            }
        });

        dialog = builder.show();
    }

    /**
     * Code 23 matches the storage-permission request in onActivityResult; only a toast is shown
     * here, and the picked image is read only from onActivityResult when permission is already
     * held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 23:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "DONE PERMISSION", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(context, "NO PERMISSION", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Code 1 is the photo picker started by the confirm dialog; a cancelled pick leaves
     * encodedString unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Reading the file path needs storage permission; without it the picked image is
                // not loaded on this pass.
                if (ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is only requested when no rationale needs to be shown
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(currentActivity,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(currentActivity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
                    }
                } else {
                    getImageFileFromStorage(data);
                }
            }
        }

    }

    /**
     * Turns the picked image into encodedString: resolve a file path, accept it by extension,
     * decode it, re-encode as JPEG and Base64 it.
     */
    private void getImageFileFromStorage(Intent data) {
        Uri uri = data.getData();
        // Get the path
        String path = getPath(uri);
        // Everything after the last dot is treated as the extension, and the check is
        // case-sensitive, so "photo.JPG" is rejected. A path with no dot gives lastIndexOf -1, so
        // the whole path becomes the "format" and the check fails, as it does with no path.
        String format = path == null ? "" : path.substring(path.lastIndexOf(".") + 1);
        // The path, or null when the lookup failed, is shown on the select-photo button of the
        // open confirm dialog.
        btnSelectPhoto.setText(path);
        // For example "/storage/pics/a.png" gives "png" and is accepted, while "a.PNG" gives "PNG"
        // and is rejected.
        if (format.equals("img")
                || format.equals("jpg")
                || format.equals("jpeg")
                || format.equals("gif")
                || format.equals("png")) {
            Toast.makeText(context, "Image loaded", Toast.LENGTH_SHORT).show();
            // BitmapFactory.decodeFile returns null when the file cannot be decoded.
            Bitmap bm = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Every accepted format, PNG and GIF included, is re-encoded as JPEG at quality 100,
            // so the upload is always JPEG bytes.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
            byte[] byteArrayImage = baos.toByteArray();

            // Base64.DEFAULT inserts line breaks into the output, and the string is sent as it is.
            encodedString = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        } else {
            Utility.showErrorMessage(context, "Only photos can be selected");
        }
    }

    /* Fetch the actual path of the image*/
    @SuppressWarnings("deprecation")
    public String getPath(Uri uri) {
        // Asks the content resolver for the MediaStore DATA column of the picked URI to get a file
        // path.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // A null cursor means the provider could not answer, and the caller then rejects the pick.
        if (cursor == null) return null;
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result lacks the
        // DATA column.
        column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read; an empty result gives null.
        imagePath = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return imagePath;
    }


    /*------------------------- HELPER METHODS -------------------------*/
    private void showConfirmRequestDialog(BuyRequest requestItem) {
        // Confirms one buy request: the user attaches a photo, types a reference code or both, and
        // submit sends them with the request id.
        AlertDialog.Builder builder = new AlertDialog.Builder(CashinActivity.this);
        View cashinProcessView = getLayoutInflater().inflate(R.layout.confirm_code_dialog, null);
        builder.setView(cashinProcessView);
        builder.setCancelable(false);
        final EditText editCode = cashinProcessView.findViewById(R.id.edit_code);
        Button btnSubmit = cashinProcessView.findViewById(R.id.btn_confirm_submit);
        Button btnCancel = cashinProcessView.findViewById(R.id.btn_confirm_cancel);
        // Each confirmation starts without an earlier one's photo.
        encodedString = null;
        // Kept in a field so getImageFileFromStorage can show the chosen path on this dialog's
        // button.
        btnSelectPhoto = cashinProcessView.findViewById(R.id.btn_select_photo);
        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                // Request code 1 routes the result to onActivityResult.
                startActivityForResult(photoPickerIntent, 1);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // Either a photo or a non-empty code is required; a missing photo is sent as an
                // empty string.
                if (encodedString != null || editCode.getText().toString().length() > 0) {
                    dialog.dismiss();
                    if (encodedString == null) {
                        encodedString = "";
                    }
                    api.confirmBuyCode(token, encodedString, String.valueOf(requestItem.getId()), editCode.getText().toString(), new Result.ResultCallback<String>() {
                        @Override
                        public void resultResponse(String response) {
                            // The progress bar is hidden by the list reload started next, not
                            // here.
                            Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                            updateCashinRequests();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            progressBar.setVisibility(View.GONE);
                            // The dialog was already dismissed, so after an error the user reopens
                            // it from the list to retry.
                            Utility.showErrorMessage(context, errorMessage);
                        }
                    });
                } else {
                    progressBar.setVisibility(View.GONE);
                    Utility.showErrorMessage(context, "Attach image or enter reference code.");
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog = builder.show();
    }

    /**
     * Redeems a code for the chosen amount in the user's selected coin type; both buttons stay
     * disabled while the call is in flight.
     */
    public void showEnterCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.enter_code_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);

        final EditText editCode = view.findViewById(R.id.edit_code);
        LinearLayout layoutAmount = view.findViewById(R.id.layoutAmount);
        final TextView textAmountLabel = view.findViewById(R.id.textAmounts);
        final Spinner spinnerAmounts = view.findViewById(R.id.spinnerAmount);
        // Reset on open so an amount chosen in another dialog is not sent.
        selectedAmount = "0";
        btnCodeSubmit = view.findViewById(R.id.btn_code_submit);
        btnCodeCancel = view.findViewById(R.id.btn_code_cancel);
        btnCodeCancel.setEnabled(true);
        btnCodeSubmit.setEnabled(true);
        if (amountsList != null) {
            Utility.setupSpinnerData(amountsList, spinnerAmounts, currentActivity);
        }
        spinnerAmounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (amountsList != null) {
                    selectedAmount = amountsList.get(position);
                    textAmountLabel.setText(selectedAmount);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        layoutAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerAmounts.performClick();
            }
        });
        btnCodeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCodeSubmit.setEnabled(false);
                btnCodeCancel.setEnabled(false);
                String code = editCode.getText().toString();
                String amount = selectedAmount.toString();
                UserSingleton userSingleton = UserSingleton.getInstance();
                // The coin type comes from UserSingleton's list at selectedCoinTypeIndex, which
                // must be a valid index or get throws.
                CoinType selectedCoinType = userSingleton.coinTypes.get(userSingleton.selectedCoinTypeIndex);
                api.userCashin(token, code, amount, selectedCoinType.getId(), new Result.ResultCallback<Boolean>() {
                    @Override
                    public void resultResponse(Boolean response) {
                        btnCodeSubmit.setEnabled(true);
                        btnCodeCancel.setEnabled(true);
                        // A false response only re-enables the buttons and leaves the dialog open
                        // with no message.
                        if (response) {
                            Toast.makeText(context, "Successfully added credit!", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            // The balance is refreshed after a successful redeem, with the
                            // progress bar passed in.
                            Utility.updateUserBalance(api, token, textCurrentUser, txtUserWinnings, textUserBalance, progressBar, null, Utility.tokenExpiredFinishActivity(currentActivity));
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // A blocked account removes the stored token, returns RESULT_OK to the
                        // caller and closes this screen.
                        if (errorMessage.toLowerCase().contains("user account blocked")) {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                            // commit writes the removal synchronously, before finish runs.
                            sp.edit().remove("token").commit();
                            setResult(RESULT_OK);
                            finish();
                        } else if (errorMessage.toLowerCase().contains("expire")) {
                            // While the session is still valid the message was about the code
                            // itself, so it is shown as any other error.
                            Utility.updateUserBalance(api, token, textCurrentUser, txtUserWinnings, textUserBalance, null, new Runnable() {
                                @Override
                                public void run() {
                                    editCode.setError(errorMessage);
                                    btnCodeSubmit.setEnabled(true);
                                    btnCodeCancel.setEnabled(true);
                                }
                            }, Utility.tokenExpiredFinishActivity(currentActivity));
                        } else {
                            // Any other error is shown on the code field, which takes focus so the
                            // user can retype.
                            editCode.setError(errorMessage);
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
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog = builder.show();
    }

    /**
     * Resets the cursor and reloads with reset, so the first page replaces the list once it
     * arrives.
     */
    public void updateCashinRequests() {
        lastItemID = 0;
        loadMore(true);
    }

    /**
     * Called by the adapter through the delegate when a row is confirmed.
     */
    @Override
    public void onBuyRequestItemConfirmed(BuyRequest request) {
        showConfirmRequestDialog(request);
    }
}
