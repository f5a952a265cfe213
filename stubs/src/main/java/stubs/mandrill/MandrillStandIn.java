/*
 * Stand-in for the Mandrill API, which cannot be reached from here: an HTTP server on this machine
 * that answers the send-template call (POST <root URL>messages/send-template.json) as the lutung
 * client makes it. It knows the API keys and the templates (files <template name>.html with
 * *|NAME|* merge tags) it is started with, merges each recipient's merge variables into the
 * template and writes the message (from, to, subject, body) into the outbox folder, one file a
 * recipient. It answers one status a recipient: "sent", or "invalid" for an address without @.
 * An unknown key or template gets an error answer.
 *
 * Start: MandrillStandIn <port> <templates folder> <outbox folder> <API key>...
 */
package stubs.mandrill;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MandrillStandIn {
    private final Path templates;
    private final Path outbox;
    private final Set<String> keys;
    private final HttpServer server;

    public MandrillStandIn(int port, Path templates, Path outbox, Collection<String> keys) throws IOException {
        this.templates = templates;
        this.outbox = Files.createDirectories(outbox);
        this.keys = new HashSet<>(keys);
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/1.0/messages/send-template.json", this::sendTemplate);
    }

    public static void main(String[] args) throws IOException {
        new MandrillStandIn(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]),
                Arrays.asList(args).subList(3, args.length)).start();
    }

    /** The root URL to give the client. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/1.0/";
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void sendTemplate(HttpExchange exchange) throws IOException {
        JsonObject request = new Gson().fromJson(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String templateName = text(request, "template_name");
        Path template = templates.resolve(templateName + ".html");
        if (!keys.contains(text(request, "key"))) {
            answer(exchange, 500, error(-1, "Invalid_Key", "Invalid API key"));
        } else if (!Files.isRegularFile(template)) {
            answer(exchange, 500, error(5, "Unknown_Template", "No such template \"" + templateName + "\""));
        } else {
            // Only the message fields are read here. template_content and merge_language are
            // ignored, so mc:edit regions stay unfilled and Handlebars tags are never rendered,
            // unlike Mandrill, which fills and renders both.
            JsonObject message = request.getAsJsonObject("message");
            JsonArray statuses = new JsonArray();
            for (JsonElement to : message.getAsJsonArray("to")) {
                String email = text(to.getAsJsonObject(), "email");
                String id = UUID.randomUUID().toString();
                JsonObject status = new JsonObject();
                status.addProperty("email", email);
                status.addProperty("_id", id);
                if (email.contains("@")) {
                    String body = merge(Files.readString(template), message.getAsJsonArray("global_merge_vars"));
                    JsonArray buckets = message.getAsJsonArray("merge_vars");
                    for (int i = 0; buckets != null && i < buckets.size(); i++) {
                        if (email.equals(text(buckets.get(i).getAsJsonObject(), "rcpt"))) {
                            body = merge(body, buckets.get(i).getAsJsonObject().getAsJsonArray("vars"));
                        }
                    }
                    // A missing from_email, from_name or subject is written as the word null.
                    // Mandrill would fall back on the defaults stored with the template.
                    Files.writeString(outbox.resolve(id + ".txt"), "From: " + text(message, "from_name") + " <"
                            + text(message, "from_email") + ">\nTo: " + email + "\nSubject: " + text(message, "subject")
                            + "\n\n" + body + "\n");
                    status.addProperty("status", "sent");
                } else {
                    status.addProperty("status", "invalid");
                }
                statuses.add(status);
            }
            answer(exchange, 200, statuses);
        }
    }

    private static String merge(String body, JsonArray vars) {
        for (int i = 0; vars != null && i < vars.size(); i++) {
            JsonObject var = vars.get(i).getAsJsonObject();
            body = Pattern.compile(Pattern.quote("*|" + text(var, "name") + "|*"), Pattern.CASE_INSENSITIVE)
                    .matcher(body).replaceAll(Matcher.quoteReplacement(text(var, "content")));
        }
        return body;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(int code, String name, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", "error");
        error.addProperty("code", code);
        error.addProperty("name", name);
        error.addProperty("message", message);
        return error;
    }

    private static void answer(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
