/*
 * Checks the dashboard, send credit, chat and call support, the wallet with coin conversion, and
 * transaction history, all against the stub backend, using the helpers of WalletTestHost. Each
 * test seeds the stub's data, users or movements, or reroutes a backend call, before the screen
 * loads. It then drives the views and compares their text with the stub's stored coins and
 * winnings. backend.route replaces the handler for one call and returns the one it replaced, which
 * lets a test break a call and later restore it. Contact import answers queries with a throwaway
 * ContentProvider and feeds the pick result back to the activity.
 */
package daog.cc.cebutres;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;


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

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
        // The version text holds the version on one line and the server time as hh:mm with AM or
        // PM on the next.
        assertTrue(text(home, R.id.text_version), text(home, R.id.text_version).matches("v1\\.6\\.1\\.144\nServer time: \\d\\d:\\d\\d [AP]M"));
        Spinner coins = home.findViewById(R.id.spinner_coin_selection);
        assertEquals("GOLD 1000.00", coins.getItemAtPosition(0));
        assertEquals("SILVER 250.00", coins.getItemAtPosition(1));
        // Selecting the second coin switches the shown balance to the silver amount.
        coins.setSelection(1);
        waitFor("the silver balance", () -> text(home, R.id.txt_user_balance).equals("250.00"));

        // Tiles and screens are matched by index, so the two arrays must stay in the same order.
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
            // The tiles start their screens for a result, so the started intent is read from that
            // queue.
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertTrue(screens[i].getName(), started != null);
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
        }
        // The buy-code tile shows the credit info first; its OK opens the cash-in screen.
        cashIn(home);
    }

    @Test
    public void coinsThatFailedToLoadAreFetchedAgainByTheNextScreen() {
        // Every coin info call gets a reply with a null success, so the dashboard's coin load
        // fails. The route it replaced is kept for later.
        BackendServer.Route coins = backend.route("get_coin_info", call -> "{\"success\":null}");
        new Session(context).activateApp();
        logIn(JUAN);
        DashboardActivity home = start(DashboardActivity.class);
        // Once user info is set, the dashboard's first load has run. Only then is the working
        // route put back, so the Results screen has to fetch the coins itself.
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
        // Sending with an empty recipient sets an error on that field, and Cancel closes the
        // dialog.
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
        // A wrong password shows a refusal dialog on top. The send dialog stays open and no coins
        // move.
        waitFor("the refusal", () -> latestDialog() != send);
        assertEquals("Incorrect password.", message(latestDialog()));
        assertTrue(send.isShowing());
        assertEquals(1000.0, user(JUAN).coins.get("1"), 0);

        latestDialog().dismiss();
        type(form, R.id.edit_send_password, "secret123");
        tap(form, "Send");
        // With the right password, 100 moves across: the sender goes from 1000 to 900 and the
        // recipient from 100 to 200.
        waitFor("the credit to be sent", () -> !send.isShowing());
        assertEquals(900.0, user(JUAN).coins.get("1"), 0);
        assertEquals(200.0, user(MARIA).coins.get("1"), 0);
        waitFor("the new balance", () -> text(home, R.id.txt_user_balance).equals("900.00"));

        home.findViewById(R.id.linear_send_credit).performClick();
        AutoCompleteTextView again = latestDialog().findViewById(R.id.edt_send_recipient);
        again.requestFocus();
        // Opening the dialog again suggests the only recipient used so far.
        waitFor("the suggestions", again::isPopupShowing);
        assertEquals(1, again.getAdapter().getCount());
        assertEquals(MARIA, again.getAdapter().getItem(0));

        // A picked contact's number loses only its leading country code.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // "+639171112222" becomes "09171112222" as "+63" turns into "0". "09176391234" contains
        // 639 but not at the start, so it stays unchanged.
        importContact(home, "+639171112222");
        assertEquals("09171112222", again.getText().toString());
        importContact(home, "09176391234");
        assertEquals("09176391234", again.getText().toString());
    }

    /** Picks, from the send dialog, a contact whose one number is this, as the contacts app would give it. */
    private static void importContact(DashboardActivity home, String number) {
        // Each call registers a fresh provider, so each import sees only its own number. A query
        // on the phone URI returns one row holding that number. Any other query returns one
        // contact with id 7 that has a phone number.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                MatrixCursor c = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                        : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(phones ? new Object[]{number} : new Object[]{"7", "Pedro", "1"});
                return c;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String where, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        latestDialog().findViewById(R.id.btn_send_import).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned data is the contact URI with id 7, which matches the row the provider
        // returns.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    }

    @Test
    public void chatOpensTheMessengerLinkAndCallSupportDialsTheContactNumber() {
        DashboardActivity home = dashboard();
        waitFor("the chat tile", () -> home.findViewById(R.id.linear_chat).isShown());
        home.findViewById(R.id.linear_chat).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://m.me/cebutres.example", chat.getDataString());
        // The contact text is loaded as well, so the call tile dials its number.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The contact number loads separately, so the call tile is clicked again until a call
        // intent is started.
        waitFor("the call", () -> {
            home.findViewById(R.id.linear_contact).performClick();
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        assertEquals("tel:09175550101", shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        home.finish();

        // Without a messenger link the dashboard loads the contact text, whose number it dials.
        backend.state.data.addProperty("messenger_url", "");
        DashboardActivity second = dashboard();
        waitFor("the chat tile", () -> second.findViewById(R.id.linear_chat).isShown());
        // An empty link opens nothing: no app could take it.
        second.findViewById(R.id.linear_chat).performClick();
        assertEquals(null, shadowOf(second).getNextStartedActivity());
        idleFor(100);
        second.findViewById(R.id.linear_contact).performClick();
        // Without the call permission, the tile asks for CALL_PHONE. Any queued intent is drained
        // before the denied result is fed back.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(second).getNextStartedActivity();
        second.onRequestPermissionsResult(24, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Need permission to trigger phone call.", message(latestDialog()));
        // After the denial, the activity shows its message and starts no call.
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

        // Rows bound again in other holders, as after a scroll, show no other coin's picture.
        RecyclerView list = wallet.findViewById(R.id.recycler_wallet);
        // Waits until both rows have a picture, then keeps the silver row's drawable object.
        waitFor("the coin pictures", () -> coinPicture(list, 1) != null && coinPicture(list, 2) != null);
        Object silver = coinPicture(list, 2);
        // Rebinding every row and laying the list out again moves rows into other holders. The
        // gold row must then hold a different drawable object from silver's.
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertNotSame(silver, coinPicture(list, 1));
        waitFor("the gold picture", () -> coinPicture(list, 1) != null);

        tap(rows, "Convert Coin");
        AlertDialog convert = latestDialog();
        // Converts 500 of the winnings into silver: diamond goes from 1500 to 1000 and silver from
        // 250 to 750.
        type(screen(convert), R.id.edt_convert_amount, "500");
        ((Spinner) convert.findViewById(R.id.spinner_coin_send)).setSelection(1);
        // Waits for the spinner's listener to record the chosen coin before Convert is tapped.
        waitFor("the silver coin", () -> UserSingleton.getInstance().selectedCoinTypeIndex == 1);
        tap(screen(convert), "Convert");
        waitFor("the conversion", () -> !convert.isShowing() && texts(rows).contains("DIAMOND 1000.00"));
        assertTrue(texts(rows), texts(rows).contains("DIAMOND 1000.00\nGOLD 1000.00\nSILVER 750.00\n"));
        assertEquals(1000.0, user(JUAN).winnings, 0);
        assertEquals(750.0, user(JUAN).coins.get("2"), 0);
    }

    static Object coinPicture(RecyclerView list, int row) {
        // The drawable is returned as an object so callers compare pictures by identity.
        return ((ImageView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.image_coin)).getDrawable();
    }

    @Test
    public void transactionHistoryListsMovementsByDateAndLoadsMore() {
        State.User juan = user(JUAN);
        // Twelve movements for one user. Even ones fill the first amount field and show as
        // positive, odd ones fill the second and show as negative, so 12 shows 12.00 and 11 shows
        // -11.00. Movements 1 to 6 fall on one date and 7 to 12 on the next.
        for (int i = 1; i <= 12; i++) {
            State.Movement m = backend.state.record(juan, "Movement " + i, i % 2 == 0 ? i + ".00" : null, i % 2 == 0 ? null : i + ".00");
            m.date = i <= 6 ? "2025-03-01" : "2025-03-02";
        }
        // Another user's movement that must not appear in this history.
        backend.state.record(user(MARIA), "Not Juan's", "5.00", null);
        DashboardActivity home = dashboard();
        home.findViewById(R.id.linear_wallet).performClick();
        WalletActivity wallet = next(home, WalletActivity.class);
        waitFor("the rows", () -> texts(screen(wallet)).contains("Transaction History"));
        tap(screen(wallet), "Transaction History");
        TransactionsActivity history = next(wallet, TransactionsActivity.class);
        View list = screen(history);
        waitFor("the history", () -> texts(list).contains("LOAD MORE"));
        // The first page shows ten movements, newest first and grouped under their dates. Load
        // more then adds 2 and 1.
        assertTrue(texts(list), texts(list).endsWith("Transactions\n2025-03-02\nMovement 12\n12.00\nMovement 11\n-11.00\n"
                + "Movement 10\n10.00\nMovement 9\n-9.00\nMovement 8\n8.00\nMovement 7\n-7.00\n"
                + "2025-03-01\nMovement 6\n6.00\nMovement 5\n-5.00\nMovement 4\n4.00\nMovement 3\n-3.00\nLOAD MORE\n"));
        tap(list, "LOAD MORE");
        waitFor("the next page", () -> texts(list).contains("Movement 1\n"));
        assertTrue(texts(list), texts(list).endsWith("Movement 3\n-3.00\nMovement 2\n2.00\nMovement 1\n-1.00\nLOAD MORE\n"));

        // At the end of the history the server may answer with an empty page: the list stays.
        backend.route("get_user_transaction_history", call -> Map.of("history", List.of()));
        tap(list, "LOAD MORE");
        waitFor("the empty page", () -> history.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(texts(list), texts(list).endsWith("Movement 2\n2.00\nMovement 1\n-1.00\nLOAD MORE\n"));
    }
}
