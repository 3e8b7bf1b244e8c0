package TalroFen;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

/** The link to the services: connection properties, HTTP calls with the bearer token, JSON answers and errors. */
public abstract class btb {
  static final String URL_PREFIX = "jdbc:youtubeanalytics:";

  /** The connection properties, names matched ignoring case. */
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final HttpClient client = HttpClient.newHttpClient();

  /** Reads Name=Value; pairs from the URL, then the properties passed in. */
  protected btb(String url, Properties info) {
    String settings = url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length()) ? url.substring(URL_PREFIX.length()) : url;
    for (String pair : StringHelper.split(settings, ";")) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        properties.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
      }
    }
    if (info != null) {
      for (String name : info.stringPropertyNames()) {
        properties.put(name, info.getProperty(name));
      }
    }
  }

  /** A connection property, or null when it is not set. */
  public String getProperty(String name) {
    String value = properties.get(name);
    return StringHelper.isEmpty(value) ? null : value;
  }

  /** An outside address, with scheme, host and port replaced by BaseURL when it is set. */
  String address(String outside) {
    String base = getProperty("BaseURL");
    if (base == null) {
      return outside;
    }
    return base.replaceAll("/+$", "") + URI.create(outside).getRawPath();
  }

  /** URL-encodes the parameters that have a value. */
  static String encode(Map<String, String> params) {
    StringBuilder query = new StringBuilder();
    for (Map.Entry<String, String> param : params.entrySet()) {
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
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(address + (query.isEmpty() ? "" : "?" + query)))
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
    if (contentType != null) {
      request.header("Content-Type", contentType);
    }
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
      Thread.currentThread().interrupt();
      throw new SQLException("Interrupted while calling " + address, e);
    }
    String text = response.body();
    if (response.statusCode() / 100 != 2) {
      throw new ServiceException(errorMessage(text, response.statusCode()), response.statusCode());
    }
    try {
      return text.isBlank() ? new JSONObject() : new JSONObject(text);
    } catch (JSONException e) {
      throw new SQLException("The answer of " + address + " is not JSON: " + e.getMessage(), e);
    }
  }

  /** The error.message of an error answer, else its error_description, else its text. */
  private static String errorMessage(String text, int status) {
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
    return text.isBlank() ? "The service answered HTTP " + status : text;
  }
}
