/*
 * Holds a user's claims and winnings as strings, plus the server date and time, which Gson reads
 * from the snake_case JSON keys "server_date" and "server_time".
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

public class Balance {

    private String claims;
    private String winnings;
    @SerializedName("server_date")
    private String serverDate;
    @SerializedName("server_time")
    private String serverTime;

    public String getServerDate() {
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public Balance() {
        this.claims = new String();
        this.winnings = new String();
    }

    public Balance(String claims, String winnings) {
        this.claims = claims;
        this.winnings = winnings;
    }

    public String getClaims() {
        // An empty value reads back as "0", e.g. new Balance().getClaims() gives "0"; a null value
        // set through the setter or constructor makes this throw NullPointerException.
        return this.claims.isEmpty() ? "0" : this.claims;
    }

    public void setClaims(String claims) {
        this.claims = claims;
    }

    public String getWinnings() {
        return this.winnings.isEmpty() ? "0" : this.winnings;
    }

    public void setWinnings(String winnings) {
        this.winnings = winnings;
    }
}
