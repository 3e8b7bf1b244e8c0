/*
 * Runs the driver's stored procedures over JDBC against the local server that StubTest starts. It
 * covers the OAuth sign-in URL, code exchange and token refresh, custom schema output as a file or
 * as data, and the refused licence calls. Each test opens connections through connect, and the
 * TemporaryFolder rule gives every test its own empty directory for the schema and licence files.
 */
package cdata.jdbc.youtubeanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The OAuth, CreateCustomSchema and licence procedures against the stand-in. */
public class ProceduresTest extends StubTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Binds each value as a string to parameters 1 to n in the order given, so the values must match
   * the question marks one for one. It asserts a first row and returns the result set already on
   * it, so callers read columns without calling next.
   */
  private static ResultSet exec(Connection connection, String sql, String... values) throws SQLException {
    PreparedStatement statement = connection.prepareStatement(sql);
    for (int i = 0; i < values.length; i++) {
      statement.setString(i + 1, values[i]);
    }
    ResultSet row = statement.executeQuery();
    assertTrue(row.next());
    return row;
  }

  @Test
  public void buildsTheAuthorizationUrl() throws SQLException {
    try (Connection connection = connect("OAuthClientId=client-1;")) {
      String url = exec(connection, "EXEC GetOAuthAuthorizationURL CallbackURL = ?, State = ?", "http://localhost:3333/cb", "s1").getString("URL");
      // The callback is percent-encoded inside redirect_uri, so this exact substring breaks if the
      // encoding changes. Passing url as the message makes a failure show the whole URL.
      assertTrue(url, url.contains("/o/oauth2/auth?client_id=client-1&redirect_uri=http%3A%2F%2Flocalhost%3A3333%2Fcb&response_type=code"));
      assertTrue(url, url.contains("&scope=https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fyoutube+"));
      // endsWith fixes the order of the last three parameters, with the caller's State last.
      assertTrue(url, url.endsWith("&access_type=offline&prompt=select_account&state=s1"));
    }
  }

  @Test
  public void exchangesACodeAndRefreshesTheToken() throws SQLException {
    try (Connection connection = connect("OAuthClientId=client-1;OAuthClientSecret=secret;")) {
      ResultSet token = exec(connection, "EXEC GetOAuthAccessToken Verifier = ?, CallbackURL = ?", "code-1", "http://localhost:3333/cb");
      String access = token.getString("OAuthAccessToken");
      String refresh = token.getString("OAuthRefreshToken");
      // The server builds both tokens from random bytes, so the test can only check that they are
      // non-empty.
      assertFalse(access.isEmpty() || refresh.isEmpty());
      assertEquals(3600, token.getInt("ExpiresIn"));
      ResultSet renewed = exec(connection, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = ?", refresh);
      // The server's refresh reply has a new random access token and no refresh_token, so the
      // equal refresh token shows that the driver returns the one it was given.
      assertNotEquals(access, renewed.getString("OAuthAccessToken"));
      assertEquals(refresh, renewed.getString("OAuthRefreshToken"));
      // Without a Verifier the request still goes out with grant_type authorization_code, and the
      // server's 400 message becomes the SQLException message word for word.
      assertEquals("Missing code or refresh_token (grant_type was 'authorization_code').",
          assertThrows(SQLException.class, () -> exec(connection, "EXEC GetOAuthAccessToken")).getMessage());
    }
  }

  @Test
  public void createsACustomSchemaAsAFileOrAsData() throws Exception {
    try (Connection connection = connect("")) {
      File file = new File(folder.getRoot(), "Mine.rsd");
      ResultSet written = exec(connection, "EXEC CreateCustomSchema TableName = ?, Dimensions = ?, Metrics = ?, FileName = ?",
          "Mine", "ageGroup, gender", "viewerPercentage", file.getPath());
      assertEquals("true", written.getString("Success"));
      // With FileName, the schema is written to that path and the same path comes back in
      // SchemaFile.
      assertEquals(file.getPath(), written.getString("SchemaFile"));
      String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      assertTrue(text.contains("<rsb:info title=\"Mine\""));
      // The column takes the dimension's name with a capital first letter, gender to Gender, while
      // other:xPath keeps the name as given.
      assertTrue(text.contains("<attr name=\"Gender\" xs:type=\"string\" other:dimension=\"True\" other:xPath=\"gender\""));
      assertTrue(text.contains("<attr name=\"ViewerPercentage\" xs:type=\"double\" other:dimension=\"False\" other:defaultmetric=\"True\""));
      assertTrue(text.contains("<rsb:call op=\"youtubeanalyticsadoSelect\""));
      // Without FileName, the schema comes back Base64-encoded in FileData and must match the file
      // text exactly.
      ResultSet data = exec(connection, "EXEC CreateCustomSchema TableName = ?, Dimensions = ?, Metrics = ?", "Mine", "ageGroup, gender", "viewerPercentage");
      assertEquals(text, new String(Base64.getDecoder().decode(data.getString("FileData")), StandardCharsets.UTF_8));
      assertTrue(assertThrows(SQLException.class, () -> exec(connection, "EXEC CreateCustomSchema TableName = 'Mine'"))
          .getMessage().contains("Metrics"));
    }
  }

  @Test
  public void theLicenceServerRefusesAndNothingIsWritten() throws SQLException {
    File licence = new File(folder.getRoot(), "licence");
    try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
      String refusal = "The license server refuses: no license can be activated here.";
      // The server answers every request to its licence path with 403 and this message, and both
      // procedures must pass it on unchanged.
      assertEquals(refusal, assertThrows(SQLException.class, () -> statement.executeQuery(
          "EXEC SYS_ACTIVATELICENSE ProductKey = 'KEY', FileLocation = '" + licence.getPath() + "'")).getMessage());
      assertEquals(refusal, assertThrows(SQLException.class, () -> statement.executeQuery(
          "EXEC SYS_INSTALLTRIALLICENSE Name = 'me', Email = 'me@example.com', FileLocation = '" + licence.getPath() + "'")).getMessage());
    }
    try (Connection connection = DriverManager.getConnection("jdbc:youtubeanalytics:")) {
      assertTrue(assertThrows(SQLException.class, () -> connection.createStatement().executeQuery(
          "EXEC SYS_ACTIVATELICENSE ProductKey = 'KEY', FileLocation = '" + licence.getPath() + "'")).getMessage().contains("BaseURL"));
    }
    // None of the three failed calls may leave a licence file behind.
    assertFalse(licence.exists());
  }
}
