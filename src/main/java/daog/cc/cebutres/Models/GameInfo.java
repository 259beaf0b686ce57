/*
 * Holds the current betting state of one game: its bet limit, sold-out numbers, current draw date
 * and time, cutoff and disabled flags, cutoff time, cutoff display text and per-coin multipliers.
 * The no-argument constructor supplies defaults: empty strings, a bet limit of 100, an empty
 * sold-out list and both flags false. Neither constructor sets multipliers, which stay null until
 * setMultipliers is called.
 */
package daog.cc.cebutres.Models;

import java.util.ArrayList;
import java.util.List;

public class GameInfo {
    private String gameID;
    private int betLimit;
    private List<String> soldoutNumbers;
    private String currentDrawDate;
    private String currentDrawTime;
    private boolean cutoff;
    private boolean disabled;
    private String cutofftime;
    private String cutoffdisplay;

    private List<Multiplier> multipliers;

    public List<Multiplier> getMultipliers() {
        return multipliers;
    }

    public void setMultipliers(List<Multiplier> multipliers) {
        this.multipliers = multipliers;
    }

    /**
     * Stores the sold-out list by reference, so later changes the caller makes to that list also
     * show through getSoldoutNumbers.
     */
    public GameInfo(String gameID, int betLimit, List<String> soldoutNumbers, String currentDrawDate, String currentDrawTime, boolean isCutoff, boolean isDisabled, String cutofftime, String cutoffdisplay) {
        this.gameID = gameID;
        this.betLimit = betLimit;
        this.soldoutNumbers = soldoutNumbers;
        this.currentDrawDate = currentDrawDate;
        this.currentDrawTime = currentDrawTime;
        this.cutoff = isCutoff;
        this.disabled = isDisabled;
        this.cutofftime = cutofftime;
        this.cutoffdisplay = cutoffdisplay;
    }

    public GameInfo() {
        this.gameID = "";
        // The limit of 100 applies only to objects built without arguments; the other constructor
        // takes whatever is passed, including 0.
        this.betLimit = 100;
        this.currentDrawDate = "";
        this.currentDrawTime = "";
        this.soldoutNumbers = new ArrayList<>();
        this.cutoff = false;
        this.disabled = false;
        this.cutofftime = "";
        this.cutoffdisplay = "";
    }

    /**
     * getCutofftime and getCutoffTime, and their two setters, are alternate names over the same
     * cutofftime field, so a write through either form is seen by both.
     */
    public String getCutofftime() {
        return cutofftime;
    }

    public void setCutofftime(String cutofftime) {
        this.cutofftime = cutofftime;
    }

    public String getCutoffdisplay() {
        return cutoffdisplay;
    }

    public void setCutoffdisplay(String cutoffdisplay) {
        this.cutoffdisplay = cutoffdisplay;
    }

    public String getCutoffTime() {
        return cutofftime;
    }

    public void setCutoffTime(String cutoffTime) {
        this.cutofftime = cutoffTime;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isCutoff() {
        return cutoff;
    }

    public void setCutoff(boolean cutoff) {
        this.cutoff = cutoff;
    }

    public String getGameID() {
        return gameID;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public int getBetLimit() {
        return betLimit;
    }

    public void setBetLimit(int betLimit) {
        this.betLimit = betLimit;
    }

    public List<String> getSoldoutNumbers() {
        return soldoutNumbers;
    }

    public void setSoldoutNumbers(List<String> soldoutNumbers) {
        this.soldoutNumbers = soldoutNumbers;
    }

    public String getCurrentDrawDate() {
        return currentDrawDate;
    }

    public void setCurrentDrawDate(String currentDrawDate) {
        this.currentDrawDate = currentDrawDate;
    }

    public String getCurrentDrawTime() {
        return currentDrawTime;
    }

    public void setCurrentDrawTime(String currentDrawTime) {
        this.currentDrawTime = currentDrawTime;
    }
}
