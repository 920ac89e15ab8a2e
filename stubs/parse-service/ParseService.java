// Stand-in for the parse service at third.layzz.cn, which can't be reached from here. It answers
// the app's two requests from a folder of video files: a link whose path names a file of the
// folder answers that video, one naming a folder answers its videos a page at a time. The videos
// themselves are served from /files/, honouring Range requests, with a picture of the same name
// beside a video as its cover. Run: java -cp <gson jar> ParseService.java <folder> [port] [page size]
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

public class ParseService {
    static final Pattern VIDEO = Pattern.compile("(?i).*\\.(mp4|m4v|mov|webm|mkv|3gp)$");
    static final Gson GSON = new Gson();
    static Path root;
    static int pageSize;

    public static void main(String[] args) throws IOException {
        root = Paths.get(args[0]).toRealPath();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        pageSize = args.length > 2 ? Integer.parseInt(args[2]) : 2;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/lyz/getAnalyse", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : read(exchange).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(decode(kv[0]), decode(kv[1]));
            }
            Path file = resolve(form.get("token"), form.get("link"));
            if (file == null || !Files.isRegularFile(file)) {
                answer(exchange, failure(form.get("token")));
            } else {
                answer(exchange, Map.of("code", "0001", "data", video(exchange, file), "message", "成功"));
            }
        });
        server.createContext("/lyz/batchAnalyseByPage", exchange -> {
            JsonObject body = GSON.fromJson(read(exchange), JsonObject.class);
            String token = body.has("token") ? body.get("token").getAsString() : null;
            Path folder = resolve(token, body.has("link") ? body.get("link").getAsString() : null);
            if (folder == null || !Files.isDirectory(folder)) {
                answer(exchange, failure(token));
                return;
            }
            int start = body.has("paging") ? Integer.parseInt(body.get("paging").getAsString()) : 0;
            List<Object> page;
            try (Stream<Path> files = Files.list(folder)) {
                page = files.filter(f -> VIDEO.matcher(f.toString()).matches()).sorted()
                        .skip(start).limit(pageSize).map(f -> video(exchange, f)).collect(Collectors.toList());
            }
            Map<String, Object> data = Map.of("paging", String.valueOf(start + page.size()), "videoList", page);
            answer(exchange, Map.of("code", "0001", "data", data, "message", "成功"));
        });
        server.createContext("/files/", ParseService::serveFile);
        server.start();
        System.out.println("Parse service on port " + port + " for " + root);
    }

    /** The file or folder under the root that the link's path names, or null without a token. */
    static Path resolve(String token, String link) {
        if (token == null || token.isEmpty() || link == null) return null;
        try {
            Path path = root.resolve(new URI(link.trim()).getPath().replaceFirst("^/+", "")).normalize();
            return path.startsWith(root) ? path : null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    static Map<String, String> failure(String token) {
        boolean noToken = token == null || token.isEmpty();
        return Map.of("code", noToken ? "1001" : "1002", "message", noToken ? "缺少token" : "无法解析该链接");
    }

    static Map<String, Object> video(HttpExchange exchange, Path file) {
        String name = file.getFileName().toString().replaceFirst("\\.[^.]*$", "");
        Map<String, Object> video = new HashMap<>();
        video.put("desc", name);
        video.put("playAddr", url(exchange, file));
        video.put("size", file.toFile().length());
        video.put("type", "video");
        for (String ext : new String[]{".jpg", ".png"}) {
            Path cover = file.resolveSibling(name + ext);
            if (Files.isRegularFile(cover)) video.put("cover", url(exchange, cover));
        }
        return video;
    }

    /** A URL of this server, as the request reached it, that serves the file. */
    static String url(HttpExchange exchange, Path file) {
        try {
            String path = "/files/" + root.relativize(file).toString().replace(File.separatorChar, '/');
            return new URI("http", exchange.getRequestHeaders().getFirst("Host"), path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static void serveFile(HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = Files.size(file), from = 0, to = length - 1;
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)")
                .matcher(Objects.toString(exchange.getRequestHeaders().getFirst("Range"), ""));
        if (range.matches()) {
            from = Math.min(Long.parseLong(range.group(1)), length);
            if (!range.group(2).isEmpty()) to = Math.min(to, Long.parseLong(range.group(2)));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(range.matches() ? 206 : 200, Math.max(to - from + 1, 0));
        try (InputStream in = Files.newInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.skipNBytes(from);
            byte[] buffer = new byte[65536];
            for (long left = to - from + 1, n; left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0; left -= n) {
                out.write(buffer, 0, (int) n);
            }
        }
    }

    static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
