/*
 * Drives the game pager screens and the bet entry page through Robolectric against a stub backend,
 * and checks what they show and what the stub stores. dashboard activates the app, logs in and
 * opens the dashboard. pager clicks a dashboard tile and builds the pager activity from the intent
 * that click fires. page finds one game's AddBetFragment view by the game's name, and key, enter
 * and add press that page's on-screen keypad. Each test edits backend.state.data or
 * backend.state.bets before it opens a screen, because the screens read that state when they load.
 * Assertions read views, the latest dialogs and the stub's stored bets and balances.
 */
package daog.cc.cebutres;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import daog.cc.cebutres.Activities.AdvanceBetActivity;
import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.Activities.GamePagerActivity;
import daog.cc.cebutres.Activities.GamePagerSTLLuzonActivity;
import daog.cc.cebutres.Activities.GamePagerSTLMindanaoActivity;
import daog.cc.cebutres.Activities.GamePagerSTLVisayasActivity;
import daog.cc.cebutres.Activities.GamePagerWintresActivity;
import daog.cc.cebutres.Fragments.AddBetFragment;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Game pagers and placing bets (AddBetFragment), behind the activation. */
public class GameJobsTest extends TestHost {
    /**
     * Indexed by digit, so KEYS[c - '0'] turns a character into its key button: '7' gives index 7
     * and btn_key7.
     */
    private static final int[] KEYS = {R.id.btn_key0, R.id.btn_key1, R.id.btn_key2, R.id.btn_key3, R.id.btn_key4,
            R.id.btn_key5, R.id.btn_key6, R.id.btn_key7, R.id.btn_key8, R.id.btn_key9};

    /** The dashboard of the data's first user, logged in behind the activation. */
    static DashboardActivity dashboard(TestHost host) {
        // Activation is stored in the session before login and before the dashboard starts, since
        // the games sit behind it.
        new Session(host.context).activateApp();
        host.logIn("09171234567");
        DashboardActivity d = start(DashboardActivity.class);
        // The progress bar going GONE is the point where the balance has loaded; callers then read
        // balances. The method is static so other test classes can pass their own host.
        waitFor("the balance", () -> d.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return d;
    }

    /**
     * Keeps the dialog shown before the click, so the wait at the end can also stop when loading
     * shows a new dialog instead of games, as the all-disabled case does.
     */
    private <T extends GamePagerActivity> T pager(DashboardActivity d, int tile, Class<T> type) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        d.findViewById(tile).performClick();
        // getNextStartedActivity takes the intent off the queue. The pager is then built by hand
        // from that intent, with the same extras the dashboard put in.
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The keypad's key events reach only a window with focus, as the shown pager has.
        T p = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        waitFor("the games", () -> p.findViewById(R.id.progressBar).getVisibility() == View.GONE || ShadowDialog.getLatestDialog() != before);
        return p;
    }

