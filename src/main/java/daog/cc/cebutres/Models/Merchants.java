package daog.cc.cebutres.Models;

/**
 * Gson model of one entry of get_merchants: a label and the link it opens.
 */
public class Merchants {
    private String description;
    private String link;

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
