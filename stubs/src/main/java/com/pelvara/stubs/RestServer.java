/*
 * Stand-in for the company's REST server, which can't be had here. A small HTTP server on 127.0.0.1 that
 * keeps JSON documents by path: POST and PUT keep what is sent (a JSON body, or a form's fields as a JSON
 * object), GET returns what is kept at the path, DELETE removes it. A document served by the server itself
 * (a starting document, or one given to put()) is its data: a POST or PUT there, or a DELETE to a path that
 * names the action (its last part starts with "delete"), is a query or a change request, answered with that
 * document; what was sent is kept aside, and get() returns it. A DELETE that names its item in the query
 * ("id=...") removes only the items with that "id" from the lists of the document kept at the path (a list's
 * own path, as the attendance places'). A DELETE to any other path (a detail's own, which its GET reads)
 * removes the document and answers no data; a field plan's (/outdoorPlan/{id}) answers {"result":true}, as
 * the server does and the app reads it.
 * It also stands in for the upload host (Qiniu's form upload: a multipart POST with a token, a key and a
 * file): the file is kept at /<key>, GET there returns its bytes, and the answer is the uploaded file's record
 * {"id","key","name","length","url","createAt"} without the envelope, as the upload host hands it back.
 * refuse() makes a path answer with an error status and message, as the server does for a refused request. requests() lists the
 * query strings that a path received, in order. Every answer is in the app's envelope
 * {"status":"0","message":"","data":...}; a path with nothing kept answers status "404" with a message.
 * Starting documents come from a folder: the file <folder>/a/b.json is kept at the path /a/b. The server fills in
 * the places in them that name addresses known only at run time: "${server}" is its own address (no trailing '/'),
 * and "${name}" the value given for that name (e.g. the IM broker's address, which the start hands it).
 *
 * usage: java com.pelvara.stubs.RestServer DOCS_FOLDER [PORT [NAME=VALUE ...]]   (port 0 or none: a free one)
 */
