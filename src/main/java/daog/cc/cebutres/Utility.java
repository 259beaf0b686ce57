/*
 * Static helpers for an Android app: fixed-pattern date parsing and formatting, alert and
 * confirmation dialogs, image loading into views, preference-backed flags and credentials, form
 * checks, keyboard control, and a chain of API calls that fills user balance views. The balance
 * refresh reads and writes the balance, coin types and user info cached on UserSingleton, so one
 * full fetch fills the cache that later refreshes reuse after only a token check. All preference
 * helpers use the private "Prefs" file, where the token, auto-login flag, phone number and
 * auto-login credential keys live side by side. The error, warning, success and info dialogs pass
 * their message through renderNextLine so escaped newline sequences show as real line breaks.
 */
package daog.cc.cebutres;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.github.chrisbanes.photoview.PhotoView;

import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.Balance;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class Utility {

    /**
     * Parses month/day/four-digit-year text; single-digit and zero-padded month and day both
     * parse. On unparseable text it prints the stack trace and returns null, so callers must check
     * for null. DateFormat.parse reads from the start and may ignore trailing text.
     */
    public static Date MDYStringToDate(String dateString) {
        try {
            return new SimpleDateFormat("M/d/yyyy").parse(dateString);
        }  catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses dash-separated year-month-day text and returns null on failure. Because parsing can
     * stop early, a string that also carries a time still parses, and only its date part is kept.
     */
    public static Date YMDStringToDate(String dateString) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
        }  catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * HH reads hours on a 24-hour clock, so an afternoon time must be written from 12 to 23; null
     * is returned when the text doesn't match.
     */
    public static Date YMDhmsStringToDate(String dateString) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
        }  catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes month/day/year without zero padding, the same pattern MDYStringToDate reads back.
     */
    public static String dateToYMDString(Date date) {
        return new SimpleDateFormat("M/d/yyyy").format(date);
    }

    /**
     * Writes zero-padded year-month-day, the form YMDStringToDate parses.
     */
    public static String dateToDBDateString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * MMMM gives the full month name in the device's default locale.
     */
    public static String dateToFormattedString(Date date) {
        return new SimpleDateFormat("MMMM d, yyyy").format(date);
    }

    /**
     * Same as dateToFormattedString with the full weekday name in front.
     */
    public static String dateToLongFormattedString(Date date) {
        return new SimpleDateFormat("EEEE MMMM d, yyyy").format(date);
    }

    /**
     * The resource is decoded at full size first and then scaled with filtering, so memory briefly
     * holds both the original and the scaled copy; the new size ignores the original aspect ratio.
     */
    public static Bitmap resizeDrawable(Resources res, int resId, int newWidth, int newHeight) {
        Bitmap fullSizeBitmap = BitmapFactory.decodeResource(res, resId);
        return Bitmap.createScaledBitmap(fullSizeBitmap, newWidth, newHeight, true);
    }

    /**
     * Chooses one of five game drawables from the exact, case-sensitive gameType code and shows it
     * as the button's image in place of text.
     */
    public static void setImageToToggleButton(ToggleButton toggleButton, Resources resources, String gameType, Context context) {
        ImageSpan im = null;
        if (gameType.equals("2d")) {
            im = new ImageSpan(context, resizeDrawable(resources, R.drawable.game_2d,150, 160));
        }else if (gameType.equals("3d")) {
            im = new ImageSpan(context, resizeDrawable(resources, R.drawable.game_3d,150, 160));
        }else if (gameType.equals("4d")) {
            im = new ImageSpan(context, resizeDrawable(resources, R.drawable.game_4d,150, 160));
        }else if (gameType.equals("6d")) {
            im = new ImageSpan(context, resizeDrawable(resources, R.drawable.game_6d,150, 160));
        }else if (gameType.equals("642")) {
            im = new ImageSpan(context, resizeDrawable(resources, R.drawable.game_642,150, 160));
        }
        // The span covers the single placeholder character, so the image is drawn where the letter
        // would be; the same span is set as the normal, on and off text so the button looks the
        // same in both toggle states.
        SpannableString spanString = new SpannableString("X");
        spanString.setSpan(im, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        toggleButton.setText(spanString);
        toggleButton.setTextOn(spanString);
        toggleButton.setTextOff(spanString);
    }

    /**
     * Returns the shown dialog so the caller can keep or dismiss it; a null listener makes OK
     * simply close the dialog.
     */
    public static AlertDialog showErrorMessage(Context context, String message, String title, DialogInterface.OnClickListener okButtonClickListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(renderNextLine(message))
                .setNeutralButton(android.R.string.ok, okButtonClickListener)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Shorthand with no OK listener.
     */
    public static void showErrorMessage(Context context, String message, String title) {
        showErrorMessage(context, message, title, null);
    }

    /**
     * Sets no button and turns cancelling off, so back presses and outside taps don't close it;
     * the message is shown exactly as given, without renderNextLine.
     */
    public static void showUncancellableErrorMessage(Context context, String message, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }

    /**
     * Uses a fixed generic title.
     */
    public static void showErrorMessage(Context context, String message) {
        showErrorMessage(context, message, "Something went wrong!");
    }

    /**
     * Cancelable by default.
     */
    public static void showWarningMessage(Context context, String message) {
        showWarningMessage(context, message, true);
    }

    public static void showWarningMessage(Context context, String message, boolean canCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Warning!")
                .setMessage(renderNextLine(message))
                .setNeutralButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_info);
        // Builders start cancelable, so only the false case needs setting.
        if(!canCancel) {
            builder.setCancelable(false);
        }
        builder.show();
    }

    public static void showSuccessMessage(Context context, String message) {
        showSuccessMessage(context, message, true);
    }

    /**
     * Same shape as the warning dialog but without an icon.
     */
    public static void showSuccessMessage(Context context, String message, boolean canCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Success!")
                .setMessage(renderNextLine(message))
                .setNeutralButton(android.R.string.ok, null);
        if(!canCancel) {
            builder.setCancelable(false);
        }
        builder.show();
    }

    /**
     * Always non-cancelable; only the OK button closes it.
     */
    public static void showInfoMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(renderNextLine(message))
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Inflates the receipt layout, shows the dialog at once with an empty image view, then loads
     * the image from uri through Volley and fills the view when it arrives; only the layout's
     * button closes the dialog because cancelling is off.
     */
    public static void showReciept(final Activity activity, String message, String uri) {
        AlertDialog.Builder receipt_dialog_builder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View inflated_view = layoutInflater.inflate(R.layout.receipt_dialog, null);
        receipt_dialog_builder.setView(inflated_view);
        receipt_dialog_builder.setCancelable(false);
        final PhotoView imgReceipt = inflated_view.findViewById(R.id.img_receipt);
        final Button btn_ok = inflated_view.findViewById(R.id.btn_send_submit);
        final AlertDialog receipt_dialog = receipt_dialog_builder.show();

        // Volley scales the decoded image to fit within the given width and 300 pixels of height
        // using FIT_CENTER; a width of 0 leaves width unconstrained, which is what the button
        // reports before it has been laid out. The error listener is null, so a failed load leaves
        // the view empty.
        ImageRequest imageRequest = new ImageRequest(uri, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                Log.e("RESPONSE IMAGE", bitmap.toString());
                imgReceipt.setImageBitmap(bitmap);
            }
        }, btn_ok.getWidth(),300, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, null);

        // Queued on the app-wide request queue from HttpRequestHelper; the response listener runs
        // on the main thread, so setting the bitmap is allowed.
        HttpRequestHelper.getRequestQueue(activity).add(imageRequest);


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (receipt_dialog != null)
                    receipt_dialog.dismiss();
            }
        });
    }

    /**
     * Builds the onTokenExpired action used by updateUserBalance: it clears the stored token,
     * reports RESULT_OK to the calling activity and closes this one.
     */
    public static Runnable tokenExpiredFinishActivity(final Activity activity) {
        return new Runnable() {
            @Override
            public void run() {
                removeToken(activity);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        };
    }

    /**
     * Overload with no user-info callback and no forced refetch.
     */
    public static void updateUserBalance(final ApiService apiService, final String token, final TextView txtCurrentUser, final TextView txtUserWinnings, final TextView txtUserBalance, final ProgressBar progressBar, final Runnable onLoadingFinished, final Runnable onTokenExpired) {
        updateUserBalance(apiService, token, txtCurrentUser, txtUserWinnings, txtUserBalance, progressBar, onLoadingFinished, onTokenExpired, null);
    }

    /**
     * Overload that keeps the cache shortcut enabled.
     */
    public static void updateUserBalance(final ApiService apiService, final String token, final TextView txtCurrentUser, final TextView txtUserWinnings, final TextView txtUserBalance, final ProgressBar progressBar, final Runnable onLoadingFinished, final Runnable onTokenExpired, UserInfoCallback callback) {
        updateUserBalance(apiService, token, txtCurrentUser, txtUserWinnings, txtUserBalance, progressBar, onLoadingFinished, onTokenExpired, callback, false);
    }

    /**
     * Fills up to three text views with user name, winnings and coin balance; any view, the
     * progress bar and each callback may be null. Every success and error path hides the progress
     * bar again, but onLoadingFinished runs only on success.
     */
    public static void updateUserBalance(final ApiService apiService, final String token, final TextView txtCurrentUser, final TextView txtUserWinnings, final TextView txtUserBalance, final ProgressBar progressBar, final Runnable onLoadingFinished, final Runnable onTokenExpired, final UserInfoCallback userInfoCallback, boolean overrideOptimizations) {

        // Shown before either branch; both branches hide it on completion or failure.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        final UserSingleton userSingleton = UserSingleton.getInstance();

        // The network fetch runs when the balance, coin types or user info are not all cached, or
        // the caller forces it; otherwise only the token is checked and the cached ones are shown
        // without refetching.
        if (userSingleton.balance == null || userSingleton.coinTypes == null || userSingleton.userInfo == null || overrideOptimizations) {
            getUserBalance(apiService, token, txtCurrentUser, txtUserBalance, txtUserWinnings, onTokenExpired, progressBar, userInfoCallback, onLoadingFinished);
        } else {
            // First verify if token is valid
            apiService.isTokenValid(token, new Result.ResultCallback<String>() {
                @Override
                public void resultResponse(String response) {
                    // Token is still alive..
                    final UserSingleton userSingleton = UserSingleton.getInstance();
                    if (txtUserBalance != null) {
                        // Assumes selectedCoinTypeIndex lies within the cached coin types.
                        CoinType selectedCoinType = userSingleton.coinTypes.get(userSingleton.selectedCoinTypeIndex);
                        txtUserBalance.setText(selectedCoinType.getCoinBalance());
                    }

                    if (txtUserWinnings != null) {
                        txtUserWinnings.setText(userSingleton.balance.getWinnings());
                    }

                    // On the cached path userInfoCallback and onLoadingFinished run only when a
                    // name view was passed, unlike the full fetch, which runs them regardless.
                    if (txtCurrentUser != null) {

                        if (userInfoCallback != null) {
                            userInfoCallback.getUserInfo(userSingleton.userInfo);
                        }

                        txtCurrentUser.setText(userSingleton.userInfo.getName());


                        if (onLoadingFinished != null) {
                            onLoadingFinished.run();
                        }

                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                    } else {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    // Only error text containing "expire", a case-sensitive match, triggers the
                    // expiry action; any other error just hides the progress bar and leaves the
                    // views unchanged.
                    if (message.contains("expire")) {
                        if (onTokenExpired != null) {
                            onTokenExpired.run();
                        }
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Runs three requests in sequence: balance, then coin info, then user info only if it isn't
     * cached yet. Each request starts from inside the previous one's success callback, so any
     * failure stops the chain there; only a balance failure checks for token expiry.
     */
    private static void getUserBalance(final ApiService apiService, final String token, final TextView txtCurrentUser, final TextView txtUserBalance, final TextView txtUserWinnings, final Runnable onTokenExpired, final ProgressBar progressBar, final UserInfoCallback userInfoCallback, final Runnable onLoadingFinished) {
        apiService.getUserBalance(token, new Result.ResultCallback<Balance>() {
            @Override
            public void resultResponse(Balance balance) {

                final UserSingleton userSingleton = UserSingleton.getInstance();
                // Stored before the coin types arrive, so a failed coin request leaves balance set
                // with coinTypes unset, and the next refresh fetches again.
                userSingleton.balance = balance;

                if (txtUserWinnings != null) {
                    txtUserWinnings.setText(balance.getWinnings());
                }

                //get coin infos from service
                apiService.getCoinInfo(token,new Result.ResultsCallback<CoinType>() {
                    @Override
                    public void resultResponse(List<CoinType> coinTypes) {
                        // Written before the user-info step, so a later user-info failure still
                        // leaves balance and coinTypes cached while userInfo stays null, and the
                        // next refresh takes the full path again.
                        userSingleton.coinTypes = coinTypes;

                        final UserSingleton userSingleton = UserSingleton.getInstance();

                        // User info is fetched once and then reused from the cache, while balance
                        // and coin types are requested on every full refresh.
                        if (userSingleton.userInfo == null) {
                            apiService.getUserInfo(token, new Result.ResultCallback<UserInfo>() {

                                @Override
                                public void resultResponse(UserInfo response) {
                                    userSingleton.userInfo = response;
                                    if (userInfoCallback != null) {
                                        userInfoCallback.getUserInfo(response);
                                    }
                                    if (txtCurrentUser != null) {
                                        txtCurrentUser.setText(response.getName());
                                    }

                                    // Done with getUserBalance
                                    if (onLoadingFinished != null) {
                                        onLoadingFinished.run();
                                    }
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(String message) {
                                    // The name view and callbacks are left untouched; only the
                                    // progress bar is hidden.
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            if (userInfoCallback != null) {
                                userInfoCallback.getUserInfo(userSingleton.userInfo);
                            }
                            if (txtCurrentUser != null) {
                                txtCurrentUser.setText(userSingleton.userInfo.getName());
                            }

                            // Done with getUserBalance
                            if (onLoadingFinished != null) {
                                onLoadingFinished.run();
                            }
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                if (message.contains("expire")) {
                    if (onTokenExpired != null) {
                        onTokenExpired.run();
                    }
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Prefills the phone field from a stored value once: the value is removed as it is shown, so a
     * second call finds nothing. Nothing is removed when the field is null. commit writes
     * synchronously before the text is set.
     */
    public static void loadPhoneNumberToUI(Context context, EditText txtPhoneNumber) {
        SharedPreferences sharedPref = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        String phoneNumber = sharedPref.getString("phoneNumber", null);
        if (phoneNumber != null && txtPhoneNumber != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("phoneNumber");
            editor.commit();
            txtPhoneNumber.setText(phoneNumber);
        }
    }

    /**
     * Uses the platform's plain spinner item and drop-down layouts; the list is handed to the
     * adapter as is.
     */
    public static void setupSpinnerData(List<String> dataList, Spinner spinner, Activity activity) {
        ArrayAdapter<String> spinnerTypeAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, dataList);
        spinnerTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerTypeAdapter);
    }

    /**
     * Returns true when the flag was never saved, so auto-login is on by default.
     */
    public static boolean isAutoLogin(Context context) {
        return context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getBoolean("isAutoLogin", true);
    }

    /**
     * commit writes synchronously, so isAutoLogin sees the new value right after this returns.
     */
    public static void setAutoLogin(Context context, boolean isAutoLogin) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isAutoLogin", isAutoLogin);
        editor.commit();
    }

    /**
     * Checks three optional groups in order (name, the password pair, then the phone and email
     * pair) and returns false at the first group that fails, so fields in later groups are not
     * checked or marked on that pass. A group is skipped when any of its fields is null.
     */
    public static boolean validateForm(EditText txtName, EditText txtPassword, EditText txtConfirmPassword, EditText txtPhone, EditText txtEmail) {
        if (txtName != null) {
            if (txtName.getText().toString().trim().length() <= 0) {
                txtName.setError("Cannot be set to empty");
            }
            // Reads the field's current error, not just the one set above, so an error already
            // shown on the name field also fails the form.
            if (txtName.getError() != null) {
                return false;
            }
        }

        if (txtPassword != null && txtConfirmPassword != null) {
            String password = txtPassword.getText().toString();
            // The bound is length below 5: a 4-character password fails, a 5-character one passes.
            if (password.length() < 5) {
                txtPassword.setError("Must be greater than 5 characters");
                return false;
            }

            String confirmPassword = txtConfirmPassword.getText().toString();
            // Clears any earlier error first, so a confirmation the user has corrected passes on
            // this run.
            txtConfirmPassword.setError(null);
            if (confirmPassword.length() < 5) {
                txtConfirmPassword.setError("Must be greater than 5 characters");
            } else if (!confirmPassword.equals(password)) {
                txtConfirmPassword.setError("Confirm password must match password");
            }
            if (txtConfirmPassword.getError() != null) {
                return false;
            }
        }

        if (txtEmail != null && txtPhone != null) {
            String phoneNumber = txtPhone.getText().toString();
            // The phone number is only required to be non-empty; it isn't trimmed or checked for
            // digits, so a single space passes.
            if (phoneNumber.length() <= 0) {
                txtPhone.setError("Cannot be set to empty");
                return false;
            }

            String email = txtEmail.getText().toString();
            if (email.length() <= 0) {
                txtEmail.setError("Cannot be set to empty");
            } else if (!isValidEmail(email)) {
                txtEmail.setError("Email format is invalid.");
            }
            if (txtEmail.getError() != null) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidEmail(String email) {
        final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
                "^[a-zA-Z0-9_+&*-]+(?:\\." +
                        "[a-zA-Z0-9_+&*-]+)*@" +
                        "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                        "A-Z]{2,7}$");

        return email != null && EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * From Honeycomb on, the field keeps a text input type but is made selectable; on older
     * versions TYPE_NULL is set instead. setRawInputType changes the input type without changing
     * how the text is displayed.
     */
    public static void disableSoftInputFromAppearing(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(true);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setFocusable(true);
        }
    }

    public static void hideKeyboardFromActivity(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View viewFocus = activity.getCurrentFocus();
        // With no focused view a fresh, unattached View is used so there is still a view to ask
        // for a window token.
        if(viewFocus == null) {
            viewFocus = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
    }

    /**
     * Removes only the token; the auto-login flag and saved credentials stay.
     */
    public static void removeToken(final Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit();
        editor.remove("token");
        editor.commit();
    }

    public static void removeAutoLoginCredentials(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        final String KEY_AUTO_NUM = "auto_number";
        final String KEY_AUTO_PASS = "auto_pass";

        // Both credential keys are removed together, but only when the number key exists; a
        // password stored without a number is left in place.
        if (sharedPref.contains(KEY_AUTO_NUM)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(KEY_AUTO_NUM);
            editor.remove(KEY_AUTO_PASS);
            editor.commit();
        }
    }

    /**
     * Trims, then turns the two-character escape backslash-n into a real line break. The variant
     * followed by a space is replaced first so that space is dropped: "One\\n Two" becomes "One",
     * a newline, "Two". Reversing the two replaces would leave a leading space on the second line.
     */
    public static String renderNextLine(String message) {
        return message.trim().replace("\\n ", "\n").replace("\\n", "\n");
    }

    /**
     * Non-cancelable two-button dialog; positiveButtonAction is run without a null check, so it
     * must be given, while negativeButtonAction may be null. Either button closes the dialog after
     * its click handler runs.
     */
    public static AlertDialog showConfirmation(Context context, String title, String message, final Runnable positiveButtonAction, final Runnable negativeButtonAction) {
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(context);
        confirmDialogBuilder.setCancelable(false);
        confirmDialogBuilder.setTitle(title);
        confirmDialogBuilder.setMessage(message);
        confirmDialogBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the builder's stored listener is reset here; the dialog already shown keeps
                // the listener it was built with.
                confirmDialogBuilder.setPositiveButton("Confirm", null);
                positiveButtonAction.run();
            }
        });
        confirmDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (negativeButtonAction != null) {
                    negativeButtonAction.run();
                }
            }
        });
        return confirmDialogBuilder.show();
    }

    /**
     * Single OK button that runs neutralButtonAction, which is called without a null check; the
     * dialog can't be cancelled, so OK is the only way to close it.
     */
    public static AlertDialog showConfirmation(Context context, String title, String message, final Runnable neutralButtonAction) {
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(context);
        confirmDialogBuilder.setCancelable(false);
        confirmDialogBuilder.setTitle(title);
        confirmDialogBuilder.setMessage(message);
        confirmDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialogBuilder.setNeutralButton("OK", null);
                neutralButtonAction.run();
            }
        });
        return confirmDialogBuilder.show();
    }

    /**
     * Called by updateUserBalance with the user info, either from the cache or just fetched,
     * before the name view is filled.
     */
    public interface UserInfoCallback {
        void getUserInfo(UserInfo userInfo);
    }
}
