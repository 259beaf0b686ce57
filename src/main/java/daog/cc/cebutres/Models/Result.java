/*
 * Holds one draw's number, date, time, game, jackpot text and winner count. Gson maps the JSON
 * keys drawdate and drawtime onto drawDate and drawTime. The two date getters pass drawDate to
 * Utility to get strings. The nested callback interfaces let asynchronous callers receive either
 * one value or a list, or else an error message.
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

import daog.cc.cebutres.Utility;

import java.util.Date;
import java.util.List;

public class Result {
    private String lottoNumber;
    @SerializedName("drawdate")
    private Date drawDate;
    @SerializedName("drawtime")
    private String drawTime;
    private Game game;
    private String jackpot;
    private int winners;
    public Result(String lottoNumber, Date drawDate, String drawTime, Game game, String jackpot, int winners) {
        this.lottoNumber = lottoNumber;
        this.drawDate = drawDate;
        this.drawTime = drawTime;
        this.game = game;
        this.jackpot = jackpot;
        this.winners = winners;
    }
    public String getLottoNumber() {
        return lottoNumber;
    }
    public void setLottoNumber(String lottoNumber) {
        this.lottoNumber = lottoNumber;
    }
    public Date getDrawDate() {
        return drawDate;
    }
    public void setDrawDate(Date drawDate) {
        this.drawDate = drawDate;
    }
    public String getDrawTime() {
        return drawTime;
    }
    public void setDrawTime(String drawTime) {
        this.drawTime = drawTime;
    }
    public Game getGame() {
        return game;
    }
    public void setGame(Game game) {
        this.game = game;
    }
    public String getJackpot() {
        return jackpot;
    }
    public void setJackpot(String jackpot) {
        this.jackpot = jackpot;
    }
    public int getWinners() {
        return winners;
    }
    public void setWinners(int winners) {
        this.winners = winners;
    }
    /**
     * Both date getters pass drawDate straight to Utility, so what happens with a null date
     * depends on those Utility methods.
     */
    public String getDrawDateString() {
        return Utility.dateToYMDString(drawDate);
    }

    public String getDrawDateFormatted() {
        return Utility.dateToFormattedString(drawDate);
    }

    /**
     * Single-item callback: resultResponse receives the value, and onError receives a message
     * string instead.
     */
    public interface ResultCallback<E> {
        void resultResponse(E result);

        void onError(String message);
    }
    /**
     * Same contract as ResultCallback, but resultResponse gets a List of items.
     */
    public interface ResultsCallback<E> {
        void resultResponse(List<E> result);
        void onError(String message);
    }

}
