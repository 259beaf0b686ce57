/*
 * Drives the claims screen end to end against the stub backend, checking both what the screen
 * shows and what the server's State holds afterwards (winnings, movements, the stored address).
 * Each test logs the claim user in and reaches ClaimsActivity through the Dashboard's claims tile,
 * then works the list rows or the claim form dialog. row finds a list row by its joined text, and
 * the private type and pick helpers reach into views inside the AlertDialogs that ClaimsActivity
 * shows. openFormWithoutAddress must change the server user before the screen opens, so the form
 * is built for a user with no address.
 */
package daog.cc.cebutres;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import daog.cc.cebutres.Activities.ClaimsActivity;
import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.Helpers.UserSingleton;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Claims (ClaimsActivity, reached from the Dashboard's claims tile) as the data's claim user Pedro
 * Reyes, who has a paid claim CLM-00001 with a receipt and a pending one CLM-00002 (200.00 held)
 * and 250.00 of winnings left.
 */
public class ClaimJobsTest extends TestHost {
    /**
     * Used both to log in and to look the same user up in backend.state, so screen and server
     * checks concern one account.
     */
    private static final String PEDRO = "09191234567";
    /**
     * Set only by openFormWithoutAddress, so the form tests can read the list after submitting;
     * the list-only tests keep a local instead.
     */
    private ClaimsActivity claims;

    /** Logs Pedro in, opens the Dashboard and its claims tile, and waits for the list. */
    private ClaimsActivity openClaims() {
        new Session(context).activateApp();
        logIn(PEDRO);
        DashboardActivity dash = start(DashboardActivity.class);
        // The tile is clicked only after the Dashboard has filled UserSingleton, so the claims
        // screen does not start ahead of the user load.
        waitFor("the user", () -> UserSingleton.getInstance().userInfo != null);
        dash.findViewById(R.id.linear_claims).performClick();
        // The Dashboard starts claims for a result, so the intent is read from the for-result
        // record; Robolectric only records it, hence the screen is built by hand below.
        Intent intent = shadowOf(dash).getNextStartedActivityForResult().intent;
        ActivityController<ClaimsActivity> c = Robolectric.buildActivity(ClaimsActivity.class, intent);
        // Setting the caller before setup lets ClaimsActivity see the Dashboard as the screen that
        // started it for a result.
        shadowOf(c.get()).setCallingActivity(dash.getComponentName());
        ClaimsActivity claims = c.setup().get();
        // CLM-00001 is a seeded claim, so its row appearing means the list request has answered.
        waitFor("the claims", () -> row(claims, "CLM-00001") != null);
        return claims;
    }

    /** The list row of the claim with this reference, or null. */
    private static View row(ClaimsActivity claims, String refno) {
        ViewGroup list = claims.findViewById(R.id.recycler_transactions);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The trailing newline anchors the reference, so "CLM-00001" cannot match a row
            // showing a longer reference such as CLM-000012.
            if (texts(list.getChildAt(i)).contains("Reference #: " + refno + "\n")) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Fields are looked up in the dialog, not the activity, because the claim form lives in the
     * AlertDialog's own view tree.
     */
    private static void type(AlertDialog form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Picks the row with this text in a SearchableSpinner's search dialog, searching for it first. */
    private static void pick(AlertDialog form, int spinner, String text) {
        form.findViewById(spinner).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The search field and the result list share one parent, at children 0 and 1; the ListView
        // is found first only to reach that parent.
        ViewGroup content = (ViewGroup) (first(picker.getWindow().getDecorView(), ListView.class)).getParent();
        ((EditText) content.getChildAt(0)).setText(text);
        ListView rows = (ListView) content.getChildAt(1);
        // The searched text must be the first filtered row, so the search has to narrow the list
        // before row 0 is clicked.
        assertEquals(text, rows.getAdapter().getItem(0));
        rows.performItemClick(null, 0, 0);
        // Runs queued main-looper work so the pick reaches the form before the next step reads it.
        idleFor(0);
    }

    /** Clears Pedro's address on the server, as for a user who never gave one, and opens the claim form. */
    private AlertDialog openFormWithoutAddress() {
        State.User pedro = backend.state.userByPhone(PEDRO);
        // The later tests rely on this: the form shows the province spinner, and a refused
        // submission leaves province null.
        pedro.region = pedro.province = pedro.city = pedro.province_code = null;
        claims = openClaims();
        claims.findViewById(R.id.btn_add_claim).performClick();
        // Lets the form dialog show before the latest dialog is read; without it the previous
        // dialog could be returned.
        idleFor(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void fileAClaimThroughABankPickingProvinceAndCityFirst() {
        AlertDialog form = openFormWithoutAddress();
        State.User pedro = backend.state.userByPhone(PEDRO);
        assertTrue(form.findViewById(R.id.spinner_province).isShown());

        ((Spinner) form.findViewById(R.id.spinnerOutlets)).setSelection(1);
        idleFor(0);
        assertEquals("Bank", ((TextView) form.findViewById(R.id.textOutlets)).getText().toString());
        assertTrue(form.findViewById(R.id.linear_banks).isShown());
        assertFalse(form.findViewById(R.id.linear_remittance).isShown());
        ((Spinner) form.findViewById(R.id.spinnerBanks)).setSelection(1);
        idleFor(0);
        assertEquals("BPI", ((TextView) form.findViewById(R.id.textBanks)).getText().toString());

        type(form, R.id.edt_name, "Pedro Reyes");
        type(form, R.id.edt_address, "12 CPG Avenue");
        type(form, R.id.edt_claim_phone, PEDRO);
        type(form, R.id.edt_bank_account, "0012-3456-78");
        type(form, R.id.edt_claim_amount, "200");
        // Focus moves into the amount and then away to the password, which is when the form works
        // out the fee: 200 less a 10.00 fee gives 190.00.
        form.findViewById(R.id.edt_claim_amount).requestFocus();
        form.findViewById(R.id.edt_claim_password).requestFocus();
        TextView fee = form.findViewById(R.id.text_processing);
        waitFor("the fee", fee::isShown);
        assertEquals("Processing fee: 10.00, you receive 190.00", fee.getText().toString());
        type(form, R.id.edt_claim_password, "secret789");
        pick(form, R.id.spinner_province, "Bohol");
        pick(form, R.id.spinner_city, "Tagbilaran City");

        form.findViewById(R.id.btn_submit).performClick();
        // CLM-00003 follows the two seeded claims, so its row proves the new claim reached the
        // list.
        waitFor("the new claim", () -> row(claims, "CLM-00003") != null);
        assertEquals("Claim submitted. Ref: CLM-00003", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isShowing());
        String shown = texts(row(claims, "CLM-00003"));
        assertTrue(shown, shown.contains("Claim of 200.00 via BPI, fee 10.00\nPending\nDetails\nCancel"));
        // 250.00 less the 200 claimed leaves 50.00; the 10.00 fee comes out of the 200 rather than
        // on top of it.
        assertEquals("50.00", text(claims, R.id.txt_user_winnings));

        assertEquals(50.0, pedro.winnings, 0.001);
        State.Movement held = backend.state.movements.get(backend.state.movements.size() - 1);
        assertEquals("Claim CLM-00003 via BPI 200.00", held.description + " " + held.debit);
        // The picked province and city are saved on the server user along with a region and
        // province code.
        assertEquals("7 Bohol Tagbilaran City 12", pedro.region + " " + pedro.province + " " + pedro.city + " " + pedro.province_code);
    }

    @Test
    public void submissionStopsWithoutProvinceOrCityAndOnTheServersRefusals() {
        AlertDialog form = openFormWithoutAddress();
        State.User pedro = backend.state.userByPhone(PEDRO);
        // With no outlet chosen yet, the remittance section shows, not the bank one.
        assertTrue(form.findViewById(R.id.linear_remittance).isShown());
        type(form, R.id.edt_name, "Pedro Reyes");
        type(form, R.id.edt_claim_phone, PEDRO);
        type(form, R.id.edt_claim_amount, "100");
        type(form, R.id.edt_claim_password, "wrong");
        View submit = form.findViewById(R.id.btn_submit);

        // The province and city checks run in the form in that order, each as an alert, before any
        // request is sent.
        submit.performClick();
        assertEquals("Please select province.", message(ShadowAlertDialog.getLatestAlertDialog()));
        pick(form, R.id.spinner_province, "Cebu");
        submit.performClick();
        assertEquals("Please select city.", message(ShadowAlertDialog.getLatestAlertDialog()));
        pick(form, R.id.spinner_city, "Mandaue City");
        submit.performClick();
        // Submit stays disabled while the request runs, so its re-enabling marks the server's
        // answer.
        waitFor("the refusal", submit::isEnabled);
        assertEquals("Wrong password.", message(ShadowAlertDialog.getLatestAlertDialog()));

        type(form, R.id.edt_claim_password, "secret789");
        // 300 is above the user's 250.00, so the server refuses after the password passes.
        type(form, R.id.edt_claim_amount, "300");
        submit.performClick();
        waitFor("the refusal", submit::isEnabled);
        assertEquals("Amount exceeds your winnings of 250.00.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(form.isShowing());
        // Both refusals left the winnings and the address as they were.
        assertEquals(250.0, pedro.winnings, 0.001);
        assertNull(pedro.province);
    }

    @Test
    public void listShowsReferenceDateDescriptionAndStatus() {
        ClaimsActivity claims = openClaims();
        String paid = texts(row(claims, "CLM-00001"));
        // The seeded paid claim is dated six days before today, so the expected date is worked out
        // at run time.
        assertEquals("Reference #: CLM-00001\nDate: " + java.time.LocalDate.now().minusDays(6)
                + "\nDesciption: Claim of 500.00 via Palawan Express, fee 10.00\nPaid\nDetails\nReceipt\n", paid);
        assertTrue(texts(row(claims, "CLM-00002")).contains("\nPending\nDetails\nCancel\n"));

        row(claims, "CLM-00001").findViewById(R.id.btn_description).performClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Paid by Palawan Express, control no. PX-4821-7730. Show a valid ID to claim.", message(details));
    }

    @Test
    public void cancelAPendingClaimGivesTheAmountBack() {
        ClaimsActivity claims = openClaims();
        // On a pending row this button is the Cancel button, as the row's text shows.
        row(claims, "CLM-00002").findViewById(R.id.btn_receipt).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to cancel your claim?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the cancelled claim", () -> texts(row(claims, "CLM-00002")).contains("\nCancelled\nDetails\n"));
        assertFalse(row(claims, "CLM-00002").findViewById(R.id.btn_receipt).isShown());
        // The 200.00 held by the pending claim returns: 250.00 plus 200.00 gives 450.00.
        assertEquals("450.00", text(claims, R.id.txt_user_winnings));
        assertEquals(450.0, backend.state.userByPhone(PEDRO).winnings, 0.001);
    }

    @Test
    public void openAPaidClaimsReceipt() {
        ClaimsActivity claims = openClaims();
        row(claims, "CLM-00001").findViewById(R.id.btn_receipt).performClick();
        AlertDialog receipt = ShadowAlertDialog.getLatestAlertDialog();
        ImageView image = receipt.findViewById(R.id.img_receipt);
        waitFor("the receipt image", () -> image.getDrawable() != null);
        // A width above zero shows the downloaded receipt was decoded into a bitmap, not just set
        // as a placeholder.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        receipt.findViewById(R.id.btn_send_submit).performClick();
        assertFalse(receipt.isShowing());
    }
}
