package ctsearchmanager;

/**
 * One catalogue record, as the search, the ISBN lookup and the details screens show it.
 */
public class CTSearchResult {
    /**
     * Filled by Gson from the web services' JSON; absent fields stay null or false.
     */
    public String recordId;
    public String title;
    public String author;
    public String publisher;
    public String material;
    public String link;
    public String coverImage;
    public boolean isDigital;
    public boolean isRequestable;
}
