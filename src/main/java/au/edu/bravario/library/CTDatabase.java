/*
 * Holds one database entry as a name, description, link and subjects.
 */
package au.edu.bravario.library;

public class CTDatabase {
    public String name;
    public String description;
    public String link;
    public String subjects;
}
