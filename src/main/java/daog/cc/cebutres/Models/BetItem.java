/*
 * Read-only bet record whose snake_case fields match incoming keys; every string field defaults to
 * empty except description, which stays null.
 */
package daog.cc.cebutres.Models;

public class BetItem {
    private String description;
    private String bet_number = "";
    private String rambol = "";
    private String bet_amt = "";
    private String bet_draw = "";
    private String bet_date = "";

    public String getDescription() {
        return this.description;
    }

    public String getBetDrawTime() {
        return this.bet_draw;
    }

    public String getBetNumber() {
        return this.bet_number;
    }

    public String getBetDate() {
        return this.bet_date;
    }

    public boolean isRambol() {
        // Only the exact string "1" counts as true; null, empty or any other value gives false.
        return this.rambol != null && this.rambol.equals("1");
    }

    public String getBetAmount() {
        return this.bet_amt;
    }
}
