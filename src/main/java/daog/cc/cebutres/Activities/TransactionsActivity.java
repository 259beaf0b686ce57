/*
 * Shows the user's transaction history as date sections with paging. onStart needs a stored token,
 * then loadData fetches the first page and builds section items. A trailing "LOAD MORE" entry
 * fetches the next page after lastID, the id of the last transaction loaded. New pages are
 * appended to the shared list and merged with the previous date group when the dates match. The
 * load-more entry is moved back to the end each time.
 */
package daog.cc.cebutres.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Adapter.Items.ResultsHeaderItem;
import daog.cc.cebutres.Adapter.Items.TransactionsSectionItem;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.Transaction;
import daog.cc.cebutres.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

public class TransactionsActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LinearLayout linearBackButton;

    /**
     * Raw list shared with the adapter; after every successful load it holds
     * TransactionsSectionItem entries with the load-more entry last.
     */
    private ArrayList list;
    private FlexibleAdapter<IFlexible> adapter;
    private TransactionsActivity context;
    private ApiService api;
    private ProgressBar progressBar;
    /**
     * lastID is set by loadDataFromTransactionList to the id of the final transaction processed,
     * and it is the cursor sent for the next page.
     */
    private String token, lastID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_transactions);
        recyclerView = findViewById(R.id.recycler_transactions);
        linearBackButton = findViewById(R.id.linear_back_button);
        progressBar = findViewById(R.id.progressBar);

        linearBackButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        list = new ArrayList();
        adapter = new FlexibleAdapter<>(list);
        adapter.setDisplayHeadersAtStartUp(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // context is assigned here, before any item is built.
        this.context = this;

        api = new ApiService(this);

        SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        token = prefs.getString("token", null);
        // Without a token the screen closes instead of loading.
        if (token == null) {
            finish();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        loadData();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {
        api.getUserTransactionHistory(token, new Result.ResultsCallback<Transaction>() {
            @Override
            public void resultResponse(List<Transaction> resultList) {
                // On a null list the callback returns without touching the list.
                if (resultList == null)
                    return;
                // An empty first page only hides the progress bar, and no load-more entry is
                // added.
                if (resultList.isEmpty())
                    progressBar.setVisibility(View.GONE);
                else if (recyclerView != null) {
                    list.clear();
                    ArrayList data = loadDataFromTransactionList(resultList);
                    list.addAll(data);
                    addLoadMore();
                    adapter.updateDataSet(list);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the same grouping as the results screen: consecutive transactions with equal
     * getDateString share a header, and the last of each group is replaced with a copy flagged
     * true. The caller must pass a non-empty list, since the final set uses index size()-1. It
     * also advances lastID as it goes.
     */
    private ArrayList loadDataFromTransactionList(List<Transaction> transactionList) {
        ArrayList localList = new ArrayList();
        String lastDate = null;

        ResultsHeaderItem lastHeader = null;
        Transaction previousTransaction = null;
        for (Transaction transaction : transactionList) {
            ResultsHeaderItem currentHeader = new ResultsHeaderItem(context, transaction.getDateString());
            if (!transaction.getDateString().equals(lastDate)) {

                // On the first transaction the list is empty, so set on index -1 throws and is
                // ignored.
                try {
                    localList.set(localList.size() - 1, new TransactionsSectionItem(lastHeader, this.context, previousTransaction, true));
                } catch (IndexOutOfBoundsException e) {
                }

                localList.add(new TransactionsSectionItem(currentHeader, this.context, transaction, false));

                lastDate = transaction.getDateString();
                lastHeader = currentHeader;

            } else {
                localList.add(new TransactionsSectionItem(lastHeader, this.context, transaction, false));
            }
            lastID = transaction.getTransactionId();
            previousTransaction = transaction;
        }
        // Closes the last date group.
        localList.set(localList.size() - 1, new TransactionsSectionItem(lastHeader, this.context, previousTransaction, true));

        return localList;
    }

    private void addLoadMore() {
        // Header used as a tappable "LOAD MORE" row; its click requests the page after lastID.
        ResultsHeaderItem header = new ResultsHeaderItem(context, "LOAD MORE", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Load More", "Reload " + lastID);
                progressBar.setVisibility(View.VISIBLE);
                api.getUserTransactionHistory(token, lastID, new Result.ResultsCallback<Transaction>() {
                    @Override
                    public void resultResponse(List<Transaction> resultList) {
                        if (resultList == null)
                            return;
                        if (resultList.isEmpty())
                            progressBar.setVisibility(View.GONE);
                        else if (recyclerView != null) {
                            // Building the page also moves lastID forward to this page's last
                            // transaction.
                            ArrayList data = loadDataFromTransactionList(resultList);
                            // remove the load-more section
                            list.remove(list.size() - 1);
                            // Example: list [A1, A2(last), LOAD MORE] and a new page [A3(last),
                            // B1(last)]. LOAD MORE is removed, and since A2 and A3 both have date
                            // A, A2 loses its last flag. That gives [A1, A2, A3(last), B1(last)],
                            // then a fresh LOAD MORE.
                            TransactionsSectionItem lastItemOfList = (TransactionsSectionItem) list.get(list.size() - 1);
                            TransactionsSectionItem nextFirstItem = (TransactionsSectionItem) data.get(0);
                            if (lastItemOfList.getHeader().getStrDate().equals(nextFirstItem.getHeader().getStrDate())) {
                                lastItemOfList.setLast(false);
                            }
                            list.addAll(data);
                            addLoadMore();
                            adapter.updateDataSet(list);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

            }
        });
        // Adds a placeholder using the header-only constructor, then replaces it with an item that
        // carries a Transaction whose fields are all empty strings and has last=true, so the
        // load-more row closes its own section.
        list.add(new TransactionsSectionItem(header, false));
        Transaction lastTrasaction = new Transaction();
        lastTrasaction.setDateString("");
        lastTrasaction.setDebit("");
        lastTrasaction.setCredit("");
        lastTrasaction.setDescription("");
        list.set(list.size() - 1, new TransactionsSectionItem(header, this.context, lastTrasaction, true));
    }

    @Override
    public void onClick(View view) {
        // The back row is the only view registered with this listener.
        if (linearBackButton.getId() == view.getId()) {
            finish();
        }
    }
}
