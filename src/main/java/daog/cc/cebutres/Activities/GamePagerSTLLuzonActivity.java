/*
 * Builds the STL Luzon betting pager from two games, S3 (ID 10) and S2 (ID 11), priced in the
 * user's currently selected coin type. setupFragments asks the service for each game's info. An
 * enabled game gets an AddBetFragment and has its header image shown; a disabled or failed game
 * leaves its field null. Both callbacks call checkFinishedLoading on success and on error, and
 * didFinishLoading then moves the non-null fragments into the shared fragments list in S3-then-S2
 * order. Tab selection and image clicks keep the header images and the current page in step
 * through that list.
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

public class GamePagerSTLLuzonActivity extends GamePagerActivity{
    /**
     * Game IDs used both in the getInfo request and in the getGameWithID lookup, so a change must
     * apply to both uses.
     */
    private static final int STL_LUZON_S3_ID = 10;
    private static final int STL_LUZON_S2_ID = 11;
    /**
     * Stays null until that game's info arrives and is not disabled; a null field means the game
     * gets no page.
     */
    AddBetFragment addBetFragmentSTLLuzonS3 = null;
    AddBetFragment addBetFragmentSTLLuzonS2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupFragments() {
        // Two, matching the two getInfo calls below, each of whose success and error paths calls
        // checkFinishedLoading once; adding or removing a request means changing this count.
        pendingRequests = 2;
        UserSingleton u = UserSingleton.getInstance();
        // Both requests carry this coin type's ID, so selectedCoinTypeIndex must be a valid index
        // into coinTypes before the pager is set up.
        CoinType coinType = u.coinTypes.get(u.selectedCoinTypeIndex);
        service.getInfo(String.valueOf(STL_LUZON_S3_ID), coinType.getId(), new Result.ResultCallback<GameInfo>() {
            @Override
            public void resultResponse(GameInfo info) {
                // A disabled game keeps its fragment null and its image hidden, so
                // didFinishLoading skips it.
                if(!info.isDisabled()){
                    Game g = getGameWithID(STL_LUZON_S3_ID);
                    addBetFragmentSTLLuzonS3 = new AddBetFragment(getBaseContext(), g, GamePagerSTLLuzonActivity.this, info);
                    imgGameSTLLuzonS3.setVisibility(View.VISIBLE);
                }
                checkFinishedLoading();
            }

            @Override
            public void onError(String error) {
                // A failed request is handled like a disabled game but still counts toward loading
                // being finished.
                checkFinishedLoading();
            }
        });
        service.getInfo(String.valueOf(STL_LUZON_S2_ID), coinType.getId(), new Result.ResultCallback<GameInfo>() {
            @Override
            public void resultResponse(GameInfo info) {
                if(!info.isDisabled()){
                    Game g = getGameWithID(STL_LUZON_S2_ID);
                    addBetFragmentSTLLuzonS2 = new AddBetFragment(getBaseContext(), g, GamePagerSTLLuzonActivity.this, info);
                    mSectionsPagerAdapter.notifyDataSetChanged();
                    imgGameSTLLuzonS2.setVisibility(View.VISIBLE);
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

        // Fragments are added here rather than in the callbacks, so the list order is S3 then S2
        // whichever response arrived first; if only S2 is enabled, it lands at index 0.
        if(addBetFragmentSTLLuzonS3 != null){
            fragments.add(addBetFragmentSTLLuzonS3);
        }
        if(addBetFragmentSTLLuzonS2 != null){
            fragments.add(addBetFragmentSTLLuzonS2);
        }

        mSectionsPagerAdapter.notifyDataSetChanged();
        tabLayout.addOnTabSelectedListener(this);
        // The list is empty when both games were disabled or failed; the user is told and sent
        // back instead of seeing an empty pager.
        if(fragments.size() <=0){
            Utility.showConfirmation(this, "All games are disabled", "No game is available", new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }else{
            // Opens the first available game; the loading indicator is hidden only on this branch.
            selectPage(0);
            showLoading(false);
        }

    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // The tab position is used directly as an index into fragments, so it relies on tabs
        // following the order built in didFinishLoading.
        tab.setText(getStringForTab(tab.getPosition()));
        AddBetFragment f = fragments.get(tab.getPosition());
        // Both images are reset to off first, so at most the one whose fragment matches the
        // selection by reference ends up on.
        imgGameSTLLuzonS3.setImageResource(R.drawable.game_stl_luzon_s3_off);
        imgGameSTLLuzonS2.setImageResource(R.drawable.game_stl_luzon_s2_off);

        if(f == addBetFragmentSTLLuzonS3){
            imgGameSTLLuzonS3.setImageResource(R.drawable.game_stl_luzon_s3_on);
        }else if(f == addBetFragmentSTLLuzonS2){
            imgGameSTLLuzonS2.setImageResource(R.drawable.game_stl_luzon_s2_on);
        }

    }

    /**
     * Nothing to undo here, since onTabSelected resets both images itself.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Re-applies the tab text and the image highlight for the same tab.
        onTabSelected(tab);

    }

    @Override
    public void onClick(View view) {
        // Image clicks select the page at the fragment's current index, which shifts when the
        // other game is missing; an image becomes visible only once its fragment exists.
        if(linearBackButton.getId() == view.getId()){
            finish();
        }else if(imgGameSTLLuzonS3.getId() == view.getId()){
            selectPage(fragments.indexOf(addBetFragmentSTLLuzonS3));
        }else if(imgGameSTLLuzonS2.getId() == view.getId()){
            selectPage(fragments.indexOf(addBetFragmentSTLLuzonS2));
        }
    }
}
