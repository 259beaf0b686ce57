package daog.cc.cebutres;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import daog.cc.cebutres.Activities.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a person does on the account screens, for AccountJobsTest and PushJobsTest: type, press,
 * read dialogs and errors, pick from a SearchableSpinner, and hand a finished screen's result back
 * to the one that started it, as the system would.
 */
public abstract class AccountSteps extends TestHost {

    /** Starts LoginActivity and waits until its version check has answered. */
    protected LoginActivity startLogin() {
        LoginActivity login = start(LoginActivity.class);
        waitFor("the version check", () -> login.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return login;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity, v);
        return (T) v;
    }

    /** Types into a field: a person typing clears the field's error mark, which setText alone does not. */
    protected static void type(Activity activity, int id, String text) {
        EditText field = view(activity, id);
        field.setError(null);
        field.setText(text);
    }

    protected static void press(Activity activity, int id) {
        View v = view(activity, id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " is disabled", v.isEnabled());
        v.performClick();
        waitFor("the main looper", () -> true);
    }

    /**
     * A form check: types a bad value into the field, presses the button, checks the field's error
     * mark, then types the good value in its place.
     */
    protected static void refused(Activity activity, int button, int field, String bad, String message, String good) {
        type(activity, field, bad);
        press(activity, button);
        assertEquals(message, error(activity, field));
        type(activity, field, good);
    }

    protected static String error(Activity activity, int id) {
        CharSequence e = ((TextView) view(activity, id)).getError();
        return e == null ? null : e.toString();
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for a dialog other than the given one (null: any) to be showing, and returns it. */
    protected static AlertDialog newDialog(String what, AlertDialog before) {
        waitFor(what, () -> {
            AlertDialog d = latestDialog();
            return d != null && d != before && d.isShowing();
        });
        return latestDialog();
    }

    protected static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Shows that a dialog of this title and message is up, and closes it with its OK button. */
    protected static void dismissShown(AlertDialog dialog, String title, String message) {
        assertEquals(title, title(dialog));
        assertEquals(message, message(dialog));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    /**
     * Opens a SearchableSpinner's picker, checks its title, searches for the text and picks the
     * item with this label from the filtered list.
     */
    protected static void pick(SearchableSpinner spinner, String title, String search, String label) {
        assertTrue("the spinner is disabled", spinner.isEnabled());
        spinner.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals(title, String.valueOf(shadowOf((AlertDialog) picker).getTitle()));
        View root = picker.getWindow().getDecorView();
        EditText searchField = first(root, EditText.class);
        searchField.setText(search);
        ListView list = first(root, ListView.class);
        ListAdapter items = list.getAdapter();
        int position = -1;
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            shown.add(String.valueOf(items.getItem(i)));
            if (label.equals(items.getItem(i))) position = i;
        }
        assertTrue("'" + label + "' not among " + shown + " after searching '" + search + "'", position >= 0);
        for (String s : shown) assertTrue(s + " does not match " + search, s.toLowerCase().contains(search.toLowerCase()));
        list.performItemClick(null, position, position);
        waitFor("the pick to be selected", () -> label.equals(spinner.getSelectedItem()) && !picker.isShowing());
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected static void returnTo(Activity parent, Activity child) {
        returnTo(parent, child, child.getIntent());
    }

    /** The same, for a screen started by an implicit intent: request is that intent as it was sent. */
    protected static void returnTo(Activity parent, Activity child, Intent request) {
        waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor("the main looper", () -> true);
    }

    /** Waits for a screen of this type to be opened from the given one, and starts it. */
    protected static <T extends Activity> T opens(Activity from, Class<T> type) {
        waitFor(type.getSimpleName() + " to be opened", () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Checks that the last screen opened (by any screen) is of this type, without starting it. */
    protected static void opened(Activity from, Class<? extends Activity> type) {
        waitFor(type.getSimpleName() + " to be opened", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
    }

    /** The nothing-else-started check: no screen was opened since the last next(...). */
    protected static void nothingStarted(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertTrue("unexpectedly started " + (started == null ? null : started.getComponent()), started == null);
    }

    /** The code in the latest outbox text sent to this phone. */
    protected String codeSentTo(String phone) {
        synchronized (backend.state) {
            for (int i = backend.state.outbox.size() - 1; i >= 0; i--) {
                String line = backend.state.outbox.get(i);
                if (line.startsWith("to " + phone + ":")) {
                    Matcher m = Pattern.compile("code is (\\d{6})$").matcher(line);
                    assertTrue("no code in " + line, m.find());
                    return m.group(1);
                }
            }
        }
        throw new AssertionError("nothing was sent to " + phone + ": " + backend.state.outbox);
    }

    protected int outboxSize() {
        synchronized (backend.state) {
            return backend.state.outbox.size();
        }
    }
}
