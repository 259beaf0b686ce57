package daog.cc.cebutres.Models;

/**
 * Gson model of one claim of view_claims. image_url, the receipt, is null until the claim is paid.
 */
public class Claim {
    private String claim_id;
    private String refno;
    private String date;
    private String description;
    private String status;
    private String message;
    private String image_url;

    public String getClaimId() {
        return claim_id;
    }

    public String getRefno() {
        return refno;
    }

    public String getDateString() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return image_url;
    }
}
