/*
 * Turns parsed schema scripts and queries into HTTP calls to the Data, Analytics and OAuth
 * services, and their JSON answers into rows of converted column values. Settings come from the
 * URL and the passed Properties into one case-insensitive map that each request reads again for
 * the bearer token and BaseURL. Every call goes through send, which items repeats page after page.
 * The Data API, report and group selects each add the conditions they hand to the service to the
 * caller's pushed list. reportSelect first builds the ReportDefinitions tables once per class
 * through initReports, then lets ReportDefinitions check and complete the request.
 */
package TalroFen;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The link to the services: connection properties, HTTP calls with the bearer token, JSON answers and errors. */
public abstract class ServiceClient {
  public static final String URL_PREFIX = "jdbc:youtubeanalytics:";
  static final String DATA_API = "https://www.googleapis.com/youtube/v3/";
  static final String ANALYTICS_API = "https://youtubeanalytics.googleapis.com/v2/";
  static final String AUTHORIZATION_URL = "https://accounts.google.com/o/oauth2/auth";
  static final String TOKEN_URL = "https://oauth2.googleapis.com/token";
  private static final String FORM = "application/x-www-form-urlencoded";
  /** The filters that keep a content-owner report from needing the uploader type filter. */
  private static final List<String> OWNER_FILTERS = Arrays.asList("video", "channel", "group", "uploaderType", "claimedStatus");
  private static boolean reportsReady;
  /** The Data API resources whose name is not the table title with its first letter lower-cased. */
  private static final Map<String, String> RESOURCES = Map.of(
      "PLAYLISTS", "playlists", "PLAYLISTITEMS", "playlistItems", "LANGUAGES", "i18nLanguages", "REGIONS", "i18nRegions");
  /** The other:filter kinds of the conditions that are sent to the Data API. */
  private static final List<String> PUSHED_FILTERS = Arrays.asList("single", "optional", "conditional", "searchspecific");

  /** The connection properties, names matched ignoring case. */
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final HttpClient client = HttpClient.newHttpClient();

