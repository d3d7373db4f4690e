package ctaccountsmanager;

/**
 * A patron account stored on this device: the id and password it signs in with, and the details
 * the web services gave for it.
 */
public class CTPatronAccount {
    /**
     * username and password are set from the details validated, never from the answer.
     */
    public String username;
    public String password;
    public String name;
    public String barcode;
    public String expirationDate;
}
