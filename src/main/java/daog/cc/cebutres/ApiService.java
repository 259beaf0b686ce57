/*
 * Wraps each server endpoint the app uses in one method. Each method builds either a query string
 * or a form parameter map and passes it, together with a listener, to HttpRequestHelper. The
 * listener turns the reply into model objects or plain strings and hands them to Result callbacks.
 * Replies arrive in four shapes (JSONObject, JSONArray, a flat Map<String, String>, or raw
 * String), and named arrays are pulled out through getJsonArray before Gson converts them.
 * Map-shaped replies are usually judged by their first entry only, although some methods scan
 * every entry for named keys. The game list, the latest announcement and the update URL are cached
 * on UserSingleton, so only the first call for each reaches the network.
 */
package daog.cc.cebutres;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.Balance;
import daog.cc.cebutres.Models.BetEntry;
import daog.cc.cebutres.Models.BetItem;
import daog.cc.cebutres.Models.BuyRequest;
import daog.cc.cebutres.Models.City;
import daog.cc.cebutres.Models.Claim;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.DrawSchedule;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.GameInfo;
import daog.cc.cebutres.Models.HotNumber;
import daog.cc.cebutres.Models.HotNumbers;
import daog.cc.cebutres.Models.LiveDraw;
import daog.cc.cebutres.Models.Merchants;
import daog.cc.cebutres.Models.Multiplier;
import daog.cc.cebutres.Models.OutletsInfo;
import daog.cc.cebutres.Models.Province;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.SaveBetResult;
import daog.cc.cebutres.Models.Transaction;
import daog.cc.cebutres.Models.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state: each method builds its own parameters and anonymous listener, so one
 * instance can run several calls at once. Results always come back through callbacks rather than
 * return values. Only the cached lookups call back immediately, and they do so from the calling
 * thread.
 */
public class ApiService {
    /**
     * Created once in the constructor and used by every method. The helper variant a method picks
     * decides what its listener receives: a JSONObject, a JSONArray, a key/value map or the raw
     * body string.
     */
    HttpRequestHelper requestHelper;
    /**
     * Passed to every helper call. It is also used to build Session objects when registering users
     * and when reading user info.
     */
    private Context context;
    /**
     * Single Gson instance shared by every array conversion in this class. The date format set in
     * the constructor applies to any Date field filled while reading these replies.
     */
    private Gson gson;
    public ApiService(Context context) {
        this.context = context;
        requestHelper = new HttpRequestHelper();

        GsonBuilder gb = new GsonBuilder();
        // date-time format used in the API responses
        gb.setDateFormat("M/d/yy hh:mm a");
        gson = gb.create();
    }


    /**
     * Fetches draw results filtered by whatever params the caller supplies. Each entry is appended
     * as key=value followed by an ampersand, in the map's iteration order. For example, params
     * {game_id=2} gives the path getresults?game_id=2& with a trailing ampersand, and an empty map
     * gives getresults? alone. Values are appended exactly as given.
     */
    public void getResults(Map<String, String> params, final Result.ResultsCallback<Result> callback)
    {

        String url = "getresults?";
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            url +=entry.getKey()+"="+entry.getValue()+"&";
        }

