/*
 * Shows a screen with four tabs, each chosen by tapping a header row: hearing numbers, a drawing
 * image, a 72-cell numbers table and hot numbers. onCreate binds the views, reads the token from
 * the "Prefs" preferences and starts several ApiService calls. The callbacks of those calls fill
 * each tab whenever they return, in any order. The activity listens to both spinners and branches
 * on the spinner id. The coin spinner updates the shared UserSingleton selection, the balance
 * label and the coin icon. The hot-number spinner fetches the last month of hot numbers for the
 * chosen game schedule and rebuilds the grid.
 */
package daog.cc.cebutres.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import daog.cc.cebutres.HttpRequestHelper;
import daog.cc.cebutres.Adapter.SimpleStringAdapter;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Constants;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.DrawSchedule;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.HotNumber;
import daog.cc.cebutres.Models.HotNumbers;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;
import daog.cc.cebutres.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HearingActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private LinearLayout linearBackButton;
    private RecyclerView recyclerHearing;
    private Context context;
    private String token;
    private ApiService service;
    private ArrayList<String> hearingNumbers;
    private SimpleStringAdapter adapter;
    private SharedPreferences sharedPreferences;
    private TextView txtUserBalance, txtUserWinnings, txtCurrentUser;
    /**
     * Set in onCreate to a faint translucent black; it marks both the active tab header and its
     * visible container.
     */
    private int selectedColor;
    private LinearLayout linearHearingNumbers, linearHearingDrawing, linearNumbersTable, linearHotNumbers, linearCoin, linearDiamond;
    private LinearLayout linearNumbersTableContainer, linearHearingDrawingContainer, linearHotNumbersContainer;
    private AppCompatImageView imgCoin;
    private Spinner spinnerCoin, spinnerHotNumber;
    private ArrayList<String> listCoinsString;
    private AppCompatImageView imageViewDrawing;
    /**
     * Slot i holds the cell tagged "matrix" + i; a slot stays null when the layout has no view
     * with that tag.
     */
    private TextView[] textViewMatrix;
    /**
     * Labels for the hot-number spinner, built as game name plus a space plus schedule time;
     * onItemSelected matches a label back to its game by substring.
     */
    private ArrayList<String> listHotNumbersDraw;
    /**
     * Games with id 1, 2 or 14, added at most once each as judged by List.contains.
     */
    private ArrayList<Game> listGames;
    private TextView textHotNumberDates;
    private LinearLayout scrollViewHotNumber;
    private ProgressBar progressBar;
    /**
     * Raw dash-separated string from getNumbersTable; its pieces fill the table cells in order.
     */
    private String numbersTableData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hearing);

        context = this;
        txtUserBalance = findViewById(R.id.txt_user_balance);
        txtUserWinnings = findViewById(R.id.txt_user_winnings);
        txtCurrentUser = findViewById(R.id.text_current_user);
        progressBar = findViewById(R.id.progressBar);

        recyclerHearing = findViewById(R.id.recycler_hearing_numbers);
        linearBackButton = findViewById(R.id.linear_back_button);
        linearHearingNumbers = findViewById(R.id.linear_hearing_numbers);
        linearHearingDrawing = findViewById(R.id.linear_hearing_drawing);
        linearNumbersTable = findViewById(R.id.linear_numbers_table);
        linearHotNumbers = findViewById(R.id.linear_numbers_hot);

        linearNumbersTableContainer = findViewById(R.id.linear_container_numbers_table);
        linearHearingDrawingContainer = findViewById(R.id.linear_container_drawing);
        linearHotNumbersContainer = findViewById(R.id.linear_container_hot_numbers);

        linearCoin = findViewById(R.id.linear_coin_clickable);
        linearDiamond = findViewById(R.id.linear_diamond);
        imgCoin = findViewById(R.id.img_coin_selection);
        spinnerCoin = findViewById(R.id.spinner_coin_selection);

        // Without activation the coin and diamond rows are hidden, but updateBalance still fills
        // the coin spinner behind them.
        if (!new Session(context).isAppActivated()) {
            linearDiamond.setVisibility(View.GONE);
            linearCoin.setVisibility(View.GONE);

        }

        imageViewDrawing = findViewById(R.id.img_hearing_drawing);
        spinnerHotNumber = findViewById(R.id.spinner_hot_numbers);
        textHotNumberDates = findViewById(R.id.text_hot_number_dates);
        scrollViewHotNumber = findViewById(R.id.scroll_hot_numbers);


        // The numbers table cells are tagged "matrix0".."matrix71" in the layout
        textViewMatrix = new TextView[72];
        TextView textView;
        String tag;
        // Missing tags are skipped; each found cell shows its own index until getNumbersTable
        // returns.
        for (int i = 0; i < textViewMatrix.length; i++) {
            tag = "matrix" + i;
            textView = linearNumbersTableContainer.findViewWithTag(tag);
            if (textView == null)
                continue;
            Log.e("MATRIX", textView.getText().toString());
            textView.setText("" + i);
            textViewMatrix[i] = textView;
        }
        // One listener serves the back button and all four tab headers; onClick tells them apart
        // by view id.
        linearBackButton.setOnClickListener(this);
        linearHearingDrawing.setOnClickListener(this);
        linearHearingNumbers.setOnClickListener(this);
        linearNumbersTable.setOnClickListener(this);
        linearHotNumbers.setOnClickListener(this);

        service = new ApiService(HearingActivity.this);

        sharedPreferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // This must run before the API calls below, because getNumbersTable and updateBalance send
        // the token it reads. finish() only schedules closing, so the rest of onCreate still runs
        // after it.
        fetchTokenOrLogout();
        updateBalance();


        hearingNumbers = new ArrayList<>();
        recyclerHearing.setLayoutManager(new LinearLayoutManager(context));

        adapter = new SimpleStringAdapter(HearingActivity.this,hearingNumbers);

        recyclerHearing.setAdapter(adapter);
        // Clears and refills the list handed to the adapter, then notifies it; a null result
        // leaves the earlier contents as they were.
        service.getHearing(new Result.ResultsCallback<String>() {
            @Override
            public void resultResponse(List<String> listResults) {
                if (listResults != null) {
                    hearingNumbers.clear();
                    for (String s : listResults) {
                        hearingNumbers.add(s);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String message) {

            }
        });

        service.getNumbersTable(token, new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String result) {
                numbersTableData = result;
                // Cells take the dash-separated pieces in order, so "3-7-1" puts 3, 7 and 1 in
                // cells 0 to 2 and a random digit from 0 to 9 in cells 3 to 71. Pieces past the
                // 72nd are ignored.
                String[] numbers = numbersTableData.split("-");
                for (int i = 0; i < 72; i++) {
                    String value = "";
                    if (i < numbers.length) {
                        value = numbers[i];
                    } else {
                        // Pad missing cells with random digits
                        value = generateRandom(0, 9) + "";
                    }
                    textViewMatrix[i].setText(value);
                }
            }

            @Override
            public void onError(String message) {

            }
        });

        service.getHearingDrawing(new Result.ResultCallback<String>() {
            @Override
            public void resultResponse(String result) {
                Log.e("DRAWING", result.length() + " " + result);
                // The returned string is used as the image URL. With Volley, a max width and
                // height of 0 load the bitmap without downscaling, and load errors leave the image
                // view as it was.
                ImageRequest imageRequest = new ImageRequest(result, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        imageViewDrawing.setImageBitmap(response);
                    }
                }, 0, 0, ImageView.ScaleType.FIT_CENTER, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                RequestQueue requestQueue = HttpRequestHelper.getRequestQueue(HearingActivity.this);
                requestQueue.add(imageRequest);
                imageViewDrawing.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            @Override
            public void onError(String message) {
                Log.e("DRAWING", message);
            }
        });

        service.getGames(new Result.ResultsCallback<Game>() {
            @Override
            public void resultResponse(List<Game> listResult) {
                // Both lists are rebuilt from scratch on each response. Only schedules of games
                // with id 1, 2 or 14 get a label, one label per schedule.
                listHotNumbersDraw = new ArrayList<>();
                listGames = new ArrayList<>();
                for (Game game : listResult) {
                    for (DrawSchedule sched : game.getDrawSchedules()) {
                        Log.e("Sched", game.getName() + " " + game.getId() + " " + sched.getSched() + " " + sched.getTime());
                        if (game.getId() == 2 || game.getId() == 1 || game.getId() == 14) {
                            listHotNumbersDraw.add(game.getName() + " " + sched.getTime());
                            if (!listGames.contains(game))
                                listGames.add(game);
                        }
                    }
                }
                // The spinner is set up only after listHotNumbersDraw is filled, because
                // onItemSelected reads it by position.
                setupHotNumber();
            }

            @Override
            public void onError(String message) {

            }
        });

        // Must be set before the performClick below, because onClick paints the header and
        // container with this color.
        selectedColor = Color.argb(20, 0, 0, 0);
        // Opens the hearing numbers tab first by running the same onClick path a tap would.
        linearHearingNumbers.performClick();

        // Tapping anywhere on the coin row opens the coin spinner's dropdown.
        linearCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerCoin.performClick();
            }
        });
    }

    private void setupHotNumber() {
        Utility.setupSpinnerData(listHotNumbersDraw, spinnerHotNumber, this);
        spinnerHotNumber.setOnItemSelectedListener(this);

    }

    /**
     * Returns an int from min to max inclusive: for 0 and 9, Math.random() * 10 lies in [0, 10)
     * and truncates to 0 through 9.
     */
    public static int generateRandom(int min, int max) {
        return (int) (Math.random() * (max - min + 1)) + min;
    }
    /**
     * Skipped entirely in dev offline mode. If "toVerify" is set, the activity returns RESULT_OK
     * and closes. A missing token also closes it.
     */
    private void fetchTokenOrLogout() {
        if (Constants.DEV && Constants.NO_CONNECTION) {
            return;
        }
        if (sharedPreferences.getBoolean("toVerify", false)) {
            setResult(RESULT_OK);
            finish();
        }
        token = sharedPreferences.getString("token", null);
        if (token == null) finish();
    }
    /**
     * Utility fills the user, winnings and balance labels. On success the Runnable rebuilds the
     * coin spinner from UserSingleton.coinTypes as "name balance" entries and restores the saved
     * selectedCoinTypeIndex. On token expiry it runs onTokenExpired.
     */
    public void updateBalance() {
        Log.e("API CALL","UPDATE BALANCE "+token);
        if (Constants.DEV && Constants.NO_CONNECTION) {
            return;
        }
        Utility.updateUserBalance(service, token, txtCurrentUser, txtUserWinnings, txtUserBalance, progressBar, new Runnable() {
            @Override
            public void run() {
                UserSingleton userSingleton = UserSingleton.getInstance();
                List<CoinType> coinTypes = userSingleton.coinTypes;
                listCoinsString = new ArrayList<>();
                for (CoinType coinType : coinTypes)
                    listCoinsString.add(coinType.getName() + " " +
                            coinType.getCoinBalance());
                Utility.setupSpinnerData(listCoinsString, spinnerCoin, HearingActivity.this);
                spinnerCoin.setOnItemSelectedListener(HearingActivity.this);
                spinnerCoin.setSelection(userSingleton.selectedCoinTypeIndex);
            }
        }, onTokenExpired);
    }
    /**
     * Removes the stored token, then repeats the token check against the updated preferences,
     * which decides whether the screen closes.
     */
    private Runnable onTokenExpired = new Runnable() {
        @Override
        public void run() {
            Utility.removeToken(context);
            fetchTokenOrLogout();
        }
    };
    @Override
    public void onClick(View view) {
        // Back closes the screen before any tab styling is touched.
        if (linearBackButton.getId() == view.getId()) {
            finish();
            return;
        }
        // Every header is cleared and every container hidden first, so exactly the clicked tab
        // ends up highlighted and shown.
        linearHearingNumbers.setBackgroundColor(Color.TRANSPARENT);
        linearHearingDrawing.setBackgroundColor(Color.TRANSPARENT);
        linearNumbersTable.setBackgroundColor(Color.TRANSPARENT);
        linearHotNumbers.setBackgroundColor(Color.TRANSPARENT);

        view.setBackgroundColor(selectedColor);

        recyclerHearing.setVisibility(View.GONE);
        linearNumbersTableContainer.setVisibility(View.GONE);
        linearHearingDrawingContainer.setVisibility(View.GONE);
        linearHotNumbersContainer.setVisibility(View.GONE);

        // Only one branch matches a given header; a view not listed here would be highlighted with
        // no container shown.
        if (linearHearingNumbers.getId() == view.getId()) {
            recyclerHearing.setVisibility(View.VISIBLE);
            recyclerHearing.setBackgroundColor(selectedColor);
        } else if (linearHearingDrawing.getId() == view.getId()) {
            linearHearingDrawingContainer.setVisibility(View.VISIBLE);
            linearHearingDrawingContainer.setBackgroundColor(selectedColor);
        } else if (linearNumbersTable.getId() == view.getId()) {
            linearNumbersTableContainer.setVisibility(View.VISIBLE);
            linearNumbersTableContainer.setBackgroundColor(selectedColor);
        } else if (linearHotNumbers.getId() == view.getId()) {
            linearHotNumbersContainer.setVisibility(View.VISIBLE);
            linearHotNumbersContainer.setBackgroundColor(selectedColor);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The coin spinner is matched by id; any other spinner reaching this method is treated as
        // the hot-number spinner.
        if (adapterView.getId() == spinnerCoin.getId()) {
            UserSingleton userSingleton = UserSingleton.getInstance();
            List<CoinType> coinTypes = userSingleton.coinTypes;
            // Saving the position in the singleton lets updateBalance restore the same coin the
            // next time the spinner is rebuilt.
            userSingleton.selectedCoinTypeIndex = i;
            CoinType coinType = coinTypes.get(i);

            // The balance label switches to the chosen coin's balance string straight away, before
            // the icon finishes loading.
            txtUserBalance.setText(coinType.getCoinBalance());

            String imagePath = coinType.getImagePath();
            ImageRequest imageRequest = new ImageRequest(imagePath, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    imgCoin.setImageBitmap(response);
                }
            }, 0, 0, ImageView.ScaleType.FIT_CENTER, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            RequestQueue requestQueue = HttpRequestHelper.getRequestQueue(this);
            requestQueue.add(imageRequest);
            imgCoin.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // Old rows are removed before the request, and setHotNumbersUI appends the new ones
            // when it returns.
            scrollViewHotNumber.removeAllViewsInLayout();
            String value = listHotNumbersDraw.get(i);
            // The label is matched to a game whose name it contains, then to a schedule whose time
            // it contains. The first match sends one request and returns, so later games are never
            // checked.
            for (final Game game : listGames) {
                if (value.contains(game.getName())) {
                    for (DrawSchedule sched : game.getDrawSchedules()) {
                        if (value.contains(sched.getTime())) {
                            // The range runs from one month before now to now. It goes to the
                            // server as yyyy-MM-dd and to the date label as full month name, day
                            // and year.
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM dd, yyyy");
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date());
                            Date dateCurrent = cal.getTime();
                            String dateCurrentStr = sdf1.format(dateCurrent);
                            cal.setTime(new Date());
                            cal.add(Calendar.MONTH, -1);
                            Date dateStart = cal.getTime();
                            String dateStartStr = sdf1.format(dateStart);

                            textHotNumberDates.setText("" + sdf2.format(dateStart) + " - " + sdf2.format(dateCurrent));
                            service.getHotNumbers(token, String.valueOf(game.getId()), sched.getTime(), dateStartStr, dateCurrentStr, new Result.ResultCallback<HotNumbers>() {
                                @Override
                                public void resultResponse(HotNumbers hotNumbers) {
                                    // Before drawing, the returned numbers are passed to
                                    // HotNumber.createHotNumberArray together with the game's min
                                    // and max number.
                                    hotNumbers.setNumbers(HotNumber.createHotNumberArray(game.getMinNumber(), game.getMaxNumber(), hotNumbers.getNumbers()));
                                    setHotNumbersUI(hotNumbers);
                                }

                                @Override
                                public void onError(String message) {

                                }
                            });
                            return;
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Sorts a copy of the hot numbers by total, highest first, and lays them out in centered rows
     * of five inflated cells.
     */
    public void setHotNumbersUI(final HotNumbers hotNumbers) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            ArrayList<HotNumber> arrayList = new ArrayList(hotNumbers.getNumbers());
            // Sort by total, highest first
            Collections.sort(arrayList, new Comparator<HotNumber>() {
                @Override
                public int compare(HotNumber hotNumber, HotNumber t1) {
                    // A null entry or null total counts as "0"; any other total must parse as an
                    // int. Swapping the arguments gives descending order, so totals 3, 7 and 5
                    // sort to 7, 5 and 3.
                    String m = hotNumber == null || hotNumber.getTotal() == null ? "0" : hotNumber.getTotal();
                    String n = t1 == null || t1.getTotal() == null ? "0" : t1.getTotal();
                    return Integer.compare(Integer.parseInt(n), Integer.parseInt(m));
                }
            });
            // Rows of five numbers each
            int index = 0;
            for (HotNumber hotNumber : arrayList) {
                // A full row is attached and a fresh one started, so 12 numbers give rows of 5, 5
                // and 2. The last row is attached after the loop.
                if (index == 5) {
                    scrollViewHotNumber.addView(linearLayout);
                    linearLayout = null;
                    index = 0;
                }
                // The layout built before the loop is replaced here on the first item, so it is
                // attached only when the list is empty, as an empty row.
                if(index == 0) {
                    linearLayout = new LinearLayout(context);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.gravity = Gravity.CENTER;
                    linearLayout.setLayoutParams(param);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.setWeightSum(5);
                }
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout linearLayout2 = (LinearLayout) inflater.inflate(R.layout.container_view_hotnumbers, null);
                linearLayout2.setWeightSum(1.0f);
                TextView textView = linearLayout2.findViewById(R.id.text_hot_number);
                TextView textViewTimes = linearLayout2.findViewById(R.id.text_hot_number_times);
                // A number for which hotNumbers.contains reports true gets the red circle
                // drawable; the others keep the layout's default background.
                if (hotNumbers.contains(hotNumber.getNumber())) {
                    textView.setBackground(getResources().getDrawable(R.drawable.circle_red));
                }
                textView.setText(hotNumber.getNumber());
                // The count is shown with an "x" prefix, so a total of 4 reads "x4".
                textViewTimes.setText("x" + hotNumber.getTotal());
                linearLayout.addView(linearLayout2);
                index++;
            }

            // Attaches the final row, whether it is partial or full; with exactly 10 numbers the
            // second full row is attached only here.
            if (linearLayout != null) {
                scrollViewHotNumber.addView(linearLayout);
            }

    }
}
