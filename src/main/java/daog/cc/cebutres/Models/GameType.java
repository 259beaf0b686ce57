package daog.cc.cebutres.Models;

/**
 * Gson model of one entry of a game's "types".
 */
public class GameType {
    private String id;
    private String name;

    public String getName() {
        return name;
    }
}
