package daog.cc.cebutres.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import daog.cc.cebutres.ApiService;
import daog.cc.cebutres.Fragments.AddBetFragment;
import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.BetEntry;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.GameInfo;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.R;
import daog.cc.cebutres.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager of AddBetFragment pages, one tab per enabled game. Started directly from the dashboard's
 * games tile it shows the main games 1, 2 and 14; the GamePager* subclasses replace the game set
 * by overriding setupFragments and didFinishLoading.
 */
public class GamePagerActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    /**
     * The main game set, in tab order. Each id has its own icon in mainGameIcons at the same
     * index.
     */
    private static final int[] MAIN_GAME_IDS = {1, 2, 14};
    private static final int[] MAIN_GAME_IMAGES = {R.drawable.game_ez2_res, R.drawable.game_s3_res, R.drawable.game_l2_on};

    protected ApiService service;
    protected String token;
    /**
     * Number of getInfo requests still pending; didFinishLoading runs when it reaches 0.
     */
    protected int pendingRequests;
    protected ArrayList<AddBetFragment> fragments = new ArrayList<>();
    protected SectionsPagerAdapter mSectionsPagerAdapter;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected LinearLayout linearBackButton;
    protected ProgressBar progressBar;
    protected TextView txtUserBalance, txtUserWinnings, txtCurrentUser;

    protected ImageView imgGameWintres, imgGameWintresLast2;
    protected ImageView imgGameSTLLuzonS3, imgGameSTLLuzonS2;
    protected ImageView imgGameSTLVisayasS3, imgGameSTLVisayasS2;
    protected ImageView imgGameSTLMindanaoS3, imgGameSTLMindanaoS2;

    private ImageView[] mainGameIcons;
    private AddBetFragment[] mainGameFragments = new AddBetFragment[MAIN_GAME_IDS.length];

    private boolean gamesRequested = false;
    private boolean loadingFinished = false;
    /**
     * Cutoff text per game name, appended to that game's tab title.
     */
    private Map<String, String> cutOffTitles = new HashMap<>();
    private Map<AddBetFragment, BetSavedData> savedBets = new HashMap<>();

    /**
     * The bets a page had when it stopped, handed back to it when it appears again.
     */
    public static class BetSavedData {
        public ArrayList<BetEntry> listBetsArray = new ArrayList<>();
        public String totalAmount = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are never restored: AddBetFragment has no no-arg constructor, and the
        // pages are rebuilt from the server anyway.
        super.onCreate(null);
        setContentView(R.layout.activity_game_pager);

        linearBackButton = findViewById(R.id.linear_back_button);
        txtUserBalance = findViewById(R.id.txt_user_balance);
        txtUserWinnings = findViewById(R.id.txt_user_winnings);
        txtCurrentUser = findViewById(R.id.text_current_user);
        progressBar = findViewById(R.id.progressBar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        mainGameIcons = new ImageView[]{
                findViewById(R.id.img_game_main_ez2),
                findViewById(R.id.img_game_main_s3),
                findViewById(R.id.img_game_main_l2)
        };
        imgGameWintres = findViewById(R.id.img_game_wintres);
        imgGameWintresLast2 = findViewById(R.id.img_game_wintres_last2);
        imgGameSTLLuzonS3 = findViewById(R.id.img_game_stl_luzon_s3);
        imgGameSTLLuzonS2 = findViewById(R.id.img_game_stl_luzon_s2);
        imgGameSTLVisayasS3 = findViewById(R.id.img_game_stl_visayas_s3);
        imgGameSTLVisayasS2 = findViewById(R.id.img_game_stl_visayas_s2);
        imgGameSTLMindanaoS3 = findViewById(R.id.img_game_stl_mindanao_s3);
        imgGameSTLMindanaoS2 = findViewById(R.id.img_game_stl_mindanao_s2);

        // Every icon starts hidden; a pager only shows the icons of its enabled games.
        ImageView[] gameIcons = {imgGameWintres, imgGameWintresLast2, imgGameSTLLuzonS3, imgGameSTLLuzonS2,
                imgGameSTLVisayasS3, imgGameSTLVisayasS2, imgGameSTLMindanaoS3, imgGameSTLMindanaoS2};
        for (ImageView img : gameIcons) {
            img.setVisibility(View.GONE);
            img.setOnClickListener(this);
        }
        // The main game icons have no "on"/"off" pair; they keep one image each.
        for (int i = 0; i < mainGameIcons.length; i++) {
            mainGameIcons[i].setImageResource(MAIN_GAME_IMAGES[i]);
            mainGameIcons[i].setVisibility(View.GONE);
            mainGameIcons[i].setOnClickListener(this);
        }
        linearBackButton.setOnClickListener(this);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        service = new ApiService(this);
        SharedPreferences prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);

        showLoading(true);

        // setupFragments reads the selected coin type, so the coin types must be loaded first.
        // The cached path of updateUserBalance needs coin types and user info already cached.
        UserSingleton u = UserSingleton.getInstance();
        boolean reload = u.coinTypes == null || u.coinTypes.isEmpty() || u.userInfo == null;
        // No progress bar is passed: it is the pager's loader, which stays visible until
        // didFinishLoading.
        Utility.updateUserBalance(service, token, txtCurrentUser, txtUserWinnings, txtUserBalance, null, new Runnable() {
            @Override
            public void run() {
                loadGames();
            }
        }, Utility.tokenExpiredFinishActivity(this), null, reload);
    }

    /**
     * Loads the games (cached in UserSingleton.gamesList by ApiService) and only then sets up the
     * fragments, because getGameWithID looks the games up in that list.
     */
    private void loadGames() {
        if (gamesRequested) {
            return;
        }
        gamesRequested = true;
        service.getGames(new Result.ResultsCallback<Game>() {
            @Override
            public void resultResponse(List<Game> result) {
                setupFragments();
            }

            @Override
            public void onError(String message) {
                showLoading(false);
                Utility.showErrorMessage(GamePagerActivity.this, message);
            }
        });
    }

    /**
     * Requests the info of each main game with the selected coin type. Only games the server
     * reports as not disabled get a fragment and a visible icon.
     */
    protected void setupFragments() {
        pendingRequests = MAIN_GAME_IDS.length;
        UserSingleton u = UserSingleton.getInstance();
        CoinType coinType = u.coinTypes.get(u.selectedCoinTypeIndex);
        for (int i = 0; i < MAIN_GAME_IDS.length; i++) {
            final int index = i;
            final int gameId = MAIN_GAME_IDS[i];
            service.getInfo(String.valueOf(gameId), coinType.getId(), new Result.ResultCallback<GameInfo>() {
                @Override
                public void resultResponse(GameInfo info) {
                    // getInfo gives null when the response cannot be parsed.
                    Game g = findGameWithID(gameId);
                    if (info != null && !info.isDisabled() && g != null) {
                        mainGameFragments[index] = new AddBetFragment(getBaseContext(), g, GamePagerActivity.this, info);
                        mainGameIcons[index].setVisibility(View.VISIBLE);
                    }
                    checkFinishedLoading();
                }

                @Override
                public void onError(String error) {
                    checkFinishedLoading();
                }
            });
        }
    }

    /**
     * Called once per finished request, on success and on error. didFinishLoading runs once, when
     * the last pending request reports back.
     */
    protected void checkFinishedLoading() {
        pendingRequests--;
        if (pendingRequests <= 0 && !loadingFinished) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            loadingFinished = true;
            didFinishLoading();
        }
    }

    /**
     * Tabs are added in the fixed order of MAIN_GAME_IDS, whatever order the responses arrived in.
     */
    protected void didFinishLoading() {
        for (AddBetFragment f : mainGameFragments) {
            if (f != null) {
                fragments.add(f);
            }
        }

        mSectionsPagerAdapter.notifyDataSetChanged();
        tabLayout.addOnTabSelectedListener(this);
        if (fragments.size() <= 0) {
            Utility.showConfirmation(this, "All games are disabled", "No game is available", new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        } else {
            selectPage(0);
            showLoading(false);
        }
    }

    protected void showLoading(boolean b) {
        progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds the game in the cached games list. Never null: an unknown id gives a bare Game with
     * only that id.
     */
    protected Game getGameWithID(int id) {
        Game g = findGameWithID(id);
        return g != null ? g : new Game(id);
    }

    private Game findGameWithID(int id) {
        List<Game> games = UserSingleton.getInstance().gamesList;
        if (games != null) {
            for (Game g : games) {
                if (g.getId() == id) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * The game name, followed on a second line by the cutoff text stored for it, if any.
     */
    protected String getStringForTab(int position) {
        String name = fragments.get(position).getGame().getName();
        String cutOff = cutOffTitles.get(name);
        if (cutOff != null) {
            return name + "\n" + cutOff;
        }
        return name;
    }

    /**
     * Selects the tab (so the tab listeners fire) and the page. A negative index, from indexOf of
     * a fragment not in the list, is ignored.
     */
    protected void selectPage(int index) {
        if (index < 0 || index >= fragments.size()) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
        viewPager.setCurrentItem(index);
    }

    public void saveListBets(AddBetFragment fragment, ArrayList<BetEntry> bets, String total) {
        BetSavedData data = new BetSavedData();
        if (bets != null) {
            data.listBetsArray = new ArrayList<>(bets);
        }
        data.totalAmount = total != null ? total : "";
        savedBets.put(fragment, data);
    }

    /**
     * The bets saved for the fragment; an empty BetSavedData when nothing was saved. The fragment
     * clears the returned list once it has taken the bets.
     */
    public BetSavedData getExistingList(AddBetFragment fragment) {
        BetSavedData data = savedBets.get(fragment);
        if (data == null) {
            data = new BetSavedData();
            savedBets.put(fragment, data);
        }
        return data;
    }

    /**
     * Stores the cutoff text of a game and refreshes the tab of that game.
     */
    public void addCutOffToTitle(String gameName, String cutoffText) {
        cutOffTitles.put(gameName, cutoffText);
        for (int i = 0; i < fragments.size(); i++) {
            String name = fragments.get(i).getGame().getName();
            if (name != null && name.equals(gameName)) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setText(getStringForTab(i));
                }
            }
        }
    }

    /**
     * Refetches the balance after a bet is saved; the cached path of Utility.updateUserBalance
     * would not show the new balance, and the fetch path does not write it, so it is shown here
     * from the refetched coin types.
     */
    public void updateUserBalance() {
        Utility.updateUserBalance(service, token, txtCurrentUser, txtUserWinnings, txtUserBalance, progressBar, new Runnable() {
            @Override
            public void run() {
                UserSingleton u = UserSingleton.getInstance();
                txtUserBalance.setText(u.coinTypes.get(u.selectedCoinTypeIndex).getCoinBalance());
            }
        }, Utility.tokenExpiredFinishActivity(this), null, true);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tab.setText(getStringForTab(tab.getPosition()));
        AddBetFragment f = fragments.get(tab.getPosition());
        // The main game icons have no "off" image, so the unselected ones are dimmed instead.
        for (int i = 0; i < mainGameIcons.length; i++) {
            mainGameIcons[i].setAlpha(f == mainGameFragments[i] ? 1f : 0.5f);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        onTabSelected(tab);
    }

    @Override
    public void onClick(View view) {
        if (linearBackButton.getId() == view.getId()) {
            finish();
            return;
        }
        for (int i = 0; i < mainGameIcons.length; i++) {
            if (mainGameIcons[i].getId() == view.getId()) {
                selectPage(fragments.indexOf(mainGameFragments[i]));
            }
        }
    }

    /**
     * Legacy FragmentPagerAdapter: only the current page gets setUserVisibleHint(true), which is
     * what starts AddBetFragment's viewDidAppear.
     */
    protected class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getStringForTab(position);
        }
    }
}
