/*
 * Holds display text for a library: days, hours, variations, contact details, notes, a virtual
 * tour entry and a JSON object of libraries, with no behaviour.
 */
package au.edu.bravario.library;

import org.json.JSONObject;

public class CTLibraries {

    public String days = null;
    public String variations = null;
    public String variationTitle = null;

    public String hoursText;
    public String hours;
    public JSONObject listOfLibraries;

    public String name;
    public String address;
    public String phone;
    public String askusNow;
    public String notes;
    public String virtualTour;

}