        // Logs the full address as Constants.API_URL plus the relative path. The relative path
        // alone is what goes to the helper.
        Log.e("REQUEST", Constants.API_URL + url + " " + params.toString());
        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("RESPONSE", String.valueOf(response));
                try
                {
                    // Gson fills the Result objects from the array first. The loop below then
                    // reads each raw element again by index, so the nested game object can be
                    // converted separately and attached with setGame. Index i lines up because
                    // results was built from the same array in the same order.
                    JsonArray arr  = getJsonArray(response.toString(), "results");
                    List<Result> results = Arrays.asList(gson.fromJson(arr, Result[].class));

                    for (int i = 0; i < results.size(); i++)
                    {
                        JsonObject resultObj = arr.get(i).getAsJsonObject();
                        // The game member must be a JSON object. For example, for the second
                        // result, arr.get(1) yields its game object, which is converted to a Game
                        // and set on results.get(1).
                        JsonObject game_obj = resultObj.get("game").getAsJsonObject();
                        Game game = gson.fromJson(game_obj,Game.class);
                        results.get(i).setGame(game);
                    }

                    callback.resultResponse(results);
                }
                catch (ClassCastException ex)
                {
                    callback.resultResponse(null);
                }
            }
        }
        );
    }

    /**
     * Loads the merchant list with a GET request that has no parameters. An explicit null list
     * from the server is reported as the noData error.
     */
    public void getMerchants(final Result.ResultsCallback<Merchants> callback)
    {

        String url = "get_merchants";

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("RESPONSE", String.valueOf(response));
                // Tests the raw text for a JSON null merchants value before parsing. Without this
                // check, getJsonArray would fail while casting that null to an array. Callers see
                // this case as onError with the string noData.
                if (response.toString().contains("merchants\":null")){
                    callback.onError("noData");
                    return;
                }
                try
                {
                    JsonArray arr  = getJsonArray(response.toString(), "merchants");
                    List<Merchants> merchants = Arrays.asList(gson.fromJson(arr, Merchants[].class));
                    callback.resultResponse(merchants);

                }
                catch (ClassCastException ex)
                {
                    callback.resultResponse(null);
                }
            }
        }
        );
    }



    /**
     * Uses amount type code 1 for the cash-in amount list.
     */
    public void getAmountsListForCashin(final Result.ResultsCallback<String> callback)
    {
        getAmountsList("1", callback);
    }

    /**
     * Uses amount type code 2 for the claim amount list.
     */
    public void getAmountsListForClaims(final Result.ResultsCallback<String> callback)
    {
        getAmountsList("2", callback);
    }

    /**
     * Shared by both public wrappers; amountType goes straight into the query string. The amount
     * array in the reply is read as plain strings, so numeric entries reach the caller as text.
     */
    private void getAmountsList(String amountType, final Result.ResultsCallback<String> callback)
    {

        String url = "get_amount_details?amount_type="+amountType;

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try
                        {
                            JsonArray arr  = getJsonArray(response.toString(), "amount");
                            List<String> amounts = Arrays.asList(gson.fromJson(arr, String[].class));

                            callback.resultResponse(amounts);
                        }
                        catch (ClassCastException ex)
                        {
                            callback.resultResponse(null);
                        }

                    }
                }
        );
    }

    /**
     * Submits a batch of bets for one game as a single form post, sent through the
     * NoTimeOutNoRetry helper variant to the full URL. The reply is collected into a
     * SaveBetResult, or reported through onError when it carries an error key.
     */
    public void saveBets(String game_id, String token, List<BetEntry> data, String drawdatefrom, String drawtime, String coin_type, final Result.ResultCallback<SaveBetResult> callback)
    {

        String url = Constants.API_URL+"savebet";

        Map<String, String> params = new HashMap<>();
        params.put("game_id", game_id);
        params.put("token", token);
        params.put("coin_type", coin_type);
        // A fresh random reference is generated on every call. Two calls with identical bets
        // therefore carry different app_bet_reference values.
        String ref = UUID.randomUUID().toString();
        params.put("app_bet_reference", ref);

        // Draw date and time are sent only when both are non-null and non-empty; otherwise all
        // three draw keys are omitted. The same date fills both drawdatefrom and drawdateto, so
        // the range covers that one date.
        if (drawdatefrom != null && drawdatefrom.length() > 0 && drawtime != null  && drawtime.length() > 0)
        {
        params.put("drawdatefrom", drawdatefrom);
        params.put("drawdateto", drawdatefrom);
        params.put("drawtime", drawtime);
        }
        // Each bet becomes three indexed form keys, numbered in list order. For two entries the
        // keys run from bets[0][bet_amount] through bets[1][rambol]. The rambol value is 1 for
        // true and 0 for false. An empty list sends no bet keys at all.
        int i = 0;
        for (BetEntry d : data)
        {
            params.put("bets["+i+"]"+"[bet_amount]", String.valueOf(d.getAmount()));
            params.put("bets["+i+"]"+"[bet_number]",  d.getBetNumber());
            params.put("bets["+i+"]"+"[rambol]",  String.valueOf( d.isRambol() ? 1 : 0));
            i++;
        }
        // Logs only the key set, so amounts and the token stay out of the log.
        Log.e("SaveBets", "Request "+ params.keySet());
        // The callback is also passed to the helper alongside the listener.
        requestHelper.getResponseForPostRequestsNotFixedURLNoTimeOutNoRetry(context, url, params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Keys absent from the reply leave their field as an empty string in the
                // SaveBetResult.
                String result = "", refNo = "", failedBets="";
                // Scans every entry rather than just the first. An error key stops the scan and
                // reports only through onError. The keys result, ref_no and failed_bets are picked
                // up whatever order the map yields them in. Any other key is ignored.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String val = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(val);
                        return;
                    }
                    else if (key.equals("result"))
                    {
                        result = val;
                    }

                    else if (key.equals("ref_no"))
                    {
                        refNo = val;
                    }

                    else if (key.equals("failed_bets"))
                    {
                        failedBets = val;
                    }

                }
                callback.resultResponse(new SaveBetResult(result,refNo,failedBets));
            }
        }, callback);
    }

    /**
     * Asks the server to work out a claim for the given amount, posting to the full URL through
     * the NoTimeOutNoRetry variant.
     */
    public void calculateClaim(String amount, String token, final Result.ResultCallback<String> callback)
    {

        String url = Constants.API_URL+"calculate_claim_transaction";

        Map<String, String> params = new HashMap<>();
        params.put("amount", amount);
        params.put("token", token);
        requestHelper.getResponseForPostRequestsNotFixedURLNoTimeOutNoRetry(context, url, params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Only the first entry the map's iterator yields is examined. A success key passes
                // its value to resultResponse, and any other key sends its value to onError. An
                // empty map calls neither callback.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String val = entry.getValue();
                    Log.e("SaveBets", "Result "+val);
                    if (key.equals("success"))
                    {
                        callback.resultResponse(val);
                    }
                    else
                    {
                        callback.onError(val);
                    }
                    break;
                }
            }
        }, callback);
    }

    /**
     * Starts the password reset flow for a mobile number using the relative path forgot_password.
     */
    public void forgotPassword(String mobile, final Result.ResultCallback<String> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        Log.e("API", "Forgot password invoke WS");
        requestHelper.getResponseForPostRequests(context, "forgot_password", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // The first entry decides the outcome. The test uses contains, so any key with
                // error inside its name, such as error_message, goes to onError. Every other key's
                // value is passed on as the success result.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.contains("error"))
                    {
                        callback.onError(value);
                    }
                    else
                    {
                        callback.resultResponse(value);
                    }

                    break;
                }
            }
        }, callback);
    }
    /**
     * Completes a password reset with the code, the mobile number and the new password. It uses
     * the same first-entry, contains-error rule as forgotPassword.
     */
    public void resetPassword(String code, String mobile, String newPass, final Result.ResultCallback<String> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("mobile", mobile);
        params.put("newpassword", newPass);

        requestHelper.getResponseForPostRequests(context, "reset_password", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.contains("error"))
                    {
                        callback.onError(value);
                    }
                    else
                    {
                        callback.resultResponse(value);
                    }

                    break;
                }
            }
        }, callback);
    }
    /**
     * Registers an account with a password. provinceTin is sent under the key province_code.
     */
    public void registerUser(String name, String password, String email, String phone, String sponsorId, String region, String provinceId, String cityId, String provinceTin, final Result.ResultCallback<String> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("password", password);
        params.put("email", email);
        params.put("phone", phone);
        params.put("sponsor_id", sponsorId);
        params.put("region", region);
        params.put("province", provinceId);
        params.put("city", cityId);
        params.put("province_code", provinceTin);
        Session s = new Session(context);
        // Sends the locally stored activation flag as the text true or false, as produced by
        // String.valueOf on a boolean.
        params.put("is_activated", String.valueOf( s.isAppActivated() ));

        requestHelper.getResponseForPostRequests(context, "user_registration", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Only the first entry is examined. An error key goes to onError, and a token or
                // result key goes to resultResponse. Any other first key ends the loop without
                // calling either callback.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                    }
                    else if (key.equals("token") || key.equals("result"))
                    {
                        callback.resultResponse(value);
                    }

                    break;
                }
            }
        }, callback);
    }
    /**
     * Registers an account keyed by an externally issued uid instead of a password. The user then
     * signs in with the token this call returns.
     */
    public void registerFBUser(String uid, String name, String email, String phone, String sponsorId, String region, String provinceId, String cityId, String provinceTin, final Result.ResultCallback<String> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        // The same uid is sent under two key spellings, uidfromauth and uidFromAuth.
        params.put("uidfromauth", uid);
        params.put("uidFromAuth", uid);
        params.put("email", email);
        params.put("phone", phone);
        params.put("sponsor_id", sponsorId);
        params.put("region", region);
        params.put("province", provinceId);
        params.put("city", cityId);
        params.put("province_code", provinceTin);
        Session s = new Session(context);
        params.put("is_activated", String.valueOf( s.isAppActivated() ));

        Log.e("REGISTERFB", "Authid "+uid);
        requestHelper.getResponseForPostRequests(context, "save_user_from_authid", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Scans entries until it meets error or token, and each of those stops the loop.
                // Other keys are skipped. If neither key is present, no callback runs.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                        break;
                    }
                    else if (key.equals("token"))
                    {
                        callback.resultResponse(value);
                        break;
                    }
                }
            }
        }, callback);
    }

    /**
     * Looks up an external uid with a GET request and routes the answer to one of two callbacks.
     * callback receives the create-user and pending-verification outcomes as well as parse errors.
     * loginCallback receives only the token of a user who exists and is verified.
     */
    public void checkFbUid(String uid, final Result.ResultCallback<String> callback, final Result.ResultCallback<String> loginCallback)
    {

        String url = "check_user_id_from_auth?uidFromAuth="+uid;

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try
                {
                    boolean isExist = false;
                    // Each flag counts as set only when the member is present and reads true in
                    // any letter case, so TRUE and True both qualify. A missing member or any
                    // other text leaves the flag false.
                    if (response.has("isExist"))
                    {
                        String isE = response.getString("isExist");
                        if (isE.toLowerCase().equals("true"))
                        {
                            isExist = true;
                        }
                    }
                    boolean isVerified = false;
                    if (response.has("isVerified"))
                    {
                        String isE = response.getString("isVerified");
                        if (isE.toLowerCase().equals("true"))
                        {
                            isVerified = true;
                        }
                    }
                    //unknown user id
                    if (!isExist && !isVerified)
                    {
                        callback.resultResponse("Create user");
                    }
                    //user exists but is not verified yet
                    else if (isExist && !isVerified)
                    {
                        // The message member is required here; if it is missing, getString throws
                        // JSONException, which the catch turns into the generic error text.
                        String msg = response.getString("message");
                        callback.resultResponse(msg);
                    }
                    //user login
                    else if (isExist && isVerified)
                    {
                        // If token is missing, the JSONException is reported through callback, not
                        // loginCallback.
                        loginCallback.resultResponse(response.getString("token"));
                    }
                }
                catch (JSONException ex)
                {
                    callback.onError("Something went wrong!");
                }


            }
        });
    }


    /**
     * Ends the server session for the token. Whatever the reply contains, the listener calls
     * resultResponse with null, so success means only that some reply arrived through this
     * listener.
     */
    public void logout(String token, Result.ResultCallback callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        requestHelper.getResponseForPostRequests(context, "logout", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                callback.resultResponse(null);
            }
        }, callback);
    }

    /**
     * Logs in with a mobile number and password and sends the app version along with them.
     */
    public void login(String mobile, String pass, String appVersion, final Result.ResultCallback<String> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("password", pass);
        params.put("mobile", mobile);
        params.put("app_version", appVersion);
        requestHelper.getResponseForPostRequests(context, "login", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Only the first entry counts. A token key yields the session token, and any other
                // key's value, whatever the key is named, becomes the onError message. An empty
                // reply calls neither callback.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("token"))
                    {
                        callback.resultResponse(value);
                    }
                    else
                    {
                        callback.onError(value);
                    }
                    break;
                }
            }
        }, callback);
    }
    /**
     * Asks the server to send the verification code again. Success is reported as true, and any
     * non-error first key counts as success.
     */
    public void resendVerificationCode(String mobile, final Result.ResultCallback<Boolean> callback)
    {

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        requestHelper.getResponseForPostRequests(context, "resend_code", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                    }
                    else
                    {
                        callback.resultResponse(true);
                    }
                    break;
                }
            }

        }, callback);
    }

    /**
     * Fetches wallet balances as a raw string through getStringResponseArrayForPost. The fields of
     * the result object are copied into a Balance together with the server's current date and
     * time.
     */
    public void getUserBalance(String token, final Result.ResultCallback<Balance> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        requestHelper.getStringResponseArrayForPost(context, "get_user_balance", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs a case-insensitive substring test over the whole body. Any occurrence of
                // expire, such as in Expired or token_expire, ends the call with the fixed message
                // Token expired. before any parsing happens.
                if (response.toLowerCase().contains("expire"))
                {
                    callback.onError("Token expired.");
                    return;
                }
                // The body must be a JSON object with a result object inside it. Each of the four
                // fields is read with getAsString, so the result object must carry all of them.
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(response).getAsJsonObject();
                Balance b = new Balance();

                JsonObject result = obj.getAsJsonObject("result");

                b.setWinnings(result.get("claim_balance").getAsString());
                b.setClaims(result.get("balance").getAsString());
                b.setServerDate(result.get("server_date").getAsString());
                b.setServerTime(result.get("server_time").getAsString());
                Log.e("balance", b.getWinnings() + " " + b.getClaims());
                callback.resultResponse(b);
            }

        });
    }

    /**
     * Checks, before a bet is placed, whether a number is sold out or over its limit. On success
     * it passes back the winning_amount the server computes for that bet.
     */
    public void checkNumberSoldoutAndLimit(String token, String gameid, String betnumber, String betamount, boolean rambol, String coin_type, String drawdate, String drawtime, final Result.ResultCallback<String> callback)
    {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("gameid", gameid);
        params.put("betnumber", betnumber);
        params.put("betamount", betamount);
        params.put("coin_type", coin_type);
        // Like saveBets, the draw keys are sent only when both date and time are non-empty; here
        // they use the single-date key drawdate.
        if (drawdate != null && drawdate.length() > 0 && drawtime != null  && drawtime.length() > 0)
        {
            params.put("drawdate", drawdate);
            params.put("drawtime", drawtime);
        }
        // rambol is sent only when true, as 1; when false the key is left out entirely, unlike
        // saveBets, which always sends 0 or 1.
        if (rambol){
            params.put("rambol", "1");
        }
        requestHelper.getResponseForPostRequests(context, "check_soldout_and_limit", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // An error entry reports through onError but does not end the loop. The scan stops
                // only when it reaches winning_amount, so the outcome depends on which keys the
                // map holds and the order it yields them in.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                    }
                    else if (key.equals("winning_amount"))
                    {
                        callback.resultResponse(value);
                        break;
                    }

                }
            }
        }, callback);
    }

    /**
     * Stores a named contact number for the user. The reply is scanned for error or success using
     * the same loop shape as checkNumberSoldoutAndLimit.
     */
    public void saveNumber(String token, String name, String mobile, final Result.ResultCallback<String> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mobile", mobile);
        params.put("name", name);

        requestHelper.getResponseForPostRequests(context, "save_contact", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Only a success key stops the loop. An error key calls onError and the scan then
                // continues.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                    }
                    else if (key.equals("success"))
                    {
                        callback.resultResponse(value);
                        break;
                    }

                }
            }
        }, callback);
    }
    /**
     * Converts part of the winnings balance into credit for the given coin type. It posts through
     * the NoRetry helper variant.
     */
    public void converWinningToCredit(String token, String amount, String coin_type, final Result.ResultCallback<String> callback)
    {
        Map<String, String> d = new HashMap<>();
        d.put("token", token);
        d.put("convertAmount", amount);
        d.put("coin_type", coin_type);
        requestHelper.getResponseForPostRequestsNoRetry(context, "convert_winning_wallet", d, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // The first entry decides the outcome. An error key sends its value to onError,
                // and any other key's value is passed to resultResponse as the success text.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                    }
                    else
                    {
                        callback.resultResponse( value);
                    }
                    break;
                }
            }
        }, callback);
    }
    /**
     * Transfers credit to another mobile number after the user confirms with a password. It posts
     * to the full URL through the NoTimeOutNoRetry variant.
     */
    public void sendCredit(String token, String mobile, String amount, String password, String coin_type, final Result.ResultCallback<String> callback)
    {

        String url = Constants.API_URL+"send_credit";

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mobile", mobile);
        params.put("amount", amount);
        params.put("password", password);
        params.put("coin_type", coin_type);

        requestHelper.getResponseForPostRequestsNotFixedURLNoTimeOutNoRetry(context, url, params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // The first entry decides the outcome: an error key goes to onError and everything
                // else is treated as success with that entry's value.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                        callback.onError(value);
                    else
                        callback.resultResponse(value);

                    break;
                }
            }
        }, callback);
    }

    /**
     * Registers a device identifier for the logged-in user, along with the inactive flag and the
     * phone name, as given by the caller.
     */
    public void saveRegistrationId(String token, String regId, String inactive, String phoneName, final Result.ResultCallback<String> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("registrationid", regId);
        params.put("inactive", inactive);
        params.put("phonename", phoneName);

        requestHelper.getResponseForPostRequests(context, "saveuserregistrationid", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // The first entry decides the outcome, with the same error-versus-anything-else
                // rule as sendCredit.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                        callback.onError(value);
                    else
                        callback.resultResponse(value);

                    break;
                }
            }
        }, callback);
    }

    /**
     * Reads the profile for the token and builds a UserInfo from it. While scanning the reply, it
     * also records whether the stored address is usable and may mark the app as activated locally.
     */
    public void getUserInfo(String token, final Result.ResultCallback<UserInfo> callback)
    {
        Map<String, String> d = new HashMap<>();
        d.put("token", token);
        requestHelper.getResponseForPostRequests(context, "get_user_info", d, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Fields the reply does not mention stay as empty strings, has_password defaults
                // to false, and isValidInfo starts out true.
                String name = "", email = "", phone = "", user_id = "", username="";
                boolean hasPassword = false;
                boolean isValidInfo = true;
                // All entries are scanned except when there is an "error" key, which ends the call
                // with onError alone.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String val = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(val);
                        return;
                    }
                    else if (key.equals("name"))
                    {
                        name = val;
                    }
                    else if (key.equals("email"))
                    {
                        email = val;
                    }
                    else if (key.equals("phone"))
                    {
                        phone = val;
                    }
                    else if (key.equals("user_id"))
                    {
                        user_id = val;
                    }
                    else if (key.equals("username"))
                    {
                        username = val;
                    }
                    else if (key.equals("has_password")) {
                            // Only the exact lowercase text true sets hasPassword.
                            hasPassword = val.equals("true");
                    }

                    // check if user address info is invalid

                    else if ((key.equals("region") && (val == null || val.length() <= 0 || val.equals("null"))) ||
                            (key.equals("city") && (val == null || val.length() <= 0 || val.equals("null"))) ||
                            (key.equals("province") && (val == null || val.length() <= 0 || val.equals("null"))) ||
                            (key.equals("province_code") && (val == null || val.length() <= 0 || val.equals("null")))
                            ) {
                        isValidInfo = false;
                    }
                    else if (key.equals("is_activated") && val.equals("true"))
                    {
                        Session s = new Session(context);
                        s.activateApp();
                    }

                }
                callback.resultResponse(new UserInfo(name,email,phone, user_id, username, hasPassword, isValidInfo));
            }
        }, callback);
    }

    /**
     * Fetches the hearing number list and keeps only the number member of each element, as a list
     * of strings in reply order.
     */
    public void getHearing(final Result.ResultsCallback<String> resultCallback)
    {
        String url = "get_all_hearing_numbers";

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("GETHEARING", response.toString());
                try
                {
                    JsonArray arr = getJsonArray(response.toString(), "hearingNumbers");
                    List<String> options = new ArrayList<>();
                    for (int i = 0; i < arr.size(); i++)
                    {
                        // Every element must be an object with a number member; getAsString reads
                        // that member as text.
                        JsonObject hearingObj = arr.get(i).getAsJsonObject();
                        String number = hearingObj.get("number").getAsString();
                        options.add(number);

                    }
                    Log.e("GETHEARING", "count "+arr.size());
                    resultCallback.resultResponse(options);
                }
                catch (ClassCastException ex)
                {
                    resultCallback.resultResponse(null);
                }

            }
        });
    }

    /**
     * Fetches the image address for the current hearing drawing. It uses org.json, so a missing
     * hearingDrawing object or imageUrl member raises JSONException, which leads to the generic
     * error message.
     */
    public void getHearingDrawing(final Result.ResultCallback<String> resultCallback)
    {
        String url = "get_hearing_drawing";

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("RESPONSE", String.valueOf(response));
                try
                {
                    JSONObject hearingDrawing = response.getJSONObject("hearingDrawing");
                    String imageURL = hearingDrawing.getString("imageUrl");
                    resultCallback.resultResponse(imageURL);
                }
                catch (ClassCastException | JSONException ex)
                {
                    resultCallback.onError("Something went wrong!");
                }

            }
        });
    }

    /**
     * Loads provinces from the data array. When the data member is absent, getJsonArray returns
     * null, and the call ends with onError("noData").
     */
    public void getProvinces(final Result.ResultsCallback<Province> callback)
    {
        String url = "get_province_list";

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonArray arr  = getJsonArray(response.toString(), "data");
                if (arr == null)
                {
                    callback.onError("noData");
                    return;
                }
                List<Province> provinces = Arrays.asList(gson.fromJson(arr, Province[].class));
                callback.resultResponse(provinces);

            }
        }
        );
    }

    /**
     * Same flow as getProvinces, using the cities endpoint and the City model.
     */
    public void getCities(final Result.ResultsCallback<City> callback)
    {

        String url = "get_cities_list";

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonArray arr  = getJsonArray(response.toString(), "data");
                if (arr == null)
                {
                    callback.onError("noData");
                    return;
                }
                List<City> cities = Arrays.asList(gson.fromJson(arr, City[].class));
                callback.resultResponse(cities);

            }
        }
        );
    }



    /**
     * Fetches frequently drawn numbers for a game, draw time and date range. It also returns the
     * latest result string when the reply includes one.
     */
    public void getHotNumbers(String token, String gameid, String drawtime, String datefrom, String dateto, final Result.ResultCallback<HotNumbers> callback)
    {
        // All five values are concatenated into the query string as given, in a fixed order
        // starting with the token.
        String url = "get_hotnumbers?token="+token+"&drawtime="+drawtime+"&gameid="+gameid+"&datefrom="+datefrom+"&dateto="+dateto;

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject temp = null;
                String last_result = null;
                try
                {
                    temp = response.getJSONObject("success");
                    JSONObject latest_result_obj = temp.getJSONObject("latest_result");
                    last_result = latest_result_obj.getString("result");
                }
                catch (JSONException ex)
                {
                }
                if (temp == null)
                {
                    callback.onError("noData");
                    return;
                }
                // temp is serialized back to text so the shared Gson-based getJsonArray can parse
                // it. A missing hotnumbers member gives null and is reported as noData.
                JsonArray arr  = getJsonArray(temp.toString(), "hotnumbers");
                if (arr == null)
                {
                    callback.onError("noData");
                    return;
                }
                List<HotNumber> hotNumbers = Arrays.asList(gson.fromJson(arr, HotNumber[].class));
                HotNumbers hn = new HotNumbers(hotNumbers,last_result);
                callback.resultResponse(hn);

            }
        }
        );
    }

    /**
     * Posts the token to fetch the number table, which is passed on as one string value rather
     * than a parsed structure.
     */
    public void getNumbersTable(String token, final Result.ResultCallback<String> callback)
    {

        String url = "get_numbers_for_number_table";
        Map<String, String> d = new HashMap<>();
        d.put("token", token);
        requestHelper.getResponseForPostRequests(context, url, d, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                Log.e("RESPONSE", String.valueOf(response));

                // An error key calls onError and stops the scan. A numbers key calls
                // resultResponse without stopping, so a later error entry could still call onError
                // as well.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String val = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(val);
                        break;
                    }
                    else if (key.equals("numbers"))
                    {
                        callback.resultResponse( val);
                    }
                }

            }
        }, callback);
    }

    /**
     * Fetches cash-in instructions for a transfer type. An error member takes precedence over
     * details. When neither member is present, no callback runs.
     */
    public void getCashinDetails(String type,  final Result.ResultCallback<String> callback)
    {
        String url = "get_cashin_details?type="+type;

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("RESPONSE", String.valueOf(response));
                try
                {
                    JsonParser p = new JsonParser();
                    JsonObject rootObj = p.parse(response.toString()).getAsJsonObject();
                    if (rootObj.has("error"))
                    {
                        String error = rootObj.get("error").getAsString();
                        callback.onError(error);
                    }
                    else if (rootObj.has("details"))
                    {
                        String details = rootObj.get("details").getAsString();
                        callback.resultResponse(details);
                    }
                }
                catch (ClassCastException ex)
                {
                    callback.onError("Something went wrong!");
                }

            }
        });

    }

    /**
     * Reports the server's message about the installed version. For example, v 1.2 with fromStore
     * true gives get_app_version?version=1.2&isStore=1. An error member wins over message, and
     * when neither is present no callback runs.
     */
    public void getAppVersion(String v, boolean fromStore, final Result.ResultCallback<String> callback)
    {
        String url = "get_app_version?version="+v;

        if (fromStore)
        {
            url+="&isStore=1";
        }
        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("RESPONSE", String.valueOf(response));
                try
                {
                    JsonParser p = new JsonParser();
                    JsonObject rootObj = p.parse(response.toString()).getAsJsonObject();
                    if (rootObj.has("error"))
                    {
                        String error = rootObj.get("error").getAsString();
                        callback.onError(error);
                    }
                    else if (rootObj.has("message"))
                    {
                        String msg = rootObj.get("message").getAsString();
                        callback.resultResponse(msg);
                    }


                }
                catch (ClassCastException ex)
                {
                    callback.onError("Something went wrong!");
                }

            }
        });
    }

    /**
     * Fetches the list of live draw streams from the all_live_draw array of the string reply. No
     * exception is caught here, so the array must be present and well formed.
     */
    public void getLiveDrawUrl(String token, final Result.ResultsCallback<LiveDraw> callback)
    {
        String url = "get_live_draw_url";
        Map<String, String> d = new HashMap<>();
        d.put("token", token);
        requestHelper.getStringResponseArrayForPost(context, url, d, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JsonArray arr  = getJsonArray(response.toString(), "all_live_draw");
                List<LiveDraw> draws = Arrays.asList(gson.fromJson(arr, LiveDraw[].class));
                callback.resultResponse(draws);
            }

        });
    }
    /**
     * Fetches a chat link from the url member. An error member wins over url, and if neither is
     * present no callback runs.
     */
    public void getMessengerUrl(final Result.ResultCallback<String> callback)
    {
        String url = "get_messenger_url";

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("RESPONSE", String.valueOf(response));
                try
                {
                    JsonParser p = new JsonParser();
                    JsonObject rootObj = p.parse(response.toString()).getAsJsonObject();
                    if (rootObj.has("error"))
                    {
                        String error = rootObj.get("error").getAsString();
                        callback.onError(error);
                    }
                    else if (rootObj.has("url"))
                    {
                        String messengerUrl = rootObj.get("url").getAsString();
                        callback.resultResponse(messengerUrl);
                    }

                }
                catch (ClassCastException ex)
                {
                    callback.onError("Something went wrong!");
                }

            }
        });

    }

    /**
     * Submits a manual cash-in deposit with sender and receiver numbers, a reference and a note.
     * It posts through the NoRetry variant.
     */
    public void cashinRequest(String token, String amount, String sender_number, String reciever_number, String refNo, String note, String transferType, String coin_type,  final Result.ResultCallback<String> callback)
    {
        Map<String, String> d = new HashMap<>();
        d.put("token", token);
        d.put("amount", amount);
        d.put("sender_number", sender_number);
        d.put("receiver_number", reciever_number);
        d.put("refno", refNo);
        d.put("type", transferType);
        d.put("note", note);
        d.put("coin_type", coin_type);
        // Logs only the parameter names, not their values.
        Log.e("Cashin Request",d.keySet().toString());
        requestHelper.getResponseForPostRequestsNoRetry(context, "cashin_deposit", d, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Scans entries until error or id appears; both stop the loop. Success passes on
                // the id value. If neither key arrives, no callback runs.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                        break;
                    }
                    else if (key.equals("id"))
                    {
                        callback.resultResponse(value);
                        break;
                    }

                }
            }
        }, callback);
    }

    /**
     * Attaches proof of payment to an earlier buy-code request, identified by request_id and the
     * payment reference number.
     */
    public void confirmBuyCode(String token, String attachment, String request_id, String refNo,  final Result.ResultCallback<String>  callback)
    {
        Map<String, String> d = new HashMap<>();
        d.put("token", token);
        d.put("attachment", attachment);
        d.put("request_id", request_id);
        d.put("ref_no", refNo);

        requestHelper.getResponseForPostRequests(context, "buy_code_attachment", d, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Scans until error or message, so the success value is the server's message text.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                        break;
                    }
                    else if (key.equals("message"))
                    {
                        callback.resultResponse(value);
                        break;
                    }

                }
            }
        }, callback);
    }

    /**
     * Opens a buy-code request against a chosen outlet type and outlet id for an amount.
     */
    public void requestBuyCode(String token, String outletType, String outletId, String amount,  final Result.ResultCallback<String>  callback)
    {
        Map<String, String> d = new HashMap<>();
        d.put("token", token);
        d.put("outlet_type", outletType);
        d.put("outlet_id", outletId);
        d.put("amount", amount);

        requestHelper.getResponseForPostRequests(context, "request_buy_code", d, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Uses the same error-or-message scan as confirmBuyCode.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                        break;
                    }
                    else if (key.equals("message"))
                    {
                        callback.resultResponse(value);
                        break;
                    }

                }
            }
        }, callback);
    }

    /**
     * Fetches the first page of buy-code requests by delegating with a null lastID.
     */
    public void getBuyCodeRequests(String token,  final Result.ResultsCallback<BuyRequest> callback)
    {
        getBuyCodeRequests(token,null, callback);
    }
    /**
     * Pages through buy-code requests. When lastID is non-null it is sent so the server can
     * continue after that entry; when it is null, the key is omitted.
     */
    public void getBuyCodeRequests(String token, String lastID,  final Result.ResultsCallback<BuyRequest> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if (lastID != null)
            params.put("lastID", lastID);
        requestHelper.getStringResponseArrayForPost(context, "get_request_buy_code", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            // A requests member that is present but not an array gives
                            // ClassCastException, which is passed on as a null list.
                            JsonArray arr  = getJsonArray(response, "requests");
                            List<BuyRequest> detailsList = Arrays.asList(gson.fromJson(arr, BuyRequest[].class));
                            Log.e("Claims", "count "+detailsList.size());
                            callback.resultResponse(detailsList);

                        }
                        catch (ClassCastException ex)
                        {
                            callback.resultResponse(null);
                        }

                    }

                }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onError(response);
            }
        }
        );
    }


    /**
     * Fetches the four outlet lists used when choosing where to buy or claim, and combines them
     * into one OutletsInfo.
     */
    public void getOutletsInfo(String token, final Result.ResultCallback<OutletsInfo> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        requestHelper.getStringResponseArrayForPost(context, "get_outlets_info", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs a substring test over the whole body. Any occurrence of error is reported
                // as the fixed message Token expired., whatever the actual error was.
                if (response.contains("error"))
                {
                    callback.onError("Token expired.");
                    return;
                }

                try
                {
                    // Each of the four arrays is read by name from the same body and converted to
                    // OutletsInfo.KeyValue lists. They are passed to the constructor in this fixed
                    // order: outlet_types, remittances, banks, other.
                    JsonArray arr  = getJsonArray(response, "outlet_types");
                    List<OutletsInfo.KeyValue> outlet_types = Arrays.asList(gson.fromJson(arr, OutletsInfo.KeyValue[].class));

                    JsonArray arr2  = getJsonArray(response, "remittances");
                    List<OutletsInfo.KeyValue> remittances = Arrays.asList(gson.fromJson(arr2, OutletsInfo.KeyValue[].class));

                    JsonArray arr3  = getJsonArray(response, "banks");
                    List<OutletsInfo.KeyValue> banks_list = Arrays.asList(gson.fromJson(arr3, OutletsInfo.KeyValue[].class));
                    JsonArray arr4  = getJsonArray(response, "other");
                    List<OutletsInfo.KeyValue> others = Arrays.asList(gson.fromJson(arr4, OutletsInfo.KeyValue[].class));

                    OutletsInfo info = new OutletsInfo(outlet_types,remittances,banks_list, others);
                    callback.resultResponse(info);
                }
                catch (JsonSyntaxException ex)
                {
                    callback.onError("Cannot connect to server.");
                }

            }

        });
    }

    /**
     * Pages through the transaction history. The lastId parameter works the same way as lastID in
     * getBuyCodeRequests.
     */
    public void getUserTransactionHistory(String token, String lastId,  final Result.ResultsCallback<Transaction> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if (lastId != null)
            params.put("lastID", lastId);
        requestHelper.getStringResponseArrayForPost(context, "get_user_transaction_history", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TRANSACT", response.toString());
                // A JSON null history is caught from the raw text and reported as noData, before
                // getJsonArray can fail on the cast.
                if (response.toString().contains("history\":null"))
                {
                    callback.onError("noData");
                    return;
                }
                try
                {
                    JsonArray arr  = getJsonArray(response, "history");
                    List<Transaction> historyList = Arrays.asList(gson.fromJson(arr, Transaction[].class));
                    Log.e("TRANSACT", "count "+historyList.size());
                    callback.resultResponse(historyList);

                }
                catch (ClassCastException ex)
                {
                    callback.resultResponse(null);
                }

            }

        });
    }
    /**
     * Fetches the first page of history by delegating with a null lastId.
     */
    public void getUserTransactionHistory(String token,  final Result.ResultsCallback<Transaction> callback)
    {
        getUserTransactionHistory(token, null, callback);
    }

    /**
     * Redeems a cash-in code for an amount in the given coin type. The first entry decides the
     * outcome: error goes to onError, and anything else reports true.
     */
    public void userCashin(String token, String cashinCode, String cashInAmount,  String coin_type, final Result.ResultCallback<Boolean> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("cashin_code", cashinCode);
        params.put("cashin_amount", cashInAmount);
        params.put("coin_type", coin_type);

        requestHelper.getResponseForPostRequests(context, "user_cash_in", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                    }
                    else
                    {
                        callback.resultResponse(true);
                    }
                    break;
                }
            }
        }, callback);
    }
    /**
     * Fetches bets placed ahead of time for a game between two draw dates.
     */
    public void getAdvanceBets(String token, String gameid, String datefrom, String dateto, final Result.ResultsCallback<BetItem> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("gameid", gameid);
        params.put("drawdatefrom", datefrom);
        params.put("drawdateto", dateto);

        requestHelper.getStringResponseArrayForPost(context, "get_user_advance_bet", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TRANSACT", response.toString());
                // This substring test looks at the raw text, so any occurrence of "error" anywhere
                // in the body triggers it.
                if (response.contains("error"))
                {
                    // An error reply gives a null list through resultResponse rather than onError,
                    // so callers must check for null.
                    callback.resultResponse(null);
                    return;
                }
                try {
                    // The bets are read from the success array.
                    JsonArray arr = getJsonArray(response, "success");
                    List<BetItem> historyList = Arrays.asList(gson.fromJson(arr, BetItem[].class));
                    Log.e("TRANSACT", "count " + historyList.size());
                    callback.resultResponse(historyList);
                }
                catch (ClassCastException ex)
                {
                    callback.resultResponse(null);
                }

            }

        });
    }

    /**
     * Fetches the user's most recent bets for a game and draw time. Unlike getAdvanceBets, it
     * applies no error text check before parsing.
     */
    public void getUserLatestBetByDrawtime(String token, String gameid, String drawtime, final Result.ResultsCallback<BetItem> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("gameid", gameid);
        params.put("drawtime", drawtime);

        requestHelper.getStringResponseArrayForPost(context, "get_user_latest_bet_by_drawtime", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TRANSACT", response.toString());

                try {
                    JsonArray arr = getJsonArray(response, "success");
                    List<BetItem> historyList = Arrays.asList(gson.fromJson(arr, BetItem[].class));
                    Log.e("TRANSACT", "count " + historyList.size());
                    callback.resultResponse(historyList);
                }
                catch (ClassCastException ex)
                {
                    callback.resultResponse(null);
                }

            }

        });
    }

    /**
     * Looks up the app update address once per process. On the first call, updateUrl is null and
     * the server is asked; a non-null url value is cached even when it is empty. Later calls read
     * the cache and call back immediately. An empty URL, whether fresh or cached, produces no
     * callback. For example, if the server returns an empty url, that first call and every later
     * call end silently.
     */
    public void checkAppVersion(String token, String ver, boolean isFromShop, final Result.ResultCallback<String> callback)
    {

        UserSingleton singleton = UserSingleton.getInstance();
        if (singleton.updateUrl == null) {
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("version", ver);
            if (isFromShop) {
                // When isFromShop is true, isStore carries the version text itself rather than a
                // fixed flag.
                data.put("isStore", ver);
            }
            requestHelper.getResponseForPostRequests(context, "check_app_version", data, new Response.Listener<Map<String, String>>() {
                @Override
                public void onResponse(Map<String, String> response) {
                    // An error entry stops the scan. A null url value is neither cached nor ends
                    // the loop, so the scan continues with the next entry.
                    for (Map.Entry<String, String> entry : response.entrySet()) {
                        String key = entry.getKey();
                        String val = entry.getValue();
                        if (key.equals("error")) {
                            callback.onError(val);
                            break;
                        } else if (key.equals("url")) {
                            //cache the url in the singleton
                            if (val != null) {
                                singleton.updateUrl = val;
                                if (val.length() > 0)
                                {
                                    callback.resultResponse(val);
                                }
                                break;
                            }
                        }

                    }
                }
            }, callback);
        }
        else
        {
            // From here on, the cached value is never cleared by this method, so the answer stays
            // fixed until something else resets updateUrl.
            String val = singleton.updateUrl;
            if (val.length() > 0)
            {
                callback.resultResponse(val);
            }
        }
    }

    /**
     * Updates the profile name and email. The sponsor id is included only when it is non-null, and
     * success is reported as true.
     */
    public void updateNameAndEmail(String token, String name, String email, String sponsor_id,  final Result.ResultCallback<Boolean> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("name", name);
        params.put("email", email);
        if (sponsor_id!=null) {
            params.put("sponsor_id", sponsor_id);
        }
        requestHelper.getResponseForPostRequests(context, "update_user_profile", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // The first entry decides the outcome: error goes to onError and any other key
                // counts as success.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                    }
                    else
                    {
                        callback.resultResponse( true);
                    }
                    break;
                }
            }
        }, callback);
    }

    /**
     * Changes the password after checking the old one on the server, using the same first-entry
     * rule.
     */
    public void updatePassword(String token, String oldPass, String newPass,  final Result.ResultCallback<Boolean> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("oldpassword", oldPass);
        params.put("newpassword", newPass);
        requestHelper.getResponseForPostRequests(context, "update_user_password", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                    }
                    else
                    {
                        callback.resultResponse( true);
                    }
                    break;
                }
            }
        }, callback);
    }
    /**
     * Changes the registered mobile number, confirmed by the password, using the same first-entry
     * rule.
     */
    public void updateMobile(String token, String newMobile, String password,  final Result.ResultCallback<Boolean> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("phone", newMobile);
        params.put("password", password);
        requestHelper.getResponseForPostRequests(context, "update_user_mobile", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                    }
                    else
                    {
                        callback.resultResponse( true);
                    }
                    break;
                }
            }
        }, callback);
    }

    /**
     * Files a claim to pay out an amount through an outlet. The int type and outlet_id are sent as
     * decimal text.
     */
    public void addClaim(String token, String name, String address, String amount, int type, int outlet_id, String account, String mobile, String password, String region, String provinceId, String cityId, String provinceTin,  final Result.ResultCallback<String>  callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("name", name);
        params.put("address", address);
        params.put("type", String.valueOf(type));
        params.put("outlet_id", String.valueOf(outlet_id));
        params.put("account_number", account);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("amount", amount);
        // The address block is all-or-nothing. For example, if region is given but cityId is null,
        // none of the four address keys are sent.
        if (region!=null && provinceId!=null && cityId!=null && provinceTin!=null) {
            params.put("region", region);
            params.put("province", provinceId);
            params.put("city", cityId);
            params.put("province_code", provinceTin);
        }

        requestHelper.getResponseForPostRequests(context, "add_claim", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // The first entry decides the outcome: error goes to onError, and otherwise that
                // entry's value is the success text.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                        callback.onError(value);
                    }
                    else
                    {
                        callback.resultResponse( value);
                    }
                    break;
                }
            }
        }, callback);
    }


    /**
     * Fetches the available coin types from the success array; a non-array success member gives a
     * null list.
     */
    public void getCoinInfo(String token,  final Result.ResultsCallback<CoinType> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        requestHelper.getStringResponseArrayForPost(context, "get_coin_info", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try
                        {
                            JsonArray arr  = getJsonArray(response, "success");
                            List<CoinType> detailsList = Arrays.asList(gson.fromJson(arr, CoinType[].class));
                            Log.e("Claims", "count "+detailsList.size());
                            callback.resultResponse(detailsList);

                        }
                        catch (ClassCastException ex)
                        {
                            callback.resultResponse(null);
                        }

                    }

                });
    }

    /**
     * Fetches the user's claims from the claims array; a non-array claims member gives a null
     * list.
     */
    public void getClaims(String token,  final Result.ResultsCallback<Claim> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        requestHelper.getStringResponseArrayForPost(context, "view_claims", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            JsonArray arr  = getJsonArray(response, "claims");
                            List<Claim> detailsList = Arrays.asList(gson.fromJson(arr, Claim[].class));
                            Log.e("Claims", "count "+detailsList.size());
                            callback.resultResponse(detailsList);

                        }
                        catch (ClassCastException ex)
                        {
                            callback.resultResponse(null);
                        }

                    }

                });
    }

    /**
     * Confirms a mobile number with its verification code. On success the server answers with a
     * session token.
     */
    public void verifyCode(String mobile, String code, final Result.ResultCallback<String> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("mobile", mobile);
        requestHelper.getResponseForPostRequests(context, "verify_code", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Only a first entry keyed token counts as success; any other first key's value
                // goes to onError.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("token"))
                    {
                        callback.resultResponse(value);
                    }
                    else
                    {
                        callback.onError(value);
                    }
                    break;
                }
            }
        }, callback);
    }

    /**
     * Fetches the contact text from the message member. A ClassCastException leads to a null
     * result rather than an error.
     */
    public void getContact(final Result.ResultCallback<String> resultCallback)
    {
        String url = "get_contact";

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("RESPONSE", String.valueOf(response));
                try
                {
                    JsonParser p = new JsonParser();
                    JsonObject rootObj = p.parse(response.toString()).getAsJsonObject();
                    String message = rootObj.get("message").getAsString();
                    Log.e("RESPONSE", message);
                    resultCallback.resultResponse(message);
                }
                catch (ClassCastException ex)
                {
                    resultCallback.resultResponse(null);
                }

            }
        });
    }

    /**
     * Returns the latest announcement, fetched once per process and then served from
     * UserSingleton. The message is cached before the callback runs, so later calls skip the
     * network until announcement is set back to null.
     */
    public void getLatestAnnouncement(final Result.ResultCallback<String> resultCallback)
    {
        UserSingleton singleton = UserSingleton.getInstance();
        if (singleton.announcement == null) {
            String url = "get_latest_announcement";

            requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("RESPONSE", String.valueOf(response));
                    try {
                        JsonParser p = new JsonParser();
                        JsonObject rootObj = p.parse(response.toString()).getAsJsonObject();
                        String message = rootObj.get("message").getAsString();
                        Log.e("RESPONSE", message);
                        UserSingleton singleton = UserSingleton.getInstance();
                        singleton.announcement = message;
                        resultCallback.resultResponse(message);
                    } catch (ClassCastException ex) {
                        resultCallback.resultResponse(null);
                    }

                }
            });
        } else {
            String info = singleton.announcement;
            resultCallback.resultResponse(info);
        }
    }
    /**
     * Fetches credit information from the info member. A ClassCastException gives a null result.
     */
    public void getCreditInfo(final Result.ResultCallback<String> resultCallback)
    {
        String url = "get_credit_info";

        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("RESPONSE", String.valueOf(response));
                try
                {
                    JsonParser p = new JsonParser();
                    JsonObject rootObj = p.parse(response.toString()).getAsJsonObject();
                    String info = rootObj.get("info").getAsString();
                    Log.e("RESPONSE", info);
                    resultCallback.resultResponse(info);
                }
                catch (ClassCastException ex)
                {
                    resultCallback.resultResponse(null);
                }

            }
        });
    }

    /**
     * Fetches a product list whose reply body is a top-level JSON array rather than an object,
     * which is why it uses getArrayResponse. The array is parsed again with Gson and read as
     * strings.
     */
    public void getProductsList(String token, final Result.ResultsCallback<String> callback)
    {
        String url = "get_products?token="+token;

        requestHelper.getArrayResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try
                        {
                            JsonParser p = new JsonParser();
                            JsonArray rootArr = p.parse(response.toString()).getAsJsonArray();
                            Log.e("RESPONSE", rootArr.toString());
                            if (!rootArr.isJsonNull())
                            {
                                String[] _list = gson.fromJson(rootArr, String[].class);
                                callback.resultResponse(Arrays.asList(_list));
                            }

                        }
                        catch (ClassCastException ex)
                        {
                            callback.onError("Something went wrong");
                        }

                    }
                }
        );
    }

    /**
     * Sends a store purchase token and sku to the server for crediting.
     */
    public void purchase(String token, String purchase_token, String sku, final Result.ResultCallback<String> callback)
    {
        Map<String, String> s = new HashMap<>();
        s.put("token", token);
        s.put("purchase_token", purchase_token);
        s.put("sku", sku);

        requestHelper.getResponseForPostRequests(context, "purchase_token", s, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Only a first entry keyed message counts as success; any other first key's value
                // goes to onError.
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("message"))
                    {
                        callback.resultResponse(value);
                    }
                    else
                    {
                        callback.onError(value);
                    }
                    break;
                }
            }
        }, callback);
    }

    /**
     * Checks whether a session token is still accepted. The first entry decides the outcome: error
     * goes to onError, and otherwise its value is passed on.
     */
    public void isTokenValid(String token, final Result.ResultCallback<String> callback)
    {
        Map<String, String> s = new HashMap<>();
        s.put("token", token);
        requestHelper.getResponseForPostRequests(context, "check_token_validity", s, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.equals("error"))
                    {
                       callback.onError(value);
                    }
                    else
                    {
                        callback.resultResponse(value);
                    }
                    break;
                }
            }
        }, callback);
    }

    /**
     * Loads the betting state for one game and coin type. For example, game 3 and coin type 1 give
     * the path get_info?game_id=3&coin_type=1.
     */
    public void getInfo(String gameId, String coinType, final Result.ResultCallback<GameInfo> resultCallback)
    {
        String url = "game_id="+gameId;
        url+= "&coin_type="+coinType;
        url = "get_info?"+url;
        requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JsonParser p = new JsonParser();
                    JsonObject rootObj = p.parse(response.toString()).getAsJsonObject();
                    // All fields come from the nested info object. date, time, cutofftime,
                    // cutoffdisplay, soldout_number and multipliers must all be present for the
                    // reads below.
                    JsonObject infoObj = rootObj.get("info").getAsJsonObject();
                    Log.e("RESPONSE", infoObj.toString());
                    GameInfo info = new GameInfo();

                    // bet_limit arrives as text and is parsed as a double, then truncated toward
                    // zero by the int cast. For example, 250.75 becomes 250.
                    double bet_limit = Double.parseDouble(infoObj.get("bet_limit").getAsString());

                    boolean cutoff = false;
                    // cutoff and disabled are set only by the exact lowercase text true; a missing
                    // member or any other text leaves them false.
                    if (infoObj.has("cutoff"))
                    {
                        String isE = infoObj.get("cutoff").getAsString();
                        if (isE.equals("true"))
                        {
                            cutoff = true;
                        }
                    }

                    boolean disabled = false;
                    if (infoObj.has("disabled"))
                    {
                        String isE = infoObj.get("disabled").getAsString();
                        if (isE.equals("true"))
                        {
                            disabled = true;
                        }
                    }

                    info.setBetLimit((int)bet_limit);
                    info.setCurrentDrawDate(infoObj.get("date").getAsString());
                    info.setCurrentDrawTime(infoObj.get("time").getAsString());
                    info.setCutoffTime(infoObj.get("cutofftime").getAsString());
                    info.setCutoffdisplay(infoObj.get("cutoffdisplay").getAsString());
                    info.setCutoff(cutoff);
                    info.setDisabled(disabled);

                    //get soldout numbers
                    if (!infoObj.get("soldout_number").isJsonNull()) {
                        List<String> soldoutNumbers = Arrays.asList(gson.fromJson(infoObj.get("soldout_number"), String[].class));
                        info.setSoldoutNumbers(soldoutNumbers);
                    }
                    //get multipliers
                    if (!infoObj.get("multipliers").isJsonNull()) {
                        List<Multiplier> multipliers = Arrays.asList(gson.fromJson(infoObj.get("multipliers"), Multiplier[].class));
                        info.setMultipliers(multipliers);
                    }
                    resultCallback.resultResponse(info);
                } catch (ClassCastException ex) {
                    resultCallback.resultResponse(null);
                }

            }
        });
    }


    /**
     * Returns the game list, fetched once per process and cached on UserSingleton. Later calls
     * call back immediately with the same list instance until gamesList is set back to null.
     */
    public void getGames(final Result.ResultsCallback<Game> resultsCallback)
    {
        UserSingleton singleton = UserSingleton.getInstance();
        if (singleton.gamesList == null) {
            String url = "getgame";

            requestHelper.getResponse(context, Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JsonArray arr = getJsonArray(response.toString(), "game");
                            // Gson builds the games first. Each raw element is then read again by
                            // index so its schedules array can be converted to DrawSchedule
                            // objects and attached.
                            List<Game> games = Arrays.asList(gson.fromJson(arr, Game[].class));

                            for (int i = 0; i < games.size(); i++) {
                                JsonObject gameObj = arr.get(i).getAsJsonObject();
                                try {
                                    // A schedules value that is present but not an array throws
                                    // ClassCastException. The empty catch swallows it, so that
                                    // game keeps whatever schedules Gson gave it and the remaining
                                    // games are still processed.
                                    JsonArray schedules_obj = gameObj.getAsJsonArray("schedules");
                                    List<DrawSchedule> schedulesList = Arrays.asList(gson.fromJson(schedules_obj, DrawSchedule[].class));

                                    games.get(i).setDrawSchedules(schedulesList);
                                } catch (ClassCastException ex) {
                                }
                            }
                            //cache the games in the singleton
                            UserSingleton singleton = UserSingleton.getInstance();
                            // The list is cached before the callback runs, so a call made from
                            // inside the callback already hits the cache.
                            singleton.gamesList = games;

                            resultsCallback.resultResponse(games);

                        }
                    }
            );
        }
        else
        {
            resultsCallback.resultResponse(singleton.gamesList);
        }
    }

    /**
     * Withdraws a pending claim by its id. It uses contains on the first key, so any key name with
     * error inside it counts as a failure.
     */
    public void cancelClaim(String token, String id, final Result.ResultCallback<String> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("claim_id", id);

        requestHelper.getResponseForPostRequests(context, "cancel_claim_request", params, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                for (Map.Entry<String, String> entry : response.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key.contains("error"))
                    {
                        callback.onError(value);
                    }
                    else
                    {
                        callback.resultResponse(value);
                    }
                    break;
                }
            }
        }, callback);
    }

    /**
     * Parses the whole body and returns the named member as an array. A body that is not a JSON
     * object throws IllegalStateException. A missing member returns null, which the province, city
     * and hot number paths check for. A member that is present but not an array, such as a JSON
     * null, throws ClassCastException, which is why so many callers catch that type.
     */
    private static JsonArray getJsonArray(String response, String arrName)
    {
        JsonParser p = new JsonParser();
        JsonObject rootObj = p.parse(response).getAsJsonObject();
        JsonArray arr = rootObj.getAsJsonArray(arrName);
        return arr;
    }


}
