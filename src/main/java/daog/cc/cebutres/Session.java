/*
 * Wraps the app's default SharedPreferences to store the last search filter, per-game notification
 * switches, user credit and coins, and an activation flag. Each write commits synchronously.
 * Instances built from any context share the same underlying file.
 */
package daog.cc.cebutres;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class Session {

    private SharedPreferences prefs;

    public Session(Context cntx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
    }

    /**
     * Commits synchronously, so the values are on disk when this returns.
     */
    public void setSearchValues(String gameid, String drawTime, String fromDrawDate, String toDrawDate) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("gameid", gameid);
        ed.putString("drawtime", drawTime);
        ed.putString("fromdrawdate", fromDrawDate);
        ed.putString("todrawdate", toDrawDate);
        ed.commit();
    }

    /**
     * gameid and drawtime appear only if stored, while both dates are always present, as "" when
     * never set. Callers can therefore test for gameid to tell whether a search was saved.
     */
    public Map<String, String> getSearchValues() {
        Map<String, String> searchValues = new HashMap<String, String>();
        if (prefs.contains("gameid")) {
            searchValues.put("gameid", prefs.getString("gameid", "0"));
        }
        if (prefs.contains("drawtime")) {
            searchValues.put("drawtime", prefs.getString("drawtime", ""));
        }
        searchValues.put("fromdrawdate", prefs.getString("fromdrawdate", ""));
        searchValues.put("todrawdate", prefs.getString("todrawdate", ""));
        return searchValues;
    }

    public void clearSearchValues() {
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove("gameid");
        ed.remove("drawtime");
        ed.remove("fromdrawdate");
        ed.remove("todrawdate");

        ed.commit();
    }

    public void setNotification(String gameid, boolean enabled) {
        SharedPreferences.Editor ed = prefs.edit();
        // The game id itself is the key, so it shares one namespace with the other keys stored
        // here.
        ed.putBoolean(gameid, enabled);
        ed.commit();
    }

    public void clearNotification(String gameid) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(gameid);
        ed.commit();
    }

    public boolean getNotification(String gameid) {
        // Games never set default to enabled; clearNotification returns a game to this default.
        boolean enabled = true;
        enabled = prefs.getBoolean(gameid, enabled);
        return enabled;
    }

    public void setUserCredit(float userCredit) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("userCredit", userCredit).commit();
    }

    public float getUserCredit() {
        return prefs.getFloat("userCredit", 0);
    }

    public void setUserCoins(float userCoins) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("userCoins", userCoins).commit();
    }

    public float getUserCoins() {
        return prefs.getFloat("userCoins", 0);
    }

    /**
     * Nothing in this class ever resets the flag once it is set.
     */
    public void activateApp() {
        if (!isAppActivated()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isActivated", true).commit();
        }
    }

    public boolean isAppActivated() {
        return prefs.getBoolean("isActivated", false);
    }
}
