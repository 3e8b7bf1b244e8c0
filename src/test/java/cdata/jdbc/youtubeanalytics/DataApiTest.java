/*
 * Runs queries on Videos, VideoCategories and sys_connect over connections from the inherited
 * connect(String). The inherited column(ResultSet, String) gathers one column's values in row
 * order. The expected ids, counts and values all depend on the data behind StubTest.
 */
package cdata.jdbc.youtubeanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

/** The Data API tables and sys_connect against the stand-in. */
public class DataApiTest extends StubTest {
  @Test
  public void pushesAFilterAndReadsEveryPage() throws SQLException {
    try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
      // Seven ids come back with no filter; with ChannelId bound to UC2, only v5, v6 and v7
      // remain, in that order.
      assertEquals(7, column(statement.executeQuery("SELECT Id FROM Videos"), "Id").size());
      PreparedStatement prepared = connection.prepareStatement("SELECT Id, Title FROM Videos WHERE ChannelId = ?");
      prepared.setString(1, "UC2");
      assertEquals(Arrays.asList("v5", "v6", "v7"), column(prepared.executeQuery(), "Id"));
    }
  }

  @Test
  public void appliesOtherConditionsOrderAndLimitToTheRows() throws SQLException {
    try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
      ResultSet rows = statement.executeQuery(
          "SELECT Id, ViewCount FROM Videos WHERE ViewCount > 3000 AND ChannelId = 'UC1' ORDER BY ViewCount DESC LIMIT 2");
      assertTrue(rows.next());
      assertEquals("v1", rows.getString(1));
      assertEquals(15000L, rows.getObject(2));
      assertTrue(rows.next());
      assertEquals("v2", rows.getString(1));
      assertFalse(rows.next());
      // setMaxRows(1) caps the result as LIMIT 1 would: ascending by views, the first row is v6.
      statement.setMaxRows(1);
      assertEquals(Collections.singletonList("v6"), column(statement.executeQuery("SELECT Id FROM Videos ORDER BY ViewCount"), "Id"));
    }
  }

  @Test
  public void searchesAndMirrorsTheSearchTerm() throws SQLException {
    try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
      // The SearchTerms match ignores case, and the column echoes the term as the query wrote it,
      // so tutorial rather than TUTORIAL; an unmatched term gives no rows.
      ResultSet rows = statement.executeQuery("SELECT Id, SearchTerms FROM Videos WHERE SearchTerms = 'TUTORIAL'");
      assertEquals(Arrays.asList("v1", "v2", "v5"), column(rows, "Id"));
      rows = statement.executeQuery("SELECT SearchTerms FROM Videos WHERE SearchTerms = 'tutorial' LIMIT 1");
      assertEquals(Collections.singletonList("tutorial"), column(rows, "SearchTerms"));
      assertFalse(statement.executeQuery("SELECT Id FROM Videos WHERE SearchTerms = 'nothing like it'").next());
    }
  }

  @Test
  public void readsAggregatesAndConvertsTypes() throws SQLException {
    try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
      ResultSet rows = statement.executeQuery("SELECT TagsAggregate, PublishedAt, ViewCount FROM Videos WHERE Id = 'v1'");
      assertTrue(rows.next());
      // Aggregate columns come back as JSON array text; PublishedAt converts to a Timestamp at the
      // given UTC instant, and ViewCount to a long.
      assertEquals("[\"pasta\",\"cooking\",\"beginner\"]", rows.getString(1));
      assertEquals(Timestamp.from(java.time.Instant.parse("2025-11-03T10:00:00Z")), rows.getTimestamp(2));
      assertEquals(15000L, rows.getLong(3));
      rows = statement.executeQuery("SELECT Region, Title FROM VideoCategories WHERE Region = 'US'");
      // Every category row repeats the Region filter value, three rows for US.
      assertEquals(Arrays.asList("US", "US", "US"), column(rows, "Region"));
    }
  }

  @Test
  public void testsTheConnectionWithAndWithoutAToken() throws SQLException {
    try (Connection connection = connect("")) {
      // With no token setting, the check returns an empty result. An empty OAuthAccessToken
      // instead fails, with the service's message passed through unchanged.
      assertFalse(connection.createStatement().executeQuery("SELECT * FROM sys_connect").next());
    }
    try (Connection connection = connect("OAuthAccessToken=;")) {
      SQLException refused = assertThrows(SQLException.class,
          () -> connection.createStatement().executeQuery("SELECT * FROM sys_connect"));
      assertEquals("Request is missing a valid OAuth 2 access token.", refused.getMessage());
    }
  }
}
