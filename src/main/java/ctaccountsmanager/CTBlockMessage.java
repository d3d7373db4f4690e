/*
 * One block on a patron's account, as Gson reads it from patron/blocks.
 */
package ctaccountsmanager;

public class CTBlockMessage {
    public String blockValue;
    public String blockDescription;
    public String blockStatus;
}
