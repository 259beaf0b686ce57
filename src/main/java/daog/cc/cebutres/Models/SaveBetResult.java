/*
 * Holds a bet save's outcome as three strings (result, reference number and failed numbers), set
 * in the constructor and read only through getters.
 */
package daog.cc.cebutres.Models;

public class SaveBetResult {
    String result;
    String refNo;
    String failedNumbers;

    public SaveBetResult(String result, String refNo, String failedNumbers) {
        this.result = result;
        this.refNo = refNo;
        this.failedNumbers = failedNumbers;
    }

    public String getResult() {
        return result;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getFailedNumbers() {
        return failedNumbers;
    }
}
