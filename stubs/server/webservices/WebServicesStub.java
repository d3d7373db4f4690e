/*
 * Stand-in for the library web services, which can't be had here: a small HTTP server on
 * 127.0.0.1. Every answer is computed from the request and the server's data file
 * (stubs/server/data.json): patrons with their passwords, loans, requests, fines, blocks and
 * reading history; the catalogue records with their ISBNs, item barcodes and links; the branches.
 * Changes (renewals, requests, checkouts...) live in memory until reload(). README.md lists the
 * endpoints.
 */
package webservices;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class WebServicesStub {
    private final File dataFile;
    private final HttpServer server;
    private JsonObject data;

    /** Runs the stand-in on its own: port (0 picks a free one), then the data file. */
    public static void main(String[] args) throws IOException {
        WebServicesStub stub = new WebServicesStub(new File(args.length > 1 ? args[1] : "stubs/server/data.json"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Web services stand-in at " + stub.url());
    }

    public WebServicesStub(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        reload();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Reads the data file again, dropping every change made since it was read. */
    public synchronized void reload() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // The file gives due dates as days from today.
        for (JsonElement patron : data.getAsJsonArray("patrons")) {
            for (String list : new String[]{"loans", "history"}) {
                for (JsonElement loan : patron.getAsJsonObject().getAsJsonArray(list)) {
                    JsonObject entry = loan.getAsJsonObject();
                    entry.addProperty("dueDate", LocalDate.now().plusDays(entry.remove("dueInDays").getAsInt()).toString());
                }
            }
        }
    }

    /** An answer other than 200, with its message. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json";
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/covers/")) {
                body = cover(record(path.substring("/covers/".length()).replace(".png", "")));
                type = "image/png";
            } else {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                body = answer(path, form(exchange), base).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException failure) {
            // A Failure carries its status; anything else is a request the stand-in can't read.
            status = failure instanceof Failure ? ((Failure) failure).status : 400;
            JsonObject message = new JsonObject();
            message.addProperty("message", String.valueOf(failure.getMessage()));
            body = message.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                fields.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return fields;
    }

    private JsonObject answer(String path, Map<String, String> form, String base) {
        if (path.equals("/configurations/library/branches.json")) {
            JsonObject branches = new JsonObject();
            branches.add("libraries", data.get("branches"));
            return branches;
        }
        // /api/{apiVersion}/{libraryCode}/{group}/{action}
        String[] parts = path.split("/");
        if (parts.length != 6 || !parts[1].equals("api")) {
            throw new Failure(404, "No such service: " + path);
        }
        if (!parts[2].equals(text(data, "apiVersion")) || !parts[3].equals(text(data, "libraryCode"))) {
            throw new Failure(400, "Unknown API version or library: " + parts[2] + "/" + parts[3]);
        }
        String service = parts[4] + "/" + parts[5];
        switch (service) {
            case "patron/validate":
                return validate(form);
            case "catalog/search":
                return search(form, base);
            case "catalog/isbn":
                return lookupISBN(form.get("isbn"), base);
            case "catalog/details":
                return details(record(form.get("recordId")));
            default:
                break;
        }
        JsonObject patron = signedIn(form);
        switch (service) {
            case "patron/checkouts":
                return items(patron.getAsJsonArray("loans"), this::checkoutItem);
            case "patron/history":
                return items(patron.getAsJsonArray("history"), this::historyItem);
            case "patron/holds":
                return items(patron.getAsJsonArray("holds"), this::holdItem);
            case "patron/fines":
                return items(patron.getAsJsonArray("fines"), JsonObject::deepCopy);
            case "patron/blocks":
                return items(patron.getAsJsonArray("blocks"), JsonObject::deepCopy);
            case "patron/manage":
                return manage(patron, form.get("action"), Arrays.asList(form.get("ids").split(",")));
            case "patron/request":
                return request(patron, form.get("recordId"), form.get("pickup"));
            default:
                throw new Failure(404, "No such service: " + path);
        }
    }

    // Patrons

    /** The patron whose UniKey or borrower barcode is the username, if the password matches. */
    private JsonObject patron(Map<String, String> form) {
        String username = form.getOrDefault("username", "");
        for (JsonElement element : data.getAsJsonArray("patrons")) {
            JsonObject patron = element.getAsJsonObject();
            if ((username.equals(text(patron, "username")) || username.equals(text(patron, "barcode")))
                    && text(patron, "password").equals(form.get("password"))) {
                return patron;
            }
        }
        return null;
    }

    private JsonObject signedIn(Map<String, String> form) {
        JsonObject patron = patron(form);
        if (patron == null) {
            throw new Failure(401, "The UniKey, barcode or password is incorrect.");
        }
        return patron;
    }

    private JsonObject validate(Map<String, String> form) {
        JsonObject patron = patron(form);
        JsonObject answer = new JsonObject();
        answer.addProperty("valid", patron != null);
        if (patron == null) {
            answer.addProperty("message", "The UniKey, barcode or password is incorrect.");
            return answer;
        }
        JsonObject details = new JsonObject();
        for (String key : new String[]{"name", "barcode", "expirationDate"}) {
            details.add(key, patron.get(key));
        }
        answer.add("patron", details);
        return answer;
    }

    interface ItemView {
        JsonObject view(JsonObject entry);
    }

    private static JsonObject items(JsonArray entries, ItemView view) {
        JsonArray items = new JsonArray();
        for (JsonElement entry : entries) {
            items.add(view.view(entry.getAsJsonObject()));
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private JsonObject checkoutItem(JsonObject loan) {
        JsonObject item = new JsonObject();
        item.addProperty("recordId", text(loan, "recordId"));
        item.addProperty("title", text(record(text(loan, "recordId")), "title"));
        item.addProperty("dueDate", "Due " + text(loan, "dueDate"));
        item.addProperty("isOverdue", LocalDate.parse(text(loan, "dueDate")).isBefore(LocalDate.now()));
        return item;
    }

    private JsonObject historyItem(JsonObject loan) {
        JsonObject item = checkoutItem(loan);
        item.addProperty("dueDate", "Returned " + text(loan, "dueDate"));
        item.addProperty("isOverdue", false);
        return item;
    }

    private JsonObject holdItem(JsonObject hold) {
        JsonObject item = new JsonObject();
        boolean ready = hold.get("ready").getAsBoolean();
        boolean frozen = hold.get("frozen").getAsBoolean();
        String pickup = text(data.getAsJsonObject("pickupLocations"), text(hold, "pickup"));
        item.addProperty("recordId", text(hold, "recordId"));
        item.addProperty("title", text(record(text(hold, "recordId")), "title"));
        item.addProperty("status", frozen ? "Suspended" : ready ? "Ready for collection at " + pickup : "Requested for collection at " + pickup);
        item.addProperty("isReady", ready);
        item.addProperty("isFrozen", frozen);
        return item;
    }

    private JsonObject manage(JsonObject patron, String action, List<String> ids) {
        String dueDate = LocalDate.now().plusDays(data.get("loanDays").getAsInt()).toString();
        int count = 0;
        String message;
        switch (action) {
            case "renew":
                for (JsonElement loan : patron.getAsJsonArray("loans")) {
                    if (ids.contains(text(loan.getAsJsonObject(), "recordId"))) {
                        loan.getAsJsonObject().addProperty("dueDate", dueDate);
                        count++;
                    }
                }
                message = "Renewed " + count + " item(s) until " + dueDate + ".";
                break;
            case "cancel":
                for (Iterator<JsonElement> holds = patron.getAsJsonArray("holds").iterator(); holds.hasNext(); ) {
                    if (ids.contains(text(holds.next().getAsJsonObject(), "recordId"))) {
                        holds.remove();
                        count++;
                    }
                }
                message = "Cancelled " + count + " request(s).";
                break;
            case "freeze":
            case "unfreeze":
                for (JsonElement hold : patron.getAsJsonArray("holds")) {
                    if (ids.contains(text(hold.getAsJsonObject(), "recordId"))) {
                        hold.getAsJsonObject().addProperty("frozen", action.equals("freeze"));
                        count++;
                    }
                }
                message = (action.equals("freeze") ? "Suspended " : "Unsuspended ") + count + " request(s).";
                break;
            case "checkout":
                return checkout(patron, ids.get(0), dueDate);
            default:
                throw new Failure(400, "Unknown action: " + action);
        }
        return result(count > 0, count > 0 ? message : "None of the selected items could be changed.");
    }

    private JsonObject checkout(JsonObject patron, String itemBarcode, String dueDate) {
        JsonObject record = null;
        for (JsonElement element : data.getAsJsonArray("records")) {
            if (element.getAsJsonObject().getAsJsonArray("items").contains(new JsonPrimitive(itemBarcode))) {
                record = element.getAsJsonObject();
            }
        }
        if (record == null) {
            return result(false, "The item barcode " + itemBarcode + " is not recognised.");
        }
        if (onLoan().contains(itemBarcode)) {
            return result(false, "The item " + itemBarcode + " is already on loan.");
        }
        JsonObject loan = new JsonObject();
        loan.addProperty("recordId", text(record, "recordId"));
        loan.addProperty("item", itemBarcode);
        loan.addProperty("dueDate", dueDate);
        patron.getAsJsonArray("loans").add(loan);
        return result(true, text(record, "title") + " is checked out until " + dueDate + ".");
    }

    private List<String> onLoan() {
        List<String> items = new ArrayList<>();
        for (JsonElement patron : data.getAsJsonArray("patrons")) {
            for (JsonElement loan : patron.getAsJsonObject().getAsJsonArray("loans")) {
                items.add(text(loan.getAsJsonObject(), "item"));
            }
        }
        return items;
    }

    private JsonObject request(JsonObject patron, String recordId, String pickup) {
        JsonObject record = find(recordId);
        if (record == null) {
            return result(false, "The record " + recordId + " is not in the catalogue.");
        }
        if (!data.getAsJsonObject("pickupLocations").has(pickup)) {
            return result(false, "Choose a pickup location.");
        }
        for (JsonElement hold : patron.getAsJsonArray("holds")) {
            if (text(hold.getAsJsonObject(), "recordId").equals(recordId)) {
                return result(false, "You have already requested " + text(record, "title") + ".");
            }
        }
        JsonObject hold = new JsonObject();
        hold.addProperty("recordId", recordId);
        hold.addProperty("pickup", pickup);
        hold.addProperty("ready", false);
        hold.addProperty("frozen", false);
        patron.getAsJsonArray("holds").add(hold);
        return result(true, text(record, "title") + " is requested for collection at "
                + text(data.getAsJsonObject("pickupLocations"), pickup) + ".");
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("message", message);
        return answer;
    }

    // Catalogue

    private JsonObject find(String recordId) {
        for (JsonElement element : data.getAsJsonArray("records")) {
            if (text(element.getAsJsonObject(), "recordId").equals(recordId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject record(String recordId) {
        JsonObject record = find(recordId);
        if (record == null) {
            throw new Failure(404, "The record " + recordId + " is not in the catalogue.");
        }
        return record;
    }

    /** Records holding every term in their title, author or subjects, of the material asked for. */
    private JsonObject search(Map<String, String> form, String base) {
        String code = form.getOrDefault("material", "");
        JsonObject codes = data.getAsJsonObject("materialCodes");
        String material = codes.has(code) ? text(codes, code) : code;
        JsonArray results = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("records")) {
            JsonObject record = element.getAsJsonObject();
            String text = (text(record, "title") + " " + text(record, "author") + " " + text(record, "subjects")).toLowerCase();
            boolean matches = material.isEmpty() || material.equalsIgnoreCase(text(record, "material"));
            for (String term : form.getOrDefault("terms", "").toLowerCase().trim().split("\\s+")) {
                matches = matches && text.contains(term);
            }
            if (matches) {
                results.add(searchResult(record, base));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    private JsonObject lookupISBN(String isbn, String base) {
        String wanted = isbn.replaceAll("[^0-9Xx]", "").toUpperCase();
        JsonObject answer = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("records")) {
            for (JsonElement recordISBN : element.getAsJsonObject().getAsJsonArray("isbn")) {
                if (!wanted.isEmpty() && recordISBN.getAsString().replace("-", "").equals(wanted)) {
                    answer.addProperty("found", true);
                    answer.add("result", searchResult(element.getAsJsonObject(), base));
                    return answer;
                }
            }
        }
        answer.addProperty("found", false);
        answer.addProperty("message", "No item with ISBN " + isbn + " is in the catalogue.");
        return answer;
    }

    private static JsonObject searchResult(JsonObject record, String base) {
        JsonObject result = new JsonObject();
        for (String key : new String[]{"recordId", "title", "author", "publisher", "material", "link"}) {
            result.add(key, record.get(key));
        }
        result.addProperty("coverImage", base + "covers/" + text(record, "recordId") + ".png");
        result.addProperty("isDigital", !text(record, "link").isEmpty());
        result.addProperty("isRequestable", record.get("requestable").getAsBoolean());
        return result;
    }

    private JsonObject details(JsonObject record) {
        List<String> onLoan = onLoan();
        int available = 0;
        for (JsonElement item : record.getAsJsonArray("items")) {
            available += onLoan.contains(item.getAsString()) ? 0 : 1;
        }
        String html = "<html><body><h2>" + text(record, "title") + "</h2>"
                + "<p>" + text(record, "author") + "</p>"
                + "<p>" + text(record, "publisher") + "</p>"
                + "<p>Subjects: " + text(record, "subjects") + "</p>"
                + "<p>ISBN: " + record.getAsJsonArray("isbn").toString().replaceAll("[\\[\\]\"]", "") + "</p>"
                + "<p>Copies available: " + available + " of " + record.getAsJsonArray("items").size() + "</p>"
                + "</body></html>";
        JsonObject answer = new JsonObject();
        answer.addProperty("html", html);
        answer.addProperty("link", text(record, "link"));
        return answer;
    }

    /** A plain cover in a colour of the record's own. */
    private static byte[] cover(JsonObject record) throws IOException {
        BufferedImage image = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((text(record, "recordId").hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }
}
