/*
 * One draw slot with its display time and schedule, read from the "drawtime" and "draw_sched" JSON
 * keys.
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

public class DrawSchedule {
    @SerializedName("drawtime")
    private String time;
    @SerializedName("draw_sched")
    private String sched;
    private int value;

    public DrawSchedule(int draw_id, String draw_sched, String draw_time) {
        this.time = draw_time;
        this.sched = draw_sched;
        // value is the time with "AM" and "PM" removed, parsed as an integer, e.g. "9PM" gives 9;
        // any other non-digit text throws NumberFormatException.
        this.value = Integer.parseInt(draw_time.replace("AM", "").replace("PM", ""));
    }

    public String getSched() {
        return sched;
    }

    public void setSched(String sched) {
        this.sched = sched;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        // Parses before assigning, so a time that fails to parse throws and leaves both fields
        // unchanged.
        this.value = Integer.parseInt(time.replace("AM", "").replace("PM", ""));
        this.time = time;
    }
}
