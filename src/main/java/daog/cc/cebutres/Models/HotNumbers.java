/*
 * Holds a list of hot numbers together with the latest result string, whose dash-separated parts
 * contains checks.
 */
package daog.cc.cebutres.Models;

import java.util.List;

public class HotNumbers {
    private List<HotNumber> numbers;
    private String latestResult;

    public HotNumbers(List<HotNumber> numbers, String latestResult) {
        this.numbers = numbers;
        this.latestResult = latestResult;
    }

    public List<HotNumber> getNumbers() {
        return this.numbers;
    }

    public void setNumbers(List<HotNumber> numbers) {
        this.numbers = numbers;
    }

    public String getLatestResult() {
        return this.latestResult;
    }

    public void setLatestResult(String latestResult) {
        this.latestResult = latestResult;
    }

    /**
     * True if key equals any "-"-separated part of the latest result. A null result gives false.
     */
    public boolean contains(String key) {
        if(this.latestResult == null) return false;
        // Each part must match the key exactly, e.g. latestResult "12-5-30" contains "5" but not
        // "05" or "12-5".
        String[] split = this.latestResult.split("-");
        for (String aSplit : split) {
            if (aSplit.equals(key)) {
                return true;
            }
        }

        return false;
    }
}
