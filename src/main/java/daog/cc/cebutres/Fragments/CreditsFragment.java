/*
 * Shows the user's coin and credit balance as a list headed by a summary item, with two actions
 * that open a code-entry dialog and raise the balance. onCreate reads the balances from Session so
 * that onCreateView can build the list from them. Each confirmed dialog updates its field, saves
 * it back to Session, rebuilds the summary text and swaps item 0 of the same list in the adapter.
 */
package daog.cc.cebutres.Fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daog.cc.cebutres.Adapter.Items.CreditsHeaderItem;
import daog.cc.cebutres.Adapter.Items.CreditsSectionHeaderItem;
import daog.cc.cebutres.Adapter.Items.CreditsSectionItem;
import daog.cc.cebutres.Models.Bet;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

public class CreditsFragment extends Fragment {

    private Session s;

    private RecyclerView recyclerView;
    private FlexibleAdapter<IFlexible> adapter;
    private List<Bet> betList;
    /**
     * Summary text shown in the first list item; it is rebuilt from coins and credit after every
     * change.
     */
    private String credits = "";
    /**
     * Holds the text typed into the last confirmed dialog.
     */
    String m_Text = "";
    private float credit;
    private float coins;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s = new Session(getContext());

        credit = s.getUserCredit();
        coins = s.getUserCoins();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layoutFragment = inflater.inflate(R.layout.fragment_credits, container, false);
        recyclerView = layoutFragment.findViewById(R.id.recycler_credits);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        List<IFlexible> databaseList = getDatabaseList();
        adapter = new FlexibleAdapter<>(databaseList);
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        recyclerView.setAdapter(adapter);

        return layoutFragment;
    }

    /**
     * Returns a list whose first item is the balance summary, followed by one section item per
     * bet, each attached to a header carrying both actions; the header itself is not added
     * directly. betList is reset to a new empty list here, so the result holds just the summary.
     */
    public List<IFlexible> getDatabaseList() {
        // Floats print with a decimal part: coins 0 and credit 10 give "0.0 coins, 10.0 credits".
        credits = coins + " coins, " + credit + " credits";
        betList = new ArrayList<>();
        // Final so that the dialog callbacks can later replace its first item in place.
        final List<IFlexible> dbList = new ArrayList<>();

        CreditsSectionHeaderItem creditsSectionHeaderItem = new CreditsSectionHeaderItem(credits);
        dbList.add(creditsSectionHeaderItem);

        // Both actions share one dialog layout and differ only in their title and in the balance
        // they raise.
        final CreditsHeaderItem creditsHeaderItem = new CreditsHeaderItem("Add Credit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Call addCredit dialog box or function.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Enter code for gold: ");

                // Inflated against the fragment's view to get layout parameters but not attached
                // to it; the builder takes it as the dialog's content.
                final View customLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_credit_input, (ViewGroup) getView(), false);

                final EditText input = customLayout.findViewById(R.id.edit_credit_input);
                builder.setView(customLayout);

                // Set up the buttons
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        m_Text = input.getText().toString();
                        // Adds a fixed 5 credits whatever text was entered, then saves the new
                        // total to Session before refreshing the summary; for credit 10.0 the
                        // summary becomes "... 15.0 credits".
                        credit = credit + 5;
                        s.setUserCredit(credit);
                        credits = coins + " coins, " + credit + " credits";
                        // Index 0 is the summary item placed first in getDatabaseList;
                        // updateDataSet is handed the same list, so the adapter redraws it.
                        dbList.set(0, new CreditsSectionHeaderItem(credits));
                        adapter.updateDataSet(dbList);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }, "Add Coins", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Call addCoin dialog box or function.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Enter coin code: ");

                final View customLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_credit_input, (ViewGroup) getView(), false);

                final EditText input = customLayout.findViewById(R.id.edit_credit_input);
                builder.setView(customLayout);

                // Set up the buttons
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        m_Text = input.getText().toString();
                        // Same flow as the credit button, but adds a fixed 500 coins: 0.0 coins
                        // become 500.0.
                        coins = coins + 500;
                        s.setUserCoins(coins);
                        credits = coins + " coins, " + credit + " credits";
                        dbList.set(0, new CreditsSectionHeaderItem(credits));
                        adapter.updateDataSet(dbList);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        for (Bet bet : betList) {
            CreditsSectionItem item = new CreditsSectionItem(creditsHeaderItem, bet);
            dbList.add(item);
        }

        return dbList;
    }
}
