/*
 * Holds one transaction history row, with every value, the date included, kept as text. Field
 * names match the JSON keys, since Gson fills fields by name.
 */
package daog.cc.cebutres.Models;

/**
 * Gson model of one row of get_user_transaction_history. debit stays null on a credit row.
 */
public class Transaction {
    private String transaction_id;
    private String date;
    private String description;
    private String debit;
    private String credit;

    /**
     * Lets a row also be created empty and filled through the setters.
     */
    public Transaction() {
    }

    public String getTransactionId() {
        return transaction_id;
    }

    public String getDateString() {
        return date;
    }

    public void setDateString(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDebit() {
        return debit;
    }

    /**
     * A row sets either this or the credit, not both.
     */
    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }
}
