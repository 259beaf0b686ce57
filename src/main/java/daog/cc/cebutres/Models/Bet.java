/*
 * Holds one placed bet: its number, game type, price, game and the draw and purchase dates.
 * Nothing sets the fields here; the getters read them, and the two string getters format the dates
 * through Utility.dateToYMDString.
 */
package daog.cc.cebutres.Models;

import java.util.Date;

import daog.cc.cebutres.Utility;

/**
 * One placed bet as BetsFragment and CreditsFragment list it.
 */
public class Bet {
    private String lottoNumber;
    private GameType gameType;
    private String price;
    private Date drawDate;
    private Date purchaseDate;
    private Game game;

    public String getLottoNumber() {
        return lottoNumber;
    }

    public GameType getGameType() {
        return gameType;
    }

    public String getPrice() {
        return price;
    }

    public Date getDrawDate() {
        return drawDate;
    }

    /**
     * Same formatting as getPurchaseDateString, for list rows that show dates as text.
     */
    public String getDrawDateString() {
        return Utility.dateToYMDString(drawDate);
    }

    public String getPurchaseDateString() {
        return Utility.dateToYMDString(purchaseDate);
    }

    public Game getGame() {
        return game;
    }
}
