/*
 * Public-field record linking a multiplier value to a game id and a coin type.
 */
package daog.cc.cebutres.Models;

public class Multiplier {
    public String id;
    public String gameid;
    public String coin_type;
    public String multiplier;
}
