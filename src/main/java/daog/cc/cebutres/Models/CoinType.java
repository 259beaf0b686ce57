/*
 * Describes one coin type with an id, a name and a balance; the constructor leaves the image path
 * and win amount null, and neither has a setter.
 */
package daog.cc.cebutres.Models;

public class CoinType {
    private String id;
    private String name;
    private String coin_balance;
    private String image_path;
    private String win_amount;

    public CoinType(String id, String name, String coin_balance) {
        this.id = id;
        this.name = name;
        this.coin_balance = coin_balance;
    }

    public String getCoinBalance() {
        return this.coin_balance;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getImagePath() {
        return image_path;
    }

    public String getWinAmount() {
        return win_amount;
    }
}
