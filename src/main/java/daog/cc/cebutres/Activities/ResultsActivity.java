/*
 * Shows draw results grouped by draw date in a sectioned list, together with the user's balance,
 * winnings and a coin selector. onCreate wires the views and builds an empty FlexibleAdapter.
 * onStart creates the ApiService and Session that loadDataFromService needs, fetches results, then
 * refreshes the balance and fills the coin spinner. The search dialog stores criteria in Session
 * and reloads, and each load reads those criteria and clears them. Picking a coin writes its index
 * to UserSingleton, shows that coin's balance and downloads its image with Volley.
 */
package daog.cc.cebutres.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import daog.cc.cebutres.HttpRequestHelper;
import daog.cc.cebutres.Adapter.Items.ResultsHeaderItem;
import daog.cc.cebutres.Adapter.Items.ResultsSectionItem;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.SearchDialog;
import daog.cc.cebutres.Session;
import daog.cc.cebutres.Utility;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private RecyclerView recyclerView;
    private LinearLayout linearBack;
    private TextView txtTitle;
    private Context context;
    private FlexibleAdapter<IFlexible> adapter;
    /**
     * Backing list handed to the adapter; loadDataFromService clears and refills this same
     * instance before calling updateDataSet.
     */
    private List<IFlexible> list;
    private ProgressBar progressBar;
    private Session session;
    private ApiService service;
    private FloatingActionButton fabSearch;

    private LinearLayout linearCoin, linearDiamond;
    private AppCompatImageView imgCoin;
    private Spinner spinnerCoin;
    private ArrayList<String> listCoinsString;

    private TextView txtUserBalance, txtUserWinnings, txtCurrentUser;
    private Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_results);
        this.activity = this;
        recyclerView = findViewById(R.id.recycler_results);
        linearBack = findViewById(R.id.linear_back_button);
        txtTitle = findViewById(R.id.text_title);

        txtUserBalance = findViewById(R.id.txt_user_balance);
        txtUserWinnings = findViewById(R.id.txt_user_winnings);
        txtCurrentUser = findViewById(R.id.text_current_user);

        progressBar = findViewById(R.id.progressBar);
        fabSearch = findViewById(R.id.fab);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        list = new ArrayList<>();
        adapter = new FlexibleAdapter<>(list);
        adapter.setDisplayHeadersAtStartUp(true);
        recyclerView.setAdapter(adapter);
        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("Results");
        linearDiamond = findViewById(R.id.linear_diamond);
        linearCoin = findViewById(R.id.linear_coin_clickable);
        imgCoin = findViewById(R.id.img_coin_selection);
        spinnerCoin = findViewById(R.id.spinner_coin_selection);

        // The whole coin row forwards its clicks to the spinner, so tapping anywhere in it opens
        // the dropdown.
        linearCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerCoin.performClick();
            }
        });
        // When Session reports the app as not activated, the diamond and coin-selection rows stay
        // hidden for the life of this screen.
        Session session = new Session(activity);
        if (!session.isAppActivated()) {
            linearDiamond.setVisibility(View.GONE);
            linearCoin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("RESULT", "START");
        // context is first assigned here, so anything that uses it, such as the items built in
        // loadDataFromService and the error message, must run after onStart.
        this.context = this;

        service = new ApiService(this);
        // Both are recreated on every start; loadDataFromService does nothing while session is
        // still null.
        session = new Session(this);

        SharedPreferences prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        // The results load starts before the balance request; the two run independently and either
        // may finish first.
        loadDataFromService();

        // The Runnable runs after the user data is refreshed and builds one spinner label per coin
        // type as name, a space, then balance. The listener is attached before setSelection, so
        // restoring the saved index goes through onItemSelected and updates the balance text and
        // coin image.
        Utility.updateUserBalance(service, token, txtCurrentUser, txtUserWinnings, txtUserBalance, progressBar, new Runnable() {
            @Override
            public void run() {
                UserSingleton userSingleton = UserSingleton.getInstance();
                List<CoinType> listCoinsLocal = userSingleton.coinTypes;
                listCoinsString = new ArrayList<>();
                for (CoinType type : listCoinsLocal) {
                    listCoinsString.add(type.getName() + " " + type.getCoinBalance());
                }
                Utility.setupSpinnerData(listCoinsString, spinnerCoin, ResultsActivity.this);
                spinnerCoin.setOnItemSelectedListener(ResultsActivity.this);
                spinnerCoin.setSelection(userSingleton.selectedCoinTypeIndex);
            }
        }, Utility.tokenExpiredFinishActivity(activity));
    }

    /**
     * Shows the progress bar for true and hides it for false.
     */
    public void showLoading(boolean b) {
        int stat = View.GONE;
        if (b) stat = View.VISIBLE;
        progressBar.setVisibility(stat);
    }

    public void loadDataFromService() {
        Log.e("Result", "Load");


        if (session != null) {
            // Search criteria are read and then cleared at once, so each stored search applies to
            // a single load only.
            Map<String, String> searchValues = session.getSearchValues();
            session.clearSearchValues();
            Log.e("RESULT", searchValues.toString());

            showLoading(true);

            service.getResults(searchValues, new Result.ResultsCallback<Result>() {
                @Override
                public void resultResponse(List<Result> resultList) {
                    // A null list means nothing to show; only the progress bar is hidden and the
                    // current list stays as it is.
                    if (resultList == null) {
                        showLoading(false);
                        return;
                    }
                    Log.e("RESULT", "recycleView " + recyclerView.toString());
                    if (recyclerView != null) {
                        list.clear();

                        // Groups consecutive results by getDrawDateString and marks the final item
                        // of each group as last. For dates A, A, B: the first A finds the list
                        // empty and is added with a new header; the second A reuses that header; B
                        // replaces the second A with a last=true copy and starts a new header;
                        // after the loop B is replaced with a last=true copy.
                        String lastDate = null;

                        ResultsHeaderItem lastHeader = null;
                        Result previousResult = null;
                        for (Result result : resultList) {
                            // A header is built for every result but kept only when a new date
                            // starts; its label uses the formatted date, while grouping compares
                            // the raw date string.
                            ResultsHeaderItem currentHeader = new ResultsHeaderItem(context, result.getDrawDateFormatted());
                            Log.e("RES", result.getDrawDateFormatted() + " " + !result.getDrawDateFormatted().equals(lastDate));

                            if (!result.getDrawDateString().equals(lastDate)) {

                                // Closes the previous group by swapping its final item for a
                                // last=true copy; on the first result the list is empty, the index
                                // is -1, and the exception is swallowed.
                                try {
                                    list.set(list.size() - 1, new ResultsSectionItem(lastHeader, context, previousResult, true));
                                } catch (IndexOutOfBoundsException e) {
                                }

                                list.add(new ResultsSectionItem(currentHeader, context, result, false));

                                lastDate = result.getDrawDateString();
                                lastHeader = currentHeader;

                            } else {
                                list.add(new ResultsSectionItem(lastHeader, context, result, false));
                            }
                            previousResult = result;
                        }
                        // Closes the final group; skipped when the response held no results.
                        if (!list.isEmpty())
                            list.set(list.size() - 1, new ResultsSectionItem(lastHeader, context, previousResult, true));

                        adapter.updateDataSet(list);
                        showLoading(false);
                        Log.e("RESULTS", list.size() + " ");
                    }

                }

                @Override
                public void onError(String message) {
                    showLoading(false);
                    Utility.showErrorMessage(context, message);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("RESULT", "RESUME");
    }

    private void showSearchDialog() {
        // On submit the criteria are written to Session and the list is reloaded, and
        // loadDataFromService consumes them on that reload.
        SearchDialog dialog = new SearchDialog(this, new SearchDialog.SearchDialogSubmitButtonListener() {
            @Override
            public void searchSubmitButtonClicked(String gameID, String drawTime, String startDate, String endDate) {
                Log.e("SCLICK", startDate + " " + endDate);
                Session session = new Session(getApplicationContext());
                session.setSearchValues(String.valueOf(gameID), drawTime, startDate, endDate);
                loadDataFromService();
            }
        });
        dialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the coin spinner is handled; i indexes UserSingleton.coinTypes, the same list the
        // labels were built from in onStart, so positions line up.
        if (adapterView.getId() == spinnerCoin.getId()) {
            UserSingleton userSingleton = UserSingleton.getInstance();
            List<CoinType> listCoinsLocal = userSingleton.coinTypes;
            // Saved in the singleton so the next onStart restores this choice.
            userSingleton.selectedCoinTypeIndex = i;
            CoinType currentCoin = listCoinsLocal.get(i);
            txtUserBalance.setText(currentCoin.getCoinBalance());

            String url = currentCoin.getImagePath();
            // Max width and height of 0 let Volley decode the bitmap at full size; errors are
            // ignored, leaving the previous image in place.
            ImageRequest request = new ImageRequest(
                    url,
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
                    }
            );
            RequestQueue queue = HttpRequestHelper.getRequestQueue(this);
            queue.add(request);
            imgCoin.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
