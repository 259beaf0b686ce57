package daog.cc.cebutres;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.Activities.RevisedCashinActivity;
import daog.cc.cebutres.Helpers.UserSingleton;
import stubserver.State;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Steps shared by the home, wallet and money jobs: the activated app on Juan's dashboard. */
@Config(qualifiers = "h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class WalletTestHost extends TestHost {
    static final String JUAN = "09171234567", MARIA = "09181234567";

    /**
     * Spinners fire onItemSelected only for a changed selection, after layout, as on a device
     * (Robolectric's default calls it on every setSelection, which loops the cash-in screen's two
     * mirrored coin spinners).
     */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    State.User user(String phone) {
        return backend.state.userByPhone(phone);
    }

    /** Activates the app, logs Juan in and opens the dashboard with his balances loaded. */
    DashboardActivity dashboard() {
        new Session(context).activateApp();
        logIn(JUAN);
        DashboardActivity home = start(DashboardActivity.class);
        waitFor("the balances", () -> UserSingleton.getInstance().coinTypes != null
                && text(home, R.id.text_current_user).length() > 0 && text(home, R.id.txt_user_balance).length() > 0);
        return home;
    }

    /** The dashboard's buy-code tile, its credit info and OK, on to the cash-in screen. */
    RevisedCashinActivity cashIn(DashboardActivity home) {
        home.findViewById(R.id.linear_buy_code).performClick();
        waitFor("the credit info", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog info = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(screen(info)).contains("Minimum cash-in is Php 100."));
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("the OK", () -> !info.isShowing());
        RevisedCashinActivity cashIn = next(home, RevisedCashinActivity.class);
        waitFor("the receivers", () -> texts(screen(cashIn)).contains("Palawan Express"));
        return cashIn;
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static View screen(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The shown view whose own text is this text, searched from the root. */
    static View withText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the shown view with this text (or its clickable parent) and lets the looper run. */
    static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull("nothing shows " + text + " in\n" + texts(root), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        waitFor("the tap", () -> true);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
