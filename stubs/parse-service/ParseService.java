// Stand-in for the parse service at third.layzz.cn, which can't be reached from here. It answers
// the app's two requests from a folder of video files: a link whose path names a video of the
// folder answers that video, one naming a folder answers its videos a page at a time. Videos are
// served from /files/, honouring Range requests, with a picture of the same name beside a video
// as its cover. Plain HTTP/1.1 over a socket, since Aria reads its headers by their exact case.
// Run: java -cp <gson jar> ParseService.java <folder> [port] [page size]
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Each connection gets its own thread, where handle reads the request line and headers and then,
 * by path, answers one video from a form body, a page of a folder from a JSON body, or streams a
 * file. Both lookups go through resolve, which gives null for a missing or empty token or a path
 * outside root; failure then answers code 1001 without a token and 1002 otherwise. Links are built
 * from the request's Host header. Paging counts videos skipped in name order and comes back
 * advanced by the page's length: from 2, with three videos and page size 2, one video and paging
 * 3.
 */
public class ParseService {
    static final Pattern VIDEO = Pattern.compile("(?i).*\\.(mp4|mov|webm|mkv)$");
    static final Gson GSON = new Gson();
    static Path root;
    static int pageSize;

    public static void main(String[] args) throws IOException {
        root = Paths.get(args[0]).toRealPath();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        pageSize = args.length > 2 ? Integer.parseInt(args[2]) : 2;
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("Parse service on port " + port + " for " + root);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> handle(socket)).start();
            }
        }
    }

    static void handle(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream())) {
            String path = URI.create(line(in).split(" ")[1]).getPath();
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                String[] nameValue = header.split(":", 2);
                headers.put(nameValue[0].trim().toLowerCase(), nameValue[1].trim());
            }
            String body = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))),
                    StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            String host = headers.get("host");
            if (path.equals("/lyz/getAnalyse")) {
                Map<String, String> form = new HashMap<>();
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) form.put(decode(kv[0]), decode(kv[1]));
                }
                Path file = resolve(form.get("token"), form.get("link"));
                boolean found = file != null && VIDEO.matcher(file.toString()).matches() && Files.isRegularFile(file);
                answer(out, found ? success(video(host, file)) : failure(form.get("token")));
            } else if (path.equals("/lyz/batchAnalyseByPage")) {
                JsonObject json = GSON.fromJson(body, JsonObject.class);
                String token = json.has("token") ? json.get("token").getAsString() : null;
                Path folder = resolve(token, json.has("link") ? json.get("link").getAsString() : null);
                if (folder == null || !Files.isDirectory(folder)) {
                    answer(out, failure(token));
                    return;
                }
                int start = json.has("paging") ? Integer.parseInt(json.get("paging").getAsString()) : 0;
                List<Object> page;
                try (Stream<Path> files = Files.list(folder)) {
                    page = files.filter(f -> VIDEO.matcher(f.toString()).matches()).sorted()
                            .skip(start).limit(pageSize).map(f -> video(host, f)).collect(Collectors.toList());
                }
                answer(out, success(Map.of("paging", String.valueOf(start + page.size()), "videoList", page)));
            } else {
                serveFile(out, path, headers.get("range"));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The file or folder under the root that the link's path names; null without a token. */
    static Path resolve(String token, String link) {
        if (token == null || token.isEmpty() || link == null) return null;
        try {
            Path path = root.resolve(new URI(link.trim()).getPath().replaceFirst("^/+", "")).normalize();
            return path.startsWith(root) ? path : null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    static Map<String, Object> success(Object data) {
        return Map.of("code", "0001", "data", data, "message", "成功");
    }

    static Map<String, String> failure(String token) {
        boolean noToken = token == null || token.isEmpty();
        return Map.of("code", noToken ? "1001" : "1002", "message", noToken ? "缺少token" : "无法解析该链接");
    }

    static Map<String, Object> video(String host, Path file) {
        String name = file.getFileName().toString().replaceFirst("\\.[^.]*$", "");
        Map<String, Object> video = new HashMap<>(Map.of("desc", name, "playAddr", url(host, file)));
        for (String ext : new String[]{".jpg", ".png"}) {
            Path cover = file.resolveSibling(name + ext);
            if (Files.isRegularFile(cover)) video.put("cover", url(host, cover));
        }
        return video;
    }

    /** A URL of this server, by the host the request reached it as, that serves the file. */
    static String url(String host, Path file) {
        String path = "/files/" + root.relativize(file).toString().replace(File.separatorChar, '/');
        try {
            return new URI("http", host, path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static void serveFile(OutputStream out, String path, String rangeHeader) throws IOException {
        Path file = root.resolve(path.replaceFirst("^/files/", "")).normalize();
        if (!path.startsWith("/files/") || !file.startsWith(root) || !Files.isRegularFile(file)) {
            head(out, 404, 0, "");
            return;
        }
        long length = Files.size(file), from = 0, to = length - 1;
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(Objects.toString(rangeHeader, ""));
        String contentRange = "";
        if (range.matches()) {
            from = Math.min(Long.parseLong(range.group(1)), length);
            if (!range.group(2).isEmpty()) to = Math.min(to, Long.parseLong(range.group(2)));
            contentRange = "Content-Range: bytes " + from + "-" + to + "/" + length + "\r\n";
        }
        head(out, range.matches() ? 206 : 200, Math.max(to - from + 1, 0), contentRange + "Accept-Ranges: bytes\r\n");
        try (InputStream in = Files.newInputStream(file)) {
            in.skipNBytes(from);
            byte[] buffer = new byte[65536];
            for (long left = to - from + 1, n; left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0; left -= n) {
                out.write(buffer, 0, (int) n);
            }
        }
    }

    static void answer(OutputStream out, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        head(out, 200, bytes.length, "Content-Type: application/json; charset=utf-8\r\n");
        out.write(bytes);
    }

    static void head(OutputStream out, int code, long length, String headers) throws IOException {
        out.write(("HTTP/1.1 " + code + (code < 300 ? " OK" : " Not Found") + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n" + headers + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
