/*
 * Runs the pager for two games, a BingoTres game (ID 13) and a WintresL2 game (ID 15), for the
 * user's selected coin type. setupFragments requests info for both games. An enabled game gets an
 * AddBetFragment and a visible image, while a disabled game or an error leaves its field null.
 * Each callback ends in checkFinishedLoading, and didFinishLoading then moves the non-null
 * fragments into the shared list with BingoTres first. Tab selection and image clicks use that
 * list to change pages and to set which image shows as on.
 */
package daog.cc.cebutres.Activities;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import daog.cc.cebutres.Fragments.AddBetFragment;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.GameInfo;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

public class GamePagerWintresActivity extends GamePagerActivity{
    /**
     * Null until the game's info is fetched and found enabled; null fragments never become pages.
     */
    AddBetFragment addBetFragmentBingoTres = null;
    AddBetFragment addBetFragmentWintresL2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupFragments() {
        // Two, one per getInfo call below; every success and error path calls checkFinishedLoading
        // once.
        pendingRequests = 2;
        UserSingleton u = UserSingleton.getInstance();
        // Both requests use this coin type's ID, so selectedCoinTypeIndex must index into
        // coinTypes.
        CoinType coinType = u.coinTypes.get(u.selectedCoinTypeIndex);
        // The string passed here and the int given to getGameWithID below must name the same game.
        service.getInfo("13", coinType.getId(), new Result.ResultCallback<GameInfo>() {
            @Override
            public void resultResponse(GameInfo info) {
                // A disabled game is left without a fragment and its image stays hidden.
                if(!info.isDisabled()){
                    Game g = getGameWithID(13);
                    addBetFragmentBingoTres = new AddBetFragment(getBaseContext(), g, GamePagerWintresActivity.this, info);
                    imgGameWintres.setVisibility(View.VISIBLE);
                }
                checkFinishedLoading();
            }

            @Override
            public void onError(String error) {
                // Errors drop the game but still report toward finishing the load.
                checkFinishedLoading();
            }
        });
        service.getInfo("15", coinType.getId(), new Result.ResultCallback<GameInfo>() {
            @Override
            public void resultResponse(GameInfo info) {
                if(!info.isDisabled()){
                    Game g = getGameWithID(15);
                    addBetFragmentWintresL2 = new AddBetFragment(getBaseContext(), g, GamePagerWintresActivity.this, info);
                    mSectionsPagerAdapter.notifyDataSetChanged();
                    imgGameWintresLast2.setVisibility(View.VISIBLE);
                }
                checkFinishedLoading();
            }

            @Override
            public void onError(String error) {
                checkFinishedLoading();            }
        });
    }



    @Override
    protected void didFinishLoading(){

        // The fixed order here puts BingoTres before WintresL2 no matter which response arrived
        // first; if BingoTres is disabled, WintresL2 becomes index 0.
        if(addBetFragmentBingoTres != null){
            fragments.add(addBetFragmentBingoTres);
        }
        if(addBetFragmentWintresL2 != null){
            fragments.add(addBetFragmentWintresL2);
        }

        mSectionsPagerAdapter.notifyDataSetChanged();
        tabLayout.addOnTabSelectedListener(this);
        // With no enabled game, the user is told and sent back rather than left on an empty pager.
        if(fragments.size() <=0){
            Utility.showConfirmation(this, "All games are disabled", "No game is available", new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }else{
            // Shows the first game and ends the loading state; the empty branch does neither.
            selectPage(0);
            showLoading(false);
        }

    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Tab position is used as the fragments index, assuming tabs follow the list order built
        // in didFinishLoading.
        tab.setText(getStringForTab(tab.getPosition()));
        AddBetFragment f = fragments.get(tab.getPosition());
        // Both images are set to off first, then the one whose fragment matches the selection by
        // reference is turned on.
        imgGameWintres.setImageResource(R.drawable.game_bingo3_off);
        imgGameWintresLast2.setImageResource(R.drawable.game_w3_l2_off);

        if(f == addBetFragmentBingoTres){
            imgGameWintres.setImageResource(R.drawable.game_bingo3_on);
        }else if(f == addBetFragmentWintresL2){
            imgGameWintresLast2.setImageResource(R.drawable.game_w3_l2_on);
        }

    }

    /**
     * Intentionally empty, since onTabSelected resets both images itself.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Re-runs the selection update for the same tab.
        onTabSelected(tab);

    }

    @Override
    public void onClick(View view) {
        // Image clicks select the page at the fragment's current list index, which is 0 or 1
        // depending on whether the other game was added.
        if(linearBackButton.getId() == view.getId()){
            finish();
        }else if(imgGameWintresLast2.getId() == view.getId()){
            selectPage(fragments.indexOf(addBetFragmentWintresL2));
        }else if(imgGameWintres.getId() == view.getId()){
            selectPage(fragments.indexOf(addBetFragmentBingoTres));
        }
    }
}
