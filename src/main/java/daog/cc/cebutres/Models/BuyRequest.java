package daog.cc.cebutres.Models;

/**
 * Gson model of one request of get_request_buy_code. attachment is empty until the request is
 * confirmed.
 */
public class BuyRequest {
    private int id;
    private String date_requested;
    private String amount;
    private String status;
    private String message;
    private String attachment;

    public int getId() {
        return id;
    }

    public String getDateRequested() {
        return date_requested;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAttachment() {
        return attachment;
    }
}
