/*
 * Shows the signed-in user's claim history and lets them file a new claim through a dialog.
 * onStart reads the saved token and refreshes the balance through Utility.updateUserBalance.
 * Inside that refresh's Runnable it requests outlet info, then the claim amounts, then the claims
 * list, and it also fills the coin spinner. Users without a stored address also get province and
 * city lists loaded for the dialog's location pickers. The dialog builds its spinners from the
 * cached OutletsInfo, shows one target group per outlet kind and submits through
 * ApiService.addClaim. didFinishClaim then refreshes balance, claims and coins again, and the
 * chosen coin index is kept in UserSingleton.
 */
package daog.cc.cebutres.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import daog.cc.cebutres.HttpRequestHelper;
import daog.cc.cebutres.Adapter.RecyclerViewClaimsAdapter;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.City;
import daog.cc.cebutres.Models.Claim;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.OutletsInfo;
import daog.cc.cebutres.Models.Province;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for the back row and the add-claim button, and as item-selected
 * listener for the coin spinner only; every spinner inside the claim dialog gets its own anonymous
 * listener instead.
 */
public class ClaimsActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private LinearLayout linearBackButton;
    private Button btnAddClaim;
    private ImageView imgBackButton;
    private String token;
    private RecyclerView recyclerView;
    private RecyclerViewClaimsAdapter adapter;
    /**
     * The same instance is handed to the adapter in onCreate, and updateClaims clears and refills
     * it in place, so assigning a new list here would leave the adapter drawing the old rows.
     */
    private ArrayList list;
    private ApiService api;
    private TextView textUserBalance, textCurrentUser;

    private TextView txtUserWinnings;
    private Activity activity;
    private Spinner spinnerCoin;
    private ArrayList<String> listCoinsString;
    private ProgressBar progressBar;

    //claims
    private Context context;
    /**
     * These and the other dialog view fields are looked up again each time showClaimDialog
     * inflates a new dialog view, so they always point at the most recently opened dialog.
     */
    private Spinner spinnerRemittances, spinnerBanks, spinnerOthers, spinnerOutlets;
    private SearchableSpinner spinnerProvince, spinnerCity;
    private TextView textOutletsLabel, textRemittancesLabel, textBanksLabel, textOthersLabel;

    private LinearLayout linearRemittances, linearBanks, linearOthers, linearOutlets;
    private LinearLayout linearOutletsContainer, linearRemittancesContainer, linearBanksContainer, linearOthersContainer, linearCoin;
    private TextView txtProvince, txtCity;
    private EditText editAmount, editFullname, editAddress, editMobile, editPassword, editAccountNumber;
    /**
     * selectedOutletsId decides which of the other three ids becomes the target id on submit; none
     * of them are reset when a new dialog opens, so they keep the last values the spinner
     * listeners wrote.
     */
    private int selectedBankId = 0, selectedOtherId = 0, selectedOutletsId = 0, selectedRemittancesId = 0;
    private String selectedAmount;
    private AppCompatImageView imgCoin;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_claims);


        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recycler_transactions);
        imgBackButton = findViewById(R.id.img_back_button);
        btnAddClaim = findViewById(R.id.btn_add_claim);
        linearBackButton = findViewById(R.id.linear_back_button);
        textUserBalance = findViewById(R.id.txt_user_balance);
        txtUserWinnings = findViewById(R.id.txt_user_winnings);
        textCurrentUser = findViewById(R.id.text_current_user);

        linearBackButton.setOnClickListener(this);
        btnAddClaim.setOnClickListener(this);

        // The adapter is attached to an empty list here; rows only appear once updateClaims fills
        // the shared list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList();
        adapter = new RecyclerViewClaimsAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // The caller's class name picks the back icon, so the activity is expected to be launched
        // for a result; from a caller whose name contains "Dashboard" the icon becomes a home
        // icon, but the tap still just calls finish.
        if(getCallingActivity().getClassName().contains("Dashboard")) {
            imgBackButton.setImageResource(R.drawable.home);
        }

        linearCoin = findViewById(R.id.linear_coin_clickable);
        imgCoin = findViewById(R.id.img_coin_selection);
        spinnerCoin = findViewById(R.id.spinner_coin_selection);

        // The whole coin row forwards taps to the spinner so the dropdown opens wherever the row
        // is touched.
        linearCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerCoin.performClick();
            }
        });
    }

    /**
     * listProvincesString carries a placeholder at index 0, so spinner position p maps to
     * listProvinces.get(p - 1); listCity holds every city and filteredCities only those of the
     * chosen province.
     */
    private List<Province> listProvinces;
    private List<City> listCity;
    private ArrayList<String> listProvincesString;
    private ArrayList<String> listCityString;
    private List<City> filteredCities;
    private List<String> amountsList;
    @Override
    public void onStart() {
        super.onStart();
        // context and activity are set here rather than in onCreate, and the network callbacks and
        // dialog code read them later.
        context = this;
        activity = this;
        api = new ApiService(this);
        SharedPreferences prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        // With no saved token there is no session to load, so the activity closes.
        if(token == null) finish();
        // The progress bar stays up and the add button stays disabled until a claims load ends or
        // the outlet request fails with an expiry; every updateClaims outcome re-enables the
        // button.
        progressBar.setVisibility(View.VISIBLE);
        btnAddClaim.setEnabled(false);

        // The Runnable runs once the balance refresh completes and starts the chain outlet info,
        // then claim amounts, then claims; the value from Utility.tokenExpiredFinishActivity is
        // passed as the last argument.
        Utility.updateUserBalance(api, token, textCurrentUser, txtUserWinnings, textUserBalance, null, new Runnable() {
            @Override
            public void run() {

                api.getOutletsInfo(token, new Result.ResultCallback<OutletsInfo>() {
                    @Override
                    public void resultResponse(OutletsInfo info) {
                        // Cached because showClaimDialog and the dialog spinner listeners read
                        // outletsInfo; while it is null the dialog's outlet spinners get no data.
                        outletsInfo = info;
                        api.getAmountsListForClaims(new Result.ResultsCallback<String>() {
                            @Override
                            public void resultResponse(List<String> list) {
                                amountsList = list;
                                btnAddClaim.setEnabled(true);
                                updateClaims();
                            }

                            // A failed amounts request does not block the screen: the button is
                            // enabled and the claims still load.
                            @Override
                            public void onError(String errorMessage) {
                                btnAddClaim.setEnabled(true);
                                updateClaims();
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // Any error text containing "expire" in any letter case ends the session:
                        // for example "Token Expired" lowercases to "token expired" and matches,
                        // so RESULT_OK goes back to the caller and the activity closes; any other
                        // error still loads the claims.
                        if(errorMessage.toLowerCase().contains("expire")) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            updateClaims();
                        }
                    }
                });
                // Runs as soon as the outlet request is sent, not when it answers, because it only
                // reads the coin types already held by UserSingleton.
                updateCoins();
            }
        }, Utility.tokenExpiredFinishActivity(activity));

        // Location lists are loaded only when the user has no address, because only then does the
        // dialog show province and city pickers; these requests run alongside the balance chain,
        // and the dialog skips binding provinces if they have not arrived.
        if (!UserSingleton.getInstance().userInfo.hasAddress()) {
            api.getProvinces(new Result.ResultsCallback<Province>() {

                @Override
                public void resultResponse(List<Province> list) {
                    listProvinces = list;
                    listProvincesString = new ArrayList<>();
                    // Placeholder row at position 0; the province listener treats position 0 as no
                    // choice.
                    listProvincesString.add("Select province...");
                    for (Province val : listProvinces) {
                        listProvincesString.add(val.getName());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Utility.showErrorMessage(ClaimsActivity.this, errorMessage);
                }
            });

            api.getCities(new Result.ResultsCallback<City>() {
                @Override
                public void resultResponse(List<City> list) {
                    // Kept unfiltered; the province listener picks out the matching cities each
                    // time a province is chosen.
                    listCity = list;
                }

                @Override
                public void onError(String errorMessage) {
                    Utility.showErrorMessage(ClaimsActivity.this, errorMessage);
                }
            });
        }
    }

    private Dialog dialog;
    private OutletsInfo outletsInfo;

    /**
     * Lets code outside this class toggle the same progress bar that the loading callbacks hide.
     */
    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one label per coin type by joining its name and balance with a space, so name "Gold"
     * with balance "120" reads "Gold 120". The listener is attached before the stored index is
     * selected, so that selection can refresh the balance text and the coin image.
     */
    private void updateCoins() {
        UserSingleton sng = UserSingleton.getInstance();
        List<CoinType> coinTypes = sng.coinTypes;
        listCoinsString = new ArrayList<>();
        for (CoinType type : coinTypes) {
            listCoinsString.add(type.getName() + " " + type.getCoinBalance());
        }
        Utility.setupSpinnerData(listCoinsString, spinnerCoin, this);
        spinnerCoin.setOnItemSelectedListener(this);

        spinnerCoin.setSelection(sng.selectedCoinTypeIndex);
    }
    private int apiLoadCounter;
    /**
     * Every outcome, claims, a null result or an error, hides the progress bar and re-enables the
     * add button, so a load never leaves the screen locked.
     */
    public void updateClaims() {
            api.getClaims(token, new Result.ResultsCallback<Claim>() {
                @Override
                public void resultResponse(List<Claim> claims) {
                    // A null result keeps the rows already shown instead of clearing them.
                    if (claims != null) {
                        list.clear();
                        for (Claim val : claims) {
                            list.add(val);
                        }
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        btnAddClaim.setEnabled(true);
                    } else {

                        progressBar.setVisibility(View.GONE);
                        btnAddClaim.setEnabled(true);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    progressBar.setVisibility(View.GONE);
                    btnAddClaim.setEnabled(true);

                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id, so the add button opens a fresh claim dialog and the back
        // row closes the activity.
        if (view.getId() == btnAddClaim.getId()) {

            showClaimDialog();
        } else if (linearBackButton.getId() == view.getId()) {
            finish();
        }
    }

    private boolean amountFocused;
    private TextView txtProcessing;
    private Button btnSubmit, btnCancel;
    /**
     * Inflates a new dialog view on every call and rebinds all dialog fields to it. The dialog is
     * not cancelable, so only the Cancel button or a successful submit closes it.
     */
    private void showClaimDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.claim_dialog, null);

        builder.setView(v);
        builder.setCancelable(false);
        selectedAmount = "0";

        linearOutletsContainer = v.findViewById(R.id.linear_outlets);
        linearRemittancesContainer = v.findViewById(R.id.linear_remittance);
        linearBanksContainer = v.findViewById(R.id.linear_banks);
        linearOthersContainer = v.findViewById(R.id.linear_others);

        linearOutlets = v.findViewById(R.id.layoutOutlets);
        linearRemittances = v.findViewById(R.id.layoutRemittance);
        linearBanks = v.findViewById(R.id.layoutBanks);
        linearOthers = v.findViewById(R.id.layoutOthers);
        textOutletsLabel = v.findViewById(R.id.textOutlets);
        textRemittancesLabel = v.findViewById(R.id.textRemittance);
        textBanksLabel = v.findViewById(R.id.textBanks);
        textOthersLabel = v.findViewById(R.id.textOthers);
        spinnerOutlets = v.findViewById(R.id.spinnerOutlets);
        spinnerRemittances = v.findViewById(R.id.spinnerRemittancce);
        spinnerBanks = v.findViewById(R.id.spinnerBanks);
        spinnerOthers = v.findViewById(R.id.spinnerOthers);

        editFullname = v.findViewById(R.id.edt_name);
        editAddress = v.findViewById(R.id.edt_address);
        editMobile = v.findViewById(R.id.edt_claim_phone);
        editPassword = v.findViewById(R.id.edt_claim_password);
        editAccountNumber = v.findViewById(R.id.edt_bank_account);
        editAmount = v.findViewById(R.id.edt_claim_amount);

        spinnerProvince = v.findViewById(R.id.spinner_province);
        spinnerCity = v.findViewById(R.id.spinner_city);
        txtProvince = v.findViewById(R.id.txt_province);
        txtCity = v.findViewById(R.id.txt_city);
        btnSubmit = v.findViewById(R.id.btn_submit);
        btnCancel = v.findViewById(R.id.btn_cancel);

        txtProcessing = v.findViewById(R.id.text_processing);
        UserSingleton singleton = UserSingleton.getInstance();
        // Users without a password get no password field or label; submit still reads
        // editPassword's text.
        if(!singleton.userInfo.isHasPassword()) {
            editPassword.setVisibility(View.GONE);
            v.findViewById(R.id.text_password_label).setVisibility(View.GONE);
        }
        // Without outlet info the four spinners stay empty, and the listeners below skip their
        // work, so the selected ids keep earlier values.
        if (outletsInfo != null) {
            Utility.setupSpinnerData(outletsInfo.getOutletsStringList(), spinnerOutlets, activity);
            Utility.setupSpinnerData(outletsInfo.getRemittancesStringList(), spinnerRemittances, activity);
            Utility.setupSpinnerData(outletsInfo.getBanksStringList(), spinnerBanks, activity);
            Utility.setupSpinnerData(outletsInfo.getOthersStringList(), spinnerOthers, activity);
        }

        // Positions index getOutlets() directly with no placeholder, so the spinner strings and
        // that list must share the same order. The key is parsed to an int: 1 shows the remittance
        // group, 2 the bank group, 3 the others group, for example key "2" shows only banks. Any
        // other id leaves visibility as it was, and a non-numeric key makes Integer.parseInt throw
        // NumberFormatException.
        spinnerOutlets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if(outletsInfo != null) {
                    selectedOutletsId = Integer.parseInt(outletsInfo.getOutlets().get(position).getKey());
                    textOutletsLabel.setText(outletsInfo.getOutlets().get(position).getValue());

                    if (selectedOutletsId == 1) {
                        linearBanksContainer.setVisibility(View.GONE);
                        linearOthersContainer.setVisibility(View.GONE);
                        linearRemittancesContainer.setVisibility(View.VISIBLE);

                    } else if (selectedOutletsId == 2) {
                        linearBanksContainer.setVisibility(View.VISIBLE);
                        linearRemittancesContainer.setVisibility(View.GONE);
                        linearOthersContainer.setVisibility(View.GONE);

                    } else if (selectedOutletsId == 3) {
                        linearOthersContainer.setVisibility(View.VISIBLE);
                        linearBanksContainer.setVisibility(View.GONE);
                        linearRemittancesContainer.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Same position-to-entry mapping as the outlet spinner, over the remittance centers list;
        // the id is used as the target only when outlet 1 is chosen.
        spinnerRemittances.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if(outletsInfo != null) {
                    selectedRemittancesId = Integer.parseInt(outletsInfo.getRemittanceCenters().get(position).getKey());
                    textRemittancesLabel.setText(outletsInfo.getRemittanceCenters().get(position).getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Bank id chosen here becomes the target only when outlet 2 is chosen.
        spinnerBanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if(outletsInfo != null) {
                    selectedBankId = Integer.parseInt(outletsInfo.getBanks().get(position).getKey());
                    textBanksLabel.setText(outletsInfo.getBanks().get(position).getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Other id chosen here becomes the target only when outlet 3 is chosen.
        spinnerOthers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if(outletsInfo != null) {
                    selectedOtherId = Integer.parseInt(outletsInfo.getOthers().get(position).getKey());
                    textOthersLabel.setText(outletsInfo.getOthers().get(position).getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each labelled row forwards taps to its spinner so the whole row opens the dropdown.
        linearOutlets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerOutlets.performClick();
            }
        });
        linearRemittances.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerRemittances.performClick();
            }
        });
        linearOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerOthers.performClick();
            }
        });
        linearBanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerBanks.performClick();
            }
        });


        // Users with an address on file skip the location pickers; submit then sends null location
        // fields.
        if (singleton.userInfo.hasAddress()) {
            spinnerProvince.setVisibility(View.GONE);
            spinnerCity.setVisibility(View.GONE);
            txtCity.setVisibility(View.GONE);
            txtProvince.setVisibility(View.GONE);

        } else {
            spinnerProvince.setVisibility(View.VISIBLE);
            spinnerCity.setVisibility(View.VISIBLE);
            txtCity.setVisibility(View.VISIBLE);
            txtProvince.setVisibility(View.VISIBLE);

            spinnerProvince.setTitle("Select province");
            spinnerProvince.setPositiveButton("OK");
            spinnerCity.setTitle("Select city");
            spinnerCity.setPositiveButton("OK");

            // City stays disabled until a province is chosen, since the city options depend on it.
            spinnerCity.setEnabled(false);

            if (listProvincesString != null)
                Utility.setupSpinnerData(listProvincesString, spinnerProvince, this);
            spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Position 0 is the placeholder, so position 3 selects listProvinces.get(2).
                    if (position > 0) {
                        selectedProvince = listProvinces.get(position - 1);
                        filteredCities = new ArrayList<>();
                        listCityString = new ArrayList<>();
                        listCityString.add("Select city...");
                        if (listCity != null) {

                            for (City city : listCity) {
                                // A city belongs to the province when its province code equals the
                                // province's id.
                                if (city.getProvinceCode().equals(selectedProvince.getId())) {
                                    filteredCities.add(city);
                                    listCityString.add(city.getName());
                                    Utility.setupSpinnerData(listCityString, spinnerCity, ClaimsActivity.this);
                                }
                            }
                            // The city spinner is enabled only when the city list has arrived;
                            // otherwise it stays disabled.
                            spinnerCity.setEnabled(true);
                        }
                    } else {
                        // Choosing the placeholder clears both province and city, which makes
                        // submit stop at the province check.
                        spinnerCity.setEnabled(false);
                        selectedProvince = null;
                        selectedCity = null;
                        filteredCities = new ArrayList<>();
                        listCityString = new ArrayList<>();
                        Utility.setupSpinnerData(listCityString, spinnerCity, ClaimsActivity.this);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (position > 0) {
                        // the city spinner lists only the cities of the selected province
                        selectedCity = filteredCities.get(position - 1);
                    } else {
                        selectedCity = null;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // Checks province and city only for users without an address, then disables submit so one
        // tap sends one request; didFinishClaim turns it back on after the balance refresh.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSingleton singleton = UserSingleton.getInstance();
                if (!singleton.userInfo.hasAddress()) {
                    if (selectedProvince == null) {
                        Utility.showErrorMessage(ClaimsActivity.this, "Please select province.");
                        return;
                    }
                    if (selectedCity == null) {
                        Utility.showErrorMessage(ClaimsActivity.this, "Please select city.");
                        return;
                    }
                }



                btnSubmit.setEnabled(false);
                String name = editFullname.getText().toString();
                String address = editAddress.getText().toString();
                String amount = editAmount.getText().toString();
                String phone = editMobile.getText().toString();
                String password = editPassword.getText().toString();
                String accountNumber = editAccountNumber.getText().toString();

                // Maps the outlet kind to its target: outlet 1 sends the remittance id, 2 the bank
                // id, 3 the other id, and anything else 0; for example outlet 2 with bank key "7"
                // sends target 7.
                int targetId = 0;
                if (selectedOutletsId == 1) targetId = selectedRemittancesId;
                else if (selectedOutletsId == 2) targetId = selectedBankId;
                else if(selectedOutletsId == 3) targetId = selectedOtherId;
                String provinceRegionCode;
                String provinceName;
                String cityName;
                String provinceCode;
                // Location fields come from the chosen province and city only for users without an
                // address, whose choices the checks above required; others send nulls.
                if(!singleton.userInfo.hasAddress()) {
                    provinceRegionCode = selectedProvince.getRegionCode();
                    provinceName = selectedProvince.getName();
                    cityName = selectedCity.getName();
                    provinceCode = selectedProvince.getId();
                    singleton.userInfo = null;
                }else{
                    provinceRegionCode = null;
                    provinceName = null;
                    cityName = null;
                    provinceCode = null;
                }

                // On success the server's message shows as a toast and the dialog closes; on error
                // the dialog stays open so the input can be corrected. Both paths call
                // didFinishClaim, which re-enables submit.
                api.addClaim(token, name, address, amount, selectedOutletsId, targetId, accountNumber, phone, password, provinceRegionCode, provinceName, cityName, provinceCode, new Result.ResultCallback<String>() {
                    @Override
                    public void resultResponse(String result) {
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        didFinishClaim();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Utility.showErrorMessage(context, errorMessage);
                        didFinishClaim();
                    }
                });
            }
        });

        // The fee or processing note is hidden for each new dialog until a calculation returns
        // text.
        txtProcessing.setVisibility(View.GONE);
        amountFocused = false;
        // amountFocused remembers whether the amount field had focus, so the calculation runs only
        // on the change from focused to unfocused, when the user leaves the field. A non-empty
        // result is shown, an empty one leaves the note unchanged, and errors are ignored.
        editAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(amountFocused && hasFocus == false){
                    api.calculateClaim(editAmount.getText().toString(), token, new Result.ResultCallback<String>() {
                        @Override
                        public void resultResponse(String result) {
                            Log.e("asd", result);
                            if(result.length() > 0) {
                                txtProcessing.setVisibility(View.VISIBLE);
                                txtProcessing.setText(result);
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {

                        }
                    });
                }
                amountFocused = hasFocus;
            }
        });

        // Cancel only closes the dialog; the chosen ids and location selections stay in the
        // fields.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Starts the outlet spinner on its first entry, whose listener sets which target group is
        // shown.
        spinnerOutlets.setSelection(0);
        // The dismiss calls in the callbacks use this field, and it is assigned here before any
        // button in the dialog can be tapped.
        dialog = builder.show();
    }

    /**
     * Public entry that runs the same balance, claims and coin refresh used after a submit.
     */
    public void reloadClaims() {

        didFinishClaim();
    }
    /**
     * Refreshes the balance first; its Runnable then re-enables submit and reloads claims and
     * coins, so the lists reflect the new balance.
     */
    private void didFinishClaim(){

        Utility.updateUserBalance(api, token, textCurrentUser, txtUserWinnings, textUserBalance, null, new Runnable() {
            @Override
            public void run() {
                // btnSubmit is still null if no claim dialog has been opened yet, for example when
                // reloadClaims runs first.
                if (btnSubmit != null) btnSubmit.setEnabled(true);
                updateClaims();
                updateCoins();
            }
        }, Utility.tokenExpiredFinishActivity(activity),  null, true);
    }
    private Province selectedProvince;
    private City selectedCity;
    /**
     * Handles only the coin spinner. The position is stored in UserSingleton so the next
     * updateCoins restores it, and the balance text comes from that coin type. Its image is
     * fetched with a Volley ImageRequest: max width and height 0 mean no downscaling and a null
     * config uses the default decode, and on error the previous image stays.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if(parent.getId() == spinnerCoin.getId()) {
            UserSingleton sng = UserSingleton.getInstance();
            List<CoinType> coinTypes = sng.coinTypes;
            sng.selectedCoinTypeIndex = position;
            CoinType type = coinTypes.get(position);
            textUserBalance.setText(type.getCoinBalance());
            String path = type.getImagePath();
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
            // Uses the shared request queue from HttpRequestHelper rather than creating a queue
            // per selection.
            RequestQueue queue = HttpRequestHelper.getRequestQueue(this);
            queue.add(request);
            imgCoin.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
