// Stand-in for the catalog API, the stations' streams and the song lookup (servers which can't be had
// here): a JDK-only HTTP server answering from its own data file, catalog.tsv beside this file.
//   java stubs/catalog/CatalogServer.java PORT [DATA_FILE]
// GET /catalog?since=T          rows of countries, regions, cities, genres and stations updated after T,
//                               with "timestamp", the newest update of the whole catalog
// GET /podcasts?country=CODE    the podcasts of a country
// GET /hometabs?country=CODE    the home tabs of a country, in order: type, title, and the ids of the
//                               stations and podcasts a list tab shows
// GET /podcasts/ID/episodes     the episodes of a podcast, with its name and artwork
// GET /streams/N.mp3            the station whose stream_url it is, live: silent MP3 (32 kbit/s) without
//                               end, paced in real time; asked with "Icy-MetaData: 1", a title block after
//                               every icy-metaint bytes, its StreamTitle ("artist - title") taken in turn
//                               from the songs table, station N starting at song N and moving on every 10 s
// GET /podcasts/audio/N.mp3     the episode whose audio_url it is: silent MP3 as long as its duration
// GET /search?term=T&limit=L    the songs whose artist and title hold every word of T (iTunes Search API
//                               form: trackId, artistName, trackName, artworkUrl100)
// GET /FILE                     another file beside the data file (e.g. remote_config.json), as is
// Paths in the data that start with "/" are answered as URLs on this server.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class CatalogServer {
    /** MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono: a frame of silence, 4000 bytes a second. */
    private static final byte[] SILENT_FRAME = new byte[104];
    private static final int BYTES_PER_SECOND = 4000;
    private static final int SECONDS_PER_SONG = 10;

    static {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = 0x10;
        SILENT_FRAME[3] = (byte) 0xC0;
    }

    /** Rows by table, each a map from column to its text, in the order of the table's header. */
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Path dataDir;

    CatalogServer(Path dataFile) throws IOException {
        dataDir = dataFile.toAbsolutePath().getParent();
        Map<String, String[]> headers = new LinkedHashMap<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            if (cells[0].startsWith("#")) {
                headers.put(cells[0].substring(1), cells);
                tables.put(cells[0].substring(1), new ArrayList<>());
                continue;
            }
            String[] header = headers.get(cells[0]);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < header.length; i++) row.put(header[i], i < cells.length ? cells[i] : "");
            tables.get(cells[0]).add(row);
        }
    }

    private List<Map<String, String>> rows(String table, Predicate<Map<String, String>> filter) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : tables.get(table)) if (filter.test(row)) found.add(row);
        return found;
    }

    private String catalog(long since, String base) {
        long newest = 0;
        StringBuilder json = new StringBuilder("{");
        for (String table : new String[]{"countries", "regions", "cities", "genres", "stations"}) {
            for (Map<String, String> row : tables.get(table)) newest = Math.max(newest, Long.parseLong(row.get("updated")));
            json.append('"').append(table).append("\":")
                    .append(array(rows(table, row -> Long.parseLong(row.get("updated")) > since), base)).append(',');
        }
        return json.append("\"timestamp\":").append(newest).append('}').toString();
    }

    private String episodes(String podcastId, String base) {
        List<Map<String, String>> podcast = rows("podcasts", row -> row.get("id").equals(podcastId));
        if (podcast.isEmpty()) return null;
        List<Map<String, String>> episodes = new ArrayList<>();
        for (Map<String, String> row : rows("episodes", row -> row.get("podcast").equals(podcastId))) {
            Map<String, String> episode = new LinkedHashMap<>(row);
            episode.put("podcast_name", podcast.get(0).get("name"));
            episode.put("image_url", podcast.get(0).get("artwork_url"));
            episodes.add(episode);
        }
        return array(episodes, base);
    }

    private String search(String term, int limit, String base) {
        List<String> words = new ArrayList<>(Arrays.asList(term.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        words.removeIf(String::isEmpty);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> song : rows("songs", row -> !words.isEmpty() && Arrays.asList(
                (row.get("artist") + " " + row.get("title")).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")).containsAll(words))) {
            if (found.size() == limit) break;
            Map<String, String> result = new LinkedHashMap<>();
            result.put("trackId", song.get("id"));
            result.put("artistName", song.get("artist"));
            result.put("trackName", song.get("title"));
            result.put("artworkUrl100", song.get("artwork_url"));
            found.add(result);
        }
        return "{\"resultCount\":" + found.size() + ",\"results\":" + array(found, base) + "}";
    }

    /** [length] bytes of silent frames, from [offset] bytes into the audio. */
    private static byte[] silence(long offset, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) bytes[i] = SILENT_FRAME[(int) ((offset + i) % SILENT_FRAME.length)];
        return bytes;
    }

    /** An ICY metadata block: its length in 16-byte units, then the text padded with zeros. */
    private static byte[] icyBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[1 + (bytes.length + 15) / 16 * 16];
        block[0] = (byte) ((bytes.length + 15) / 16);
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    private void stream(HttpExchange exchange, Map<String, String> station) throws IOException {
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", station.get("name"));
        if (icy) exchange.getResponseHeaders().set("icy-metaint", Integer.toString(BYTES_PER_SECOND));
        exchange.sendResponseHeaders(200, 0);
        List<Map<String, String>> songs = tables.get("songs");
        long first = Long.parseLong(station.get("id")) - 1;
        String sent = "";
        try (OutputStream out = exchange.getResponseBody()) {
            for (long second = 0; ; second++) {
                out.write(silence(second * BYTES_PER_SECOND, BYTES_PER_SECOND));
                if (icy) {
                    Map<String, String> song = songs.get((int) ((first + second / SECONDS_PER_SONG) % songs.size()));
                    String title = song.get("artist") + " - " + song.get("title");
                    // As Icecast does, a title is sent when it changes, an empty block otherwise.
                    out.write(icyBlock(title.equals(sent) ? "" : "StreamTitle='" + title + "';"));
                    sent = title;
                }
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            // The listener went away.
        }
    }

    private static void audio(HttpExchange exchange, long seconds) throws IOException {
        long length = seconds * BYTES_PER_SECOND / SILENT_FRAME.length * SILENT_FRAME.length;
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long sent = 0; sent < length; sent += BYTES_PER_SECOND) {
                out.write(silence(sent, (int) Math.min(BYTES_PER_SECOND, length - sent)));
            }
        } catch (IOException e) {
            // The listener went away.
        }
    }

    private static String array(List<Map<String, String>> rows, String base) {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            if (json.length() > 1) json.append(',');
            json.append('{');
            boolean first = true;
            for (Map.Entry<String, String> cell : row.entrySet()) {
                if (cell.getKey().equals("updated")) continue;
                if (!first) json.append(',');
                first = false;
                json.append('"').append(cell.getKey()).append("\":").append(value(cell.getKey(), cell.getValue(), base));
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    /** Empty is null, numbers and booleans stay bare, "genres", "radios" and "podcasts" are lists of ids, the rest is text. */
    private static String value(String column, String text, String base) {
        boolean ids = column.equals("genres") || column.equals("radios") || column.equals("podcasts");
        if (text.isEmpty()) return ids ? "[]" : "null";
        if (ids) return "[" + text + "]";
        if (text.equals("true") || text.equals("false") || text.matches("-?\\d+(\\.\\d+)?")) return text;
        if (text.startsWith("/")) text = base + text;
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static Map<String, String> query(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String body = null;
        String type = "application/json";
        List<Map<String, String>> station = rows("stations", row -> row.get("stream_url").equals(path));
        List<Map<String, String>> episode = rows("episodes", row -> row.get("audio_url").equals(path));
        if (!station.isEmpty()) {
            stream(exchange, station.get(0));
            return;
        } else if (!episode.isEmpty()) {
            audio(exchange, Long.parseLong(episode.get(0).get("duration")));
            return;
        } else if (path.equals("/search")) {
            body = search(URLDecoder.decode(params.getOrDefault("term", ""), StandardCharsets.UTF_8),
                    Integer.parseInt(params.getOrDefault("limit", "50")), base);
        } else if (path.equals("/catalog")) {
            body = catalog(Long.parseLong(params.getOrDefault("since", "0")), base);
        } else if (path.equals("/podcasts") || path.equals("/hometabs")) {
            body = array(rows(path.substring(1), row -> row.get("country").equals(params.get("country"))), base);
        } else if (path.matches("/podcasts/\\d+/episodes")) {
            body = episodes(path.split("/")[2], base);
        } else if (path.matches("/[\\w.-]+")) {
            Path file = dataDir.resolve(path.substring(1));
            if (Files.isRegularFile(file)) body = Files.readString(file);
            if (path.endsWith(".html")) type = "text/html";
            else if (!path.endsWith(".json")) type = "application/octet-stream";
        }
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/catalog/catalog.tsv");
        CatalogServer catalog = new CatalogServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                catalog.handle(exchange);
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        // Streams last as long as their listeners: each exchange has a thread of its own.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Catalog server on http://127.0.0.1:" + port + "/");
    }
}
