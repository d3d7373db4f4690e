/*
 * One fine or fee, as Gson reads it from patron/fines.
 */
package ctaccountsmanager;

public class CTFinesItem {
    public String fineDescription;
    public String fineAmount;
}
