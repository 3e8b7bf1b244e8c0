/*
 * Drives the driver through DriverManager on system tables and procedures. It covers parameter
 * binding and metadata, WHERE, ORDER BY and LIMIT over the rows, the cache-clearing procedure, and
 * error messages that name what could not be found.
 */
package cdata.jdbc.youtubeanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import org.junit.Test;

/** The driver's core through DriverManager, on the tables and procedures that need no service. */
public class CoreTest {
  private static Connection connect() throws SQLException {
    // The URL is the bare prefix with no properties after it.
    return DriverManager.getConnection("jdbc:youtubeanalytics:");
  }

  @Test
  public void listsTheKeyOfATableGivenAsAParameter() throws SQLException {
    try (Connection connection = connect();
        PreparedStatement statement = connection.prepareStatement(
            "SELECT TableName, ColumnName, IsPrimary FROM sys_indexes WHERE TableName = ?")) {
      // One ? in the query gives one parameter before anything is bound.
      assertEquals(1, statement.getParameterMetaData().getParameterCount());
      statement.setString(1, "videos");
      ResultSet rows = statement.executeQuery();
      ResultSetMetaData meta = rows.getMetaData();
      assertEquals(3, meta.getColumnCount());
      // Column names keep their declared case, and IsPrimary reports as a JDBC BOOLEAN; the table
      // name comes back as Sys_Indexes although the query wrote sys_indexes.
      assertEquals("ColumnName", meta.getColumnName(2));
      assertEquals(Types.BOOLEAN, meta.getColumnType(3));
      assertEquals("Sys_Indexes", meta.getTableName(1));
      assertTrue(rows.next());
      // getString by label ignores case, as tablename finds TableName; Videos has exactly one key
      // row, Id.
      assertEquals("Videos", rows.getString("tablename"));
      assertEquals("Id", rows.getString(2));
      assertTrue(rows.getBoolean(3));
      assertFalse(rows.next());
    }
  }

  @Test
  public void whereOrderAndLimitApplyToTheOpRows() throws SQLException {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      ResultSet rows = statement.executeQuery("SELECT * FROM sys_indexes");
      int count = 0;
      while (rows.next()) {
        count++;
      }
      assertEquals(16, count);
      rows = statement.executeQuery(
          "SELECT [TableName] FROM \"sys_indexes\" WHERE TableName >= 'V' AND TableName <> 'Videos' ORDER BY TableName DESC LIMIT 1");
      assertTrue(rows.next());
      assertEquals("VideoCategories", rows.getString(1));
      assertFalse(rows.next());
    }
  }

  @Test
  public void clearsTheMetadataCache() throws SQLException {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      assertTrue(statement.execute("SELECT * FROM sys_indexes WHERE TableName = 'Videos'"));
      // EXEC and EXECUTE both run a procedure. Name narrows the clear to one table, and without it
      // the call still yields a result set.
      ResultSet result = statement.executeQuery("EXEC SYS_CLEARMETADATACACHE Name = 'Videos'");
      assertTrue(result instanceof YouTubeAnalyticsSPResultSet);
      assertTrue(result.next());
      assertTrue(statement.execute("EXECUTE SYS_CLEARMETADATACACHE"));
    }
  }

  @Test
  public void namesWhatItCannotFind() throws SQLException {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      // Each message must contain what was missing: the unknown table or column, the FileLocation
      // input SYS_ACTIVATELICENSE lacks, or the end of the statement after a bare WHERE.
      assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("SELECT * FROM NoSuchTable"))
          .getMessage().contains("NoSuchTable"));
      assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("SELECT NoSuchColumn FROM sys_indexes"))
          .getMessage().contains("NoSuchColumn"));
      assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("EXEC SYS_ACTIVATELICENSE ProductKey = 'k'"))
          .getMessage().contains("FileLocation"));
      assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("SELECT * FROM sys_indexes WHERE"))
          .getMessage().contains("end of the statement"));
    }
  }
}
