package ctaccountsmanager;

/**
 * An item the patron has requested.
 */
public class CTHoldItem {
    /**
     * recordId is the id manageItems takes to cancel, freeze or unfreeze this hold.
     */
    public String recordId;
    public String title;
    public String status;
    public boolean isReady;
    public boolean isFrozen;
}
