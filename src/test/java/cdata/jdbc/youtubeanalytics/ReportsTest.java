/*
 * Runs SELECT queries on the driver's analytics report tables and checks the rows, column names
 * and errors that come back from the local server's data file. The report helper binds the same
 * two dates as parameters 1 and 2, so every SQL text must put StartDate and EndDate first. The
 * tests cover grouping by dimensions, ORDER BY with LIMIT, star expansion, choice of report
 * variant by connection property or filter, and error messages reaching the caller.
 */
package cdata.jdbc.youtubeanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import org.junit.Test;

/** The analytics reports against the stand-in's report rows of 2026-01-01 to 2026-01-05. */
public class ReportsTest extends StubTest {
  private static ResultSet report(Connection connection, String sql) throws SQLException {
    PreparedStatement statement = connection.prepareStatement(sql);
    statement.setString(1, "2026-01-01");
    statement.setString(2, "2026-01-05");
    return statement.executeQuery();
  }

  @Test
  public void groupsDemographicsByAgeGroupAndGender() throws SQLException {
    try (Connection connection = connect("")) {
      ResultSet rows = report(connection,
          "SELECT AgeGroup, Gender, ViewerPercentage FROM Demographics WHERE StartDate = ? AND EndDate = ?");
      int count = 0;
      while (rows.next()) {
        count++;
        // Only this one group's value is checked; the count below checks for one row per distinct
        // age group and gender pair.
        if (rows.getString(1).equals("age25-34") && rows.getString(2).equals("female")) {
          // A delta of 0 demands an exact double, which works because the server rounds each sum
          // to six decimals.
          assertEquals(27.25, rows.getDouble(3), 0);
        }
      }
      assertEquals(5, count);
    }
  }

  @Test
  public void sortsAndCutsTopVideosByTheService() throws SQLException {
    try (Connection connection = connect("")) {
      ResultSet rows = report(connection,
          "SELECT Video, Views FROM TopVideos WHERE StartDate = ? AND EndDate = ? ORDER BY Views DESC LIMIT 2");
      // Expects v1 first with the most views, then v2, and no third row because of LIMIT 2.
      assertTrue(rows.next());
      assertEquals("v1", rows.getString(1));
      assertEquals(4680, rows.getLong(2));
      assertTrue(rows.next());
      assertEquals("v2", rows.getString(1));
      assertFalse(rows.next());
    }
  }

  @Test
  public void starGivesTheColumnsTheAnswerNames() throws SQLException {
    try (Connection connection = connect("")) {
      ResultSet rows = report(connection, "SELECT * FROM UserActivityByCountry WHERE StartDate = ? AND EndDate = ?");
      ResultSetMetaData meta = rows.getMetaData();
      // Star expands only to the report's own columns, so the StartDate and EndDate used in WHERE
      // are not among them.
      assertEquals(2, meta.getColumnCount());
      assertEquals("Country", meta.getColumnName(1));
      assertEquals("Views", meta.getColumnName(2));
      assertEquals(Arrays.asList("US", "GB", "DE"), column(rows, "Country"));
      // With no metric selected, the country report asks for its first metric, views.
      rows = report(connection, "SELECT Country FROM UserActivityByCountry WHERE StartDate = ? AND EndDate = ?");
      assertEquals(Arrays.asList("US", "GB", "DE"), column(rows, "Country"));
    }
  }

  @Test
  public void choosesTheContentOwnerAndPlaylistVariants() throws SQLException {
    String sql = "SELECT Country, Views FROM UserActivityByCountry WHERE StartDate = ? AND EndDate = ? AND Country = 'US'";
    try (Connection channel = connect(""); Connection owner = connect("ContentOwnerId=owner1")) {
      ResultSet rows = report(channel, sql);
      assertTrue(rows.next());
      // The channel report is the baseline here; the content owner's figure for the same query
      // below is lower.
      assertEquals(3531, rows.getLong("Views"));
      // The content owner's report asks for uploaderType==self, which leaves out a third party's row.
      rows = report(owner, sql);
      assertTrue(rows.next());
      assertEquals(2631, rows.getLong("Views"));
      rows = report(channel, "SELECT * FROM TopVideos WHERE StartDate = ? AND EndDate = ? AND IsCurated = TRUE");
      // IsCurated = TRUE switches TopVideos to its playlist form, whose first column is Playlist.
      // A row without a playlist value reads as SQL null.
      assertEquals("Playlist", rows.getMetaData().getColumnName(1));
      assertEquals(Arrays.asList("PL1", null), column(rows, "Playlist"));
    }
  }

  @Test
  public void refusalsOfTheRulesAndTheServiceReachTheCaller() throws SQLException {
    try (Connection connection = connect("")) {
      assertEquals("You have to specify a filter in WHERE for 'video' dimension. This is required only in case"
          + " when 'video' dimension is specified in projection.",
          assertThrows(SQLException.class, () -> report(connection,
              "SELECT Video, AgeGroup, ViewerPercentage FROM Demographics WHERE StartDate = ? AND EndDate = ?")).getMessage());
      // Adding a Video filter to the refused query makes it return a row.
      assertTrue(report(connection,
          "SELECT Video, AgeGroup, ViewerPercentage FROM Demographics WHERE StartDate = ? AND EndDate = ? AND Video = 'v1'").next());
      // A plain Statement with no dates reaches the server, which checks startDate first and whose
      // 400 message becomes the SQLException message.
      assertEquals("Required parameter: startDate", assertThrows(SQLException.class,
          () -> connection.createStatement().executeQuery("SELECT AgeGroup FROM Demographics")).getMessage());
    }
  }
}
