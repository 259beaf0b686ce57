/*
 * Mutable holder for one bet: the number, amount and winning amount as strings, plus a rambol
 * flag. The constructor sets all four fields at once, and each field has its own getter and
 * setter.
 */
package daog.cc.cebutres.Models;

public class BetEntry {
    private String betNumber;
    private String amount;
    private boolean isRambol;
    private String winningAmount;

    public BetEntry(String betNumber, String amount, boolean isRambol, String winningAmount) {
        this.betNumber = betNumber;
        this.amount = amount;
        this.isRambol = isRambol;
        this.winningAmount = winningAmount;
    }

    public String getWinningAmount() {
        return this.winningAmount;
    }

    public void setWinningAmount(String winningAmount) {
        this.winningAmount = winningAmount;
    }

    public boolean isRambol() {
        return this.isRambol;
    }

    public void setRambol(boolean rambol) {
        this.isRambol = rambol;
    }

    public String getBetNumber() {
        return this.betNumber;
    }

    public void setBetNumber(String betNumber) {
        this.betNumber = betNumber;
    }

    public String getAmount() {
        return this.amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