  /** Reads Name=Value; pairs from the URL, then the properties passed in. */
  protected ServiceClient(String url, Properties info) {
    // The prefix is matched ignoring case; a URL without it is read whole as settings.
    String settings = url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length()) ? url.substring(URL_PREFIX.length()) : url;
    for (String pair : StringHelper.split(settings, ";")) {
      int equals = pair.indexOf('=');
      // Splitting at the first '=' keeps later ones in the value, so "Token=a=b" gives Token
      // "a=b"; pairs with no '=' or an empty name are skipped, and both sides are trimmed.
      if (equals > 0) {
        properties.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
      }
    }
    // Read after the URL, so a Properties entry replaces a URL setting of the same name in any
    // case.
    if (info != null) {
      for (String name : info.stringPropertyNames()) {
        properties.put(name, info.getProperty(name));
      }
    }
  }

  /** A connection property, or null when it is not set. */
  public String getProperty(String name) {
    String value = properties.get(name);
    // Blank values count as unset, so callers test only for null; for example "OAuthAccessToken="
    // sends no Authorization header.
    return StringHelper.isEmpty(value) ? null : value;
  }

  /** An outside address, with scheme, host and port replaced by BaseURL when it is set. */
  String address(String outside) {
    String base = getProperty("BaseURL");
    if (base == null) {
      return outside;
    }
    // Trailing slashes of BaseURL are dropped and the outside address's raw path is appended, so
    // the outside scheme, host, port and any query are replaced or lost.
    return base.replaceAll("/+$", "") + URI.create(outside).getRawPath();
  }

  /** URL-encodes the parameters that have a value. */
  static String encode(Map<String, String> params) {
    StringBuilder query = new StringBuilder();
    for (Map.Entry<String, String> param : params.entrySet()) {
      // Empty or null values are left out, which is how reportSelect omits maxResults, sort or
      // filters it has no value for; pairs keep the map's iteration order.
      if (!StringHelper.isEmpty(param.getValue())) {
        query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
            .append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
      }
    }
    return query.toString();
  }

  /**
   * Sends one request with the bearer token and answers its JSON; a non-2xx answer is an
   * SQLException with the service's error message.
   */
  JSONObject send(String method, String address, Map<String, String> params, String contentType, String body) throws SQLException {
    String query = encode(params);
    // The "?" is added only when some parameter survived encode, and a null body sends no body at
    // all.
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(address + (query.isEmpty() ? "" : "?" + query)))
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
    if (contentType != null) {
      request.header("Content-Type", contentType);
    }
    // The token is read on every call, so changing the property takes effect on the next request;
    // nothing here refreshes it.
    String token = getProperty("OAuthAccessToken");
    if (token != null) {
      request.header("Authorization", "Bearer " + token);
    }
    HttpResponse<String> response;
    try {
      response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    } catch (IOException e) {
      throw new SQLException("Cannot reach " + address + ": " + e.getMessage(), e);
    } catch (InterruptedException e) {
      // The interrupt flag is restored before wrapping, so callers further up still see the thread
      // was interrupted.
      Thread.currentThread().interrupt();
      throw new SQLException("Interrupted while calling " + address, e);
    }
    String text = response.body();
    // Any status outside 200 to 299 fails; the ServiceException carries the HTTP status as its
    // code.
    if (response.statusCode() / 100 != 2) {
      throw new ServiceException(errorMessage(text, response.statusCode()), response.statusCode());
    }
    try {
      // A blank 2xx body, as a DELETE may give, becomes an empty object so callers' opt lookups
      // fall back to their defaults; a body that is JSON but not an object fails here.
      return text.isBlank() ? new JSONObject() : new JSONObject(text);
    } catch (JSONException e) {
      throw new SQLException("The answer of " + address + " is not JSON: " + e.getMessage(), e);
    }
  }

  /** The error.message of an error answer, else its error_description, else its text. */
  private static String errorMessage(String text, int status) {
    // A nested error object gives its message; an error that is a plain value gives
    // error_description, else that value; for example {"error":"x","error_description":"y"} gives
    // "y".
    try {
      JSONObject answer = new JSONObject(text);
      Object error = answer.opt("error");
      if (error instanceof JSONObject) {
        return ((JSONObject) error).optString("message", text);
      }
      if (error != null) {
        return answer.optString("error_description", error.toString());
      }
    } catch (JSONException e) {
      // Not JSON: the text itself is the message.
    }
    // Reached for a non-JSON body or one with no error key.
    return text.isBlank() ? "The service answered HTTP " + status : text;
  }

  /** GETs a list page after page while the answer has nextPageToken; all its items. */
  List<JSONObject> items(String address, Map<String, String> params) throws SQLException {
    List<JSONObject> items = new ArrayList<JSONObject>();
    // A copy, so adding pageToken never changes the caller's map.
    Map<String, String> page = new LinkedHashMap<String, String>(params);
    while (true) {
      JSONObject answer = send("GET", address, page, null, null);
      JSONArray list = answer.optJSONArray("items");
      for (int i = 0; list != null && i < list.length(); i++) {
        items.add(list.getJSONObject(i));
      }
      // A missing or empty token ends the loop; there is no limit on the number of pages fetched.
      String next = answer.optString("nextPageToken", "");
      if (next.isEmpty()) {
        return items;
      }
      // Only pageToken changes between pages; every other parameter is sent again unchanged.
      page.put("pageToken", next);
    }
  }

  /** The value at a path of keys matched ignoring case, or null. */
  static Object walk(Object node, String[] path) {
    // Each segment picks a key matched ignoring case, so ["snippet","title"] on
    // {"Snippet":{"title":"x"}} gives "x"; arrays are not indexed, and reaching a non-object
    // before the path ends gives null.
    for (String segment : path) {
      if (!(node instanceof JSONObject)) {
        return null;
      }
      JSONObject object = (JSONObject) node;
      // Reset so a missing key ends as null rather than leaving the parent object in place.
      node = null;
      for (String key : object.keySet()) {
        if (key.equalsIgnoreCase(segment)) {
          node = object.get(key);
          break;
        }
      }
    }
    return node;
  }

  /** youtubeadoSelect: the rows of a Data API table, through search when a search-specific condition is pushed. */
  List<Map<String, Object>> youtubeadoSelect(Script script, BaseStatement.Query query, List<BaseStatement.Cond> pushed) throws SQLException {
    // A title listed in RESOURCES uses its mapped name; any other uses the title with a lower-case
    // first letter, so "Videos" gives "videos".
    String resource = RESOURCES.getOrDefault(script.title.toUpperCase(), Column.lowerFirst(script.title));
    // The part list always starts with "id", then each distinct first segment of a multi-segment
    // xpath, so "snippet_title" adds "snippet" once.
    Set<String> parts = new LinkedHashSet<String>();
    parts.add("id");
    for (Column column : script.columns) {
      String[] segments = column.xpath().split("[_/]");
      if (segments.length > 1) {
        parts.add(Column.lowerFirst(segments[0]));
      }
    }
    Map<String, String> params = new LinkedHashMap<String, String>();
    boolean search = false;
    for (BaseStatement.Cond cond : query.where) {
      Column column = script.columnOrInput(cond.column);
      String filter = column.get("other:filter");
      // Only "=" conditions on columns whose other:filter kind is listed become request
      // parameters; conditions not added to pushed are left for the caller.
      if (cond.op.equals("=") && filter != null && PUSHED_FILTERS.contains(filter.toLowerCase())) {
        String internal = column.get("other:internalname");
        // The parameter name is other:internalname when set, else the column name with a
        // lower-case first letter.
        params.put(internal != null ? internal : Column.lowerFirst(column.name), String.valueOf(cond.value));
        pushed.add(cond);
        // One search-specific condition is enough to switch the whole read to the search path.
        search |= filter.equalsIgnoreCase("searchspecific");
      }
    }
    String address = address(DATA_API + resource);
    List<JSONObject> items;
    if (search) {
      // videos, channels and playlists are the tables that search: video, channel, playlist.
      String type = resource.substring(0, resource.length() - 1);
      params.put("part", "id");
      params.put("type", type);
      List<String> ids = new ArrayList<String>();
      // The search request carries all pushed parameters; the follow-up request by ids carries
      // only part and id, so the full items come from the table's own resource.
      for (JSONObject found : items(address(DATA_API + "search"), params)) {
        ids.add(found.getJSONObject("id").optString(type + "Id"));
      }
      Map<String, String> byId = new LinkedHashMap<String, String>();
      byId.put("part", String.join(",", parts));
      byId.put("id", String.join(",", ids));
      // No ids found means no second request and no rows.
      items = ids.isEmpty() ? new ArrayList<JSONObject>() : items(address, byId);
    } else {
      params.put("part", String.join(",", parts));
      items = items(address, params);
    }
    return rows(script, query, items);
  }

  /** A row per item: each column's xpath walked through it, its aggregate's JSON text, or its mirrored condition. */
  private static List<Map<String, Object>> rows(Script script, BaseStatement.Query query, List<JSONObject> items) {
    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    for (JSONObject item : items) {
      Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
      for (Column column : script.columns) {
        String aggregate = column.get("other:aggregate");
        // A mirrored column takes the value of the query's equal condition on it; that wins over
        // other:aggregate, which wins over the xpath.
        BaseStatement.Cond mirrored = column.is("other:mirrortooutput") ? query.equal(column.name) : null;
        Object value;
        if (mirrored != null) {
          value = mirrored.value;
        } else if (aggregate != null) {
          // "/json/items/statistics" walks ["statistics"], and toString turns a found object into
          // its JSON text.
          value = walk(item, aggregate.replaceFirst("^/json/items/", "").split("/"));
          value = value == null ? null : value.toString();
        } else {
          value = walk(item, column.xpath().split("[_/]"));
        }
        // Each value is converted to the column's SQL type; rows are keyed by column name ignoring
        // case.
        row.put(column.name, column.convert(value));
      }
      rows.add(row);
    }
    return rows;
  }

  /** youtubeanalyticsadoTestConnection: asks the Data API for the user's channel; a failure is the SQLException. */
  void youtubeanalyticsadoTestConnection() throws SQLException {
    // Only success matters: the answer is discarded and any failure reaches the caller from send.
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("part", "id");
    params.put("mine", "true");
    send("GET", address(DATA_API + "channels"), params, null, null);
  }

  /**
   * Synchronized on the class, so concurrent first calls build the ReportDefinitions tables only
   * once.
   */
  private static synchronized void initReports() {
    if (!reportsReady) {
      ReportDefinitions.initTables();
      reportsReady = true;
    }
  }

  /** A report column that is a dimension: other:dimension True, or other:metric False. */
  private static boolean isDimension(Column column) {
    // A column with neither attribute is neither a dimension nor a metric and is not requested.
    return column.is("other:dimension") || "false".equalsIgnoreCase(column.get("other:metric"));
  }

  /** A report column that is a metric: other:dimension False, or other:metric True. */
  private static boolean isMetric(Column column) {
    return "false".equalsIgnoreCase(column.get("other:dimension")) || column.is("other:metric");
  }

  /**
   * youtubeanalyticsadoSelect on a report: the request is checked by ReportDefinitions, whose
   * refusals reach the caller as they are; for * the columns are those the answer names.
   */
  List<Map<String, Object>> reportSelect(Script script, BaseStatement.Query query, List<BaseStatement.Cond> pushed, List<Column> all) throws SQLException {
    initReports();
    String owner = getProperty("ContentOwnerId");
    // The base report id of the title plus 2 for a content owner, plus 1 more below for curated:
    // base b gives b, b+1, b+2 or b+3.
    int id = ReportDefinitions.reportIdOf(script.title) + (owner != null ? 2 : 0);
    BaseStatement.Cond curated = query.equal("IsCurated");
    // Curated is taken from Boolean true or any value that prints as "1".
    if (curated != null && (Boolean.TRUE.equals(curated.value) || "1".equals(String.valueOf(curated.value)))) {
      id++;
    }
    StringBuilder dimensions = new StringBuilder();
    StringBuilder metrics = new StringBuilder();
    for (Column column : query.columns == null ? script.columns : columns(script, query.columns)) {
      // With a named select list every named dimension and metric is requested; with * only those
      // marked as default.
      if (isDimension(column) && (query.columns != null || column.is("other:defaultDimension"))) {
        ReportDefinitions.appendItem(dimensions, column.xpath());
      } else if (isMetric(column) && (query.columns != null || column.is("other:defaultmetric"))) {
        ReportDefinitions.appendItem(metrics, column.xpath());
      }
    }
    List<String> filters = new ArrayList<String>();
    Map<String, String> dates = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    boolean ownerFilter = false;
    for (BaseStatement.Cond cond : query.where) {
      Column column = script.columnOrInput(cond.column);
      if (!cond.op.equals("=")) {
        continue;
      }
      // Dates are converted through the column's type before being printed, so a date-typed column
      // sends yyyy-mm-dd.
      if (column.name.equalsIgnoreCase("StartDate") || column.name.equalsIgnoreCase("EndDate")) {
        dates.put(column.name, String.valueOf(column.convert(cond.value)));
        pushed.add(cond);
      } else if (isDimension(column)) {
        // Written as xpath==value, with Boolean true sent as "1"; for example a video condition
        // "abc" gives "video==abc".
        filters.add(column.xpath() + "==" + (Boolean.TRUE.equals(cond.value) ? "1" : String.valueOf(cond.value)));
        ownerFilter |= OWNER_FILTERS.contains(column.xpath());
        pushed.add(cond);
      }
    }
    // Only for a variant id leaving remainder 2 and no owner filter among the conditions is the
    // uploader type filter from ReportDefinitions added.
    if (id % ReportDefinitions.MAX_VARIANTS_SUPPORTED == 2 && !ownerFilter) {
      filters.add(ReportDefinitions.getUploaderTypeFilter(id));
    }
    // Validation sees the filters joined by commas, while the request below sends them joined by
    // semicolons.
    String filter = String.join(",", filters);
    ReportDefinitions.validateFilterForDimensions(dimensions.toString(), filter, id);
    String dimensionList = ReportDefinitions.buildFieldList(id, dimensions.toString(), true);
    String metricList = ReportDefinitions.buildFieldList(id, metrics.toString(), false);
    ReportDefinitions.validateRequestParams(dimensionList, ReportDefinitions.DIMENSION, id);
    ReportDefinitions.validateRequestParams(metricList, ReportDefinitions.METRIC, id);
    ReportDefinitions.validateRequestParams(filter, ReportDefinitions.FILTER, id);
    StringBuilder sort = new StringBuilder();
    // Each entry holds a name and a direction; only metric columns are sorted, with "-" for DESC,
    // so ORDER BY views DESC gives "-views".
    for (String[] order : query.orderBy) {
      Column column = script.column(order[0]);
      if (isMetric(column)) {
        ReportDefinitions.appendItem(sort, (order[1].equals("DESC") ? "-" : "") + column.xpath());
      }
    }
    ReportDefinitions.validateSort(sort.toString(), id);
    // With no ORDER BY and a positive table maximum the report's default sort is used; otherwise
    // the built sort, which encode omits when empty.
    String sorts = query.orderBy.isEmpty() && ReportDefinitions.maxResults[id] > 0 ? ReportDefinitions.getDefaultSortField(id) : sort.toString();
    // A query limit of zero or more replaces the table's maximum; a negative result leaves
    // maxResults out of the request.
    int maxResults = query.limit >= 0 ? query.limit : ReportDefinitions.maxResults[id];

    Map<String, String> params = new LinkedHashMap<String, String>();
    // A content owner id selects that owner's data; otherwise the signed-in user's channel.
    params.put("ids", owner != null ? "contentOwner==" + owner : "channel==MINE");
    params.put("startDate", dates.get("StartDate"));
    params.put("endDate", dates.get("EndDate"));
    params.put("dimensions", dimensionList);
    params.put("metrics", metricList);
    params.put("filters", String.join(";", filters));
    params.put("sort", sorts);
    params.put("maxResults", maxResults >= 0 ? String.valueOf(maxResults) : null);
    JSONObject answer = send("GET", address(ANALYTICS_API + "reports"), params, null, null);

    // Each header is matched to a column by xpath ignoring case, the last match winning; unmatched
    // headers keep a null slot so positions stay aligned with each row's cells.
    JSONArray headers = answer.optJSONArray("columnHeaders");
    List<Column> cells = new ArrayList<Column>();
    for (int i = 0; headers != null && i < headers.length(); i++) {
      Column cell = null;
      for (Column column : script.columns) {
        if (column.xpath().equalsIgnoreCase(headers.getJSONObject(i).optString("name"))) {
          cell = column;
        }
      }
      cells.add(cell);
    }
    if (query.columns == null) {
      // For * the caller's column list is cut down in place to the columns the answer returned.
      all.retainAll(cells);
    }
    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    JSONArray list = answer.optJSONArray("rows");
    for (int i = 0; list != null && i < list.length(); i++) {
      Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
      for (int j = 0; j < cells.size(); j++) {
        // Cells under unmatched headers are dropped from the row.
        if (cells.get(j) != null) {
          row.put(cells.get(j).name, cells.get(j).convert(list.getJSONArray(i).opt(j)));
        }
      }
      rows.add(row);
    }
    return rows;
  }

  /**
   * Unknown names give null entries, in the order named.
   */
  private static List<Column> columns(Script script, List<String> names) {
    List<Column> columns = new ArrayList<Column>();
    for (String name : names) {
      columns.add(script.column(name));
    }
    return columns;
  }

  /** youtubeanalyticsadoSelect on Groups and GroupItems: = conditions on one-segment xpaths are the request's parameters. */
  List<Map<String, Object>> groupSelect(Script script, BaseStatement.Query query, List<BaseStatement.Cond> pushed) throws SQLException {
    Map<String, String> params = new LinkedHashMap<String, String>();
    for (BaseStatement.Cond cond : query.where) {
      String xpath = script.columnOrInput(cond.column).xpath();
      // Only "=" conditions on one-segment xpaths are sent, under the xpath as parameter name.
      if (cond.op.equals("=") && !xpath.contains("/")) {
        params.put(xpath, String.valueOf(cond.value));
        pushed.add(cond);
      }
    }
    // The resource comes from the script's tableName setting.
    return rows(script, query, items(address(ANALYTICS_API + script.settings.get("tableName")), params));
  }

  /**
   * youtubeanalyticsadoInsert, Update and Delete on Groups and GroupItems: POST or PUT a body
   * built from the columns' xpaths, or DELETE by id; the count of rows changed.
   */
  int groupChange(Script script, BaseStatement.Query query) throws SQLException {
    String address = address(ANALYTICS_API + script.settings.get("tableName"));
    BaseStatement.Cond id = query.equal("Id");
    Map<String, String> params = new LinkedHashMap<String, String>();
    // UPDATE and DELETE fail before any request unless WHERE Id = value is given.
    if (!query.kind.equals("INSERT") && id == null) {
      throw new SQLException(query.kind + " on " + script.title + " needs WHERE Id = value");
    }
    if (query.kind.equals("DELETE")) {
      // The id goes as a query parameter; one changed row is reported whatever the service did.
      params.put("id", String.valueOf(id.value));
      send("DELETE", address, params, null, null);
      return 1;
    }
    JSONObject body = new JSONObject();
    if (id != null) {
      // For an update the id is also placed in the body.
      body.put("id", id.value);
    }
    for (Map.Entry<String, Object> value : query.values.entrySet()) {
      // A path like "snippet/title" nests as {"snippet":{"title":v}}; objects made for earlier
      // values are reused, and a null value is written as JSON null.
      String[] path = script.column(value.getKey()).xpath().split("/");
      JSONObject node = body;
      for (int i = 0; i < path.length - 1; i++) {
        if (node.optJSONObject(path[i]) == null) {
          node.put(path[i], new JSONObject());
        }
        node = node.getJSONObject(path[i]);
      }
      node.put(path[path.length - 1], value.getValue() == null ? JSONObject.NULL : value.getValue());
    }
    // INSERT posts, UPDATE puts; no query parameters are sent and one changed row is always
    // reported.
    send(query.kind.equals("INSERT") ? "POST" : "PUT", address, params, "application/json", body.toString());
    return 1;
  }

  /**
   * youtubeanalyticsadoOAuth: the authorization URL, or an access token for a code (grant_type
   * CODE) or a refresh token (REFRESH), as the script's settings choose.
   */
  Map<String, Object> oauth(Script script, Map<String, Object> inputs) throws SQLException {
    Map<String, String> params = new LinkedHashMap<String, String>();
    Map<String, Object> outputs = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    // The Operation setting picks this branch, which only builds the URL and makes no request;
    // inputs with null values are dropped by encode.
    if ("googleauthGetOAuthAuthorizationURL".equalsIgnoreCase(script.settings.get("Operation"))) {
      params.put("client_id", getProperty("OAuthClientId"));
      params.put("redirect_uri", (String) inputs.get("CallbackURL"));
      params.put("response_type", "code");
      params.put("scope", (String) inputs.get("Scope"));
      params.put("access_type", String.valueOf(inputs.get("AccessType")).toLowerCase());
      params.put("prompt", String.valueOf(inputs.get("Prompt")).toLowerCase());
      params.put("state", (String) inputs.get("State"));
      outputs.put("URL", address(AUTHORIZATION_URL) + "?" + encode(params));
      return outputs;
    }
    // The grant_type setting REFRESH sends the refresh token; any other value exchanges the
    // Verifier input as an authorization code with its CallbackURL.
    boolean refresh = "REFRESH".equalsIgnoreCase(script.settings.get("grant_type"));
    params.put("grant_type", refresh ? "refresh_token" : "authorization_code");
    if (refresh) {
      params.put("refresh_token", (String) inputs.get("OAuthRefreshToken"));
    } else {
      params.put("code", (String) inputs.get("Verifier"));
    }
    params.put("client_id", getProperty("OAuthClientId"));
    params.put("client_secret", getProperty("OAuthClientSecret"));
    if (!refresh) {
      params.put("redirect_uri", (String) inputs.get("CallbackURL"));
    }
    // The parameters go as a form body, not in the query string.
    JSONObject answer = send("POST", address(TOKEN_URL), new LinkedHashMap<String, String>(), FORM, encode(params));
    outputs.put("OAuthAccessToken", answer.optString("access_token", null));
    // When the answer holds no new refresh token the one passed in is returned again.
    outputs.put("OAuthRefreshToken", answer.optString("refresh_token", (String) inputs.get("OAuthRefreshToken")));
    outputs.put("ExpiresIn", answer.has("expires_in") ? String.valueOf(answer.get("expires_in")) : null);
    return outputs;
  }

  /**
   * coreInstallLicense: posts the inputs to the licence server at BaseURL/license and writes its
   * answer to FileLocation; a refusal is the SQLException. No key is made here.
   */
  void installLicense(Map<String, Object> inputs) throws SQLException {
    // The licence call requires BaseURL; no outside address is used here.
    String base = getProperty("BaseURL");
    if (base == null) {
      throw new SQLException("The licence server has no address: set BaseURL");
    }
    Map<String, String> form = new LinkedHashMap<String, String>();
    for (Map.Entry<String, Object> input : inputs.entrySet()) {
      // Each input becomes a form field through String.valueOf.
      form.put(input.getKey(), String.valueOf(input.getValue()));
    }
    JSONObject answer = send("POST", base.replaceAll("/+$", "") + "/license", new LinkedHashMap<String, String>(), FORM, encode(form));
    try {
      // The answer's JSON text is written to the FileLocation path, replacing any file already
      // there.
      java.nio.file.Files.writeString(java.nio.file.Path.of(String.valueOf(inputs.get("FileLocation"))), answer.toString());
    } catch (IOException e) {
      throw new SQLException("Cannot write the licence to " + inputs.get("FileLocation") + ": " + e.getMessage(), e);
    }
  }
}
