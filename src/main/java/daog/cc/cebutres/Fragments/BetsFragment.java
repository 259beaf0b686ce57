/*
 * Shows bets in a list with sticky headers and groups consecutive bets of the same game under one
 * header. It also offers a floating button for adding a bet. onCreateView builds the RecyclerView
 * with an adapter that starts empty, getDatabaseList turns betList into header and section items,
 * and onActivityResult logs the combination returned by the add-bet screen.
 */
package daog.cc.cebutres.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import daog.cc.cebutres.Adapter.Items.BetsHeaderItem;
import daog.cc.cebutres.Adapter.Items.BetsSectionItem;
import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Models.Bet;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Session;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BetsFragment extends Fragment implements View.OnClickListener {

    private Session s;
    private ApiService service;

    private RecyclerView recyclerView;
    private FlexibleAdapter<IFlexible> adapter;
    private FloatingActionButton buttonAddBet;
    private List<Bet> betList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s = new Session(getContext());
        service = new ApiService(getContext());
        Calendar date = Calendar.getInstance();
        date.getTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layoutFragment = inflater.inflate(R.layout.fragment_bets, container, false);
        recyclerView = layoutFragment.findViewById(R.id.recycler_bets);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts with no items; headers are shown from the start and stick to the top
        // while scrolling.
        adapter = new FlexibleAdapter<>(null);
        adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        recyclerView.setAdapter(adapter);

        buttonAddBet = layoutFragment.findViewById(R.id.button_add_bet);
        buttonAddBet.setOnClickListener(this);

        return layoutFragment;
    }

    /**
     * Builds adapter items from betList in order. A new header starts whenever a bet's game name
     * differs from the previous bet's; otherwise the bet reuses the last header. For games A, A, B
     * the result is three section items under two headers.
     */
    private List<IFlexible> getDatabaseList() {
        betList = null;
        List<IFlexible> dbList = new ArrayList<>();
        BetsHeaderItem lastHeader = null;
        Game lastHeaderGame = null;
        BetsHeaderItem header;
        for (Bet bet : betList) {
            if (lastHeaderGame == null || !lastHeaderGame.getName().equals(bet.getGame().getName())) {
                header = new BetsHeaderItem(getContext(), bet);
                lastHeader = header;
            } else {
                header = lastHeader;
            }
            dbList.add(new BetsSectionItem(header, bet));
            // Remembered after adding, so the next bet is compared against this bet's game.
            lastHeaderGame = bet.getGame();
        }
        return dbList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when both the request code and the result code match these exact values; the
        // returned extras carry the combination under the key "combination".
        if (requestCode == 11 && resultCode == 12) {
            Bundle bundle = data.getExtras();
            String combination = bundle.getString("combination");
            Log.e("ADDED BET", combination);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == buttonAddBet.getId()) {
        }
    }
}
