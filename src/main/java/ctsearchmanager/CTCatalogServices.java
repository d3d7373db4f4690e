/*
 * Sends catalogue requests to the library web services: search, ISBN lookup and record details.
 * Each answer goes to its own listener field on the main thread. Every path is built by post from
 * the API version and library code, so setAPIVersion must come before any request. Search results
 * are kept in one list that is cleared and refilled in place, so whoever holds the list from
 * getCachedSearchResults sees each new set without asking again.
 */
package ctsearchmanager;

import android.content.Context;

import com.google.gson.Gson;

import ctutilities.CTWebServicesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catalogue requests to the library web services: search, ISBN lookup and item details. Each
 * answer comes to its listener on the main thread.
 */
public class CTCatalogServices {

    public interface CTCatalogServicesSearchListener {
        void didReceiveResults(List<CTSearchResult> searchResults);

        void didFailWithoutResults();

        void didFailWithError(String description, int statusCode);
    }

    public interface CTCatalogServicesISBNLookupListener {
        void didReceiveISBNResult(CTSearchResult searchResult);

        void lookupError(String error);

        void didFailWithError(String errorMessage, int errorCode);
    }

    public interface CTCatalogServicesItemDetailsListener {
        void didReceiveItemDetails(String responseDataFull, String link);

        void didFailWithError(String errorMsg, int errorNumber);
    }

    /**
     * Each listener is read when its answer arrives and called without a null check, so it must be
     * set before that answer comes back.
     */
    public CTCatalogServicesSearchListener catalogServicesSearchListener;
    public CTCatalogServicesISBNLookupListener catalogServicesISBNLookupListener;
    public CTCatalogServicesItemDetailsListener catalogServicesItemDetailsListener;

    /**
     * The results of the last search that found any. The list is refilled in place, because the
     * results adapter is built on it once.
     */
    private final List<CTSearchResult> cachedSearchResults = new ArrayList<CTSearchResult>();
    private String apiVersion;
    private String libraryCode;

    /**
     * The context is not kept; nothing in this class uses it.
     */
    public CTCatalogServices(Context context) {
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        this.apiVersion = apiVersion;
        this.libraryCode = libraryCode;
    }

    /**
     * Returns the live list, not a copy; it changes on the next search that finds results.
     */
    public List<CTSearchResult> getCachedSearchResults() {
        return cachedSearchResults;
    }

    /**
     * Searches for the terms, narrowed to the material code unless it is empty.
     */
    public void executeWithSearchQuery(String searchTerms, String material, String searchScope) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("terms", searchTerms);
        // All three values are sent as given, so an empty material code still goes in the form as
        // an empty field.
        fields.put("material", material);
        fields.put("scope", searchScope);
        post("catalog/search", fields, new CTWebServicesClient.Reply() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                CTSearchResult[] results = new Gson().fromJson(response.getJSONArray("results").toString(), CTSearchResult[].class);
                // No matches and a failed request are reported differently. An empty results array
                // calls didFailWithoutResults, while a missing results array throws and ends in
                // didFailWithError.
                if (results.length == 0) {
                    // The earlier results stay, since the list on screen still shows them.
                    catalogServicesSearchListener.didFailWithoutResults();
                    return;
                }
                cachedSearchResults.clear();
                cachedSearchResults.addAll(Arrays.asList(results));
                // The listener receives the cached list itself, so later searches change the list
                // it was given.
                catalogServicesSearchListener.didReceiveResults(cachedSearchResults);
            }

            @Override
            public void onFailure(String message, int statusCode) {
                catalogServicesSearchListener.didFailWithError(message, statusCode);
            }
        });
    }

    public void lookupISBN(String isbn) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("isbn", isbn);
        post("catalog/isbn", fields, new CTWebServicesClient.Reply() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // When found is false, message must be present. Without it getString throws, and
                // the client reports that through didFailWithError.
                if (response.getBoolean("found")) {
                    catalogServicesISBNLookupListener.didReceiveISBNResult(new Gson().fromJson(response.getJSONObject("result").toString(), CTSearchResult.class));
                } else {
                    catalogServicesISBNLookupListener.lookupError(response.getString("message"));
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                catalogServicesISBNLookupListener.didFailWithError(message, statusCode);
            }
        });
    }

    public void retrieveItemDetails(String recordId) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("recordId", recordId);
        post("catalog/details", fields, new CTWebServicesClient.Reply() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // Both html and link are required; if either is missing the answer goes to
                // didFailWithError instead.
                catalogServicesItemDetailsListener.didReceiveItemDetails(response.getString("html"), response.getString("link"));
            }

            @Override
            public void onFailure(String message, int statusCode) {
                catalogServicesItemDetailsListener.didFailWithError(message, statusCode);
            }
        });
    }

    private void post(String action, Map<String, String> fields, CTWebServicesClient.Reply reply) {
        // For example, with API version v2, library code main and action catalog/search, the path
        // is api/v2/main/catalog/search.
        CTWebServicesClient.post("api/" + apiVersion + "/" + libraryCode + "/" + action, fields, reply);
    }
}
