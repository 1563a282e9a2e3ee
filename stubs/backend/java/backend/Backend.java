/*
 * Stand-in for the app's backend, which can't be had here. It serves the app's REST contract
 * from its own state in memory, seeded from stubs/backend/seed.json: HTTPS on
 * 127.0.0.1:443 for the JSON API and the group icons, HTTP on 127.0.0.1:80 for the category
 * images. The tests' JVM reaches it under the app's own host names through the hosts file and
 * truststore that the build makes. Surefire makes this listener once per test JVM, before any
 * test, which starts it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend extends RunListener implements HttpHandler {

    static final String DIR = "stubs/backend/";
    static final String API = "/api/rest/v1/";
    static final String ICONS = "/invite/icon/";
    static final int PAGE_SIZE = 10;

    /** A refusal: answered with its HTTP status and {"status":"error","message":...}. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Invite {
        int id;
        JSONObject fields;
        final Map<String, Integer> votes = new HashMap<>();
        final Set<String> spam = new HashSet<>();

        JSONObject toJson(String user) throws JSONException {
            int upVotes = 0, downVotes = 0;
            for (int vote : votes.values()) {
                if (vote == 1) upVotes++; else downVotes++;
            }
            return new JSONObject(fields.toString())
                    .put("invite_id", String.valueOf(id))
                    .put("user_vote", votes.containsKey(user) ? votes.get(user) : -1)
                    .put("up_votes", upVotes)
                    .put("down_votes", downVotes)
                    .put("spam_report", spam.size());
        }
    }

    final Map<String, String> tokens = new HashMap<>(); // e-mail -> token
    final Map<String, String> users = new HashMap<>(); // token -> e-mail
    final JSONArray categories;
    final List<Invite> invites = new ArrayList<>(); // oldest first
    int lastInviteId;

    public Backend() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(DIR + "seed.json").toPath()), StandardCharsets.UTF_8));
        categories = seed.getJSONArray("categories");
        JSONArray seedInvites = seed.getJSONArray("invites");
        for (int i = 0; i < seedInvites.length(); i++) {
            addInvite(seedInvites.getJSONObject(i));
        }

        char[] password = System.getProperty("backend.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(keyStore, password);
        // SunJSSE by name, and one engine made now: inside Robolectric, Conscrypt comes first.
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        sslContext.createSSLEngine();

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https.createContext(ICONS, this);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext(API, this);
            server.start();
        }
    }

    void addInvite(JSONObject fields) {
        Invite invite = new Invite();
        invite.id = ++lastInviteId;
        invite.fields = fields;
        invites.add(invite);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.startsWith(ICONS) ? ICONS.length() : API.length());
        int code = 200;
        byte[] body;
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                File image = new File(DIR + "images", path.startsWith(ICONS) ? icon(name) : new File(name).getName());
                if (!image.isFile()) {
                    throw new Refusal(404, "Not found!");
                }
                body = Files.readAllBytes(image.toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject response = answer(name, new JSONObject(text.isEmpty() ? "{}" : text));
                body = response.put("status", "ok").toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal refusal) {
            code = refusal.code;
            body = error(refusal.getMessage());
        } catch (JSONException | NumberFormatException e) {
            code = 400;
            body = error("Bad request!");
        }
        if (body.length > 0 && body[0] == '{') {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] error(String message) {
        try {
            return new JSONObject().put("status", "error").put("message", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject answer(String name, JSONObject request) throws JSONException, Refusal {
        if (name.equals("signin")) {
            String email = request.optString("email").trim().toLowerCase();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Refusal(400, "Please enter a valid e-mail address!");
            }
            if (!tokens.containsKey(email)) {
                String token = UUID.randomUUID().toString();
                tokens.put(email, token);
                users.put(token, email);
            }
            return new JSONObject().put("token", tokens.get(email));
        }
        String user = users.get(request.optString("token"));
        if (user == null) {
            throw new Refusal(401, "Invalid token, please sign in again!");
        }
        switch (name) {
            case "getcategories":
                return new JSONObject().put("categories", categories);
            case "new":
                return newInvite(user, request);
            case "getlatestinvites":
                return latestInvites(user, request.getString("category_id"), Integer.parseInt(request.getString("page_no")));
            case "vote":
                return vote(user, invite(request.optString("invite_id")), request.getString("vote_state"));
            case "spam":
                Invite invite = invite(request.optString("invite_id"));
                boolean inserted = invite.spam.add(user);
                if (!inserted) {
                    invite.spam.remove(user);
                }
                return new JSONObject().put("message", inserted ? "Spam Inserted!" : "Spam Deleted!");
            case "getmyinvites":
                JSONArray mine = new JSONArray();
                for (int i = invites.size() - 1; i >= 0; i--) {
                    if (invites.get(i).fields.getString("created_by").equals(user)) {
                        mine.put(invites.get(i).toJson(user));
                    }
                }
                return new JSONObject().put("invites", mine);
            case "delete":
                for (Invite own : invites) {
                    if (own.fields.getString("invite_link").equals(request.optString("invite_link"))
                            && own.fields.getString("created_by").equals(user)) {
                        invites.remove(own);
                        return new JSONObject().put("message", "Invite Deleted!");
                    }
                }
                throw new Refusal(404, "No such Invite Link of yours!");
            default:
                throw new Refusal(404, "Not found!");
        }
    }

    JSONObject newInvite(String user, JSONObject request) throws JSONException, Refusal {
        String link = request.optString("invite_link").trim();
        String title = request.optString("invite_title").trim();
        if (link.isEmpty() || title.isEmpty()) {
            throw new Refusal(400, "Group Invite Link and Name are required!");
        }
        JSONObject category = category(request.isNull("category_id") ? "" : request.getString("category_id"));
        if (category == null || category.getString("category_name").equals("ALL")) {
            throw new Refusal(400, "Please select a valid Category!");
        }
        if (listed(link)) {
            throw new Refusal(409, "This Group Invite Link is already listed!");
        }
        addInvite(new JSONObject()
                .put("category_id", category.getString("category_id"))
                .put("invite_title", title)
                .put("invite_description", request.optString("invite_description").trim())
                .put("invite_link", link)
                .put("created_by", user)
                .put("created_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return new JSONObject().put("message", "Invite Created!");
    }

    JSONObject latestInvites(String user, String categoryId, int pageNo) throws JSONException, Refusal {
        JSONObject category = category(categoryId);
        if (category == null || pageNo < 0) {
            throw new Refusal(400, "Unknown Category or page!");
        }
        boolean all = category.getString("category_name").equals("ALL");
        List<Invite> listed = new ArrayList<>();
        for (int i = invites.size() - 1; i >= 0; i--) {
            Invite invite = invites.get(i);
            if ((all || invite.fields.getString("category_id").equals(categoryId)) && !invite.spam.contains(user)) {
                listed.add(invite);
            }
        }
        JSONArray page = new JSONArray();
        for (int i = pageNo * PAGE_SIZE; i < Math.min(listed.size(), (pageNo + 1) * PAGE_SIZE); i++) {
            page.put(listed.get(i).toJson(user));
        }
        return new JSONObject()
                .put("no_of_records", page.length())
                .put("next_page_no", (pageNo + 1) * PAGE_SIZE < listed.size() ? pageNo + 1 : -1)
                .put("invites", page);
    }

    JSONObject vote(String user, Invite invite, String voteState) throws JSONException, Refusal {
        if (!voteState.equals("1") && !voteState.equals("0")) {
            throw new Refusal(400, "Unknown vote!");
        }
        Integer before = invite.votes.get(user);
        int vote = Integer.parseInt(voteState);
        String message;
        if (before == null) {
            invite.votes.put(user, vote);
            message = "Vote Inserted!";
        } else if (before == vote) {
            invite.votes.remove(user);
            message = "Vote Deleted!";
        } else {
            invite.votes.put(user, vote);
            message = "Vote Updated!";
        }
        return new JSONObject().put("message", message);
    }

    boolean listed(String link) throws JSONException {
        for (Invite invite : invites) {
            if (invite.fields.getString("invite_link").equals(link)) {
                return true;
            }
        }
        return false;
    }

    /** The plain group icon for an invite link that this stand-in lists; 404 for any other. */
    String icon(String link) throws JSONException, Refusal {
        if (!listed(link)) {
            throw new Refusal(404, "Not found!");
        }
        return "icon.png";
    }

    JSONObject category(String categoryId) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("category_id").equals(categoryId)) {
                return categories.getJSONObject(i);
            }
        }
        return null;
    }

    Invite invite(String inviteId) throws Refusal {
        for (Invite invite : invites) {
            if (String.valueOf(invite.id).equals(inviteId)) {
                return invite;
            }
        }
        throw new Refusal(404, "No such Invite Link!");
    }
}
