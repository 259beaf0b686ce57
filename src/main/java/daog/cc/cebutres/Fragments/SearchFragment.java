/*
 * Collects search filters (a lotto game, a date range and optionally a draw time) and stores them
 * in Session before closing itself. onCreateView binds the views, and onStart attaches listeners,
 * resets the dates and loads games from ApiService. Choosing a game decides whether the draw-time
 * row appears. The Search button turns the selections into an id and database date strings, saves
 * them and pops the back stack, while Cancel only pops it.
 */
package daog.cc.cebutres.Fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.DrawSchedule;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;
import daog.cc.cebutres.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private ApiService service;

    private TextView textGames, textStartDate, textEndDate, textDrawTime, textDrawTimeLabel;
    private LinearLayout layoutGames, layoutStartDate, layoutEndDate, layoutDrawTime;
    private Button btnSearch, btnCancel;

    private Spinner spinnerGames, spinnerDrawTime;

    /**
     * Current range bounds; these are kept in sync with the picker choices and read when Search is
     * pressed.
     */
    private Date startDate, endDate;

    /**
     * Games as returned by the server; spinner position p maps to listGames.get(p - 1) because
     * position 0 is the "All lotto games" entry.
     */
    private List<Game> listGames;
    /**
     * Draw schedules of the selected game, or null when no game, or a game with at most one
     * schedule, is chosen.
     */
    private List<DrawSchedule> listDrawSched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new ApiService(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so the views bound there are already set.
        layoutGames.setOnClickListener(this);
        layoutStartDate.setOnClickListener(this);
        layoutEndDate.setOnClickListener(this);
        layoutDrawTime.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Every start resets the range to run from two months before now through now; if today is
        // the 15th, the start is the 15th two months earlier.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, - 2);
        Calendar end = Calendar.getInstance();
        startDate = start.getTime();
        endDate = end.getTime();

        setDefaultDate(startDate,textStartDate);
        setDefaultDate(endDate, textEndDate);

        // Games arrive asynchronously; the games spinner and its selection listener are set up
        // only once the list is in.
        service.getGames(new Result.ResultsCallback<Game>() {
            @Override
            public void resultResponse(List<Game> results) {
                listGames = results;
                setupGames();
                spinnerGames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Cleared first, so a game without several schedules hides the draw-time
                        // row and leaves no stale schedule behind.
                        listDrawSched = null;
                        if (position > 0) {
                            Game game = listGames.get(position - 1);
                            textGames.setText(game.getName());
                            if (game.getDrawSchedules() != null && game.getDrawSchedules().size() > 1) {
                                listDrawSched = game.getDrawSchedules();
                            }
                        } else {
                            // Position 0 shows its own label, "All lotto games".
                            textGames.setText(adapterView.getSelectedItem().toString());
                        }
                        setupDrawTime();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            @Override
            public void onError(String error) {
                Utility.showErrorMessage(getActivity(), error);
            }

        });
    }

    /**
     * Spinner labels are a leading "All lotto games" entry, then each game name in server order.
     */
    private void setupGames() {
        List<String> gameList = new ArrayList<>();
        gameList.add("All lotto games");
        for (Game g : listGames) {
            gameList.add(g.getName());
        }
        Utility.setupSpinnerData(gameList, spinnerGames, getActivity());
    }

    /**
     * Shows the draw-time row only when there is more than one schedule; with three times, the
     * spinner lists "All" followed by those three. Otherwise the row stays hidden.
     */
    private void setupDrawTime() {
        if (listDrawSched != null && listDrawSched.size() > 1) {
            List<String> drawSchedList = new ArrayList<>();
            drawSchedList.add("All");
            for (DrawSchedule d : listDrawSched) {
                drawSchedList.add(d.getTime());
            }
            Utility.setupSpinnerData(drawSchedList, spinnerDrawTime, getActivity());
            spinnerDrawTime.setOnItemSelectedListener(this);
            textDrawTimeLabel.setVisibility(View.VISIBLE);
            layoutDrawTime.setVisibility(View.VISIBLE);
        } else {
            textDrawTimeLabel.setVisibility(View.GONE);
            layoutDrawTime.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutFragment = inflater.inflate(R.layout.fragment_search, container, false);
        layoutGames = layoutFragment.findViewById(R.id.layoutGames);
        layoutStartDate = layoutFragment.findViewById(R.id.layoutStartDate);
        layoutEndDate = layoutFragment.findViewById(R.id.layoutEndDate);
        layoutDrawTime = layoutFragment.findViewById(R.id.layoutDrawTime);
        spinnerGames = layoutFragment.findViewById(R.id.spinnerGames);
        spinnerDrawTime = layoutFragment.findViewById(R.id.spinnerDrawTime);
        btnSearch = layoutFragment.findViewById(R.id.btnSearch);
        btnCancel = layoutFragment.findViewById(R.id.btnCancel);
        textDrawTime = layoutFragment.findViewById(R.id.textDrawTime);
        textStartDate = layoutFragment.findViewById(R.id.textStartDate);
        textEndDate = layoutFragment.findViewById(R.id.textEndDate);
        textGames = layoutFragment.findViewById(R.id.textGames);
        textDrawTimeLabel = layoutFragment.findViewById(R.id.textDrawTimeLabel);
        // Hidden until a game with several draw schedules is selected.
        textDrawTimeLabel.setVisibility(View.GONE);
        layoutDrawTime.setVisibility(View.GONE);
        return layoutFragment;
    }

    @Override
    public void onClick(View v) {
        // Tapping a row opens its spinner or a date picker; the start picker is capped at the end
        // date, and the end picker cannot go before the start date.
        if (v.equals(layoutGames)) {
            spinnerGames.performClick();
        } else if (v.equals(layoutStartDate)) {
            showDatePickerDialog(textStartDate, startDate, null, endDate);
        } else if (v.equals(layoutEndDate)) {
            showDatePickerDialog(textEndDate, endDate, startDate,null);
        } else if (v.equals(layoutDrawTime)) {
            spinnerDrawTime.performClick();
        } else if (v.equals(btnSearch)) {
            Toast.makeText(getContext(), "Search clicked",Toast.LENGTH_SHORT).show();
            String start = Utility.dateToDBDateString(startDate);
            String end = Utility.dateToDBDateString(endDate);
            // 0 is sent when "All lotto games" is selected; selecting spinner position 2 sends the
            // id of listGames.get(1).
            int gameId = 0;
            if (spinnerGames.getSelectedItemPosition() >= 1) {
                gameId = listGames.get(spinnerGames.getSelectedItemPosition() - 1).getId();
            }
            // Left empty when the draw-time row is hidden or "All" is chosen; otherwise it holds
            // the chosen time string.
            String drawTime = "";
            if (listDrawSched != null) {
                drawTime = spinnerDrawTime.getSelectedItem().toString();
                if (drawTime.equals("All")) {
                    drawTime = "";
                }
            }
            Session s = new Session(getContext());
            s.setSearchValues(
                    String.valueOf(gameId),
                    drawTime,
                    start,
                    end
            );
            // Closes the search screen by popping the fragment back stack.
            getFragmentManager().popBackStack();
        } else if (v.equals(btnCancel)) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Opens a picker preset to preDate, or to today when it is null. Only one bound applies:
     * dateMin when given, otherwise dateMax.
     */
    public void showDatePickerDialog(final TextView textView, Date preDate, Date dateMin, Date dateMax) {
        Calendar c = Calendar.getInstance();
        if (preDate != null) {
            c.setTimeInMillis(preDate.getTime());
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only year, month and day are replaced, so the stored date keeps the current time
                // of day; month is zero-based, with 0 meaning January.
                Calendar c = Calendar.getInstance();
                c.set(year, month, dayOfMonth);
                // The target text view tells which range bound to update.
                if (textView.equals(textStartDate)) {
                    startDate = c.getTime();
                } else if (textView.equals(textEndDate)) {
                    endDate = c.getTime();
                }
                String date = Utility.dateToLongFormattedString(c.getTime());
                textView.setText(date);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (dateMin != null) {
            dialog.getDatePicker().setMinDate(dateMin.getTime());
        } else if (dateMax != null) {
            dialog.getDatePicker().setMaxDate(dateMax.getTime());
        }
        dialog.show();
    }

    private void setDefaultDate(Date date, TextView textView) {
        String text = Utility.dateToLongFormattedString(date);
        textView.setText(text);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The games spinner has its own listener set in onStart, so this one only mirrors the
        // draw-time choice into its label.
        if (adapterView.equals(spinnerDrawTime)) {
            textDrawTime.setText(spinnerDrawTime.getSelectedItem().toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
