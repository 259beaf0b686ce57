/*
 * Runs one game's betting page. Numbers and an amount go in through an on-screen keypad, and each
 * added bet is checked by the server before it joins a pending list. That list is then submitted
 * in one request for the chosen draw date, draw time and coin type. The page sets itself up in
 * viewDidAppear, which runs once the fragment is both started and visible. It restores bets the
 * host activity kept from onStop, wires the schedule spinner and date picker, and shows the cutoff
 * title, multiplier and countdown. The countdown ticks on a Timer thread and posts its view
 * changes to the main thread, while listBets, its adapter and txtTotal move together through the
 * adapter observer.
 */
package daog.cc.cebutres.Fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import daog.cc.cebutres.HttpRequestHelper;
import daog.cc.cebutres.Activities.GamePagerActivity;
import daog.cc.cebutres.Activities.HearingActivity;
import daog.cc.cebutres.Adapter.RecyclerViewBetEntryAdapter;
import daog.cc.cebutres.Adapter.SimpleStringLessSpacingAdapter;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Custom.NoImeEditText;
import daog.cc.cebutres.Helpers.SmsHelper;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.BetEntry;
import daog.cc.cebutres.Models.BetItem;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.DrawSchedule;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.GameInfo;
import daog.cc.cebutres.Models.Multiplier;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.SaveBetResult;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddBetFragment extends Fragment implements View.OnClickListener, TextWatcher, View.OnKeyListener {
    private TextView txtMultiplier, txtBetNumber, textNumbers, txtAmountHeader, txtDrawDate, txtDrawTime, txtTotal, txtHideDialog,
            txtLatestTitle, textCutOffTimeAlarm;
    /**
     * These fields are filled by key events that inputFromKeyPad sends, and by lucky pick through
     * setText. initializeUIComponents also routes their soft keyboard through
     * Utility.disableSoftInputFromAppearing.
     */
    private NoImeEditText editDrawDate, editDrawTime, editFirstNumber, editSecondNumber, editThirdNumber, editFourthNumber, editAmount;
    private ImageButton btnKeypad1, btnKeypad2, btnKeypad3, btnKeypad4, btnKeypad5, btnKeypad6, btnKeypad7, btnKeypad8, btnKeypad9,
            btnKeypad0, btnKeypadBackspace, btnKeypadSubmit, btnKeypadAdd, btnKeypadStraight, btnKeypadRambol;
    private RelativeLayout relativeLoader, relativeParent;
    private Button btnLuckyPick, btnLatestBets, btnBack, btnSendCancel, btnSendSubmit;
    private EditText editSendRecipient, editSendName;
    private RecyclerView recyclerViewBetList, recyclerViewLatestBets;
    private ApiService service;
    private RecyclerViewBetEntryAdapter adapter;
    private SimpleStringLessSpacingAdapter latestBetsAdapter;
    /**
     * Pending bets of the page, shown by adapter. The adapter's observer recomputes txtTotal from
     * it on every notifyDataSetChanged. Add refuses a new bet once it holds five.
     */
    private ArrayList<BetEntry> listBets;
    private List<BetItem> listLatestBets;
    private Spinner spinnerSchedule;
    private ImageView imgGoldCoin1, imgGoldCoin3;
    private AppCompatImageView imgGoldCoin2;
    private ProgressBar dialogProgress;
    private AlertDialog dialog;
    /**
     * token comes from shared preferences in viewDidAppear and goes to every service call.
     * cutoffTime and timerShowOn are "HH:mm" strings from GameInfo that the countdown reads.
     */
    private String token, currentDrawDate, currentDrawTime, cutoffTime, timerShowOn;
    private GamePagerActivity activity;
    private Context context;
    private Game game;
    private GameInfo gameInfo;
    private Switch switchHideDialog;
    /**
     * Together these gate viewDidAppear. onStart calls it when the page is already visible, and
     * setUserVisibleHint calls it when the page is already started.
     */
    private boolean isVisible, isStarted;
    private LinearLayout linearCutOffTimer;
    private Timer countdownTimer;
    /**
     * isRambol is the mode given to the next added bet, switched by the rambol and straight keys.
     * cutOff comes from GameInfo. savingBetFlag stays true while a save request is pending, so a
     * second Submit tap sends nothing.
     */
    private boolean isRambol = false, cutOff = false, savingBetFlag = false;
    private List<String> listSchedules;
    /**
     * Draw date and time the bets are for, sent with every number check and every save. They stay
     * null until the spinner reports a time or a date is picked. Setting one fills the other from
     * the current draw when it is still unset.
     */
    private String advanceBetDate, advanceBetTime;

    public Game getGame() {
        return game;
    }

    /**
     * Last known focus of each draw field, so a picker opens only when focus newly arrives, not on
     * every focus event.
     */
    private boolean hasFocusEditDrawDate, hasFocusEditDrawTime;

    /**
     * Keeps the host activity, context, game and game info for every later call. The one
     * ApiService built here serves every request of the page.
     */
    public AddBetFragment(Context context, Game game, GamePagerActivity activity, GameInfo info) {
        this.activity = activity;
        this.context = context;
        this.game = game;
        this.gameInfo = info;
        service = new ApiService(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_add_bet, container, false);
        // Each new view gets a fresh, empty listBets and adapter from initializeUIComponents. Bets
        // of an earlier view come back only through viewDidAppear. hideLoader then enables the
        // keypad keys.
        initializeUIComponents(v);
        hideLoader();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.isStarted = true;
        if (isVisible) {
            viewDidAppear();
        }
    }

    /**
     * Hands the pending bets and the shown total to the host activity, so viewDidAppear can
     * restore them later, and stops the countdown. An empty total label is passed on as an empty
     * string.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.isStarted = false;
        String total = "";
        if (txtTotal != null && txtTotal.getText().toString().length() > 0) {
            total = txtTotal.getText().toString();
        }
        activity.saveListBets(this, listBets, total);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Starts the countdown in place of any the page already runs. It ticks once a second with no
     * initial delay, each tick on the Timer's background thread.
     */
    private void startCountdownTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        this.countdownTimer = new Timer();
        this.countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateCountdownTimer();
            }
        }, 0L, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Can run many times for one view, once for each time the page becomes started and visible. It
     * hides the unused number fields and reads the token, then restores saved bets. Next it either
     * only resets the inputs or does the full setup of schedule, listeners, cutoff title,
     * multiplier and countdown. Last, it focuses the first number.
     */
    public void viewDidAppear() {
        if (game.is2Digit()) {
            editThirdNumber.setVisibility(View.GONE);
            editFourthNumber.setVisibility(View.GONE);

            // Only two-digit games get a length filter here; it caps the first two fields at the
            // game's maximum length, which afterTextChanged also uses to move focus on.
            int maxLen = game.getMaxLength();
            editFirstNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
            editSecondNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        } else if (game.is3Digit()) {
            editFourthNumber.setVisibility(View.GONE);
        }

        // Read again on every appearance. The value is null when nothing is stored, and it is
        // passed on as is.
        SharedPreferences preferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        token = preferences.getString("token", null);

        final GamePagerActivity.BetSavedData data = activity.getExistingList(this);
        ArrayList<BetEntry> bets = data.listBetsArray;
        // The copy is taken before bets is cleared, so the entries survive even when bets is the
        // same list object as listBets.
        final ArrayList<BetEntry> refreshList = new ArrayList<>(bets);
        bets.clear();
        if (refreshList.size() > 0) {
            // Saved bets are put back only into an empty list, so a view that still holds its bets
            // never gets them twice.
            if (listBets != null && listBets.size() == 0) {
                listBets.addAll(refreshList);
                txtTotal.setText(data.totalAmount);
                if (gameInfo != null) {
                    if (gameInfo.getCutoffTime() != null) {
                        // A cutoff such as "13:45" shows as "01:45 PM" in the title. A value
                        // containing "no draw", in any case, is shown unchanged.
                        String timeAsString = gameInfo.getCutoffTime();
                        if (!gameInfo.getCutoffTime().toLowerCase().contains("no draw")) {
                            Date cutOffDateTime = dateForHHmm(gameInfo.getCutoffTime());
                            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
                            timeAsString = formatter.format(cutOffDateTime);
                        }

                        activity.addCutOffToTitle(game.getName(), timeAsString);
                    }
                    // The countdown starts only when betting is not yet cut off and a cutoff time
                    // exists.
                    cutOff = gameInfo.isCutoff();
                    setWinningMultiplier(gameInfo);

                    if (!cutOff && gameInfo.getCutoffTime() != null) {
                        this.cutoffTime = gameInfo.getCutoffTime();
                        this.timerShowOn = gameInfo.getCutoffdisplay();
                        startCountdownTimer();
                    }
                }
            }
        }
        final GameInfo resultData = gameInfo;
        // When bets already exist on a view whose schedule spinner is set up, only the inputs are
        // reset. The draw schedule and listeners set up on its first appearance are kept. A view
        // made again, with its bets restored above, is set up below.
        if (listBets != null && listBets.size() > 0 && spinnerSchedule.getAdapter() != null) {
            editAmount.setText("");
            editFirstNumber.setText("");
            editSecondNumber.setText("");
            editThirdNumber.setText("");
        } else {
            UserSingleton single = UserSingleton.getInstance();
            final CoinType type = single.coinTypes.get(single.selectedCoinTypeIndex);
            if (resultData != null) {
                currentDrawTime = resultData.getCurrentDrawTime();
                currentDrawDate = resultData.getCurrentDrawDate();
                txtDrawDate.setText("Draw date:");
                txtDrawTime.setText("Draw time:");
                // A draw date or time already chosen stays, as the pending bets were checked for it.
                editDrawDate.setText(advanceBetDate != null ? advanceBetDate : resultData.getCurrentDrawDate());
                editDrawTime.setText(advanceBetTime != null ? advanceBetTime : currentDrawTime);
                // Spinner positions match listSchedules indexes, one entry for each draw schedule
                // in game order, which onItemSelected relies on.
                listSchedules = new ArrayList<>();
                for (DrawSchedule sched : game.getDrawSchedules()) {
                    listSchedules.add(sched.getTime());
                }
                Utility.setupSpinnerData(listSchedules, spinnerSchedule, getActivity());
                spinnerSchedule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A spinner set up again reports the time already chosen; that changes
                        // nothing and keeps the pending list.
                        if (listSchedules.get(position).equals(AddBetFragment.this.advanceBetTime)) {
                            return;
                        }
                        // A new time makes the chosen draw that time, on the chosen date or else
                        // the current draw date. It then clears the pending bets and inputs,
                        // because they were checked for the old draw.
                        AddBetFragment.this.advanceBetTime = listSchedules.get(position);
                        if(AddBetFragment.this.advanceBetDate == null) {
                            AddBetFragment.this.advanceBetDate = resultData.getCurrentDrawDate();
                        }
                        editDrawTime.setText(AddBetFragment.this.advanceBetTime);
                        clear();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                editDrawDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar cldr = Calendar.getInstance();
                        cldr.setTime(new Date());
                        int day = cldr.get(Calendar.DAY_OF_MONTH);
                        int month = cldr.get(Calendar.MONTH);
                        int year = cldr.get(Calendar.YEAR);

                        DatePickerDialog datePickerDialog = new DatePickerDialog(AddBetFragment.this.getContext(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // The month from the picker counts from zero, and no part is
                                // zero-padded: month index 2 and day 5 give "<year>-3-5".
                                String pickedDate = year + "-" + (month + 1) + "-" + dayOfMonth;
                                AddBetFragment.this.advanceBetDate = pickedDate;
                                if(AddBetFragment.this.advanceBetTime == null) {
                                    AddBetFragment.this.advanceBetTime = currentDrawTime;
                                }

                                editDrawDate.setText(pickedDate);
                                clear();
                            }
                        }, year, month, day);
                        // The current moment is the earliest date the picker allows, so past dates
                        // cannot be chosen.
                        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
                        datePickerDialog.show();
                    }
                });

                // Gaining focus opens the date picker through the click listener. The flag keeps a
                // second focus event without a focus loss from opening it again.
                editDrawDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocusEditDrawDate) {
                            if (hasFocus) {
                                editDrawDate.performClick();
                            }
                        }
                        hasFocusEditDrawDate = hasFocus;
                    }
                });

                // The time field opens the schedule spinner's dropdown; the time itself is set
                // only through onItemSelected.
                editDrawTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spinnerSchedule.performClick();
                    }
                });
                editDrawTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocusEditDrawTime) {
                            if (hasFocus) {
                                spinnerSchedule.performClick();
                            }
                        }
                        hasFocusEditDrawTime = hasFocus;
                    }
                });

                // Selecting the current draw time fires onItemSelected. That sets advanceBetTime,
                // and advanceBetDate if it is unset, and clears the list. A time already chosen is
                // selected again instead. If the time is not in the schedule, indexOf gives -1.
                spinnerSchedule.setSelection(listSchedules.indexOf(advanceBetTime != null ? advanceBetTime : currentDrawTime));

                // A disabled game gets a confirmation dialog, and confirming leaves the page
                // through the activity's back handling.
                if (resultData.isDisabled()) {
                    Utility.showConfirmation(context, "Disabled game", "Game is unavailable", new Runnable() {
                        @Override
                        public void run() {
                            activity.onBackPressed();
                        }
                    });
                }

                if (resultData.getCutoffTime() != null) {
                    String timeAsString = resultData.getCutoffTime();
                    if (!resultData.getCutoffTime().toLowerCase().contains("no draw")) {
                        Date cutOffDateTime = dateForHHmm(resultData.getCutoffTime());
                        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
                        timeAsString = formatter.format(cutOffDateTime);
                    }

                    activity.addCutOffToTitle(game.getName(), timeAsString);
                }
                cutOff = resultData.isCutoff();
                setWinningMultiplier(resultData);
                if (!cutOff && resultData.getCutoffTime() != null) {
                    this.cutoffTime = resultData.getCutoffTime();
                    this.timerShowOn = resultData.getCutoffdisplay();
                    // A page shown again while still started already has a timer running.
                    startCountdownTimer();
                }
            }
        }
        if (editFirstNumber != null) {
            editFirstNumber.requestFocus();
        }
    }

    /**
     * Empties the pending list and the inputs. notifyDataSetChanged makes the adapter observer
     * recompute the total, which is 0 for an empty list. The spinner, the date picker and a
     * successful save all call this.
     */
    public void clear() {
        this.listBets.clear();
        this.adapter.notifyDataSetChanged();
        editAmount.setText("");
        editFirstNumber.setText("");
        editSecondNumber.setText("");
        editThirdNumber.setText("");
    }

    /**
     * Shows the multiplier of the first entry whose coin_type equals the selected coin type's id.
     * If no entry matches or its text does not parse, the label shows " x 0.0". A value "90" shows
     * " x 90.0".
     */
    private void setWinningMultiplier(GameInfo result) {
        UserSingleton single = UserSingleton.getInstance();
        CoinType type = single.coinTypes.get(single.selectedCoinTypeIndex);
        Multiplier mult = null;
        for (Multiplier m : result.getMultipliers()) {
            if (m.coin_type.equals(type.getId())) {
                mult = m;
                break;
            }
        }
        double multVal = 0;
        try {
            if (mult != null) {
                multVal += Double.parseDouble(mult.multiplier);
            }
        } catch (NumberFormatException e) {
        }
        txtMultiplier.setText(" x " + multVal);
    }

    /**
     * Called once a second from the Timer thread. It measures the time from now to today's cutoff
     * and splits it into days, hours, minutes and seconds. It then shows or hides the timer strip
     * on the main thread, depending on the display window.
     */
    private void updateCountdownTimer() {
        Calendar cal = getCurrentCalendar();
        Date currentDate = cal.getTime();
        Date dateTo = dateForHHmm(cutoffTime);

        // Example: 3,725,000 ms left gives 0 days; 3,725,000 % 86,400,000 / 3,600,000 = 1 hour;
        // 125,000 / 60,000 = 2 minutes; 5,000 / 1,000 = 5 seconds.
        long difference = dateTo.getTime() - currentDate.getTime();
        long days = difference / (24 * 60 * 60 * 1000);
        long hours = (difference % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long minutes = ((difference % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
        long seconds = (((difference % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
        final String countdownStr = String.format("%d days, %d hours, %d minutes, %d seconds%n", days, hours, minutes, seconds);
        String timerShowOn = this.timerShowOn;
        // A missing window, or one without a colon, falls back to "00:30", a 30-minute display
        // window.
        if (timerShowOn == null || !timerShowOn.contains(":")) {
            timerShowOn = "00:30";
        }
        final String[] parts = timerShowOn.split(":");
        try {
            final int hour = Integer.parseInt(parts[0]);
            final int minute = Integer.parseInt(parts[1]);
            // hour and minute are final so the runnable can read them. The runnable posts to the
            // main thread because views cannot be touched from the Timer thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The timer is shown while the time left, in whole minutes, fits inside the
                    // display window. Otherwise it is hidden, and once the cutoff has passed the
                    // Timer is cancelled, so it stops updating.
                    if (hour * 60 + minute >= hours * 60 + minutes && seconds >= 0) {
                        // Example: with window "00:30" and 25 min 10 s left, 30 >= 25 holds and
                        // "00:25:10" shows. With 1 h 2 min left, 30 >= 62 fails and the strip is
                        // hidden.
                        linearCutOffTimer.setVisibility(View.VISIBLE);
                        String strTimeFormat = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                        textCutOffTimeAlarm.setText(strTimeFormat);
                    } else {
                        linearCutOffTimer.setVisibility(View.GONE);
                        // Java remainders keep the sign, so seconds turn negative once the cutoff
                        // is a full second past. Between 0 and 999 ms past, seconds is still 0,
                        // and "00:00:00" shows.
                        if (difference < 0) {
                            countdownTimer.cancel();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }

        Log.e("COUNTDOWN", countdownStr);
    }

    /**
     * Returns today at the given "HH:mm" with seconds and milliseconds zeroed: "13:45" gives today
     * 13:45:00.000. A part that does not parse leaves the current hour or minute in place, so
     * "abc" gives the current time with seconds zeroed.
     */
    private Date dateForHHmm(String orig) {
        String[] parts = orig.split(":");
        int h = -1, m = -1;
        try {
            h = Integer.parseInt(parts[0]);
            m = Integer.parseInt(parts[1]);
        } catch (Exception e) {
        }
        Calendar cal = getCurrentCalendar();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        if (h >= 0) {
            cal.set(Calendar.HOUR_OF_DAY, h);
        }
        if (m >= 0) {
            cal.set(Calendar.MINUTE, m);
        }
        return cal.getTime();
    }

    /**
     * A new Calendar for the current moment in the default time zone, so callers can change it
     * freely.
     */
    private Calendar getCurrentCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        return cal;
    }

    /**
     * Records visibility and runs viewDidAppear only when the fragment is already started;
     * otherwise onStart runs it later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (isStarted && isVisibleToUser) {
            viewDidAppear();
        }
    }

    /**
     * Binds the views, routes every keypad key and both lower buttons to onClick, and wires the
     * text watcher and key listener. It also creates the pending list, its adapter and the total
     * observer. It must run before viewDidAppear, which uses all of these.
     */
    private void initializeUIComponents(View v) {
        relativeLoader = v.findViewById(R.id.relative_addbet_loader);
        relativeParent = v.findViewById(R.id.relative_addbet_loader);
        recyclerViewBetList = v.findViewById(R.id.recycler_bet_entry);
        txtBetNumber = v.findViewById(R.id.text_bet_number);
        txtAmountHeader = v.findViewById(R.id.text_amount);
        txtTotal = v.findViewById(R.id.txt_total);
        txtDrawDate = v.findViewById(R.id.txt_draw_date);
        txtDrawTime = v.findViewById(R.id.txt_draw_time);
        txtMultiplier = v.findViewById(R.id.text_multiplier);
        editDrawDate = v.findViewById(R.id.edit_draw_date);
        editDrawTime = v.findViewById(R.id.edit_draw_time);
        editAmount = v.findViewById(R.id.edit_amount);
        editFirstNumber = v.findViewById(R.id.edit_ball_one);
        editSecondNumber = v.findViewById(R.id.edit_ball_two);
        editThirdNumber = v.findViewById(R.id.edit_ball_three);
        editFourthNumber = v.findViewById(R.id.edit_ball_four);
        btnKeypad1 = v.findViewById(R.id.btn_key1);
        btnKeypad2 = v.findViewById(R.id.btn_key2);
        btnKeypad3 = v.findViewById(R.id.btn_key3);
        btnKeypad4 = v.findViewById(R.id.btn_key4);
        btnKeypad5 = v.findViewById(R.id.btn_key5);
        btnKeypad6 = v.findViewById(R.id.btn_key6);
        btnKeypad7 = v.findViewById(R.id.btn_key7);
        btnKeypad8 = v.findViewById(R.id.btn_key8);
        btnKeypad9 = v.findViewById(R.id.btn_key9);
        btnKeypad0 = v.findViewById(R.id.btn_key0);
        btnKeypadStraight = v.findViewById(R.id.btn_key_straight);
        btnKeypadRambol = v.findViewById(R.id.btn_key_rambol);
        btnKeypadBackspace = v.findViewById(R.id.btn_key_back);
        btnKeypadSubmit = v.findViewById(R.id.btn_key_submit);
        btnKeypadAdd = v.findViewById(R.id.btn_key_add);
        btnLuckyPick = v.findViewById(R.id.btn_luck_pick);
        btnLatestBets = v.findViewById(R.id.btn_latest_bets);
        linearCutOffTimer = v.findViewById(R.id.linear_cutoff_timer);
        textCutOffTimeAlarm = v.findViewById(R.id.text_alarm_time);
        this.linearCutOffTimer.setVisibility(View.GONE);
        this.spinnerSchedule = v.findViewById(R.id.spinner_sched);

        imgGoldCoin1 = v.findViewById(R.id.icon_gold1);
        imgGoldCoin3 = v.findViewById(R.id.icon_gold3);
        imgGoldCoin2 = v.findViewById(R.id.icon_gold2);

        btnKeypad1.setOnClickListener(this);
        btnKeypad2.setOnClickListener(this);
        btnKeypad3.setOnClickListener(this);
        btnKeypad4.setOnClickListener(this);
        btnKeypad5.setOnClickListener(this);
        btnKeypad6.setOnClickListener(this);
        btnKeypad7.setOnClickListener(this);
        btnKeypad8.setOnClickListener(this);
        btnKeypad9.setOnClickListener(this);
        btnKeypad0.setOnClickListener(this);
        btnKeypadStraight.setOnClickListener(this);
        btnKeypadRambol.setOnClickListener(this);
        btnKeypadBackspace.setOnClickListener(this);
        btnKeypadSubmit.setOnClickListener(this);
        btnKeypadAdd.setOnClickListener(this);
        btnLuckyPick.setOnClickListener(this);
        btnLatestBets.setOnClickListener(this);

        // The on-screen keypad feeds these fields through key events in inputFromKeyPad.
        Utility.disableSoftInputFromAppearing(editFirstNumber);
        Utility.disableSoftInputFromAppearing(editSecondNumber);
        Utility.disableSoftInputFromAppearing(editThirdNumber);
        Utility.disableSoftInputFromAppearing(editFourthNumber);
        Utility.disableSoftInputFromAppearing(editAmount);

        // One watcher and one key listener serve all five fields. afterTextChanged tells them
        // apart by Editable identity, and onKey by view id.
        editFirstNumber.addTextChangedListener(this);
        editSecondNumber.addTextChangedListener(this);
        editThirdNumber.addTextChangedListener(this);
        editFourthNumber.addTextChangedListener(this);
        editAmount.addTextChangedListener(this);

        editFirstNumber.setOnKeyListener(this);
        editSecondNumber.setOnKeyListener(this);
        editThirdNumber.setOnKeyListener(this);
        editFourthNumber.setOnKeyListener(this);
        editAmount.setOnKeyListener(this);

        txtBetNumber.setText("Bet Number");
        txtAmountHeader.setText("Amount");

        listBets = new ArrayList<>();
        adapter = new RecyclerViewBetEntryAdapter(context, listBets);
        // Only onChanged is handled, so the total stays current only with notifyDataSetChanged,
        // which every change in this class uses. Amounts parse as int: entries "10" and "25" give
        // "35".
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                int total = 0;
                for (BetEntry entry : listBets) {
                    total += Integer.parseInt(entry.getAmount());
                }
                txtTotal.setText(String.valueOf(total));
            }
        });

        recyclerViewBetList.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewBetList.setAdapter(adapter);
    }

    /**
     * Covers the keypad keys only; lucky pick and latest bets stay as they are.
     */
    private void setAllButtonsEnabled(boolean isEnabled) {
        btnKeypad0.setEnabled(isEnabled);
        btnKeypad1.setEnabled(isEnabled);
        btnKeypad2.setEnabled(isEnabled);
        btnKeypad3.setEnabled(isEnabled);
        btnKeypad4.setEnabled(isEnabled);
        btnKeypad5.setEnabled(isEnabled);
        btnKeypad6.setEnabled(isEnabled);
        btnKeypad7.setEnabled(isEnabled);
        btnKeypad8.setEnabled(isEnabled);
        btnKeypad9.setEnabled(isEnabled);
        btnKeypadAdd.setEnabled(isEnabled);
        btnKeypadBackspace.setEnabled(isEnabled);
        btnKeypadRambol.setEnabled(isEnabled);
        btnKeypadStraight.setEnabled(isEnabled);
        btnKeypadSubmit.setEnabled(isEnabled);
    }

    /**
     * Shown while a save is pending, with every keypad key disabled until hideLoader.
     */
    private void showLoader() {
        relativeLoader.setVisibility(View.VISIBLE);
        relativeParent.setEnabled(false);
        setAllButtonsEnabled(false);
    }

    private void hideLoader() {
        relativeLoader.setVisibility(View.GONE);
        relativeParent.setEnabled(true);
        setAllButtonsEnabled(true);
    }

    /**
     * Sends one key-down event to the focused field, checking fields in order from the first
     * number to the amount. If none of them has focus, nothing happens.
     */
    private void inputFromKeyPad(int actionInt) {
        android.widget.EditText editToEdit = null;
        if (editFirstNumber.hasFocus()) {
            editToEdit = editFirstNumber;
        } else if (editSecondNumber.hasFocus()) {
            editToEdit = editSecondNumber;
        } else if (editThirdNumber.hasFocus()) {
            editToEdit = editThirdNumber;
        } else if (editFourthNumber.hasFocus()) {
            editToEdit = editFourthNumber;
        } else if (editAmount.hasFocus()) {
            editToEdit = editAmount;
        }

        if (editToEdit != null) {
            BaseInputConnection connection = new BaseInputConnection(editToEdit, true);
            connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, actionInt));
        }
    }

    /**
     * Loads the coin image once and shows it in all three coin views, then refreshes the
     * multiplier for the new coin type.
     */
    public void updateCoinImages(CoinType type) {
        // Width and height 0 make Volley decode the image at full size. The error listener is
        // empty, so on failure the coins keep their current image.
        ImageRequest req = new ImageRequest(type.getImagePath(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imgGoldCoin1.setImageBitmap(bitmap);
                imgGoldCoin2.setImageBitmap(bitmap);
                imgGoldCoin3.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestQueue queue = HttpRequestHelper.getRequestQueue(activity.getApplicationContext());
        queue.add(req);
        if (imgGoldCoin1 != null) {
            imgGoldCoin1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (imgGoldCoin2 != null) {
            imgGoldCoin2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (imgGoldCoin3 != null) {
            imgGoldCoin3.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        if (gameInfo != null) {
            setWinningMultiplier(gameInfo);
        }
    }

    /**
     * Handles every keypad key and both lower buttons. Before any key runs, it puts focus on the
     * first number when no input field has it, so digit keys always have a target.
     */
    @Override
    public void onClick(View v) {
        if (!editFirstNumber.hasFocus() && !editSecondNumber.hasFocus() && !editThirdNumber.hasFocus() &&
                !editFourthNumber.hasFocus() && !editAmount.hasFocus()) {
            editFirstNumber.requestFocus();
        }

        if (btnKeypad0.getId() == v.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_0);
        } else if (btnKeypad1.getId() == v.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_1);
        } else if (btnKeypad2.getId() == v.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_2);
        } else if (btnKeypad3.getId() == v.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_3);
        } else if (btnKeypad4.getId() == v.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_4);
        } else if (btnKeypad5.getId() == v.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_5);
        } else if (btnKeypad6.getId() == v.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_6);
        } else if (btnKeypad7.getId() == v.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_7);
        } else if (btnKeypad8.getId() == v.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_8);
        } else if (btnKeypad9.getId() == v.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_9);
        } else if (btnKeypadBackspace.getId() == v.getId()) {
            inputFromKeyPad(KeyEvent.KEYCODE_DEL);
        } else if (btnKeypadRambol.getId() == v.getId()) {
            isRambol = true;
            btnKeypadRambol.setImageResource(R.drawable.key_rambol_blue);
            btnKeypadStraight.setImageResource(R.drawable.key_straight_white);
        } else if (btnKeypadStraight.getId() == v.getId()) {
            isRambol = false;
            btnKeypadRambol.setImageResource(R.drawable.key_rambol_white);
            btnKeypadStraight.setImageResource(R.drawable.key_straight_blue);
        } else if (btnKeypadAdd.getId() == v.getId()) {
            Log.e("CHECKADD", String.valueOf((editSecondNumber.getError() != null ||
                    editFirstNumber.getError() != null ||
                    editThirdNumber.getError() != null || editFourthNumber.getError() != null)));
            // A sixth bet is refused before any field is checked.
            if (listBets.size() >= 5) {
                Utility.showErrorMessage(getContext(), "Only 5 bets per submission. Submit bets to add more.");
                return;
            }
            // Fields past the game's digit count are not checked, so a leftover error on a hidden
            // field does not block a two-digit game.
            if (editSecondNumber.getError() != null ||
                    editFirstNumber.getError() != null ||
                    (game.getDigitCount() >= 3 && editThirdNumber.getError() != null) ||
                    (game.getDigitCount() >= 4 && editFourthNumber.getError() != null)) {
                // a number field still shows an error, nothing is added
            } else {
                // Only the first empty field is flagged, in order: first, second, third, fourth,
                // then amount.
                if (editFirstNumber.getText().toString().isEmpty()) {
                    editFirstNumber.setError("Cannot be empty.");
                } else if (editSecondNumber.getText().toString().isEmpty()) {
                    editSecondNumber.setError("Cannot be empty.");
                } else if (game.getDigitCount() >= 3 && editThirdNumber.getText().toString().isEmpty()) {
                    editThirdNumber.setError("Cannot be empty.");
                } else if (game.getDigitCount() >= 4 && editFourthNumber.getText().toString().isEmpty()) {
                    editFourthNumber.setError("Cannot be empty.");
                } else if (editAmount.getText().toString().isEmpty()) {
                    editAmount.setError("Cannot be empty.");
                } else {
                    btnKeypadAdd.setEnabled(false);
                    btnKeypadSubmit.setEnabled(false);
                    // Joins the used fields with dashes: "1", "2", "3" give "1-2-3" in a
                    // three-digit game, and "12", "07" give "12-07" in a two-digit game.
                    final String finalNumberStrToInsert = editFirstNumber.getText().toString() + "-" + editSecondNumber.getText().toString() +
                            (game.getDigitCount() > 2 ? "-" : "") + editThirdNumber.getText().toString() +
                            (game.getDigitCount() <= 3 ? "" : "-") + editFourthNumber.getText().toString();
                    // The same number is a duplicate only in the same mode, so "12-07" straight
                    // and "12-07" rambol can both be listed.
                    for (int x = 0; x < listBets.size(); x++) {
                        BetEntry entry = listBets.get(x);
                        if (entry.getBetNumber().equals(finalNumberStrToInsert)) {
                            if (entry.isRambol() == isRambol) {
                                btnKeypadAdd.setEnabled(true);
                                btnKeypadSubmit.setEnabled(true);
                                recyclerViewBetList.scrollToPosition(x);
                                Utility.showErrorMessage(getContext(), "Duplicate number. You can remove the existing number and change it's amount", "Invalid input.");
                                editAmount.setText("");
                                return;
                            }
                        }
                    }
                    UserSingleton single = UserSingleton.getInstance();
                    final CoinType type = single.coinTypes.get(single.selectedCoinTypeIndex);
                    // The server checks sold-out and limits for the chosen draw and coin type. Add
                    // and Submit stay disabled until one of its callbacks runs, so no second add
                    // starts in between.
                    service.checkNumberSoldoutAndLimit(token, String.valueOf(game.getId()),
                            finalNumberStrToInsert, editAmount.getText().toString(), isRambol, type.getId(), advanceBetDate, advanceBetTime, new Result.ResultCallback<String>() {
                                @Override
                                public void resultResponse(String betId) {
                                    // The bet is stored with the id the server returned. The
                                    // inputs are then reset and the list scrolls to the new last
                                    // row.
                                    listBets.add(new BetEntry(finalNumberStrToInsert, editAmount.getText().toString(), isRambol, betId));
                                    adapter.notifyDataSetChanged();
                                    editFirstNumber.setText("");
                                    editSecondNumber.setText("");
                                    editThirdNumber.setText("");
                                    editFourthNumber.setText("");
                                    editAmount.setText("");
                                    editFirstNumber.requestFocus();
                                    recyclerViewBetList.scrollToPosition(listBets.size() - 1);
                                    btnKeypadAdd.setEnabled(true);
                                    btnKeypadSubmit.setEnabled(true);
                                }

                                @Override
                                public void onError(String message) {
                                    Utility.showErrorMessage(getContext(), message, "Invalid input.");
                                    btnKeypadAdd.setEnabled(true);
                                    btnKeypadSubmit.setEnabled(true);
                                    editAmount.setText("");
                                }
                            });
                }
            }
        } else if (btnKeypadSubmit.getId() == v.getId()) {
            // Betting after cutoff is refused only for the current draw; a different chosen date
            // or time still goes through.
            if (cutOff && advanceBetDate.equals(currentDrawDate) && advanceBetTime.equals(currentDrawTime)) {
                Utility.showErrorMessage(activity, "Bettings is already cutoff. Wait for next draw schedule.");
                return;
            }

            // While a save is pending, further Submit taps do nothing.
            if (!savingBetFlag) {
                btnKeypadSubmit.setEnabled(false);
                savingBetFlag = true;
                showLoader();
                UserSingleton single = UserSingleton.getInstance();
                CoinType type = single.coinTypes.get(single.selectedCoinTypeIndex);
                service.saveBets(String.valueOf(game.getId()), token, listBets, advanceBetDate, advanceBetTime, type.getId(), new Result.ResultCallback<SaveBetResult>() {
                    @Override
                    public void resultResponse(SaveBetResult saveResult) {
                        saveResult.getRefNo();
                        // The server message uses "<br>" for breaks, and these become newlines for
                        // the dialog.
                        String msg = saveResult.getResult().replace("<br>", "\n");

                        saveResult.getFailedNumbers();

                        // A message containing "invalid", in any case, is shown as a warning; any
                        // other message as a success.
                        if (msg.toLowerCase().contains("invalid")) {
                            Utility.showWarningMessage(getActivity(), msg, false);
                        } else {
                            Utility.showSuccessMessage(getActivity(), msg, false);
                        }
                        // After any answer from the server, the pending bets are cleared and the
                        // balance is refreshed.
                        clear();
                        activity.updateUserBalance();
                        btnKeypadSubmit.setEnabled(true);
                        savingBetFlag = false;
                        hideLoader();
                    }

                    @Override
                    public void onError(String errMsg) {
                        Utility.showErrorMessage(getActivity(), errMsg);
                        btnKeypadSubmit.setEnabled(true);
                        savingBetFlag = false;
                        hideLoader();
                    }
                });
            }
        } else if (btnLuckyPick.getId() == v.getId()) {
            // Without a game, the range is 0 to 9. Four values are always drawn, but only the
            // fields the game uses are filled.
            int minNo = 0;
            int maxNo = 9;

            if (game != null) {
                minNo = game.getMinNumber();
                maxNo = game.getMaxNumber();
            }
            int num1 = HearingActivity.generateRandom(minNo, maxNo);
            int num2 = HearingActivity.generateRandom(minNo, maxNo);
            int num3 = HearingActivity.generateRandom(minNo, maxNo);
            int num4 = HearingActivity.generateRandom(minNo, maxNo);
            editFirstNumber.setText(num1 + "");
            editSecondNumber.setText(num2 + "");
            if (game.getDigitCount() >= 3) {
                editThirdNumber.setText(num3 + "");
            }
            if (game.is4Digit()) {
                editFourthNumber.setText(num4 + "");
            }
            // Setting the number texts runs afterTextChanged, which may move focus. This last
            // request leaves focus on the amount.
            editAmount.requestFocus();
        } else if (btnLatestBets.getId() == v.getId()) {
            // Fetches the user's bets for the current draw time, not the chosen one, then shows
            // them on the main thread. A failed fetch shows nothing.
            service.getUserLatestBetByDrawtime(token, String.valueOf(game.getId()), this.currentDrawTime, new Result.ResultsCallback<BetItem>() {
                @Override
                public void resultResponse(List<BetItem> results) {
                    listLatestBets = results;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLatestBetsDialog();
                        }
                    });
                }

                @Override
                public void onError(String message) {
                }
            });
        }
    }

    /**
     * Builds a dialog listing listLatestBets and keeps it in dialog, so the back button can
     * dismiss it and reset the field to null.
     */
    public void showLatestBetsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.latest_bets_dialog, null);
        builder.setView(dialogView);
        txtLatestTitle = dialogView.findViewById(R.id.txt_title_draw_time);
        recyclerViewLatestBets = dialogView.findViewById(R.id.recycler_latest_bets);
        dialogProgress = dialogView.findViewById(R.id.dialog_progress_bar);
        btnBack = dialogView.findViewById(R.id.btn_last_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerViewLatestBets.setLayoutManager(manager);

        // Each row is draw time, bet number, " Rambol " for rambol bets or a single space
        // otherwise, then the amount, e.g. "<time> 12-07 Rambol 50".
        List<String> latestDataToSet = new ArrayList<>();
        for (BetItem bet : listLatestBets) {
            String rambol = bet.isRambol() ? " Rambol " : " ";
            latestDataToSet.add(bet.getBetDrawTime() + " " + bet.getBetNumber() + rambol + bet.getBetAmount());
        }
        this.latestBetsAdapter = new SimpleStringLessSpacingAdapter(getContext(), latestDataToSet);
        recyclerViewLatestBets.setAdapter(latestBetsAdapter);

        txtLatestTitle.setText(txtLatestTitle.getText());
        dialogProgress.setVisibility(View.GONE);
        dialog = builder.show();
    }

    /**
     * Only logs when the SMS request code comes back; nothing is sent again here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SmsHelper.SMS_REQUEST_CODE) {
            Log.e("SMS", "SEND AGAIN");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared by all number fields and the amount. Once a number field reaches the game's maximum
     * length, its value is range-checked. Out of range sets an error on the field; in range moves
     * focus to the next used field or the amount. The amount field matches no branch.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Log.e("PRESS", " " + s.toString());

        int maxNo = game.getMaxNumber();
        int minNo = game.getMinNumber();
        int maxLen = game.getMaxLength();
        int digitCount = game.getDigitCount();
        if (s == editFirstNumber.getEditableText()) {
            // Example with maxLen 2, min 1 and max 31: "4" waits, then "40" > 31 sets the error,
            // while "07" passes and focus moves on.
            if (editFirstNumber.getText().toString().length() >= maxLen) {
                if (Integer.parseInt(editFirstNumber.getText().toString()) > maxNo ||
                        Integer.parseInt(editFirstNumber.getText().toString()) < minNo) {
                    editFirstNumber.setError("Input cannot be greater than " + maxNo + " or less than " + minNo);
                } else {
                    editSecondNumber.requestFocus();
                }
            }
        } else if (s == editSecondNumber.getEditableText()) {
            if (editSecondNumber.getText().toString().length() >= maxLen) {
                if (Integer.parseInt(editSecondNumber.getText().toString()) > maxNo ||
                        Integer.parseInt(editSecondNumber.getText().toString()) < minNo) {
                    editSecondNumber.setError("Input cannot be greater than " + maxNo + " or less than " + minNo);
                } else {
                    // A two-digit game skips the hidden third field and goes to the amount;
                    // three-digit games do the same after the third field.
                    if (digitCount == 2) {
                        editAmount.requestFocus();
                    } else {
                        editThirdNumber.requestFocus();
                    }
                }
            }
        } else if (s == editThirdNumber.getEditableText()) {
            if (editThirdNumber.getText().toString().length() >= maxLen) {
                if (Integer.parseInt(editThirdNumber.getText().toString()) > maxNo ||
                        Integer.parseInt(editThirdNumber.getText().toString()) < minNo) {
                    editThirdNumber.setError("Input cannot be greater than " + maxNo + " or less than " + minNo);
                } else {
                    if (digitCount == 3) {
                        editAmount.requestFocus();
                    } else {
                        editFourthNumber.requestFocus();
                    }
                }
            }
        } else if (s == editFourthNumber.getEditableText()) {
            if (editFourthNumber.getText().toString().length() >= maxLen) {
                if (Integer.parseInt(editFourthNumber.getText().toString()) > maxNo ||
                        Integer.parseInt(editFourthNumber.getText().toString()) < minNo) {
                    editFourthNumber.setError("Input cannot be greater than " + maxNo + " or less than " + minNo);
                } else {
                    editAmount.requestFocus();
                }
            }
        }
    }

    /**
     * Handles backspace on an empty field by stepping back to the field before it, picked by the
     * game's digit count when leaving the amount.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        android.widget.EditText et = (android.widget.EditText) v;
        boolean isEmpty = et.getText().toString().isEmpty();
        if (keyCode == KeyEvent.KEYCODE_DEL && isEmpty) {
            if (v.getId() == editSecondNumber.getId()) {
                editFirstNumber.requestFocus();
            } else if (v.getId() == editThirdNumber.getId()) {
                editSecondNumber.requestFocus();
            } else if (v.getId() == editFourthNumber.getId()) {
                editThirdNumber.requestFocus();
            } else if (v.getId() == editAmount.getId()) {
                if (game.is2Digit()) {
                    editSecondNumber.requestFocus();
                } else if (game.is3Digit()) {
                    editThirdNumber.requestFocus();
                } else {
                    editFourthNumber.requestFocus();
                }
            }

            // The backspace key then sends DEL to the field now focused, so one press both moves
            // back and deletes that field's last character. This happens only while the first
            // number is not empty.
            if (!editFirstNumber.getText().toString().isEmpty()) {
                btnKeypadBackspace.performClick();
            }
        }
        // Returning false leaves the key event unconsumed, so the field still handles it in the
        // usual way.
        return false;
    }
}