package com.pelvara.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class RestServer {
    private final Map<String, JsonElement> documents = new ConcurrentHashMap<>();
    private final Set<String> served = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonElement> received = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> refusals = new ConcurrentHashMap<>();
    private final Map<String, java.util.List<String>> queries = new ConcurrentHashMap<>();
    private final HttpServer server;

    public RestServer(File docs, int port) throws IOException {
        this(docs, port, new java.util.HashMap<>());
    }

    /** values: what the starting documents' "${name}" places are filled with; "${server}" is this server's address. */
    public RestServer(File docs, int port, Map<String, String> values) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        Map<String, String> fill = new java.util.HashMap<>(values);
        fill.put("server", url().substring(0, url().length() - 1));
        if (docs != null) load(docs, docs, fill);
    }

    public RestServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app is pointed at, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** What was last sent to a path, or else what is kept there, or null. */
    public JsonElement get(String path) {
        JsonElement sent = received.get(normalize(path));
        return sent != null ? sent : documents.get(normalize(path));
    }

    /** The query strings (decoded, "" for none) of the requests received at a path, in order. */
    public java.util.List<String> requests(String path) {
        return queries.getOrDefault(normalize(path), java.util.Collections.emptyList());
    }

    /** The bytes of a file uploaded under a key, or null. */
    public byte[] file(String key) {
        return files.get(normalize(key));
    }

    /** Every request to a path is refused with this status and message, as the server refuses one, until put(). */
    public void refuse(String path, String status, String message) {
        refusals.put(normalize(path), envelope(status, message, JsonNull.INSTANCE));
    }

    /** Serves a document at a path. */
    public void put(String path, JsonElement document) {
        String p = normalize(path);
        documents.put(p, document);
        refusals.remove(p);
        served.add(p);
        received.remove(p);
    }

    private void load(File root, File file, Map<String, String> fill) throws IOException {
        File[] children = file.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                load(root, child, fill);
            } else if (child.getName().endsWith(".json")) {
                String rel = root.toPath().relativize(child.toPath()).toString().replace(File.separatorChar, '/');
                String text = new String(Files.readAllBytes(child.toPath()), StandardCharsets.UTF_8);
                for (Map.Entry<String, String> place : fill.entrySet()) {
                    text = text.replace("${" + place.getKey() + "}", place.getValue());
                }
                put(rel.substring(0, rel.length() - ".json".length()), JsonParser.parseString(text));
            }
        }
    }

    private static String normalize(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = normalize(exchange.getRequestURI().getPath());
        String method = exchange.getRequestMethod().toUpperCase();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String query = exchange.getRequestURI().getQuery();
        queries.computeIfAbsent(path, p -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(query == null ? "" : query);
        if (refusals.containsKey(path)) {
            if (!"GET".equals(method)) received.put(path, parseBody(exchange, type));
            respond(exchange, refusals.get(path));
            return;
        }
        if ("POST".equals(method) && type.startsWith("multipart/form-data")) {
            Map<String, byte[]> parts = new java.util.LinkedHashMap<>();
            Map<String, String> names = new java.util.HashMap<>();
            parseMultipart(readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9), parts, names);
            if (parts.containsKey("token") && parts.containsKey("file")) {
                respond(exchange, upload(parts, names));
                return;
            }
            JsonObject form = new JsonObject();
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                form.addProperty(part.getKey(), names.containsKey(part.getKey()) ? names.get(part.getKey())
                        : new String(part.getValue(), StandardCharsets.UTF_8));
            }
            documents.put(path, form);
            respond(exchange, envelope("0", "", form));
            return;
        }
        if ("GET".equals(method) && files.containsKey(path)) {
            byte[] bytes = files.get(path);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
            return;
        }
        JsonObject answer;
        switch (method) {
            case "POST":
            case "PUT":
                JsonElement body = parseBody(exchange, type);
                if (served.contains(path)) {
                    received.put(path, body);
                    answer = envelope("0", "", documents.get(path));
                } else {
                    documents.put(path, body);
                    answer = envelope("0", "", body);
                }
                break;
            case "DELETE":
                if (served.contains(path) && path.substring(path.lastIndexOf('/') + 1).startsWith("delete")) {
                    received.put(path, parseBody(exchange, type));
                    answer = envelope("0", "", documents.get(path));
                    break;
                }
                JsonObject parameters = form(String.valueOf(exchange.getRequestURI().getRawQuery()));
                if (parameters.has("id") && documents.containsKey(path)) {
                    removeItem(documents.get(path), parameters.get("id").getAsString());
                    answer = envelope("0", "", JsonNull.INSTANCE);
                    break;
                }
                served.remove(path);
                received.remove(path);
                answer = documents.remove(path) != null ? envelope("0", "", removalAnswer(path))
                        : envelope("404", "nothing kept at " + path, JsonNull.INSTANCE);
                break;
            default:
                JsonElement doc = documents.get(path);
                answer = doc != null ? envelope("0", "", doc) : envelope("404", "nothing kept at " + path, JsonNull.INSTANCE);
        }
        respond(exchange, answer);
    }

    /** The server's answer to a removal: {"result":true} for a field plan's, as the app reads it; no data for others. */
    private static JsonElement removalAnswer(String path) {
        if (!path.startsWith("/outdoorPlan/")) return JsonNull.INSTANCE;
        JsonObject done = new JsonObject();
        done.addProperty("result", true);
        return done;
    }

    /** Removes, from every list in a document, the items whose "id" is the given one. */
    private static void removeItem(JsonElement document, String id) {
        if (document.isJsonArray()) {
            java.util.Iterator<JsonElement> items = document.getAsJsonArray().iterator();
            while (items.hasNext()) {
                JsonElement item = items.next();
                if (item.isJsonObject() && item.getAsJsonObject().has("id")
                        && id.equals(item.getAsJsonObject().get("id").getAsString())) {
                    items.remove();
                } else {
                    removeItem(item, id);
                }
            }
        } else if (document.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : document.getAsJsonObject().entrySet()) {
                removeItem(field.getValue(), id);
            }
        }
    }

    /** Keeps an uploaded file at /key and answers with its record. */
    private JsonObject upload(Map<String, byte[]> parts, Map<String, String> names) {
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8)
                : Integer.toHexString(java.util.Arrays.hashCode(parts.get("file")));
        byte[] bytes = parts.get("file");
        files.put(normalize(key), bytes);
        JsonObject record = new JsonObject();
        record.addProperty("id", key);
        record.addProperty("key", key);
        record.addProperty("name", names.containsKey("file") ? names.get("file") : key);
        record.addProperty("length", String.valueOf(bytes.length));
        record.addProperty("url", url() + key);
        record.addProperty("createAt", String.valueOf(System.currentTimeMillis()));
        return record;
    }

    /** The parts of a multipart body by name; a file part's file name goes into names. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> names) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                names.put(name.group(1), new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void respond(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A form's (or a raw query's) fields, decoded, as a JSON object. */
    private static JsonObject form(String text) throws IOException {
        JsonObject form = new JsonObject();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static JsonElement parseBody(HttpExchange exchange, String type) throws IOException {
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) return form(text);
        if (text.trim().isEmpty()) return new JsonObject();
        try {
            return JsonParser.parseString(text);
        } catch (JsonSyntaxException e) {
            return new JsonPrimitive(text);
        }
    }

    private static JsonObject envelope(String status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> values = new java.util.HashMap<>();
        for (int i = 2; i < args.length; i++) {
            values.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        RestServer server = new RestServer(args.length > 0 ? new File(args[0]) : null,
                args.length > 1 ? Integer.parseInt(args[1]) : 0, values).start();
        System.out.println("serving " + server.url());
    }
}
