/*
 * Reads one library's settings from a JSON object, keeping scalar fields plus nested JSON objects
 * for contact details, card settings, custom websites and social media.
 */
package au.edu.bravario.library;

import org.json.JSONException;
import org.json.JSONObject;

public class CTLibrary {
    public String name;
    public String code;
    public String website;
    public JSONObject branches;
    public JSONObject libraries;
    public String smsNumber;
    public String smsTextCode;
    public boolean requiresPassword;
    public JSONObject phones;
    public JSONObject addresses;
    public JSONObject emails;
    public JSONObject libraryCardSettings;
    public JSONObject customWebsites;
    public JSONObject socialMedia;


    //Constructor
    public CTLibrary(JSONObject lib) throws JSONException {
        // Every key read here is required. A missing key, or an sms value that is not an object,
        // makes the constructor throw JSONException. branches and libraries are never set here,
        // and requiresPassword is always true whatever the JSON holds.
        name = lib.getString("name");
        code = lib.getString("code");
        website = lib.getString("website");
        smsNumber = lib.getJSONObject("sms").getString("number");
        smsTextCode = lib.getJSONObject("sms").getString("textCode");
        requiresPassword = true;
        phones = lib.getJSONObject("phones");
        addresses = lib.getJSONObject("addresses");
        emails = lib.getJSONObject("emails");

        libraryCardSettings = lib.getJSONObject("libraryCardSettings");
        customWebsites = lib.getJSONObject("customWebsites");
        socialMedia = lib.getJSONObject("socialMedia");
    }

    public boolean SMSEnabled() {
        // SMS counts as enabled whenever the stored number has at least one character.
        return (smsNumber.length()> 0);
    }
}
