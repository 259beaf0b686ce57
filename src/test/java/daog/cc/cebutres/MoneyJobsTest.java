/*
 * Drives the wallet's money screens against the backend that the tests steer with backend.route
 * and read through backend.state. The tests cover a deposit request that refuses each missing
 * field, a receipt picked from the gallery, and an upload that fails and is then retried. They
 * also cover credit codes that add to the coin balance once, and buy-code requests that are made,
 * confirmed with a reference and loaded in pages. A small content provider and a MediaStore shadow
 * let a picked photo resolve to a real JPEG file. The helpers pick, pickWithoutFile and
 * submitRefused are reused for the picker and for refusal dialogs.
 */
package daog.cc.cebutres;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import daog.cc.cebutres.Activities.CashinActivity;
import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.Activities.RevisedCashinActivity;
import stubserver.BackendServer;
import stubserver.MoneyApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Money jobs: cash-in deposit request with its receipt, credit codes, buy-code requests. */
public class MoneyJobsTest extends WalletTestHost {

    /** The gallery's side of a picked photo: a media row whose DATA is a real JPEG file, or no row without one. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so that the test and whatever provider instance Robolectric creates see the same
         * file; setting it to null makes every query answer an empty cursor.
         */
        static File photo;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection: the cursor always has the single DATA column,
         * with one row holding the file path when a photo is set and no rows otherwise.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (photo != null) row.addRow(new Object[]{photo.getPath()});
            return row;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Picks this gallery entry with the picker that the button opens. */
    private static void pick(Activity screen, View button, Uri picked) {
        // The permission is granted before the click, because the next lines expect an ACTION_PICK
        // intent to have been started at once.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        button.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands the chosen Uri back as a successful pick result, as the gallery would.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Picks with this button a photo that the gallery has no file for, and returns the message shown. */
    private static String pickWithoutFile(Activity screen, View button) {
        // With no photo the provider's query returns no row, so the picked item has no file path
        // behind it.
        Gallery.photo = null;
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        pick(screen, button, Uri.parse("content://gallery/images/8"));
        // The message is read before dismissing, because latestDialog() still returns the
        // dismissed dialog afterwards.
        String shown = message(latestDialog());
        latestDialog().dismiss();
        return shown;
    }

    /**
     * Keeps the dialog shown before the click and requires a different one after it, so an earlier
     * dialog that has the same message cannot pass the check.
     */
    static void submitRefused(Activity screen, String why) {
        AlertDialog before = latestDialog();
        screen.findViewById(R.id.btn_submit_gcash).performClick();
        assertTrue(latestDialog() != before);
        assertEquals(why, message(latestDialog()));
        latestDialog().dismiss();
    }

    /** MediaStore's own getBitmap (Robolectric's stand-in answers a blank 100x100 picture). */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedBitmap {
        /**
         * Decodes the bytes that the resolver actually serves, so the receipt keeps the picked
         * JPEG's real dimensions, which the cash-in test checks later as 16 by 12.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = PickedBitmap.class)
    public void cashInDepositRequestIsSentWithItsReceiptAndEachEmptyFieldIsRefused() throws IOException {
        RevisedCashinActivity cashIn = cashIn(dashboard());
        cashIn.findViewById(R.id.linear_gcash_tab).performClick();
        waitFor("the GCash receivers", () -> texts(screen(cashIn)).contains("09175550122 Cebu Tres (GCash)"));

        // The refusals come in a fixed order: amount, sender number, reference number, then the
        // receiver; each field is filled only after its refusal has been seen.
        submitRefused(cashIn, "Amount should not be empty.");
        // With this oversized amount the next refusal names the sender, not the amount; the amount
        // is then replaced by 500, which the server stores as "500.00".
        type(screen(cashIn), R.id.edit_amount, "20000000000");
        submitRefused(cashIn, "Sender number should not be empty.");
        type(screen(cashIn), R.id.edit_amount, "500");
        type(screen(cashIn), R.id.edit_sender_number, "09170000001");
        submitRefused(cashIn, "Reference number should not be empty.");
        type(screen(cashIn), R.id.edit_refno, "GC-778899");
        submitRefused(cashIn, "Select receipt number.");
        // Tapping the receiver row selects it for the request and copies its number to the
        // clipboard, as the toast and clip checks show.
        tap(screen(cashIn), "09175550122 Cebu Tres (GCash)");
        assertEquals("Number copied to clipboard.", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("09175550122", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        type(screen(cashIn), R.id.edit_note, "first cash-in");

        // A pick whose gallery row has no file is refused before the real receipt is tried.
        assertEquals("Only photos can be selected", pickWithoutFile(cashIn, cashIn.findViewById(R.id.btn_select_receipt)));
        // The receipt: a real JPEG picked from the gallery.
        Gallery.photo = File.createTempFile("receipt", ".jpg");
        Gallery.photo.deleteOnExit();
        // A 16 by 12 image with one coloured pixel gives a non-uniform JPEG whose size can be
        // checked after it reaches the server.
        BufferedImage picture = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(3, 4, 0xff8800);
        ImageIO.write(picture, "jpg", Gallery.photo);
        Uri picked = Uri.parse("content://gallery/images/7");
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The content resolver serves the file's bytes for this Uri, which the getBitmap shadow
        // reads; the provider supplies only the path.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new FileInputStream(Gallery.photo));
        pick(cashIn, cashIn.findViewById(R.id.btn_select_receipt), picked);
        // The receipt field shows the path taken from the DATA column.
        assertEquals(Gallery.photo.getPath(), text(cashIn, R.id.edit_receipt));

        // An upload answered with no JSON is reported and the form can be sent again.
        BackendServer.Route upload = backend.route("cashin_upload_attachment", call -> "OK");
        cashIn.findViewById(R.id.btn_submit_gcash).performClick();
        // The submit button becoming enabled again marks the end of the failed attempt.
        waitFor("the failed upload", () -> cashIn.findViewById(R.id.btn_submit_gcash).isEnabled());
        assertEquals("Something went wrong!", message(latestDialog()));
        latestDialog().dismiss();
        backend.route("cashin_upload_attachment", upload);
        cashIn.findViewById(R.id.btn_submit_gcash).performClick();
        waitFor("the request", () -> "Successfully added credit request!".equals(ShadowToast.getTextOfLatestToast()));
        // The amount field is cleared after a successful request.
        assertEquals("", text(cashIn, R.id.edit_amount));
        // The store holds two deposits afterwards, and this request is the second, at index 1.
        assertEquals(2, backend.state.deposits.size());
        MoneyApi.Deposit deposit = backend.state.deposits.get(1);
        // All fields are joined with spaces so that one comparison covers them; the typed 500
        // comes back as "500.00", and the type and coin type are sent as 3 and 1.
        assertEquals("500.00 09170000001 09175550122 GC-778899 first cash-in 3 1 " + user(JUAN).id,
                String.join(" ", deposit.amount, deposit.sender, deposit.receiver, deposit.refno, deposit.note, deposit.type, deposit.coinType, deposit.userId));
        // Decoding the uploaded bytes back to a 16 by 12 image shows that the picked file itself
        // was sent.
        BufferedImage receipt = ImageIO.read(new java.io.ByteArrayInputStream(deposit.receipt));
        assertEquals(16, receipt.getWidth());
        assertEquals(12, receipt.getHeight());

        // A receiver list that the server fails to send is reported once, not asked for again and again.
        backend.route("get_cashin_details", call -> { throw new RuntimeException("down"); });
        cashIn.findViewById(R.id.linear_gcash_tab).performClick();
        waitFor("the failure", () -> cashIn.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(message(latestDialog()).startsWith("Server failure"));
    }

    @Test
    public void creditCodeAddsItsAmountOnceAndUsedOrUnknownCodesAreRefused() {
        DashboardActivity home = dashboard();
        RevisedCashinActivity cashIn = cashIn(home);
        cashIn.findViewById(R.id.btn_enter_code).performClick();
        AlertDialog code = latestDialog();
        type(screen(code), R.id.edit_code, "CT200B");
        type(screen(code), R.id.edit_code_amount, "200");
        tap(screen(code), "Submit");
        waitFor("the code", () -> !code.isShowing());
        assertEquals("Successfully added credit!", ShadowToast.getTextOfLatestToast());
        // The code's 200 brings coin "1" to 1200; the unchanged 1200 after the loop shows that
        // each refused code adds nothing.
        assertEquals(1200.0, user(JUAN).coins.get("1"), 0);

        // Each pair is a code and the error text expected on the code field; the dialog must stay
        // open, and Cancel closes it before the next code is tried.
        for (String[] refused : new String[][]{{"CT200B", "This code has already been used."}, {"NOPE99", "Invalid code."}, {"CT200Z", "This code has expired."}}) {
            cashIn.findViewById(R.id.btn_enter_code).performClick();
            AlertDialog again = latestDialog();
            type(screen(again), R.id.edit_code, refused[0]);
            type(screen(again), R.id.edit_code_amount, "200");
            tap(screen(again), "Submit");
            EditText field = again.findViewById(R.id.edit_code);
            waitFor("the refusal", () -> field.getError() != null);
            assertEquals(refused[1], field.getError().toString());
            assertTrue(again.isShowing());
            tap(screen(again), "Cancel");
        }
        assertEquals(1200.0, user(JUAN).coins.get("1"), 0);

        // Back on the dashboard the balance shows the code's amount.
        shadowOf(home).receiveResult(new Intent(home, RevisedCashinActivity.class), Activity.RESULT_CANCELED, null);
        waitFor("the new balance", () -> text(home, R.id.txt_user_balance).equals("1200.00"));

        // An outlet list that the server refuses is reported.
        backend.route("get_outlets_info", call -> { throw new RuntimeException("down"); });
        // A fresh cash-in screen asks for the outlet list, which now fails, so it must show the
        // connection message.
        start(RevisedCashinActivity.class);
        waitFor("the failure", () -> latestDialog() != null && "Cannot connect to server.".equals(message(latestDialog())));
    }

    /**
     * Opens the buy-code screen from cash-in and waits until its progress bar is gone, so the
     * request list has been loaded before the caller uses it.
     */
    CashinActivity buyCode(RevisedCashinActivity cashIn) {
        cashIn.findViewById(R.id.btn_view).performClick();
        CashinActivity buy = next(cashIn, CashinActivity.class);
        waitFor("the requests", () -> buy.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return buy;
    }

    @Test
    public void buyCodeIsRequestedListedAndConfirmedWithAReferenceAndMerchantsOpenTheirLinks() {
        CashinActivity buy = buyCode(cashIn(dashboard()));
        buy.findViewById(R.id.btn_buy_credit).performClick();
        AlertDialog form = latestDialog();
        ((Spinner) form.findViewById(R.id.spinnerOutlets)).setSelection(1);
        waitFor("the banks", () -> form.findViewById(R.id.linear_banks).isShown());
        ((Spinner) form.findViewById(R.id.spinnerBanks)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinnerAmount)).setSelection(3);
        waitFor("the choices", () -> texts(screen(form)).contains("BPI\n") && texts(screen(form)).contains("1000\n"));
        tap(screen(form), "Submit");
        AlertDialog confirm = latestDialog();
        assertEquals("You want to send money through BPI in the amount of Php 1000.\nDo you want to proceed?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs both a dialog other than the confirmation and a "Pending" row, so it
        // cannot pass before the request has been created.
        waitFor("the request", () -> latestDialog() != confirm && texts(screen(buy)).contains("Pending"));
        assertTrue(message(latestDialog()), message(latestDialog()).startsWith("Request #1: pay Php 1000.00 through BPI to 3150098765 Cebu Tres Inc. (BPI)."));
        latestDialog().dismiss();
        MoneyApi.BuyRequest request = backend.state.buyRequests.get(0);
        // The form's choices arrive as outlet type 2, outlet id 2 and amount "1000.00".
        assertEquals("2 2 1000.00", request.outletType + " " + request.outletId + " " + request.amount);
        assertTrue(texts(screen(buy)), texts(screen(buy)).contains(request.date + "\n1000.00\nPending\nDetails\nConfirm\n"));

        tap(screen(buy), "Confirm");
        AlertDialog reference = latestDialog();
        // Confirming with neither a photo nor a code is refused with a dialog, and the reference
        // dialog stays open for the code typed next.
        tap(screen(reference), "Confirm");
        assertEquals("Attach image or enter reference code.", message(latestDialog()));
        latestDialog().dismiss();
        type(screen(reference), R.id.edit_code, "BPI-5566");
        tap(screen(reference), "Confirm");
        waitFor("the confirmation", () -> texts(screen(buy)).contains("For verification"));
        assertEquals("Request #1 sent for verification.", ShadowToast.getTextOfLatestToast());
        // The reference typed in the dialog is stored on the request, whose row then reads "For
        // verification".
        assertEquals("BPI-5566", request.refNo);

        // Confirming again starts without the first proof; a photo with no file is refused.
        tap(screen(buy), "Confirm");
        AlertDialog again = latestDialog();
        assertEquals("Only photos can be selected", pickWithoutFile(buy, again.findViewById(R.id.btn_select_photo)));
        tap(screen(again), "Confirm");
        assertEquals("Attach image or enter reference code.", message(latestDialog()));
        latestDialog().dismiss();
        again.dismiss();

        // An expired code is shown on its field and the dialog stays usable.
        buy.findViewById(R.id.btn_enter_code).performClick();
        AlertDialog code = latestDialog();
        type(screen(code), R.id.edit_code, "CT200Z");
        tap(screen(code), "Submit");
        EditText field = code.findViewById(R.id.edit_code);
        waitFor("the refusal", () -> field.getError() != null);
        assertEquals("This code has expired.", field.getError().toString());
        assertTrue(code.findViewById(R.id.btn_code_cancel).isEnabled());
        code.dismiss();

        buy.findViewById(R.id.btn_merchants).performClick();
        // The merchant at index 1 opens its link in a viewer through an ACTION_VIEW intent.
        shadowOf(latestDialog()).clickOnItem(1);
        Intent shop = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://cebutres.example/outlets", shop.getDataString());
    }

    @Test
    public void buyCodeRequestsComeInPagesOfTwentyAndAConfirmShowsTheFirstPageAgain() {
        // Twenty-two requests: request i has the amount i followed by "00.00", so the 22nd is
        // "2200.00", and the day in its date is 10 plus i mod 10.
        for (int i = 1; i <= 22; i++) {
            MoneyApi.BuyRequest b = new MoneyApi.BuyRequest();
            b.id = i;
            b.userId = user(JUAN).id;
            b.date = "2025-03-" + (10 + i % 10);
            b.amount = i + "00.00";
            b.message = "Request #" + i;
            backend.state.buyRequests.add(b);
        }
        CashinActivity buy = buyCode(cashIn(dashboard()));
        RecyclerView list = buy.findViewById(R.id.recycler_buy_requests);
        // One page of 20 rows plus the load-more row gives 21 items. The newest request,
        // "2200.00", is listed first.
        assertEquals(21, list.getAdapter().getItemCount());
        assertTrue(texts(screen(buy)), texts(screen(buy)).contains("2200.00\nPending"));
        list.scrollToPosition(20);
        waitFor("the load-more row", () -> withText(screen(buy), "Load more") != null);
        tap(screen(buy), "Load more");
        // The second page adds the last 2 requests: 20 plus 2 is 22 items, with no load-more row
        // left.
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 22);

        // A confirm reloads the list from the start: the first page, the confirmed row updated.
        list.scrollToPosition(0);
        waitFor("the first row", () -> withText(screen(buy), "Confirm") != null);
        tap(screen(buy), "Confirm");
        type(screen(latestDialog()), R.id.edit_code, "GC-2200");
        tap(screen(latestDialog()), "Confirm");
        waitFor("the reload", () -> texts(screen(buy)).contains("2200.00\nFor verification"));
        // After the confirm the list is back to one page plus the load-more row. The confirmed
        // first row is the 22nd request, which sits at index 21 of the store.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("GC-2200", backend.state.buyRequests.get(21).refNo);
    }
}
