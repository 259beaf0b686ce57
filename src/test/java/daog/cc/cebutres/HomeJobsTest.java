package daog.cc.cebutres;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;

import daog.cc.cebutres.Activities.AdvanceBetActivity;
import daog.cc.cebutres.Activities.ClaimsActivity;
import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.Activities.GamePagerActivity;
import daog.cc.cebutres.Activities.GamePagerSTLLuzonActivity;
import daog.cc.cebutres.Activities.GamePagerSTLMindanaoActivity;
import daog.cc.cebutres.Activities.GamePagerSTLVisayasActivity;
import daog.cc.cebutres.Activities.GamePagerWintresActivity;
import daog.cc.cebutres.Activities.HearingActivity;
import daog.cc.cebutres.Activities.LiveDrawActivity;
import daog.cc.cebutres.Activities.ResultsActivity;
import daog.cc.cebutres.Activities.SettingsActivity;
import daog.cc.cebutres.Activities.TransactionsActivity;
import daog.cc.cebutres.Activities.WalletActivity;
import daog.cc.cebutres.Helpers.UserSingleton;
import stubserver.BackendServer;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and wallet jobs: dashboard, send credit, call support and chat, convert, transaction history. */
public class HomeJobsTest extends WalletTestHost {

    @Test
    public void dashboardShowsUserBalancesTimeAndAnnouncementAndEachTileOpensItsScreen() {
        DashboardActivity home = dashboard();
        String announcement = backend.state.data.get("announcement").getAsString();
        waitFor("the announcement", () -> text(home, R.id.text_announcement).equals(announcement));
        assertEquals("Juan Dela Cruz", text(home, R.id.text_current_user));
        assertEquals("1500.00", text(home, R.id.txt_user_winnings));
        assertEquals("1000.00", text(home, R.id.txt_user_balance));
        assertTrue(text(home, R.id.text_version), text(home, R.id.text_version).matches("v1\\.6\\.1\\.144\nServer time: \\d\\d:\\d\\d [AP]M"));
        Spinner coins = home.findViewById(R.id.spinner_coin_selection);
        assertEquals("GOLD 1000.00", coins.getItemAtPosition(0));
        assertEquals("SILVER 250.00", coins.getItemAtPosition(1));
        coins.setSelection(1);
        waitFor("the silver balance", () -> text(home, R.id.txt_user_balance).equals("250.00"));

        int[] tiles = {R.id.linear_games, R.id.linear_results, R.id.linear_wallet, R.id.linear_settings, R.id.linear_claims,
                R.id.linear_hearing, R.id.linear_live_draw, R.id.linear_wintres, R.id.linear_advance_bets,
                R.id.linear_stl_luzon, R.id.linear_stl_visayas, R.id.linear_stl_mindanao};
        Class<?>[] screens = {GamePagerActivity.class, ResultsActivity.class, WalletActivity.class, SettingsActivity.class,
                ClaimsActivity.class, HearingActivity.class, LiveDrawActivity.class, GamePagerWintresActivity.class,
                AdvanceBetActivity.class, GamePagerSTLLuzonActivity.class, GamePagerSTLVisayasActivity.class,
                GamePagerSTLMindanaoActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(home.findViewById(tiles[i]).isShown());
            home.findViewById(tiles[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertTrue(screens[i].getName(), started != null);
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
        }
        // The buy-code tile shows the credit info first; its OK opens the cash-in screen.
        cashIn(home);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void coinsThatFailedToLoadAreFetchedAgainByTheNextScreen() throws Exception {
        Field routes = BackendServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        BackendServer.Route coins = ((Map<String, BackendServer.Route>) routes.get(backend)).get("get_coin_info");
        backend.route("get_coin_info", call -> "{\"success\":null}");
        new Session(context).activateApp();
        logIn(JUAN);
        DashboardActivity home = start(DashboardActivity.class);
        waitFor("the user", () -> UserSingleton.getInstance().userInfo != null);
        backend.route("get_coin_info", coins);
        home.findViewById(R.id.linear_results).performClick();
        ResultsActivity results = next(home, ResultsActivity.class);
        waitFor("the balance", () -> text(results, R.id.txt_user_balance).equals("1000.00"));
    }

    @Test
    public void sendCreditMovesCoinsToTheRecipientWhoIsOfferedNextTime() {
        DashboardActivity home = dashboard();
        home.findViewById(R.id.linear_send_credit).performClick();
        AlertDialog empty = latestDialog();
        tap(screen(empty), "Send");
        assertEquals("Cannot be set to empty", ((AutoCompleteTextView) empty.findViewById(R.id.edt_send_recipient)).getError().toString());
        tap(screen(empty), "Cancel");
        assertFalse(empty.isShowing());

        home.findViewById(R.id.linear_send_credit).performClick();
        AlertDialog send = latestDialog();
        View form = screen(send);
        type(form, R.id.edt_send_recipient, MARIA);
        type(form, R.id.edt_send_amount, "100");
        type(form, R.id.edit_send_password, "wrong");
        tap(form, "Send");
        waitFor("the refusal", () -> latestDialog() != send);
        assertEquals("Incorrect password.", message(latestDialog()));
        assertTrue(send.isShowing());
        assertEquals(1000.0, user(JUAN).coins.get("1"), 0);

        latestDialog().dismiss();
        type(form, R.id.edit_send_password, "secret123");
        tap(form, "Send");
        waitFor("the credit to be sent", () -> !send.isShowing());
        assertEquals(900.0, user(JUAN).coins.get("1"), 0);
        assertEquals(200.0, user(MARIA).coins.get("1"), 0);
        waitFor("the new balance", () -> text(home, R.id.txt_user_balance).equals("900.00"));

        home.findViewById(R.id.linear_send_credit).performClick();
        AutoCompleteTextView again = latestDialog().findViewById(R.id.edt_send_recipient);
        again.requestFocus();
        waitFor("the suggestions", again::isPopupShowing);
        assertEquals(1, again.getAdapter().getCount());
        assertEquals(MARIA, again.getAdapter().getItem(0));
    }

    @Test
    public void chatOpensTheMessengerLinkAndCallSupportDialsTheContactNumber() {
        DashboardActivity home = dashboard();
        waitFor("the chat tile", () -> home.findViewById(R.id.linear_chat).isShown());
        home.findViewById(R.id.linear_chat).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://m.me/cebutres.example", chat.getDataString());
        home.finish();

        // Without a messenger link the dashboard loads the contact text, whose number it dials.
        backend.state.data.addProperty("messenger_url", "");
        DashboardActivity second = dashboard();
        waitFor("the chat tile", () -> second.findViewById(R.id.linear_chat).isShown());
        idleFor(100);
        second.findViewById(R.id.linear_contact).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(second).getNextStartedActivity();
        second.onRequestPermissionsResult(24, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Need permission to trigger phone call.", message(latestDialog()));
        assertEquals(null, shadowOf(second).getNextStartedActivity());

        shadowOf(second.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        second.findViewById(R.id.linear_contact).performClick();
        Intent call = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:09175550101", call.getDataString());
    }

    @Test
    public void walletListsBalancesAndConvertsWinningsToACoin() {
        DashboardActivity home = dashboard();
        home.findViewById(R.id.linear_wallet).performClick();
        WalletActivity wallet = next(home, WalletActivity.class);
        View rows = screen(wallet);
        waitFor("the rows", () -> texts(rows).contains("Transaction History"));
        assertTrue(texts(rows), texts(rows).contains("DIAMOND 1500.00\nGOLD 1000.00\nSILVER 250.00\nAdd credit\nConvert Coin\nTransaction History\n"));

        tap(rows, "Convert Coin");
        AlertDialog convert = latestDialog();
        type(screen(convert), R.id.edt_convert_amount, "500");
        ((Spinner) convert.findViewById(R.id.spinner_coin_send)).setSelection(1);
        waitFor("the silver coin", () -> UserSingleton.getInstance().selectedCoinTypeIndex == 1);
        tap(screen(convert), "Convert");
        waitFor("the conversion", () -> !convert.isShowing() && texts(rows).contains("DIAMOND 1000.00"));
        assertTrue(texts(rows), texts(rows).contains("DIAMOND 1000.00\nGOLD 1000.00\nSILVER 750.00\n"));
        assertEquals(1000.0, user(JUAN).winnings, 0);
        assertEquals(750.0, user(JUAN).coins.get("2"), 0);
    }

    @Test
    public void transactionHistoryListsMovementsByDateAndLoadsMore() {
        State.User juan = user(JUAN);
        for (int i = 1; i <= 12; i++) {
            State.Movement m = backend.state.record(juan, "Movement " + i, i % 2 == 0 ? i + ".00" : null, i % 2 == 0 ? null : i + ".00");
            m.date = i <= 6 ? "2025-03-01" : "2025-03-02";
        }
        backend.state.record(user(MARIA), "Not Juan's", "5.00", null);
        DashboardActivity home = dashboard();
        home.findViewById(R.id.linear_wallet).performClick();
        WalletActivity wallet = next(home, WalletActivity.class);
        waitFor("the rows", () -> texts(screen(wallet)).contains("Transaction History"));
        tap(screen(wallet), "Transaction History");
        TransactionsActivity history = next(wallet, TransactionsActivity.class);
        View list = screen(history);
        waitFor("the history", () -> texts(list).contains("LOAD MORE"));
        assertTrue(texts(list), texts(list).endsWith("Transactions\n2025-03-02\nMovement 12\n12.00\nMovement 11\n-11.00\n"
                + "Movement 10\n10.00\nMovement 9\n-9.00\nMovement 8\n8.00\nMovement 7\n-7.00\n"
                + "2025-03-01\nMovement 6\n6.00\nMovement 5\n-5.00\nMovement 4\n4.00\nMovement 3\n-3.00\nLOAD MORE\n"));
        tap(list, "LOAD MORE");
        waitFor("the next page", () -> texts(list).contains("Movement 1\n"));
        assertTrue(texts(list), texts(list).endsWith("Movement 3\n-3.00\nMovement 2\n2.00\nMovement 1\n-1.00\nLOAD MORE\n"));
    }
}
