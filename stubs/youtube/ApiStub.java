// ApiStub: a stand-in for the YouTube Data API v3, the YouTube Analytics API v2, Google's OAuth
// token endpoint (a plain sign-in stand-in) and the licence server, for tests and local runs.
// It serves from a JSON data file held in memory (each server gets its own copy; changes to
// groups live only as long as the server). It is not the real services and never talks to them.
//
// Run: java -cp "target/dependency/*" stubs/youtube/ApiStub.java stubs/data.json 8089
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiStub {
  private static final int PAGE_SIZE = 5;
  private static final Set<String> RESOURCES = Set.of("activities", "captions", "channels",
      "channelSections", "comments", "commentThreads", "i18nLanguages", "i18nRegions",
      "playlistItems", "playlists", "subscriptions", "videoAbuseReportReasons",
      "videoCategories", "videos");
  /**
   * part and maxResults are skipped here, so every item comes back whole and pages always hold
   * five items. The YouTube Data API, by contrast, requires part, returns only the listed parts
   * and honors maxResults.
   */
  private static final Set<String> LIST_PARAMS = Set.of("part", "pagetoken", "maxresults");
  private static final Set<String> SEARCH_PARAMS = Set.of("part", "pagetoken", "maxresults",
      "type", "q");
  private static final SecureRandom RANDOM = new SecureRandom();

  private final JSONObject data;
  private int counter = 1000;

  private ApiStub(JSONObject data) {
    this.data = data;
    for (String key : List.of("reports", "groups", "groupItems")) {
      data.put(key, data.optJSONArray(key, new JSONArray()));
    }
    data.put("resources", data.optJSONObject("resources", new JSONObject()));
  }

  public static HttpServer start(String dataFile, int port) throws IOException {
    ApiStub stub = new ApiStub(new JSONObject(Files.readString(Path.of(dataFile))));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", stub::handle);
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(args[0], Integer.parseInt(args[1]));
    System.out.println("ApiStub listening on port " + server.getAddress().getPort());
  }

  // ---- plumbing ----

  private record Reply(int code, Object body) {}

  private static class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int code;

    Fail(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    Reply reply;
    try {
      reply = route(ex);
    } catch (Fail f) {
      reply = error(f.code, f.getMessage());
    } catch (RuntimeException e) {
      reply = error(500, "Stub failure: " + e);
    }
    byte[] bytes = new byte[0];
    if (reply.body() != null) {
      bytes = reply.body().toString().getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/json");
    }
    ex.sendResponseHeaders(reply.code(), reply.body() == null ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private Reply route(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String method = ex.getRequestMethod();
    Map<String, String> query = params(ex.getRequestURI().getRawQuery());
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    if (path.equals("/token")) {
      return token(params(body));
    }
    if (path.equals("/license")) {
      return error(403, "The license server refuses: no license can be activated here.");
    }
    if (!path.startsWith("/youtube/v3/") && !path.startsWith("/v2/")) {
      throw new Fail(404, "Not found: " + path);
    }
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    // Any non-blank Bearer token is accepted, unlike the Google APIs, which validate the token and
    // answer 401 for one they do not know.
    if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
      throw new Fail(401, "Request is missing a valid OAuth 2 access token.");
    }
    String name = path.substring(path.lastIndexOf('/') + 1);
    if (path.equals("/youtube/v3/search")) {
      return search(query);
    }
    if (path.equals("/youtube/v3/" + name) && RESOURCES.contains(name)) {
      List<JSONObject> items = filter(objects(data.getJSONObject("resources").optJSONArray(name)),
          query, LIST_PARAMS);
      return page("youtube#" + singular(name) + "ListResponse", items, query);
    }
    if (path.equals("/v2/reports")) {
      return report(query);
    }
    if (path.equals("/v2/groups") || path.equals("/v2/groupItems")) {
      return groups(method, name, query, body);
    }
    throw new Fail(404, "Not found: " + path);
  }

  private static Reply error(int code, String message) {
    return new Reply(code, new JSONObject().put("error",
        new JSONObject().put("code", code).put("message", message)));
  }

  private static Map<String, String> params(String raw) {
    Map<String, String> map = new LinkedHashMap<>();
    if (raw == null || raw.isEmpty()) {
      return map;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      map.put(decode(key), decode(value));
    }
    return map;
  }

  private static int integer(Map<String, String> query, String name) {
    try {
      return Integer.parseInt(query.get(name).trim());
    } catch (NumberFormatException e) {
      throw new Fail(400, "Invalid " + name + ": " + query.get(name));
    }
  }

  private static String decode(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  private static List<String> split(String s, String separator) {
    List<String> parts = new ArrayList<>();
    for (String part : (s == null ? "" : s).split(separator)) {
      if (!part.isBlank()) {
        parts.add(part.trim());
      }
    }
    return parts;
  }

  private static List<JSONObject> objects(JSONArray array) {
    List<JSONObject> list = new ArrayList<>();
    for (int i = 0; array != null && i < array.length(); i++) {
      list.add(array.getJSONObject(i));
    }
    return list;
  }

  private static String singular(String name) {
    return name.endsWith("ies") ? name.substring(0, name.length() - 3) + "y"
        : name.substring(0, name.length() - 1);
  }

  // ---- Data API ----

  /** Keeps items by id list and by fields (top level or in snippet) equal to the parameters. */
  private static List<JSONObject> filter(List<JSONObject> all, Map<String, String> query,
      Set<String> skip) {
    List<JSONObject> kept = new ArrayList<>(all);
    for (Map.Entry<String, String> e : query.entrySet()) {
      String name = e.getKey();
      String value = e.getValue();
      if (skip.contains(name.toLowerCase(Locale.ROOT))) {
        continue;
      }
      if (name.equals("id")) {
        List<String> ids = split(value, ",");
        kept.removeIf(item -> !ids.contains(item.optString("id")));
      } else if (all.stream().anyMatch(item -> field(item, name) != null)) {
        kept.removeIf(item -> !value.equals(String.valueOf(field(item, name))));
      }
    }
    return kept;
  }

  private static Object field(JSONObject item, String name) {
    for (JSONObject o : Arrays.asList(item, item.optJSONObject("snippet"))) {
      for (String key : o == null ? Set.<String>of() : o.keySet()) {
        if (key.equalsIgnoreCase(name)) {
          return o.get(key);
        }
      }
    }
    return null;
  }

  private static Reply page(String kind, List<JSONObject> items, Map<String, String> query) {
    int start = query.containsKey("pageToken") ? integer(query, "pageToken") : 0;
    start = Math.max(0, Math.min(start, items.size()));
    int end = Math.min(items.size(), start + PAGE_SIZE);
    JSONObject body = new JSONObject().put("kind", kind)
        .put("items", new JSONArray(items.subList(start, end)));
    if (end < items.size()) {
      // The next page token is the plain item offset as text, unlike the Data API's opaque page
      // tokens.
      body.put("nextPageToken", String.valueOf(end));
    }
    return new Reply(200, body);
  }

  private Reply search(Map<String, String> query) {
    String term = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
    List<JSONObject> results = new ArrayList<>();
    for (String type : split(query.getOrDefault("type", "video"), ",")) {
      String resource = switch (type) {
        case "video" -> "videos";
        case "channel" -> "channels";
        case "playlist" -> "playlists";
        default -> throw new Fail(400, "Invalid search type: " + type);
      };
      List<JSONObject> all = objects(data.getJSONObject("resources").optJSONArray(resource));
      for (JSONObject item : filter(all, query, SEARCH_PARAMS)) {
        JSONObject snippet = item.optJSONObject("snippet", new JSONObject());
        String text = (snippet.optString("title") + "\n" + snippet.optString("description"))
            .toLowerCase(Locale.ROOT);
        if (text.contains(term)) {
          results.add(new JSONObject().put("kind", "youtube#searchResult")
              .put("etag", item.optString("etag"))
              .put("id", new JSONObject().put("kind", "youtube#" + type)
                  .put(type + "Id", item.getString("id"))));
        }
      }
    }
    return page("youtube#searchListResponse", results, query);
  }

  // ---- Analytics reports ----

  private Reply report(Map<String, String> query) {
    // Only startDate, endDate and metrics are required here, while the YouTube Analytics API v2
    // reports query also requires ids.
    for (String required : List.of("startDate", "endDate", "metrics")) {
      if (query.getOrDefault(required, "").isBlank()) {
        throw new Fail(400, "Required parameter: " + required);
      }
    }
    List<String> dimensions = split(query.get("dimensions"), ",");
    List<String> metrics = split(query.get("metrics"), ",");
    List<JSONObject> all = objects(data.getJSONArray("reports"));
    List<JSONObject> rows = new ArrayList<>(all);
    rows.removeIf(r -> r.optString("day").compareTo(query.get("startDate")) < 0
        || r.optString("day").compareTo(query.get("endDate")) > 0);
    for (String filter : split(query.get("filters"), ";")) {
      int eq = filter.indexOf("==");
      if (eq < 0) {
        throw new Fail(400, "Invalid filter (expected name==value): " + filter);
      }
      String name = filter.substring(0, eq);
      List<String> values = split(filter.substring(eq + 2), ",");
      if (all.stream().anyMatch(r -> r.has(name))) {
        rows.removeIf(r -> !r.has(name) || !values.contains(String.valueOf(r.get(name))));
      }
    }

    Map<List<Object>, double[]> groups = new LinkedHashMap<>();
    for (JSONObject r : rows) {
      List<Object> key = dimensions.stream().map(d -> dimension(r, d)).toList();
      double[] sums = groups.computeIfAbsent(key, k -> new double[metrics.size()]);
      for (int i = 0; i < metrics.size(); i++) {
        sums[i] += r.optDouble(metrics.get(i), 0);
      }
    }
    List<List<Object>> table = new ArrayList<>();
    groups.forEach((key, sums) -> {
      List<Object> row = new ArrayList<>(key);
      Arrays.stream(sums).forEach(s -> row.add(number(s)));
      table.add(row);
    });

    List<String> columns = new ArrayList<>(dimensions);
    columns.addAll(metrics);
    Comparator<List<Object>> order = null;
    for (String s : split(query.get("sort"), ",")) {
      String name = s.startsWith("-") ? s.substring(1) : s;
      int col = columns.indexOf(name);
      if (col < 0) {
        throw new Fail(400, "Sort field is not a requested dimension or metric: " + name);
      }
      Comparator<List<Object>> c = (a, b) -> compare(a.get(col), b.get(col));
      c = s.startsWith("-") ? c.reversed() : c;
      order = order == null ? c : order.thenComparing(c);
    }
    if (order != null) {
      table.sort(order);
    }
    if (query.containsKey("maxResults")) {
      int max = integer(query, "maxResults");
      table.subList(Math.min(Math.max(max, 0), table.size()), table.size()).clear();
    }

    JSONArray headers = new JSONArray();
    for (int i = 0; i < columns.size(); i++) {
      boolean metric = i >= dimensions.size();
      int col = i;
      boolean whole = table.stream().allMatch(row -> row.get(col) instanceof Long);
      headers.put(new JSONObject().put("name", columns.get(i))
          .put("columnType", metric ? "METRIC" : "DIMENSION")
          .put("dataType", !metric ? "STRING" : whole ? "INTEGER" : "FLOAT"));
    }
    return new Reply(200, new JSONObject().put("kind", "youtubeAnalytics#resultTable")
        .put("columnHeaders", headers).put("rows", new JSONArray(table)));
  }

  private static Object dimension(JSONObject row, String name) {
    return row.has(name) ? String.valueOf(row.get(name)) : JSONObject.NULL;
  }

  private static Object number(double sum) {
    double rounded = Math.round(sum * 1e6) / 1e6;
    return rounded == Math.rint(rounded) ? (Object) (long) rounded : (Object) rounded;
  }

  private static int compare(Object a, Object b) {
    if (a == JSONObject.NULL || b == JSONObject.NULL) {
      return Boolean.compare(a != JSONObject.NULL, b != JSONObject.NULL);
    }
    if (a instanceof Number x && b instanceof Number y) {
      return Double.compare(x.doubleValue(), y.doubleValue());
    }
    return a.toString().compareTo(b.toString());
  }

  // ---- Analytics groups and group items ----

  private Reply groups(String method, String name, Map<String, String> query, String body) {
    boolean isGroup = name.equals("groups");
    String kind = isGroup ? "youtube#group" : "youtube#groupItem";
    String noun = isGroup ? "Group" : "Group item";
    JSONArray store = data.getJSONArray(name);
    switch (method) {
      case "GET" -> {
        List<JSONObject> items = objects(store);
        String key = isGroup ? "id" : "groupId";
        if (query.containsKey(key)) {
          List<String> wanted = split(query.get(key), ",");
          items.removeIf(item -> !wanted.contains(item.optString(key)));
        }
        return page(kind + "ListResponse", items, query);
      }
      case "POST" -> {
        JSONObject item = json(body);
        if (isGroup) {
          checkTitle(item);
          item.getJSONObject("snippet").put("publishedAt",
              Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
          item.put("contentDetails", item.optJSONObject("contentDetails", new JSONObject())
              .put("itemCount", "0"));
        } else {
          String groupId = item.optString("groupId");
          JSONObject resource = item.optJSONObject("resource");
          if (groupId.isBlank() || resource == null || resource.optString("id").isBlank()) {
            throw new Fail(400, "A group item needs groupId and resource.id.");
          }
        }
        item.put("id", (isGroup ? "G" : "GI") + counter++).put("kind", kind).put("etag", etag());
        store.put(item);
        return new Reply(200, item);
      }
      case "PUT" -> {
        JSONObject changes = json(body);
        int index = find(store, changes.optString("id"));
        if (index < 0) {
          throw new Fail(404, noun + " not found: " + changes.optString("id"));
        }
        JSONObject updated = new JSONObject(store.getJSONObject(index).toString());
        merge(updated, changes);
        if (isGroup) {
          checkTitle(updated);
        }
        store.put(index, updated.put("kind", kind).put("etag", etag()));
        return new Reply(200, updated);
      }
      case "DELETE" -> {
        String id = query.getOrDefault("id", "");
        int index = find(store, id);
        if (index < 0) {
          throw new Fail(404, noun + " not found: " + id);
        }
        store.remove(index);
        return new Reply(204, null);
      }
      default -> throw new Fail(405, "Method " + method + " is not allowed on /v2/" + name);
    }
  }

  private static void checkTitle(JSONObject group) {
    JSONObject snippet = group.optJSONObject("snippet");
    if (snippet == null || snippet.optString("title").isBlank()) {
      throw new Fail(400, "A group needs a non-empty snippet.title.");
    }
  }

  private static JSONObject json(String body) {
    try {
      return new JSONObject(body);
    } catch (JSONException e) {
      throw new Fail(400, "The request body is not a JSON object: " + e.getMessage());
    }
  }

  private static int find(JSONArray store, String id) {
    for (int i = 0; i < store.length(); i++) {
      if (store.getJSONObject(i).optString("id").equals(id)) {
        return i;
      }
    }
    return -1;
  }

  private static void merge(JSONObject into, JSONObject from) {
    for (String key : from.keySet()) {
      Object value = from.get(key);
      if (value instanceof JSONObject o && into.optJSONObject(key) != null) {
        merge(into.getJSONObject(key), o);
      } else {
        into.put(key, value);
      }
    }
  }

  private String etag() {
    return "etag-" + counter++;
  }

  // ---- OAuth token endpoint ----

  private static Reply token(Map<String, String> form) {
    String grant = form.getOrDefault("grant_type", "");
    JSONObject answer = new JSONObject().put("access_token", "stub-access-" + randomHex())
        .put("expires_in", 3600).put("token_type", "Bearer");
    // The client id, client secret and redirect URI in the form are never checked, and any
    // non-blank code or refresh token is accepted. Google's token endpoint verifies all of these
    // and rejects codes and tokens it did not issue.
    if (grant.equals("authorization_code") && !form.getOrDefault("code", "").isBlank()) {
      return new Reply(200, answer.put("refresh_token", "stub-refresh-" + randomHex()));
    }
    if (grant.equals("refresh_token") && !form.getOrDefault("refresh_token", "").isBlank()) {
      return new Reply(200, answer);
    }
    return error(400, "Missing code or refresh_token (grant_type was '" + grant + "').");
  }

  private static String randomHex() {
    byte[] bytes = new byte[16];
    RANDOM.nextBytes(bytes);
    return HexFormat.of().formatHex(bytes);
  }
}
