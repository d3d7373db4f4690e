package ctaccountsmanager;

/**
 * An item on loan, or one in the reading history.
 */
public class CTCheckoutItem {
    /**
     * recordId is the id manageItems is given to renew this loan.
     */
    public String recordId;
    public String title;
    public String dueDate;
    public boolean isOverdue;
}
