/*
 * Shows live draw videos in a spinner and plays the chosen one in an embedded WebView, next to the
 * user's balance for each coin type. onCreate reads the stored token, refreshes the balance and
 * requests the draw list. Each result fills a spinner, and both spinners report back through
 * onItemSelected, which tells them apart by view id. The coin spinner's position is written to the
 * shared UserSingleton. A missing token or a pending verification flag closes the activity, and an
 * expired token is removed before the same check runs again.
 */
package daog.cc.cebutres.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import daog.cc.cebutres.HttpRequestHelper;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Constants;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.LiveDraw;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.util.ArrayList;
import java.util.List;

public class LiveDrawActivity extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private LinearLayout linearBackButton, linearCoin;
    private TextView txtUserBalance, txtUserWinnings, textDrawTitle;
    private AppCompatImageView imgCoin;
    private WebView webView;
    private Spinner spinnerDraw, spinnerCoin;

    private ProgressBar progressBar;
    private ApiService service;
    private Context context;
    private SharedPreferences sharedPreferences;
    private String token;
    private ArrayList<String> titles;
    private List<LiveDraw> liveDrawList;

    private ArrayList<String> listCoinsString;
    private TextView txtCurrentUser;

    /**
     * Handed to Utility.updateUserBalance as the expiry handler. It removes the stored token
     * through Utility, then re-runs fetchTokenOrLogout so the screen can close.
     */
    private Runnable onTokenExpired = new Runnable() {
        @Override
        public void run() {
            Utility.removeToken(context);
            fetchTokenOrLogout();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_draw);

        context = this;
        txtUserBalance = findViewById(R.id.txt_user_balance);
        txtUserWinnings = findViewById(R.id.txt_user_winnings);
        txtCurrentUser = findViewById(R.id.text_current_user);
        progressBar = findViewById(R.id.progressBar);

        linearBackButton = findViewById(R.id.linear_back_button);
        textDrawTitle = findViewById(R.id.text_draw_title);

        spinnerDraw = findViewById(R.id.spinner_draw);

        webView = findViewById(R.id.webView);

        linearBackButton.setOnClickListener(this);

        service = new ApiService(this);
        sharedPreferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // finish() only marks the activity for closing and does not stop this method. The
        // isFinishing() check below is what keeps the balance and draw requests from running after
        // a failed token check.
        fetchTokenOrLogout();
        if (isFinishing()) {
            return;
        }

        // Update user balance
        updateBalance();

        // The error branch is empty, so on failure the draw spinner stays unfilled and no video
        // loads.
        service.getLiveDrawUrl(token, new Result.ResultsCallback<LiveDraw>() {
            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void resultResponse(List<LiveDraw> dataList) {
                Log.e("LIVE", dataList.toString());
                liveDrawList = dataList;
                // titles is built in the same order as dataList, so one spinner position indexes
                // both lists in onItemSelected. For example, position 2 gives dataList.get(2) and
                // the label built from it.
                titles = new ArrayList<>();
                for (LiveDraw each: dataList) {
                    titles.add(each.getDrawtitle() + " " +
                            each.getDrawdate() + " " + each.getDrawtime());
                }
                Utility.setupSpinnerData(titles,
                        spinnerDraw, LiveDrawActivity.this);

                // The listener is attached only after liveDrawList and titles exist, because
                // onItemSelected reads both by position.
                spinnerDraw.setOnItemSelectedListener(LiveDrawActivity.this);
                spinnerDraw.setSelection(0);
            }
        });

        linearCoin = findViewById(R.id.linear_coin_clickable);
        imgCoin = findViewById(R.id.img_coin_selection);
        spinnerCoin = findViewById(R.id.spinner_coin_selection);

        // A tap anywhere on the coin row opens the coin spinner's dropdown.
        linearCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerCoin.performClick();
            }
        });
    }

    /**
     * Gives the WebView full-screen video. When the page asks for a custom view, such as an iframe
     * player going full screen, that view is laid over the window's decor view and taken off again
     * on hide.
     */
    public class MyWebClient extends WebChromeClient
    {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private int mOriginalSystemUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster()
        {
            // Poster the WebView shows before a video starts, decoded from a bundled drawable.
            return BitmapFactory.decodeResource(LiveDrawActivity.this.
                            getApplicationContext().getResources(),
                    R.drawable.video_poster);
        }

        @Override
        public void onHideCustomView()
        {
            ((FrameLayout)LiveDrawActivity.this.getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            LiveDrawActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            LiveDrawActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
        {
            // A second show request while an overlay is up hides the current one instead of
            // stacking another.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // Saved before the flags are overwritten so onHideCustomView can put them back.
            this.mOriginalSystemUiVisibility = LiveDrawActivity.this.getWindow().getDecorView().getSystemUiVisibility();
            this.mCustomViewCallback = callback;
            ((FrameLayout)LiveDrawActivity.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            LiveDrawActivity.this.getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    /**
     * Wraps the URL in a full-size iframe page. A watch link becomes its embed form, so
     * ".../watch?v=abc" turns into ".../embed/abc", and other URLs pass through unchanged. url
     * must be non-null.
     */
    public void loadVideo(String url) {
        String html = "<html><body>" +
                "<iframe width=\"100%\" height=\"100%\" src=\"" + url.replace("/watch?v=", "/embed/") +
                "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }
        });
        // Installs a new chrome client on every load, so any overlay state from the previous video
        // is dropped.
        webView.setWebChromeClient(new MyWebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadData(html, "text/html", "utf-8");
    }

    @Override
    public void onClick(View v) {
        if (linearBackButton.getId() == v.getId()) {
            finish();
        }
    }

    /**
     * In dev no-connection mode it returns early and leaves token null. Otherwise a pending
     * verification flag ends the screen with RESULT_OK for the caller. Because finish() does not
     * return, the token is still read, and a missing token also closes the screen.
     */
    private void fetchTokenOrLogout() {
        if (Constants.DEV && Constants.NO_CONNECTION) {
            return;
        }
        boolean toVerify = sharedPreferences.getBoolean("toVerify", false);
        if (toVerify) {
            setResult(RESULT_OK);
            finish();
        }

        token = sharedPreferences.getString("token", null);
        if (token == null) {
            finish();
        }
    }

    /**
     * Refreshes the balance views through Utility. When that completes, the runnable rebuilds the
     * coin spinner from UserSingleton.coinTypes, labelled "name balance", and reselects the stored
     * index.
     */
    public void updateBalance() {
        Log.e("API CALL", "UPDATE BALANCE");
        if (Constants.DEV && Constants.NO_CONNECTION) {
            return;
        }

        Utility.updateUserBalance(service,
                token,
                txtCurrentUser,
                txtUserWinnings,
                txtUserBalance,
                progressBar,
                new Runnable() {
                    @Override
                    public void run() {
                        UserSingleton singleton = UserSingleton.getInstance();
                        List<CoinType> coinTypes = singleton.coinTypes;
                        listCoinsString = new ArrayList<>();
                        for (CoinType each: coinTypes) {
                            listCoinsString.add(each.getName() + " " + each.getCoinBalance());
                        }
                        Utility.setupSpinnerData(listCoinsString,
                                spinnerCoin, LiveDrawActivity.this);
                        spinnerCoin.setOnItemSelectedListener(LiveDrawActivity.this);
                        // The index saved in the singleton is restored, so a coin chosen on
                        // another screen stays chosen. It must lie within coinTypes.
                        spinnerCoin.setSelection(singleton.selectedCoinTypeIndex);
                    }
                },
                onTokenExpired);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long l) {

        // Both spinners share this listener and are told apart by view id.
        if (adapterView.getId() == spinnerCoin.getId()) {
            UserSingleton singleton = UserSingleton.getInstance();
            List<CoinType> coinTypes = singleton.coinTypes;
            // Stored in the singleton so the choice carries over to other screens.
            singleton.selectedCoinTypeIndex = position;
            CoinType currentCoinType = coinTypes.get(position);
            txtUserBalance.setText(currentCoinType.getCoinBalance());
            String url = currentCoinType.getImagePath();

            // A max width and height of 0 let Volley decode the image at full size, and a null
            // config uses its default. Errors are ignored, so the previous coin image stays.
            ImageRequest imageRequest = new ImageRequest(
                    url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            imgCoin.setImageBitmap(response);
                        }
                    },
                    0, 0, ImageView.ScaleType.FIT_CENTER, null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

            // Queued on the shared request queue from HttpRequestHelper; the bitmap is set on the
            // main thread in onResponse.
            RequestQueue queue = HttpRequestHelper.getRequestQueue(this);
            queue.add(imageRequest);

            imgCoin.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } else if (adapterView.getId() == spinnerDraw.getId()) {
            // Depends on liveDrawList and titles staying index-aligned with the spinner entries.
            LiveDraw liveDraw = liveDrawList.get(position);
            String title = titles.get(position);
            loadVideo(liveDraw.getUrl());
            textDrawTitle.setText(title);
        }
    }

    /**
     * Nothing to reset; the last loaded video and coin stay shown.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
