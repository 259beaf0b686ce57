/*
 * Sets up the STL Mindanao pager for two games, S3 (ID 19) and S2 (ID 18), using the coin type the
 * user has selected. setupFragments requests info for both games at once. Each enabled game gets
 * an AddBetFragment and a visible header image; a disabled game or an error leaves its field null.
 * Every callback path calls checkFinishedLoading, after which didFinishLoading fills the shared
 * fragments list, S3 first, from the non-null fields. From then on the tab listener and image
 * clicks use that list to pick pages and highlight the matching image.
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

public class GamePagerSTLMindanaoActivity extends GamePagerActivity{
    /**
     * Each ID is passed to the service as a string and looked up again with getGameWithID, so both
     * uses must agree.
     */
    private static final int STL_MINDANAO_S3_ID = 19;
    private static final int STL_MINDANAO_S2_ID = 18;
    /**
     * Null means the game has no page yet: its info never came back, failed, or reported the game
     * as disabled.
     */
    AddBetFragment addBetFragmentSTLMindanaoS3 = null;
    AddBetFragment addBetFragmentSTLMindanaoS2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupFragments() {
        // One pending request per getInfo call below; both the success and error callbacks report
        // back through checkFinishedLoading.
        pendingRequests = 2;
        UserSingleton u = UserSingleton.getInstance();
        // Both requests use this coin type's ID, so selectedCoinTypeIndex has to point inside
        // coinTypes when setup runs.
        CoinType coinType = u.coinTypes.get(u.selectedCoinTypeIndex);
        service.getInfo(String.valueOf(STL_MINDANAO_S3_ID), coinType.getId(), new Result.ResultCallback<GameInfo>() {
            @Override
            public void resultResponse(GameInfo info) {
                // Only an enabled game is built into a page and has its image shown.
                if(!info.isDisabled()){
                    Game g = getGameWithID(STL_MINDANAO_S3_ID);
                    addBetFragmentSTLMindanaoS3 = new AddBetFragment(getBaseContext(), g, GamePagerSTLMindanaoActivity.this, info);
                    imgGameSTLMindanaoS3.setVisibility(View.VISIBLE);
                }
                checkFinishedLoading();
            }

            @Override
            public void onError(String error) {
                // Errors leave the fragment null, but still report so loading can complete.
                checkFinishedLoading();
            }
        });
        service.getInfo(String.valueOf(STL_MINDANAO_S2_ID), coinType.getId(), new Result.ResultCallback<GameInfo>() {
            @Override
            public void resultResponse(GameInfo info) {
                if(!info.isDisabled()){
                    Game g = getGameWithID(STL_MINDANAO_S2_ID);
                    addBetFragmentSTLMindanaoS2 = new AddBetFragment(getBaseContext(), g, GamePagerSTLMindanaoActivity.this, info);
                    mSectionsPagerAdapter.notifyDataSetChanged();
                    imgGameSTLMindanaoS2.setVisibility(View.VISIBLE);
                }
                checkFinishedLoading();
            }

            @Override
            public void onError(String error) {
                checkFinishedLoading();
            }
        });
    }



    @Override
    protected void didFinishLoading(){

        // The list is built here in a fixed S3, S2 order regardless of which response came back
        // first; with S3 disabled, S2 becomes index 0.
        if(addBetFragmentSTLMindanaoS3 != null){
            fragments.add(addBetFragmentSTLMindanaoS3);
        }
        if(addBetFragmentSTLMindanaoS2 != null){
            fragments.add(addBetFragmentSTLMindanaoS2);
        }

        mSectionsPagerAdapter.notifyDataSetChanged();
        tabLayout.addOnTabSelectedListener(this);
        // The list is empty when neither game is enabled; a confirmation is shown and the activity
        // backs out when it is dismissed.
        if(fragments.size() <=0){
            Utility.showConfirmation(this, "All games are disabled", "No game is available", new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }else{
            // Page 0 is whichever game was added first; loading is hidden only when at least one
            // page exists.
            selectPage(0);
            showLoading(false);
        }

    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // The tab position indexes fragments directly, so tab order must match the order in which
        // didFinishLoading added the fragments.
        tab.setText(getStringForTab(tab.getPosition()));
        AddBetFragment f = fragments.get(tab.getPosition());
        // Resetting both images to off first leaves at most one image on, chosen by comparing
        // fragment references.
        imgGameSTLMindanaoS3.setImageResource(R.drawable.game_stl_mindanao_s3_off);
        imgGameSTLMindanaoS2.setImageResource(R.drawable.game_stl_mindanao_s2_off);

        if(f == addBetFragmentSTLMindanaoS3){
            imgGameSTLMindanaoS3.setImageResource(R.drawable.game_stl_mindanao_s3_on);
        }else if(f == addBetFragmentSTLMindanaoS2){
            imgGameSTLMindanaoS2.setImageResource(R.drawable.game_stl_mindanao_s2_on);
        }

    }

    /**
     * Left empty because onTabSelected turns both images off before highlighting the new one.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting runs the same text and highlight update as a fresh selection.
        onTabSelected(tab);

    }

    @Override
    public void onClick(View view) {
        // Game images jump to their fragment's position in the list; that position is 0 or 1
        // depending on whether the other game was added.
        if(linearBackButton.getId() == view.getId()){
            finish();
        }else if(imgGameSTLMindanaoS3.getId() == view.getId()){
            selectPage(fragments.indexOf(addBetFragmentSTLMindanaoS3));
        }else if(imgGameSTLMindanaoS2.getId() == view.getId()){
            selectPage(fragments.indexOf(addBetFragmentSTLMindanaoS2));
        }
    }
}
