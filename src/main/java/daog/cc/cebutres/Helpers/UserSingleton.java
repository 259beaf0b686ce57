/*
 * Holds the signed-in user's session data in one process-wide instance whose public fields any
 * screen can read or write directly; clear resets the index to 0 and every other field to null.
 */
package daog.cc.cebutres.Helpers;

import daog.cc.cebutres.Models.Balance;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.UserInfo;

import java.util.List;

public final class UserSingleton {
    private static final UserSingleton INSTANCE = new UserSingleton();

    public int selectedCoinTypeIndex;
    public Balance balance;
    public UserInfo userInfo;
    public List<CoinType> coinTypes;
    public String updateUrl;

    public List<Game> gamesList;
    public String announcement;

    public void clear() {
        selectedCoinTypeIndex = 0;
        balance = null;
        userInfo = null;
        coinTypes = null;
        updateUrl = null;
        gamesList = null;
        announcement = null;
    }

    private UserSingleton() {
        // INSTANCE is still null while the static initializer builds the first object, so only
        // later constructions through reflection are refused.
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static UserSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Cannot clone instance of this class");
    }
}
