/*
 * Pairs a number with its total, read from the JSON key "TOTAL", and builds complete lists that
 * cover a number range.
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HotNumber {
    private String number;

    @SerializedName("TOTAL")
    private String total;

    public static ArrayList<HotNumber> createHotNumberArray(int min, int max) {
        // Same as passing null, so every entry is new with total "0".
        return createHotNumberArray(min, max, null);
    }

    /**
     * Builds one entry per integer from min to max inclusive, in order, reusing any existing entry
     * whose number string matches. E.g. min 0, max 2 with existing [1 with total "5"] gives 0/"0",
     * 1/"5", 2/"0". Matching compares strings, so an existing "01" does not match 1, and a min
     * above max gives an empty list.
     */
    public static ArrayList<HotNumber> createHotNumberArray(int min, int max, List<HotNumber> existingNumbers) {
        ArrayList<HotNumber> ret = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            if (existingNumbers != null) {
                HotNumber hotnumber = new HotNumber(String.valueOf(i));
                for (HotNumber existingNumber: existingNumbers) {
                    if (existingNumber.getNumber().equals(hotnumber.getNumber())) {
                        hotnumber = existingNumber;
                        break;
                    }
                }
                ret.add(hotnumber);
            }
            else {
                ret.add(new HotNumber(String.valueOf(i)));
            }
        }
        return ret;
    }

    public HotNumber(String number) {
        this.number = number;
        this.total = "0";
    }

    public HotNumber(String number, String total) {
        this.number = number;
        this.total = total;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTotal() {
        return this.total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
