/*
 * Builds the main menu shown after login. It links tiles to child screens, shows the user's coin
 * balances, a server clock and an announcement, and offers a send-credit dialog. onCreate reads
 * the activation flag from Session, which decides which tiles appear, then checks the stored token
 * and loads balances through ApiService and Utility. Balance loading fills the coin spinner from
 * UserSingleton, and picking a coin in either spinner writes the index back there for the send
 * dialog to use. Child screens use request codes 1–14, and onActivityResult either re-checks the
 * token on RESULT_OK or refreshes the balance, while a Timer moves the server clock forward each
 * minute until onDestroy.
 */
package daog.cc.cebutres.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import daog.cc.cebutres.HttpRequestHelper;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Constants;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.UserInfo;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;
import daog.cc.cebutres.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the shared listener for every tile click, for the recipient field's focus and for both
 * coin spinners, so each callback tells its source apart by comparing view ids.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener{
    private TextView txtUserBalance, txtUserWinnings, txtCurrentUser, txtVersion, txtAnnouncement, lblChat, lblContact;

    private AppCompatImageView imgCoin;
    private Spinner spinnerCoin;
    private Spinner spinnerCoinSend;
    private LinearLayout linearGames;
    private LinearLayout linearResult;
    private LinearLayout linearWallet;
    private ApiService service;
    private LinearLayout linearSettings;
    private LinearLayout linearClaims;
    private LinearLayout linearSend;
    private LinearLayout linearCashin;
    private LinearLayout linearHearing;
    private LinearLayout linearChat;
    private LinearLayout linearContact;
    private LinearLayout linearLiveDraw;
    private LinearLayout linearW3Games;
    private LinearLayout linearSTLLuzon;
    private LinearLayout linearSTLVisayas;
    private LinearLayout linearSTLMindanao;
    private LinearLayout linearAdvanceBet;
    private LinearLayout linearDiamond;
    private LinearLayout linearCoin;

    private Context context;
    private SharedPreferences sharedPreferences;
    private ProgressBar progressBar;
    private String token;

    private String messengerUrl, version;
    private String contactMessage;

    /**
     * Used both as the permission request code for contact access and as the activity request code
     * for the contact picker, so both callbacks branch on the same value.
     */
    private static final int PICK_CONTACT = 23;

    /**
     * Used as the permission request code for CALL_PHONE; onActivityResult also treats it as a cue
     * to dial.
     */
    private static final int CALL_SUPPORT = 24;


    /**
     * Holds whichever dialog was built last, either the send dialog or the permission error. The
     * send dialog's buttons dismiss it through this field, so a later dialog that replaces it
     * changes what those buttons close.
     */
    private AlertDialog dialog;
    private ProgressBar dialogProgress;
    private AutoCompleteTextView editSendRecipient;
    private EditText editSendAmount;
    private EditText editSendPassword;
    private Button btnSendCancel;
    private Button btnSendSubmit;
    private Button btnSendImport;
    /**
     * Built by the balance callback and reused by showSendDialog, so the send spinner lists the
     * same entries as the main one, in the same order as UserSingleton.coinTypes.
     */
    private ArrayList<String> listCoinsString;

    /**
     * Latest user info handed back by the balance refresh, replaced on every successful refresh.
     */
    UserInfo mUserInfo = null;
    /**
     * To be called when any token is expired
     */
    private Runnable onTokenExpired = new Runnable() {
        @Override
        public void run() {
            // fetchTokenOrLogout then reads the stored token again and finishes the activity if
            // none is left.
            Utility.removeToken(context);
            fetchTokenOrLogout();
        }
    };
    private String autoUpdateUrl;
    private Timer serverTimeTimer;
    /**
     * Time of day only, kept on the date the parser gives it. The main thread writes it during a
     * balance refresh and the Timer thread advances it every minute.
     */
    private Date dateServerTime;
    /**
     * Copied from Session.isAppActivated in onCreate. When true, every tile and the promo, chat
     * and live announcement appear; when false, only results, settings and hearing remain, plus a
     * fixed welcome text.
     */
    private boolean NOT_APP_STORE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        context = this;

        txtUserBalance = findViewById(R.id.txt_user_balance);
        txtUserWinnings = findViewById(R.id.txt_user_winnings);
        txtCurrentUser = findViewById(R.id.text_current_user);
        txtVersion = findViewById(R.id.text_version);
        txtAnnouncement = findViewById(R.id.text_announcement);

        linearGames = findViewById(R.id.linear_games);
        linearResult = findViewById(R.id.linear_results);
        linearWallet = findViewById(R.id.linear_wallet);
        linearSettings = findViewById(R.id.linear_settings);
        linearClaims = findViewById(R.id.linear_claims);
        linearSend = findViewById(R.id.linear_send_credit);
        linearCashin = findViewById(R.id.linear_buy_code);
        linearHearing = findViewById(R.id.linear_hearing);
        linearChat = findViewById(R.id.linear_chat);
        linearContact = findViewById(R.id.linear_contact);
        linearLiveDraw = findViewById(R.id.linear_live_draw);
        linearW3Games = findViewById(R.id.linear_wintres);
        linearSTLLuzon = findViewById(R.id.linear_stl_luzon);
        linearSTLVisayas = findViewById(R.id.linear_stl_visayas);
        linearSTLMindanao = findViewById(R.id.linear_stl_mindanao);
        linearAdvanceBet = findViewById(R.id.linear_advance_bets);
        linearDiamond = findViewById(R.id.linear_diamond);
        linearCoin = findViewById(R.id.linear_coin_clickable);

        imgCoin = findViewById(R.id.img_coin_selection);
        spinnerCoin = findViewById(R.id.spinner_coin_selection);

        lblChat = findViewById(R.id.lbl_chat);
        lblContact = findViewById(R.id.lbl_contact);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        linearGames.setOnClickListener(this);
        linearResult.setOnClickListener(this);
        linearWallet.setOnClickListener(this);
        linearSettings.setOnClickListener(this);
        linearClaims.setOnClickListener(this);
        linearSend.setOnClickListener(this);
        linearCashin.setOnClickListener(this);
        linearHearing.setOnClickListener(this);
        linearChat.setOnClickListener(this);
        linearContact.setOnClickListener(this);
        linearLiveDraw.setOnClickListener(this);
        linearW3Games.setOnClickListener(this);
        linearSTLLuzon.setOnClickListener(this);
        linearSTLVisayas.setOnClickListener(this);
        linearSTLMindanao.setOnClickListener(this);
        linearAdvanceBet.setOnClickListener(this);

        // Must be read before the visibility calls below and before any click, because onClick,
        // onStart and showContact all branch on it.
        NOT_APP_STORE = new Session(this).isAppActivated();

        linearClaims.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearCashin.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearSend.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearGames.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearW3Games.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearWallet.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearSTLLuzon.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearSTLVisayas.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearSTLMindanao.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearAdvanceBet.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearLiveDraw.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearCoin.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearDiamond.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);

        // The chat tile starts hidden in every case and appears only once showMessengerChat or
        // showContact gets a server answer.
        linearContact.setVisibility(NOT_APP_STORE? View.VISIBLE : View.GONE);
        linearChat.setVisibility(View.GONE);

        service = new ApiService(this);
        // Must be assigned before fetchTokenOrLogout runs, since that method reads the token and
        // the re-verification flag from these preferences.
        sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);

        // Check token
        fetchTokenOrLogout();

        // Runs even when fetchTokenOrLogout has just called finish(), because finish() only
        // schedules closing and onCreate carries on.
        updateBalance();

        // Kept in a field because each server-time update rewrites txtVersion and has to put this
        // prefix in front of the clock.
        version = "v1.6.1.144";
        txtVersion.setText(version);

        if(NOT_APP_STORE){
            showPromo();
            showMessengerChat();
        }

        // Lets a tap anywhere on the coin row open the spinner's dropdown, not just a tap on the
        // spinner itself.
        linearCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerCoin.performClick();
            }
        });
    }

    private void showMessengerChat(){
        // When the server returns a non-empty URL, the chat tile opens it. The contact text, which
        // callSupport dials from, is loaded after any answer or error.
        service.getMessengerUrl(new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String response) {
                messengerUrl = response;
                // The tile becomes visible even when the URL is empty; a tap then does nothing
                // until a non-empty URL arrives.
                linearChat.setVisibility(View.VISIBLE);
                showContact();
            }

            @Override
            public void onError(String response) {
                showContact();
            }
        });
    }

    private void showContact(){
        service.getContact(new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String response) {
                // Stored for two readers: the chat tile's info dialog and callSupport, which picks
                // a phone number out of this text.
                contactMessage = response;
                // The label change and reveal happen only when the activation flag is false.
                if(!NOT_APP_STORE) {
                    lblChat.setText("Contact Us");
                    linearChat.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String response) {
            }
        });
    }

    private void showPromo(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The promo page loads in a WebView placed inside a plain dialog that has only a Close
        // button.
        WebView wv = new WebView(this);
        wv.loadUrl(Constants.PROMO_URL);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads any followed link in the same WebView; returning true stops the system
                // from sending it to an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
        builder.setView(wv);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Cleared on every start so a stale announcement does not stay up while the new one loads.
        txtAnnouncement.setText("");
        txtAnnouncement.setVisibility(View.VISIBLE);
        // Selecting the view is what starts marquee scrolling on a TextView set to ellipsize as
        // marquee.
        txtAnnouncement.setSelected(true);

        if(NOT_APP_STORE) {
            service.getLatestAnnouncement(new Result.ResultCallback<String>() {
                @Override
                public void resultResponse(String response) {
                    txtAnnouncement.setText(response);
                    txtAnnouncement.setVisibility(View.VISIBLE);
                    txtAnnouncement.setSelected(true);
                }

                @Override
                public void onError(String response) {
                }
            });
        }else{
            txtAnnouncement.setText("Welcome to CebuTres! Happy Gaming!");
        }

        SharedPreferences prefs = context.getSharedPreferences("Prefs", MODE_PRIVATE);
        // Read again on each start so that a token saved by another screen while this one was
        // stopped is used by later calls.
        token = prefs.getString("token", null);
        String redirect = prefs.getString("REDIRECT", "");
        // REDIRECT acts as a one-shot flag. It is removed and committed before anything else, so
        // the cash-in screen opens once and not on every later start. The key is cleared even when
        // the flag is false and nothing opens.
        if(redirect.equals("CASHIN")){
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("REDIRECT");
            editor.commit();
            if(NOT_APP_STORE)
                startActivityForResult(new Intent(context, RevisedCashinActivity.class), 6);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background thread that advances the clock, so it does not keep posting to
        // views of a destroyed activity.
        if(serverTimeTimer != null)
            serverTimeTimer.cancel();
    }

    /**
     * Finishes the activity when re-verification is pending or no token is stored
     */
    private void fetchTokenOrLogout() {
        // Check token
        if(Constants.DEV && Constants.NO_CONNECTION) return;
        // For re-verification purpose
        if(sharedPreferences.getBoolean("toVerify", false)) {
            // RESULT_OK tells the screen that launched this one that re-verification is pending.
            // finish() does not return, so the token check below still runs.
            setResult(RESULT_OK);
            finish();
        }
        // Saved back into the field so that updateBalance and the send request use the stored
        // token.
        token = sharedPreferences.getString("token", null);
        if(token == null) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        // Each navigation tile opens its screen under its own request code from 1 to 14, and
        // onActivityResult handles all of them the same way.
        if (linearGames.getId() == v.getId()) {
            startActivityForResult(new Intent(this, GamePagerActivity.class), 1);
        } else if(linearResult.getId() == v.getId()){
            startActivityForResult(new Intent(this, ResultsActivity.class), 2);
        } else if(linearWallet.getId() == v.getId()){
            startActivityForResult(new Intent(this, WalletActivity.class), 3);
        } else if(linearSettings.getId() == v.getId()){
            startActivityForResult(new Intent(this, SettingsActivity.class), 4);
        } else if(linearClaims.getId() == v.getId()){
            startActivityForResult(new Intent(this, ClaimsActivity.class), 5);
        } else if(linearSend.getId() == v.getId()){
            showSendDialog();
        } else if(linearCashin.getId() == v.getId()){
            // When activated, the credit info text is fetched and shown first, and the cash-in
            // screen opens only after the user taps OK. On error the spinner is hidden and nothing
            // opens. When not activated, cash-in opens straight away.
            if(NOT_APP_STORE){
                progressBar.setVisibility(View.VISIBLE);
                service.getCreditInfo(new Result.ResultCallback<String>() {
                    @Override
                    public void resultResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                        builder.setTitle("Info");
                        // Utility.renderNextLine turns the server text into the form the dialog
                        // shows, so the line breaks it marks appear as separate lines.
                        builder.setMessage(Utility.renderNextLine(response));
                        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivityForResult(new Intent(context, RevisedCashinActivity.class), 6);
                            }
                        });
                        builder.show();
                    }

                    @Override
                    public void onError(String response) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            else{
                startActivityForResult(new Intent(context, RevisedCashinActivity.class), 6);
            }
        }else if(linearHearing.getId() == v.getId()){
            startActivityForResult(new Intent(context, HearingActivity.class), 8);
        }else if(linearChat.getId() == v.getId()){
            if(NOT_APP_STORE){
                // A tap before the URL has arrived, or with an empty one, does nothing.
                if(messengerUrl != null && messengerUrl.length() > 0){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(messengerUrl)));
                }
            }
            else{
                // Shows whatever contact text showContact stored; it can still be null if that
                // request has not come back.
                Utility.showInfoMessage(context, "Contact us", contactMessage);
            }
        }else if(linearContact.getId() == v.getId()){
            try {
                // Dialing needs CALL_PHONE at runtime. If it has not been granted, the request's
                // answer comes back to onRequestPermissionsResult under CALL_SUPPORT, which dials
                // from there.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},CALL_SUPPORT);
                } else {
                    callSupport();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(linearLiveDraw.getId() == v.getId()){
            startActivityForResult(new Intent(context, LiveDrawActivity.class), 9);
        }else if(linearW3Games.getId() == v.getId()){
            startActivityForResult(new Intent(this, GamePagerWintresActivity.class), 10);
        }else if(linearAdvanceBet.getId() == v.getId()){
            startActivityForResult(new Intent(this, AdvanceBetActivity.class), 11);
        }else if(linearSTLLuzon.getId() == v.getId()){
            startActivityForResult(new Intent(this, GamePagerSTLLuzonActivity.class), 12);
        }else if(linearSTLVisayas.getId() == v.getId()){
            startActivityForResult(new Intent(this, GamePagerSTLVisayasActivity.class), 13);
        }else if(linearSTLMindanao.getId() == v.getId()){
            startActivityForResult(new Intent(this, GamePagerSTLMindanaoActivity.class), 14);
        }
    }

    public void showPermissionErrorMessage() {
        dialog = Utility.
                showErrorMessage(context,
                        "You must enable storage access in the permissions setting.",
                        "Needs permission",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Cleared before opening settings, so the shared dialog field no
                                // longer points at this error dialog.
                                dialog = null;

                                // Opens this app's system details page, where the user can grant
                                // permissions by hand; the URI has the form package:<package
                                // name>.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);

                                context.startActivity(intent);
                            }
                        });
    }

    public void callSupport() {
        // Contact info may not have been loaded yet
        if(contactMessage == null) return;
        // Dials the first space-separated word that starts with "09", with dashes removed. For
        // example, "Call 0900-111-2222 now" gives tel:09001112222. If no word matches, nothing
        // happens.
        String[] tokenized = contactMessage.split(" ");
        for(int i = 0; i < tokenized.length; i++){
            String word = tokenized[i];
            if(word.startsWith("09")){
                final String number = word.replace("-", "");
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+number));
                // ACTION_CALL dials without asking the user, which is why the caller checks
                // CALL_PHONE first.
                context.startActivity(callIntent);
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case PICK_CONTACT:
                if(resultCode == RESULT_OK){
                    // The URI of the contact the user picked. The first query reads its id and
                    // whether it has a phone, and the second query lists that contact's numbers.
                    Uri contactData = data.getData();
                    Cursor cursor = this.getContentResolver().query(contactData, null,  null, null, null);
                    // Read the picked contact
                    if(cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // The contacts provider reports HAS_PHONE_NUMBER as "1" when the contact
                        // has at least one number.
                        if (hasPhone.equalsIgnoreCase("1")){
                            Cursor phones = this.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[]{id}, null);
                            // Iterate every phone
                            while (phones.moveToNext()) {
                                String number = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                if(number != null && number.length() > 0){
                                    // Fills only the recipient field of the send dialog that is
                                    // open now. The first non-empty number wins.
                                    if(editSendRecipient != null){
                                        // Turns the international form into the local one. For
                                        // example, "+639001112222" becomes "09001112222", and
                                        // "639001112222" is handled the same way.
                                        if(number.startsWith("+639")) number = "09" + number.substring(4);
                                        else if(number.startsWith("639")) number = "09" + number.substring(3);
                                        editSendRecipient.setText(number);
                                        phones.close();
                                        cursor.close();
                                        // Returning here skips the balance refresh at the end of
                                        // this method. A pick that fills nothing falls through to
                                        // the refresh.
                                        return;
                                    }
                                }
                            }
                            phones.close();
                        }
                    }
                    cursor.close();
                }
                break;
            case CALL_SUPPORT:
                callSupport();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // RESULT_OK from a child screen means it wants the token or re-verification flag
                // checked again, which may close this screen. In that case there is no balance
                // refresh. Any other result drops to updateBalance below.
                if(resultCode == RESULT_OK){
                    fetchTokenOrLogout();
                    return;
                }
                break;
        }
        updateBalance();
    }

    public void updateBalance(){
        Log.e("API CALL", "UPDATE BALANCE " + token);
        // With both development flags set, no request is made and the views keep whatever they
        // had.
        if(Constants.DEV && Constants.NO_CONNECTION) return;
        // Utility.updateUserBalance gets the views to fill, the progress bar to toggle and
        // onTokenExpired to run when the token has expired. The callback below runs with the
        // loaded UserInfo once it arrives.
        Utility.updateUserBalance(service, token, txtCurrentUser, txtUserWinnings, null, progressBar, null, onTokenExpired, new Utility.UserInfoCallback(){
            @Override
            public void getUserInfo(UserInfo userInfo){
                mUserInfo = userInfo;

                final UserSingleton userSingleton = UserSingleton.getInstance();
                List<CoinType> coinList = userSingleton.coinTypes;
                if(coinList != null) {
                    listCoinsString = new ArrayList<String>();
                    for (CoinType chip: coinList){
                        // Each spinner entry is the coin name and its balance joined by a space.
                        // For example, a coin named Gold with balance 150 shows as "Gold 150".
                        String coinWithBal = chip.getName() + " " + chip.getCoinBalance();
                        listCoinsString.add(coinWithBal);
                    }
                    Utility.setupSpinnerData(listCoinsString, spinnerCoin, DashboardActivity.this);
                    spinnerCoin.setOnItemSelectedListener(DashboardActivity.this);
                    // Setting the selection fires onItemSelected, which fills txtUserBalance and
                    // the coin image. So the balance text for the selected coin comes from there,
                    // not from this callback.
                    spinnerCoin.setSelection(userSingleton.selectedCoinTypeIndex);
                }

                String strServerTime = userSingleton.balance.getServerTime();
                try {
                    // The server sends only a time of day, parsed with a 24-hour pattern. If
                    // parsing fails, the clock line and any running timer stay as they were.
                    dateServerTime = new SimpleDateFormat("HH:mm:ss").parse(strServerTime);
                    String time = getTimeFromDateServerTime();
                    txtVersion.setText(version + "\nServer time: " + time);

                    // Only one timer may advance the server time
                    if(serverTimeTimer != null)
                        serverTimeTimer.cancel();
                    serverTimeTimer  = new Timer();
                    // Fixed-rate scheduling with a 60-second delay and period. The first step
                    // comes one minute after the refresh and then one each minute, matching the
                    // minute-level display.
                    serverTimeTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            updateServerTimeTimer();
                        }
                    }, 60000L, 60000L);
                } catch (ParseException e) {
                }
            }

        }, true);
    }

    private String getTimeFromDateServerTime(){
        Calendar cal = Calendar.getInstance();
        // Passing the value through Calendar gives back the same instant. HOUR_OF_DAY decides AM
        // or PM, and the 12-hour pattern gives the digits, so 14:05 prints as "02:05 PM".
        cal.setTime(dateServerTime);
        dateServerTime = cal.getTime();
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        String time = new SimpleDateFormat("hh:mm").format(dateServerTime);
        time += hourOfDay >= 12 ? " PM" : " AM";
        return time;
    }

    /**
     * Runs on the Timer's own thread. It adds one minute to the stored time, for example 09:59 AM
     * to 10:00 AM, then formats it.
     */
    private void updateServerTimeTimer() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateServerTime);
        cal.add(Calendar.MINUTE, 1);
        dateServerTime = cal.getTime();
        final String time = getTimeFromDateServerTime();
        // Views can only be changed on the main thread, so the text update is posted there.
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                txtVersion.setText(version + "\nServer time: " + time);
            }
        });
    }

    /**
     * A new dialog and new field references are built on every open. That way a contact picked
     * later is written into the dialog that is on screen now.
     */
    public void showSendDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.send_dialog, null);

        builder.setView(dialogLayout);
        builder.setCancelable(false);

        editSendAmount = dialogLayout.findViewById(R.id.edt_send_amount);
        editSendRecipient = dialogLayout.findViewById(R.id.edt_send_recipient);
        editSendPassword = dialogLayout.findViewById(R.id.edit_send_password);
        dialogProgress = dialogLayout.findViewById(R.id.dialog_progress_bar);

        spinnerCoinSend = dialogLayout.findViewById(R.id.spinner_coin_send);
        UserSingleton userSingleton = UserSingleton.getInstance();
        // Uses the entries built by the last balance refresh and preselects the coin held in
        // UserSingleton, the same one the main spinner shows.
        Utility.setupSpinnerData(listCoinsString, spinnerCoinSend, this);
        spinnerCoinSend.setOnItemSelectedListener(DashboardActivity.this);
        spinnerCoinSend.setSelection(userSingleton.selectedCoinTypeIndex);

        btnSendImport = dialogLayout.findViewById(R.id.btn_send_import);
        btnSendSubmit = dialogLayout.findViewById(R.id.btn_send_submit);
        btnSendCancel = dialogLayout.findViewById(R.id.btn_send_cancel);

        dialogProgress.setVisibility(View.GONE);

        ArrayList<String> list = new ArrayList<>();
        // Up to two recently used recipients, newest first, offered as suggestions in the
        // recipient field.
        String saveNum1 = sharedPreferences.getString("savedNumber1", null);
        String saveNum2 = sharedPreferences.getString("savedNumber2", null);
        if(saveNum1 != null) list.add(saveNum1);
        if(saveNum2 != null) list.add(saveNum2);
        String[] stringArray = list.toArray(new String[list.size()]);
        Log.e("LIST", stringArray.toString());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(dialogLayout.getContext(),
                android.R.layout.simple_dropdown_item_1line, stringArray);
        editSendRecipient.setAdapter(adapter);
        // A threshold of 0, together with the focus listener, shows the saved numbers as soon as
        // the field gets focus, before anything is typed.
        editSendRecipient.setThreshold(0);
        editSendRecipient.setOnFocusChangeListener(this);

        btnSendSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the recipient field is checked here. Amount and password go to the server
                // as typed.
                if(Utility.validateForm(editSendRecipient, null, null, null, null)) {
                    // Disable window
                    dialogProgress.setVisibility(View.VISIBLE);
                    // Both buttons stay disabled while the request runs, so the dialog cannot be
                    // closed or sent twice. Every path below either enables them again or
                    // dismisses the dialog.
                    btnSendCancel.setEnabled(false);
                    btnSendSubmit.setEnabled(false);
                    UserSingleton userSingleton = UserSingleton.getInstance();
                    // The coin sent is the one last picked in either spinner, since both write the
                    // same UserSingleton index.
                    CoinType coin = userSingleton.coinTypes.get(userSingleton.selectedCoinTypeIndex);
                    service.sendCredit(token, editSendRecipient.getText().toString(), editSendAmount.getText().toString(), editSendPassword.getText().toString(), coin.getId(),
                            new Result.ResultCallback<String>() {
                                @Override
                                public void resultResponse(String response) {

                                    dialogProgress.setVisibility(View.GONE);
                                    updateBalance();

                                    // Enable window
                                    dialog.dismiss();
                                    btnSendCancel.setEnabled(true);
                                    btnSendSubmit.setEnabled(true);

                                    String currentInputNumber = editSendRecipient.getText().toString();
                                    // Keeps the last two recipients with the newest first. If the
                                    // saved pair is A, B and the user sends to C, it becomes C, A.
                                    // Sending to A or B leaves it unchanged. The saved pair is the
                                    // one read when the dialog opened.
                                    if(!currentInputNumber.equals(saveNum1) && !currentInputNumber.equals(saveNum2)){
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("savedNumber2", saveNum1);
                                        editor.putString("savedNumber1", currentInputNumber);
                                        editor.commit();
                                    }
                                }
                                @Override
                                public void onError(String response) {
                                    // An error text containing "expire" is treated as an expired
                                    // token. The stored token is removed and the balance refresh
                                    // runs again, and that refresh's own handling takes over from
                                    // there.
                                    if(response.contains("expire")) {
                                        dialog.dismiss();
                                        Utility.removeToken(context);
                                        updateBalance();
                                    } else {
                                        dialogProgress.setVisibility(View.GONE);
                                        Utility.showErrorMessage(context, response);
                                        btnSendCancel.setEnabled(true);
                                        btnSendSubmit.setEnabled(true);
                                    }
                                }
                            });
                } else
                    editSendRecipient.requestFocus();
            }
        });

        btnSendCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSendImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ActivityCompat.checkSelfPermission(DashboardActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // Both contact permissions are asked for under PICK_CONTACT.
                        // onRequestPermissionsResult looks only at the first answer,
                        // READ_CONTACTS, before opening the picker.
                        ActivityCompat.requestPermissions(DashboardActivity.this,new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},PICK_CONTACT);
                    } else {
                        openContacts();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The dialog field is set only here, after all the button listeners exist. This works
        // because none of those buttons can be tapped before show() returns.
        dialog = builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case PICK_CONTACT:
                // An empty result array, which happens when the request is interrupted, counts as
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openContacts();
                } else {
                    Utility.showErrorMessage(this, "Need permission to access photos.");
                }
                break;
            case CALL_SUPPORT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callSupport();
                } else {
                    Utility.showErrorMessage(this, "Need permission to trigger phone call.");
                }
                break;
        }
    }

    public void openContacts(){
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The picked contact comes back to onActivityResult under PICK_CONTACT, which copies its
        // first number into the open send dialog.
        startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the recipient field registers this listener. Opening the dropdown on focus lets the
        // saved numbers show even when the field is empty.
        if(v.getId() == editSendRecipient.getId() && hasFocus)
            editSendRecipient.showDropDown();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners lead here. The chosen position becomes the shared coin index used by the
        // send request and by the next spinner setup, and the main balance text and coin image
        // follow it.
        if(parent.getId() == spinnerCoin.getId() || parent.getId() == spinnerCoinSend.getId()){
            UserSingleton userSingleton = UserSingleton.getInstance();
            List<CoinType> coinList = userSingleton.coinTypes;
            userSingleton.selectedCoinTypeIndex = position;
            CoinType coin = coinList.get(position);
            // Shows the selected coin's own balance, whichever spinner made the choice.
            txtUserBalance.setText(coin.getCoinBalance());

            String imgurl = coin.getImagePath();
            // Max width and height of 0 make Volley decode the image at full size. A failed load
            // is ignored, so the previous image stays.
            ImageRequest imageRequest = new ImageRequest(imgurl, new Response.Listener<Bitmap>(){
                @Override
                public void onResponse(Bitmap response) {
                    imgCoin.setImageBitmap(response);
                }
            }, 0,  0,  ImageView.ScaleType.FIT_CENTER,  null,  new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            HttpRequestHelper.getRequestQueue(this).add(imageRequest);
            imgCoin.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