    /**
     * Tab text can run over several lines. split("\n")[0] keeps only the first line as the game
     * name, so "EZ2\n..." becomes "EZ2".
     */
    private static List<String> tabs(GamePagerActivity p) {
        TabLayout tabs = p.findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText().toString().split("\n")[0]);
        return names;
    }

    private static View page(GamePagerActivity p, String game) {
        // Every fragment is cast to AddBetFragment, so this expects the pager to hold only bet
        // pages. A name with no match fails the test with an AssertionError rather than returning
        // null.
        for (Fragment f : p.getSupportFragmentManager().getFragments()) {
            if (((AddBetFragment) f).getGame().getName().equals(game)) return f.getView();
        }
        throw new AssertionError("no page " + game);
    }

    /**
     * Writes into the stub's shared game_rules and creates the game's object the first time.
     * Values are stored as strings through toString, so true becomes "true" and 50 becomes "50".
     * The call must come before the screen that reads the rule is opened.
     */
    private void rule(String gameId, String key, Object value) {
        JsonObject rules = backend.state.data.getAsJsonObject("game_rules");
        if (!rules.has(gameId)) rules.add(gameId, new JsonObject());
        rules.getAsJsonObject(gameId).addProperty(key, value.toString());
    }

    @Test
    public void eachPagerShowsATabPerEnabledGameAndSelectsItFromItsIcon() {
        // Game 11 is disabled before the dashboard loads, so the expected tab lists below already
        // leave it out.
        rule("11", "disabled", true);
        DashboardActivity d = dashboard(this);
        // Each row holds the dashboard tile, the pager class, the expected tab names, the icon of
        // the last tab and the drawable that icon shows once it is selected.
        Object[][] pagers = {
                {R.id.linear_games, GamePagerActivity.class, "[EZ2, Swertres, Last 2]", R.id.img_game_main_l2, R.drawable.game_l2_on},
                {R.id.linear_wintres, GamePagerWintresActivity.class, "[Bingo Tres, Wintres Last 2]", R.id.img_game_wintres_last2, R.drawable.game_w3_l2_on},
                {R.id.linear_stl_luzon, GamePagerSTLLuzonActivity.class, "[STL Luzon S3]", R.id.img_game_stl_luzon_s3, R.drawable.game_stl_luzon_s3_on},
                {R.id.linear_stl_visayas, GamePagerSTLVisayasActivity.class, "[STL Visayas S3, STL Visayas S2]", R.id.img_game_stl_visayas_s2, R.drawable.game_stl_visayas_s2_on},
                {R.id.linear_stl_mindanao, GamePagerSTLMindanaoActivity.class, "[STL Mindanao S3, STL Mindanao S2]", R.id.img_game_stl_mindanao_s2, R.drawable.game_stl_mindanao_s2_on},
        };
        for (Object[] row : pagers) {
            @SuppressWarnings("unchecked") GamePagerActivity p = pager(d, (int) row[0], (Class<GamePagerActivity>) row[1]);
            List<String> names = tabs(p);
            assertEquals(row[2], names.toString());
            ImageView icon = p.findViewById((int) row[3]);
            icon.performClick();
            // Clicking the last tab's icon must select the last tab: with three tabs that is
            // position 2, which is names.size() - 1.
            assertEquals(names.size() - 1, ((TabLayout) p.findViewById(R.id.tab_layout)).getSelectedTabPosition());
            assertEquals(row[4], shadowOf(icon.getDrawable()).getCreatedFromResId());
            p.finish();
        }
        // The Luzon pager, with its single tab, does not show the S2 icon.
        assertFalse(pager(d, R.id.linear_stl_luzon, GamePagerSTLLuzonActivity.class).findViewById(R.id.img_game_stl_luzon_s2).isShown());

        // With these two games also disabled, the Wintres pager has no tab left and shows the
        // no-game dialog instead.
        rule("13", "disabled", true);
        rule("15", "disabled", true);
        GamePagerActivity p = pager(d, R.id.linear_wintres, GamePagerWintresActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("All games are disabled", shadowOf(dialog).getTitle().toString());
        assertEquals("No game is available", shadowOf(dialog).getMessage().toString());
        assertTrue(tabs(p).isEmpty());
        // The neutral button finishes the pager. idleFor lets the finish run before isFinishing is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleFor(100);
        assertTrue(p.isFinishing());
    }

    /** Presses the keypad keys for these digits. */
    private static void key(View page, String digits) {
        // Only digits are expected, because any other character indexes outside KEYS. An empty
        // string presses nothing, and the short idle lets the key handlers run.
        for (char c : digits.toCharArray()) page.findViewById(KEYS[c - '0']).performClick();
        idleFor(10);
    }

    private static AlertDialog dialogAfter(View button, AlertDialog before) {
        button.performClick();
        // The dialog passed in is compared by identity, so only a dialog shown after this click
        // ends the wait.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Adds a bet as the user keys it in and waits for the server's check. */
    private static void add(View page, String balls, String amount) {
        // The entry count is taken first. The wait ends either when the list grows (bet accepted)
        // or when a new dialog appears (bet refused), so both outcomes return. Passing "" as balls
        // keys only the amount, for balls already filled in.
        RecyclerView list = page.findViewById(R.id.recycler_bet_entry);
        int count = list.getAdapter().getItemCount();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        key(page, balls);
        key(page, amount);
        page.findViewById(R.id.btn_key_add).performClick();
        waitFor("the check", () -> list.getAdapter().getItemCount() > count || ShadowAlertDialog.getLatestAlertDialog() != before);
    }

    static void pickDate(View field, LocalDate date) {
        field.performClick();
        // Assumes the click on the field showed the date picker as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 while LocalDate months start at 1, so March (3) is passed
        // as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
    }

    @Test
    public void placeBetsStraightAndRambolRemoveOneAndSubmit() {
        GamePagerActivity p = pager(dashboard(this), R.id.linear_games, GamePagerActivity.class);
        View page = page(p, "EZ2");
        // A draw two days ahead keeps the bets clear of today's cut-off.
        LocalDate date = LocalDate.now().plusDays(2);
        pickDate(page.findViewById(R.id.edit_draw_date), date);
        ((Spinner) page.findViewById(R.id.spinner_sched)).setSelection(2, false);
        idleFor(10);
        // The shown date has no zero padding, so month 3 and day 7 appear as "-3-7".
        assertEquals(date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth() + "\n9PM\n",
                ((TextView) page.findViewById(R.id.edit_draw_date)).getText() + "\n" + ((TextView) page.findViewById(R.id.edit_draw_time)).getText() + "\n");
        // "1205" keys ball 12 and ball 05, then amount 10. Rambol is switched on for the second
        // bet and straight back on for the third.
        add(page, "1205", "10");
        page.findViewById(R.id.btn_key_rambol).performClick();
        add(page, "0307", "20");
        page.findViewById(R.id.btn_key_straight).performClick();
        add(page, "2231", "5");
        idleFor(100);
        RecyclerView list = page.findViewById(R.id.recycler_bet_entry);
        assertEquals("12-05 Straight\n10\n4000.00\n03-07 Rambol\n20\n4000.00\n22-31 Straight\n5\n2000.00\n", texts(list));
        // Deletes the third row, 22-31 for 5, leaving 10 + 20 = 30 as the total.
        list.getChildAt(2).findViewById(R.id.btn_delete_entry).performClick();
        idleFor(100);
        assertEquals("30", ((TextView) page.findViewById(R.id.txt_total)).getText().toString());

        AlertDialog done = dialogAfter(page.findViewById(R.id.btn_key_submit), ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Success!", shadowOf(done).getTitle().toString());
        assertTrue(message(done), message(done).startsWith("Bets accepted."));
        TextView balance = p.findViewById(R.id.txt_user_balance);
        // The user's gold balance of 1000 drops by the 30 submitted, to 970.
        waitFor("the new balance", () -> balance.getText().toString().equals("970.00"));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(970.0, backend.state.userByPhone("09171234567").coins.get("1"), 0);
        List<String> stored = new ArrayList<>();
        // Each stored bet is flattened into one line. The numbers come back without leading zeros
        // ("12-5", "3-7"), and the deleted bet was never sent.
        for (State.Bet b : backend.state.bets) stored.add(b.gameId + " " + b.number + " " + b.amount + " " + b.rambol + " " + b.drawDate + " " + b.drawTime);
        assertEquals("[1 12-5 10.0 false " + date + " 9PM, 1 3-7 20.0 true " + date + " 9PM]", stored.toString());
    }

    /** Gives the game one draw a day, at this time. */
    private void schedule(String gameId, String drawtime, LocalTime at) {
        // Replaces the matching game's schedules with a single draw. The label comes from drawtime
        // and the time is formatted as HH:mm, for example 21:05; other games are left as they are.
        for (JsonElement e : backend.state.data.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject(), draw = new JsonObject();
            if (!g.get("id").getAsString().equals(gameId)) continue;
            draw.addProperty("drawtime", drawtime);
            draw.addProperty("draw_sched", at.format(DateTimeFormatter.ofPattern("HH:mm")));
            g.add("schedules", new JsonArray());
            g.getAsJsonArray("schedules").add(draw);
        }
    }

    /** Taps the field, empties it with the keypad's backspace and keys in the digits. */
    private static void enter(View page, int field, String digits) {
        EditText e = page.findViewById(field);
        // Focus makes the keypad write into this field. Backspace is pressed once per character,
        // so the field is empty before the new digits go in.
        e.requestFocus();
        for (int i = e.length(); i > 0; i--) page.findViewById(R.id.btn_key_back).performClick();
        idleFor(10);
        key(page, digits);
    }

    @Test
    public void betChecksStopTheEntryOrTheSubmission() {
        // The draw is put 5 minutes ahead and 12-5 is capped at 50, so both the cut-off and the
        // limit checks can be triggered.
        schedule("1", "NEXT", LocalTime.now().plusMinutes(5));
        rule("1", "number_limit", 50);
        GamePagerActivity p = pager(dashboard(this), R.id.linear_games, GamePagerActivity.class);
        View page = page(p, "EZ2"), add = page.findViewById(R.id.btn_key_add);
        EditText one = page.findViewById(R.id.edit_ball_one), two = page.findViewById(R.id.edit_ball_two), amount = page.findViewById(R.id.edit_amount);
        RecyclerView list = page.findViewById(R.id.recycler_bet_entry);

        // the current draw is 5 minutes away, past its cut-off
        assertEquals("Bettings is already cutoff. Wait for next draw schedule.",
                message(dialogAfter(page.findViewById(R.id.btn_key_submit), ShadowAlertDialog.getLatestAlertDialog())));
        // Moving the draw two days ahead gets past the cut-off, so the checks below are reached.
        pickDate(page.findViewById(R.id.edit_draw_date), LocalDate.now().plusDays(2));

        add.performClick();
        assertEquals("Cannot be empty.", one.getError().toString());
        // 32 is outside 1..31, so the ball field gets a range error. Adding with that error shows
        // no dialog and leaves the list empty.
        key(page, "32");
        assertEquals("Input cannot be greater than 31 or less than 1", one.getError().toString());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        add.performClick();
        idleFor(100);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        // Clears the 32 and keys 12, so the next add moves on to the empty second ball.
        enter(page, R.id.edit_ball_one, "12");
        add.performClick();
        assertEquals("Cannot be empty.", two.getError().toString());
        key(page, "25");
        add.performClick();
        assertEquals("Cannot be empty.", amount.getError().toString());

        key(page, "10");
        // The stub refuses 12-25, and its dialog text names the schedule's drawtime label.
        AlertDialog refused = dialogAfter(add, before);
        assertEquals("Invalid input.", shadowOf(refused).getTitle().toString());
        assertTrue(message(refused), message(refused).startsWith("12-25 is sold out for NEXT"));
        // With 12-05 and amount 60, the bet exceeds the limit of 50 that no one has used yet, so
        // the refusal reports 50.00 still open.
        enter(page, R.id.edit_ball_two, "05");
        key(page, "60");
        assertTrue(message(dialogAfter(add, refused)).startsWith("Only 50.00 can still be bet on 12-5 for NEXT"));
        // The balls stay at 12 and 05, so only the amount 30 is keyed, and it fits under the
        // limit.
        add(page, "", "30");
        assertEquals(1, list.getAdapter().getItemCount());
        // Keying the same straight 12-05 again is refused as a duplicate of the pending entry.
        key(page, "120510");
        assertEquals("Duplicate number. You can remove the existing number and change it's amount", message(dialogAfter(add, refused)));
        // As rambol, 12-05 counts as a different entry and is accepted. With the three new numbers
        // the list reaches five entries.
        page.findViewById(R.id.btn_key_rambol).performClick();
        add(page, "", "10");
        add(page, "0102", "1");
        add(page, "0304", "1");
        add(page, "0506", "1");
        assertEquals(5, list.getAdapter().getItemCount());
        // A sixth entry is refused at the five-per-submission limit. Nothing was submitted, so the
        // stub holds no bets.
        key(page, "07081");
        assertEquals("Only 5 bets per submission. Submit bets to add more.", message(dialogAfter(add, ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(backend.state.bets.isEmpty());
    }

    @Test
    public void luckyPickFillsTheBallsWithinTheRangeAndLatestBetsListsThePlacedOnes() {
        // Game 14 gets a single draw three hours away, and maxNumber 1 narrows lucky pick to the
        // balls 0 and 1.
        schedule("14", "LATER", LocalTime.now().plusHours(3));
        for (JsonElement e : backend.state.data.getAsJsonArray("games")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 14) e.getAsJsonObject().addProperty("maxNumber", 1);
        }
        GamePagerActivity p = pager(dashboard(this), R.id.linear_games, GamePagerActivity.class);
        // The Last 2 icon selects that tab so its page is created.
        p.findViewById(R.id.img_game_main_l2).performClick();
        idleFor(100);
        View page = page(p, "Last 2");
        EditText one = page.findViewById(R.id.edit_ball_one), two = page.findViewById(R.id.edit_ball_two);
        java.util.Set<String> seen = new java.util.TreeSet<>();
        // Twenty lucky picks gather every value either ball showed. The test expects exactly 0 and
        // 1.
        for (int i = 0; i < 20; i++) {
            page.findViewById(R.id.btn_luck_pick).performClick();
            seen.add(one.getText().toString());
            seen.add(two.getText().toString());
        }
        assertEquals("[0, 1]", seen.toString());
        // The last pick is remembered before the add, since add keys only the amount 5 into the
        // filled balls.
        String number = one.getText() + "-" + two.getText();
        add(page, "", "5");
        AlertDialog done = dialogAfter(page.findViewById(R.id.btn_key_submit), ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Success!", shadowOf(done).getTitle().toString());
        done.dismiss();

        AlertDialog latest = dialogAfter(page.findViewById(R.id.btn_latest_bets), done);
        idleFor(100);
        // The latest-bets dialog lists the schedule's drawtime label, the number and the amount,
        // followed by its Back button.
        assertEquals("LATER " + number + " 5.00\nBack\n", texts(latest.getWindow().getDecorView()));
    }

    private static void select(GamePagerActivity p, int tab) {
        ((TabLayout) p.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The idle lets the pager switch tabs and create or drop page views before the caller
        // reads them.
        idleFor(100);
    }

    private static String drawShown(View page) {
        return ((TextView) page.findViewById(R.id.edit_draw_date)).getText() + " " + ((TextView) page.findViewById(R.id.edit_draw_time)).getText();
    }

    @Test
    public void aPageShownAgainKeepsItsDrawAndItsPendingBets() {
        GamePagerActivity p = pager(dashboard(this), R.id.linear_games, GamePagerActivity.class);
        LocalDate date = LocalDate.now().plusDays(2);
        pickDate(page(p, "EZ2").findViewById(R.id.edit_draw_date), date);
        String draw = drawShown(page(p, "EZ2"));
        // The next page is adjacent, so the EZ2 page keeps its view and its draw.
        select(p, 1);
        select(p, 0);
        assertEquals(draw, drawShown(page(p, "EZ2")));
        add(page(p, "EZ2"), "1205", "10");
        // two pages away the page's view is dropped, and made again on the way back
        select(p, 1);
        select(p, 2);
        select(p, 0);
        View page = page(p, "EZ2");
        assertEquals(draw, drawShown(page));
        // The rebuilt page again offers its three schedules and still holds the one pending bet.
        assertEquals(3, ((Spinner) page.findViewById(R.id.spinner_sched)).getCount());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recycler_bet_entry)).getAdapter().getItemCount());
        assertEquals("Success!", shadowOf(dialogAfter(page.findViewById(R.id.btn_key_submit), ShadowAlertDialog.getLatestAlertDialog())).getTitle().toString());
        // The bet submitted after the rebuild carries the draw date picked before it.
        assertEquals(date, backend.state.bets.get(0).drawDate);
    }

    private static java.util.Set<Thread> timers() {
        java.util.Set<Thread> out = new java.util.HashSet<>();
        // java.util.Timer threads get default names of the form "Timer-N", so this collects every
        // live timer.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) out.add(t);
        return out;
    }

    @Test
    public void theCutoffCountdownShowsOnceTheCutoffIsInsideItsWindow() {
        TimeZone system = TimeZone.getDefault();
        // a zone where it is about noon keeps the draw and the clock's next hour on today
        int offset = 12 - LocalTime.now(ZoneOffset.UTC).getHour();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
            // With no cut-off margin and a display window of 1:00, the countdown should appear
            // once the cut-off is under an hour away.
            rule("1", "cutoff_minutes", 0);
            rule("1", "cutoffdisplay", "1:00");
            // LocalTime.now() here already uses the shifted zone, so the draw falls at about 13:30
            // local time.
            schedule("1", "NEXT", LocalTime.now().plusMinutes(90));
            DashboardActivity d = dashboard(this);
            java.util.Set<Thread> before = timers();
            GamePagerActivity p = pager(d, R.id.linear_games, GamePagerActivity.class);
            View timer = page(p, "EZ2").findViewById(R.id.linear_cutoff_timer);
            // Waits 1.5 seconds so at least one timer tick has run while the cut-off is still 90
            // minutes out and the countdown stays hidden.
            long second = System.currentTimeMillis() + 1500;
            waitFor("a tick", () -> System.currentTimeMillis() > second);
            assertFalse(timer.isShown());
            // the clock moves on an hour: the cutoff is 30 minutes away, inside the hour shown
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset + 1)));
            waitFor("the countdown", timer::isShown);
            String left = ((TextView) page(p, "EZ2").findViewById(R.id.text_alarm_time)).getText().toString();
            // Depending on when the tick lands, the countdown shows 00:29:xx or exactly 00:30:00.
            assertTrue(left, left.startsWith("00:29:") || left.equals("00:30:00"));

            // shown again, the page keeps one countdown (the second page has its own)
            select(p, 1);
            select(p, 0);
            // Compared with the threads present before the pager opened, exactly two new timers
            // must exist: one for each live page. Re-showing a page must not add a third.
            waitFor("one countdown a page", () -> {
                java.util.Set<Thread> now = timers();
                now.removeAll(before);
                return now.size() == 2;
            });
        } finally {
            TimeZone.setDefault(system);
        }
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void advanceBetsListTheUsersFutureBetsByDateWithLoadMore() {
        LocalDate today = LocalDate.now();
        // Bets for user 1002 are not expected in the list. The bet 63 days ahead appears only
        // after a load more.
        advanceBet("1001", today.plusDays(1), "12-5", 10);
        advanceBet("1001", today.plusDays(1), "3-7", 20);
        advanceBet("1001", today.plusDays(3), "1-2", 30);
        advanceBet("1002", today.plusDays(3), "4-4", 40);
        advanceBet("1001", today.plusDays(63), "9-9", 50);
        DashboardActivity d = dashboard(this);
        d.findViewById(R.id.linear_advance_bets).performClick();
        Activity a = next(d, AdvanceBetActivity.class);
        RecyclerView list = a.findViewById(R.id.recycler_transactions);
        waitFor("the bets", () -> list.getAdapter().getItemCount() > 0);
        idleFor(100);
        String first = today.plusDays(1) + "\nEZ2 4PM 12-5 Straight (GOLD)\n-10.00\nEZ2 4PM 3-7 Straight (GOLD)\n-20.00\n"
                + today.plusDays(3) + "\nEZ2 4PM 1-2 Straight (GOLD)\n-30.00\n";
        assertEquals(first + "LOAD MORE\n-\n", texts(list));
        int count = list.getAdapter().getItemCount();
        loadMore(list);
        waitFor("the next bets", () -> list.getAdapter().getItemCount() > count);
        idleFor(100);
        assertEquals(first + today.plusDays(63) + "\nEZ2 4PM 9-9 Straight (GOLD)\n-50.00\nLOAD MORE\n-\n", texts(list));

        // A page refused for an expired session leaves the list as it was.
        String shown = texts(list);
        // Clearing the stub's tokens makes the next page request fail as an expired session.
        backend.state.tokens.clear();
        loadMore(list);
        waitFor("the failure", () -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(shown, texts(list));
    }

    private static void loadMore(RecyclerView list) {
        // Only rows currently laid out are searched. The row whose date text reads LOAD MORE is
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView date = list.getChildAt(i).findViewById(R.id.text_date);
            if (date != null && date.getText().toString().equals("LOAD MORE")) date.performClick();
        }
    }

    private void advanceBet(String user, LocalDate date, String number, double amount) {
        // Written straight into the stub's bets. The description is the text the advance bets list
        // shows for the bet.
        State.Bet b = new State.Bet();
        b.userId = user;
        b.gameId = "1";
        b.number = number;
        b.amount = amount;
        b.drawDate = date;
        b.drawTime = "4PM";
        b.coinType = "1";
        b.description = "EZ2 4PM " + number + " Straight (GOLD)";
        backend.state.bets.add(b);
    }
}
