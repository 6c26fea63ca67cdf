/*
 * Serves catalogue lists, login, hidden catalogues, zips and stats hits over local HTTP, building
 * every answer from stubs/data and the request.
 */
package com.meldalia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the two servers the app talks to, which can't be had here: the catalogue server
 * (lists, login, hidden catalogues, catalogue and skin zips) and the Piwik stats server (reached
 * through the JVM's HTTP proxy setting). Every answer is computed from stubs/data and the request.
 */
public class StubServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://localhost:" + PORT + "/";
    static final File DATA = new File("stubs/data");
    /** The decoded url parameter of each stats hit. */
    public static final List<String> hits = new CopyOnWriteArrayList<>();
    /** Every catalogue, each with show="public", "hidden" (for an app and a user) or "preview" (for a user). */
    public static Document catalogs;
    static final Properties users = new Properties();
    static final Map<String, String> sessions = new HashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        catalogs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA, "catalogs.xml"));
        try (FileInputStream in = new FileInputStream(new File(DATA, "users.properties"))) {
            users.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        boolean valid = q.get("password") != null && q.get("password").equals(users.getProperty(q.getOrDefault("user", "")));
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String user = cookie == null ? null : sessions.get(cookie.replaceAll(".*session=([^;]*).*", "$1"));
        // A stats hit gets an empty 200 reply, and only its url parameter is kept. Piwik's
        // piwik.php, by contrast, records the visit from all its parameters and answers with an
        // image by default.
        if ("stats.sampleapp.example".equals(ex.getRequestHeaders().getFirst("Host")) && path.equals("/s1/piwik.php")) {
            hits.add(q.get("url"));
            reply(ex, 200, "text/plain", new byte[0]);
        } else if (path.startsWith("/catalogs/")) {
            list(ex, c -> c.getAttribute("show").equals("public"));
        } else if (path.equals("/login") && valid) {
            String token = UUID.randomUUID().toString();
            sessions.put(token, q.get("user"));
            ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
            reply(ex, 200, "text/plain", new byte[0]);
        } else if (path.startsWith("/usercatalogs/") && user != null) {
            list(ex, c -> c.getAttribute("show").equals("public") || c.getAttribute("show").equals("preview") && user.equals(c.getAttribute("user")));
        } else if (path.equals("/hidden") && valid) {
            list(ex, c -> c.getAttribute("show").equals("hidden") && c.getAttribute("app").equals(q.get("app"))
                    && c.getAttribute("user").equals(q.get("user")));
        } else if (parts.length == 3 && (parts[1].equals("zip") || parts[1].equals("skin")) && new File(DATA, parts[2]).isDirectory()) {
            zip(ex, new File(DATA, parts[2]).toPath(), parts[1].equals("skin"));
        } else {
            reply(ex, parts.length > 1 && parts[1].matches("login|usercatalogs|hidden") ? 403 : 404, "text/plain", new byte[0]);
        }
    }

    /** The catalogues that pass, under their categories, each with its zip URL. */
    static void list(HttpExchange ex, Predicate<Element> shown) throws IOException {
        StringBuilder xml = new StringBuilder("<catalogs>");
        NodeList categories = catalogs.getElementsByTagName("category");
        for (int i = 0; i < categories.getLength(); i++) {
            Element category = (Element) categories.item(i);
            StringBuilder items = new StringBuilder();
            NodeList list = category.getElementsByTagName("catalog");
            for (int j = 0; j < list.getLength(); j++) {
                Element c = (Element) list.item(j);
                if (shown.test(c))
                    items.append(String.format("<catalog id=\"%s\" title=\"%s\" zip=\"%szip/%1$s\"/>", c.getAttribute("id"), c.getAttribute("title"), BASE));
            }
            if (items.length() > 0)
                xml.append(String.format("<category id=\"%s\" name=\"%s\">%s</category>", category.getAttribute("id"), category.getAttribute("name"), items));
        }
        reply(ex, 200, "text/xml", xml.append("</catalogs>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A catalogue's folder (without its skin) or its skin folder, zipped; {base} becomes this server's URL. */
    static void zip(HttpExchange ex, Path folder, boolean skin) throws IOException {
        Path root = skin ? folder.resolve("skin") : folder;
        ex.getResponseHeaders().add("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, 0);
        try (ZipOutputStream out = new ZipOutputStream(ex.getResponseBody()); Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                if (!skin && file.startsWith(folder.resolve("skin")))
                    continue;
                out.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                byte[] bytes = Files.readAllBytes(file);
                out.write(file.endsWith("catalog.xml") ? new String(bytes, StandardCharsets.UTF_8).replace("{base}", BASE).getBytes(StandardCharsets.UTF_8) : bytes);
            }
        }
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
