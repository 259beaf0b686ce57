/*
 * Tests the dashboard's results, hearing and live draw screens against the stub backend under
 * Robolectric. Each test first rewrites the backend's games and drawn results with games() and
 * drawn(), then opens the screen through a dashboard tile with open(), and finally compares the
 * rendered rows or texts with expected strings. Backend data must be set before open(), because
 * the screen asks for its data as it starts. Every fixture date and every expected date is derived
 * from TODAY.
 */
package daog.cc.cebutres;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TreeSet;

import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.Activities.HearingActivity;
import daog.cc.cebutres.Activities.LiveDrawActivity;
import daog.cc.cebutres.Activities.ResultsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Results and their search, hearing and live draws, opened from the dashboard. */
public class ResultsJobsTest extends TestHost {
    /**
     * Every fixture date and every expected label is computed from this one value, so the backend
     * data and the assertions name the same days.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * Clicks a dashboard tile. next() then checks that the tile started an activity of this type
     * and builds it with that intent.
     */
    private <T extends Activity> T open(int tile, Class<T> type) {
        DashboardActivity d = GameJobsTest.dashboard(this);
        d.findViewById(tile).performClick();
        return next(d, type);
    }

    /** Leaves only these games, with these draws (drawtime, HH:mm, ...) each. */
    private void games(String ids, String... draws) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : backend.state.data.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            // The list and the id are padded with spaces so that only whole ids match. With ids "1
            // 2 14", id "1" matches " 1 ", but id "4" finds no " 4 " in " 1 2 14 ".
            if (!(" " + ids + " ").contains(" " + g.get("id").getAsString() + " ")) continue;
            JsonArray schedules = new JsonArray();
            // Draws are read in pairs (drawtime, then schedule), so an odd count runs past the end
            // at draws[i + 1].
            for (int i = 0; i < draws.length; i += 2) {
                JsonObject s = new JsonObject();
                s.addProperty("drawtime", draws[i]);
                s.addProperty("draw_sched", draws[i + 1]);
                schedules.add(s);
            }
            // Every kept game gets the same schedule list, which replaces any schedules it already
            // had.
            g.add("schedules", schedules);
            kept.add(g);
        }
        // Games whose ids are not in the list are dropped from the backend data.
        backend.state.data.add("games", kept);
    }

    /** Fixes the result of a draw held this many days ago. */
    private void drawn(String gameId, int daysAgo, String time, String number, int winners) {
        JsonObject results = backend.state.data.getAsJsonObject("results"), r = new JsonObject();
        // The "drawn" array is created on first use, so any call can be the first one in a test.
        if (!results.has("drawn")) results.add("drawn", new JsonArray());
        r.addProperty("gameid", gameId);
        // LocalDate.toString gives an ISO yyyy-MM-dd date, e.g. TODAY minus 1 day.
        r.addProperty("date", TODAY.minusDays(daysAgo).toString());
        r.addProperty("drawtime", time);
        r.addProperty("number", number);
        r.addProperty("winners", winners);
        results.getAsJsonArray("drawn").add(r);
    }

    /** The rows of a results list: game icon, then the texts. */
    private String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView icon = row.findViewById(R.id.img_game);
            // A row's icon is named by the resource it was created from, such as game_ez2_res.
            // Date header rows have no img_game, so they print only their text.
            if (icon != null) out.append(context.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())).append(' ');
            // Line breaks inside a row become spaces, so each row is exactly one output line.
            out.append(texts(row).replace('\n', ' ').trim()).append('\n');
        }
        return out.toString();
    }

    private static String day(int daysAgo, String pattern) {
        return TODAY.minusDays(daysAgo).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void resultsListByDateAndTheSearchFiltersThem() {
        backend.state.data.getAsJsonObject("results").addProperty("days", 1);
        games("1 2", "1ST", "00:00", "2ND", "00:00");
        for (int day = 0; day < 2; day++) {
            // For day 1 this gives "2-11" with 1 winner, which shows as "1ST 2 11 ... W(1)" under
            // yesterday's header.
            drawn("1", day, "1ST", (day + 1) + "-" + (day + 10), day);
            drawn("1", day, "2ND", (day + 2) + "-" + (day + 20), day + 1);
            // Swertres numbers have three parts: day 0 gives "0-1-2", day 1 gives "1-2-3".
            drawn("2", day, "1ST", day + "-" + (day + 1) + "-" + (day + 2), 0);
            drawn("2", day, "2ND", "9-" + day + "-9", 3);
        }
        ResultsActivity a = open(R.id.linear_results, ResultsActivity.class);
        RecyclerView list = a.findViewById(R.id.recycler_results);
        waitFor("the results", () -> list.getAdapter().getItemCount() > 0);
        // Advances the looper clock so the adapter's rows are laid out before they are read.
        idleFor(100);
        String[] dates = {day(0, "M/d/yyyy"), day(1, "M/d/yyyy")};
        assertEquals(day(0, "MMMM d, yyyy") + "\n"
                + "game_ez2_res " + dates[0] + " 1ST 1 10 P 4000 W(0)\n"
                + "game_ez2_res " + dates[0] + " 2ND 2 20 P 4000 W(1)\n"
                + "game_s3_res " + dates[0] + " 1ST 0 1 2 P 4500 W(0)\n"
                + "game_s3_res " + dates[0] + " 2ND 9 0 9 P 4500 W(3)\n"
                + day(1, "MMMM d, yyyy") + "\n"
                + "game_ez2_res " + dates[1] + " 1ST 2 11 P 4000 W(1)\n"
                + "game_ez2_res " + dates[1] + " 2ND 3 21 P 4000 W(2)\n"
                + "game_s3_res " + dates[1] + " 1ST 1 2 3 P 4500 W(0)\n"
                + "game_s3_res " + dates[1] + " 2ND 9 1 9 P 4500 W(3)\n", rows(list));

        a.findViewById(R.id.fab).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // The game spinner is filled only after a reply, so selection waits until it holds three
        // entries.
        waitFor("the games", () -> ((Spinner) search.findViewById(R.id.spinnerGames)).getCount() == 3);
        ((Spinner) search.findViewById(R.id.spinnerGames)).setSelection(1, false);
        idleFor(10);
        // Choosing a game reveals the draw-time picker. The later selection at index 1 picks 1ST,
        // as the expected row shows.
        assertTrue(search.findViewById(R.id.layoutDrawTime).isShown());
        ((Spinner) search.findViewById(R.id.spinnerDrawTime)).setSelection(1, false);
        GameJobsTest.pickDate(search.findViewById(R.id.layoutStartDate), TODAY.minusDays(1));
        // The start and end dates are both yesterday, so only one day's results can match.
        GameJobsTest.pickDate(search.findViewById(R.id.layoutEndDate), TODAY.minusDays(1));
        assertEquals(day(1, "EEEE MMMM d, yyyy"), ((TextView) search.findViewById(R.id.textEndDate)).getText().toString());
        search.findViewById(R.id.btnSearch).performClick();
        // The two items are yesterday's date header and the single EZ2 1ST row.
        waitFor("the found results", () -> list.getAdapter().getItemCount() == 2);
        idleFor(100);
        assertEquals(day(1, "MMMM d, yyyy") + "\ngame_ez2_res " + dates[1] + " 1ST 2 11 P 4000 W(1)\n", rows(list));

        // a search that finds nothing, answered with an empty list, empties the list
        backend.route("getresults", call -> java.util.Map.of("results", java.util.List.of()));
        a.findViewById(R.id.fab).performClick();
        Dialog none = ShadowDialog.getLatestDialog();
        waitFor("the games", () -> ((Spinner) none.findViewById(R.id.spinnerGames)).getCount() == 3);
        none.findViewById(R.id.btnSearch).performClick();
        waitFor("no results", () -> list.getAdapter().getItemCount() == 0);
        // An empty reply must also hide the progress bar, not only clear the list.
        assertTrue(!a.findViewById(R.id.progressBar).isShown());
    }

    @Test
    public void hearingShowsItsNumbersDrawingTableAndHotNumbersHighestFirst() {
        backend.state.data.getAsJsonObject("results").addProperty("days", 7);
        games("1 2 14", "12AM", "00:00");
        // Days 0 to 3 draw 7-7-3 and days 4 to 7 draw 7-3-1. That gives 7 as 4·2+4 = 12 times, 3
        // as 4+4 = 8 times and 1 as 4 times.
        for (int day = 0; day <= 7; day++) drawn("2", day, "12AM", day < 4 ? "7-7-3" : "7-3-1", 0);
        drawn("1", 0, "12AM", "17-31", 0);
        HearingActivity h = open(R.id.linear_hearing, HearingActivity.class);
        RecyclerView hearing = h.findViewById(R.id.recycler_hearing_numbers);
        // The hearing list is complete once it shows 31 entries.
        waitFor("the hearing numbers", () -> hearing.getAdapter().getItemCount() == 31);
        idleFor(100);
        assertTrue(texts(hearing).startsWith("1 - Sun, gold, a king\n2 - Moon, silver, a couple\n"));

        h.findViewById(R.id.linear_hearing_drawing).performClick();
        ImageView drawing = h.findViewById(R.id.img_hearing_drawing);
        waitFor("the drawing", () -> drawing.getDrawable() != null);
        assertTrue(drawing.isShown());

        // the table: the balls of the latest Swertres results, newest first, then random digits
        h.findViewById(R.id.linear_numbers_table).performClick();
        View table = h.findViewById(R.id.linear_container_numbers_table);
        // Cell 71 is the last of the 72 cells, so once it holds one digit the table is filled.
        waitFor("the table", () -> ((TextView) table.findViewWithTag("matrix71")).length() == 1);
        StringBuilder cells = new StringBuilder();
        // The first 24 cells are the eight Swertres results of three balls each, newest first. A
        // bar is placed after cell 23 to split them from the 48 random digits.
        for (int i = 0; i < 72; i++) cells.append(((TextView) table.findViewWithTag("matrix" + i)).getText()).append(i == 23 ? "|" : "");
        assertTrue(cells.toString(), cells.toString().matches("(773){4}(731){4}\\|[0-9]{48}"));
        assertTrue(texts(table).startsWith("7\n7\n3\n"));

        // Swertres 12AM: 7 drawn 12 times, 3 8 times, 1 4 times
        h.findViewById(R.id.linear_numbers_hot).performClick();
        Spinner spinner = h.findViewById(R.id.spinner_hot_numbers);
        ViewGroup hot = h.findViewById(R.id.scroll_hot_numbers);
        waitFor("the EZ2 hot numbers", () -> hot.getChildCount() > 0);
        // The spinner starts on the first game that has a result, EZ2 12AM.
        assertEquals("EZ2 12AM", spinner.getSelectedItem());
        // its latest result 17-31 circles 17 and 31 alone, not 1, 3 or 7
        assertEquals("[17, 31]", circled(hot));
        spinner.setSelection(1, false);
        // Each number is followed by its count, highest first. Numbers never drawn follow with x0,
        // in ascending order.
        String swertres = "7\nx12\n3\nx8\n1\nx4\n0\nx0\n2\nx0\n4\nx0\n5\nx0\n6\nx0\n8\nx0\n9\nx0\n";
        waitFor("the Swertres hot numbers", () -> texts(hot).equals(swertres));
        idleFor(200);
        assertEquals(swertres, texts(hot));
        assertEquals(2, hot.getChildCount());
        // The newest Swertres result, 7-7-3, circles only 3 and 7.
        assertEquals("[3, 7]", circled(hot));
        // every request went through the app's one queue and its four network threads
        long sending = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
        assertTrue("network threads: " + sending, sending <= 4);
    }

    /** The hot numbers shown circled (a circle is their only background), in numeric order. */
    private static String circled(ViewGroup hot) {
        // The TreeSet removes duplicate numbers and sorts them, e.g. 7, 7 and 3 print as [3, 7].
        TreeSet<Integer> out = new TreeSet<>();
        for (int r = 0; r < hot.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) hot.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView number = row.getChildAt(i).findViewById(R.id.text_hot_number);
                // A number counts as circled only if it has a background.
                if (number.getBackground() != null) out.add(Integer.valueOf(number.getText().toString()));
            }
        }
        return out.toString();
    }

    @Test
    public void liveDrawListsTheDrawsAndShowsTheChosenOnesVideo() {
        // Keeps only Swertres, with three draws the spinner must list in this order.
        games("2", "11AM", "00:00", "4PM", "00:00", "9PM", "00:00");
        LiveDrawActivity l = open(R.id.linear_live_draw, LiveDrawActivity.class);
        Spinner draws = l.findViewById(R.id.spinner_draw);
        waitFor("the draws", () -> draws.getCount() == 3);
        idleFor(10);
        // The title joins the game name, TODAY's ISO date and the draw time.
        String title = "Swertres " + TODAY + " ";
        assertEquals(title + "11AM", text(l, R.id.text_draw_title));
        android.webkit.WebView video = l.findViewById(R.id.webView);
        // The 11AM draw's video is embedded from YouTube, and JavaScript must be on for the
        // player.
        assertTrue(shadowOf(video).getLastLoadData().data.contains("src=\"https://www.youtube.com/embed/cebutres11am\""));
        assertTrue(video.getSettings().getJavaScriptEnabled());
        // Index 2 is the third draw, 9PM. Both the title and the embedded video must follow the
        // new selection.
        draws.setSelection(2, false);
        idleFor(10);
        assertEquals(title + "9PM", draws.getSelectedItem());
        assertEquals(title + "9PM", text(l, R.id.text_draw_title));
        assertTrue(shadowOf(video).getLastLoadData().data.contains("src=\"https://www.youtube.com/embed/cebutres09pm\""));
    }
}
