/*
 * Shows the signed-in user's advance bets for one chosen game as dated sections in a RecyclerView,
 * fetched two months at a time. onStart checks the saved token, loads the games, keeps the enabled
 * ones and fills the spinner. Each spinner selection clears the list and calls loadData for the
 * window from today to two months ahead. loadDataFromTransactionList turns a page of bets into
 * section items, and addLoadMore appends a trailing row whose click fetches the next window. The
 * list field backs the adapter and is changed by every callback, so the load-more row must stay
 * its last element.
 */
package daog.cc.cebutres.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Adapter.AdvanceBetSectionItem;
import daog.cc.cebutres.Adapter.Items.ResultsHeaderItem;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.BetItem;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AdvanceBetActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private FlexibleAdapter<IFlexible> adapter;
    /**
     * Raw list behind the adapter; after a non-empty load it holds section items with the
     * load-more row last.
     */
    private ArrayList list;

    private Spinner spinner;

    private LinearLayout linearBackButton;
    private ProgressBar progressBar;

    private AdvanceBetActivity context;
    private ApiService api;

    private String selectedGameID;
    private List<Game> listGames;
    private List<String> listGamesTitle;

    /**
     * Current fetch window as strings from Utility.dateToDBDateString; loadData,
     * loadDataFromTransactionList and the load-more click all move them.
     */
    private String transactionStartDate, transactionEndDate;
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_bet);
        this.recyclerView = findViewById(R.id.recycler_transactions);
        this.linearBackButton = findViewById(R.id.linear_back_button);
        this.progressBar = findViewById(R.id.progressBar);
        this.spinner = findViewById(R.id.spinner_advance_bet);

        this.linearBackButton.setOnClickListener(this);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));

        list = new ArrayList<>();
        adapter = new FlexibleAdapter<>(list);
        adapter.setDisplayHeadersAtStartUp(true);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.context = this;
        this.api = new ApiService(this.context);

        SharedPreferences sharedPreferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", null);
        // With no stored token the activity is finished and no request is made.
        if(token == null){
            finish();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // Game titles and the spinner exist only after this call succeeds; on error only the
        // progress bar is hidden and no bets are loaded.
        api.getGames(new Result.ResultsCallback<Game>() {
            @Override
            public void resultResponse(List<Game> results) {
                listGames = results;
                listGamesTitle = new ArrayList<>();
                // listGames and listGamesTitle get the same enabled games in the same order, so
                // spinner position i maps to listGames.get(i).
                List<Game> list = new ArrayList<>();
                for (Game item : listGames)
                    if(!item.hasDisabled()) {
                        list.add(item);
                        listGamesTitle.add(item.getName());
                    }

                listGames = new ArrayList<>();
                listGames.addAll(list);

                Utility.setupSpinnerData(listGamesTitle, spinner, context);

                // An Android Spinner usually reports its first selection once laid out, so this
                // listener also triggers the first bet load.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedGameID = String.valueOf(listGames.get(i).getId());
                        // Clearing first keeps the previous game's bets off screen while the new
                        // request runs.
                        AdvanceBetActivity.this.list.clear();
                        adapter.updateDataSet(AdvanceBetActivity.this.list);
                        loadData();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void onError(String response) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Builds a window from now to two months ahead; Calendar clamps the day, so a start on the
     * 31st ends on the 30th when that month has 30 days.
     */
    private void loadData(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        transactionStartDate = Utility.dateToDBDateString(calendar.getTime());

        calendar.add(Calendar.MONTH, 2);

        transactionEndDate = Utility.dateToDBDateString(calendar.getTime());

        api.getAdvanceBets(token, selectedGameID, transactionStartDate, transactionEndDate, new Result.ResultsCallback<BetItem>(){
            @Override
            public void resultResponse(List<BetItem> result) {
                Log.e("sd", "sd");
                // An empty or null page only hides the progress bar, leaving the list empty and
                // without a load-more row.
                if(result != null && result.size() > 0){
                    if(recyclerView != null){
                        list.clear();
                        ArrayList newList = loadDataFromTransactionList(result);
                        list.addAll(newList);
                        addLoadMore();
                        adapter.updateDataSet(list);
                        progressBar.setVisibility(View.GONE);
                    }
                } else
                    progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String response) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Groups consecutive bets with the same bet date into one section and flags the last item of
     * each section. For dates A, A, B the result is [A1 not last, A2 last, B3 last]. The input
     * must be non-empty, since the final set below uses index size()-1; both callers check size()
     * > 0 first. A date that appears again after a different one starts a new section.
     */
    private ArrayList loadDataFromTransactionList(List<BetItem> result){
        ArrayList newList = new ArrayList<>();
        ResultsHeaderItem header = null;
        BetItem previousItem = null;
        String date = null;
        for(BetItem betItem : result){
            if(transactionStartDate == null)
                transactionStartDate = betItem.getBetDate();

            ResultsHeaderItem newHeader = new ResultsHeaderItem(context, betItem.getBetDate());
            if(!betItem.getBetDate().equals(date)){
                // mark the last item of the previous section; fails harmlessly on the first item
                try {
                    // On the first item newList is empty and size()-1 is -1. ArrayList.set then
                    // throws IndexOutOfBoundsException, caught here.
                    newList.set(newList.size() - 1, new AdvanceBetSectionItem(header, context, previousItem, true));
                }catch (IndexOutOfBoundsException e){}
                newList.add(new AdvanceBetSectionItem(newHeader, context, betItem, false));
                date = betItem.getBetDate();
                header = newHeader;
            } else
                newList.add(new AdvanceBetSectionItem(header, context, betItem, false));
            // After the loop this holds the last bet's date, which the load-more click uses as the
            // day before its next window.
            transactionEndDate = betItem.getBetDate();
            previousItem = betItem;
        }

        newList.set(newList.size() - 1, new AdvanceBetSectionItem(header, context, previousItem, true));
        return newList;
    }

    /**
     * Appends a section whose header is a clickable "LOAD MORE" row. Each successful page removes
     * the old one and appends a new one below the new bets.
     */
    private void addLoadMore(){
        ResultsHeaderItem loadmoreheader = new ResultsHeaderItem(context, "LOAD MORE",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("Load More", "Reload " + transactionStartDate + " " + transactionEndDate);

                        // Next window: if the last bet shown is on day D, the new start is D+1 and
                        // the new end is two months after D+1.
                        Date dateCalendar = Utility.YMDStringToDate(transactionEndDate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateCalendar);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);

                        transactionStartDate = Utility.dateToDBDateString(calendar.getTime());

                        calendar.add(Calendar.MONTH, 2);

                        transactionEndDate = Utility.dateToDBDateString(calendar.getTime());

                        Log.e("Load More", "Reload " + transactionStartDate + " " + transactionEndDate);

                        progressBar.setVisibility(View.VISIBLE);

                        api.getAdvanceBets(token, selectedGameID, transactionStartDate, transactionEndDate, new Result.ResultsCallback<BetItem>() {
                            @Override
                            public void resultResponse(List<BetItem> result) {
                                // On an empty page the window has still moved forward and the old
                                // load-more row stays, so another click asks for the window after
                                // it.
                                if (result != null && result.size() > 0) {
                                    if(recyclerView != null){
                                        ArrayList newList = loadDataFromTransactionList(result);
                                        // remove the load-more section
                                        list.remove(list.size() - 1);
                                        list.addAll(newList);
                                        addLoadMore();
                                        adapter.updateDataSet(list);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }else
                                    progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(String response) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });// fetch new ones
                    }
                });
        // The row is first added with the header-only constructor, then replaced in place by an
        // item holding an empty BetItem flagged as last in its section.
        list.add(new AdvanceBetSectionItem(loadmoreheader, false));
        BetItem placeholder = new BetItem();
        list.set(list.size() - 1, new AdvanceBetSectionItem(loadmoreheader, context, placeholder, true));
    }

    @Override
    public void onClick(View view) {
        if(linearBackButton.getId() == view.getId())
            finish();
    }
}
