/*
 * Runs writes through the driver on Groups and GroupItems: insert, read back, update and delete.
 * It checks update counts and that refusals arrive as SQLExceptions carrying the service's
 * message. The expectations assume an existing group G1 that holds item v1, with connect and
 * column inherited from StubTest.
 */
package cdata.jdbc.youtubeanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

/** Groups and GroupItems: select, insert, update and delete against the stand-in. */
public class GroupsTest extends StubTest {
  /**
   * Moves to the first row, failing if there is none, and reads one column. The cursor stays on
   * that row, so later reads by index use the same row.
   */
  private static String only(ResultSet rows, String column) throws SQLException {
    assertTrue(rows.next());
    return rows.getString(column);
  }

  @Test
  public void insertsUpdatesAndDeletesAGroup() throws SQLException {
    try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
      PreparedStatement insert = connection.prepareStatement("INSERT INTO Groups (Snippet_Title, ContentDetails_ItemType) VALUES (?, ?)");
      insert.setString(1, "Cooking");
      insert.setString(2, "youtube#video");
      assertEquals(1, insert.executeUpdate());
      // executeUpdate returns only a count, so the new group's id is found again by its title.
      String id = only(statement.executeQuery("SELECT Id FROM Groups WHERE Snippet_Title = 'Cooking'"), "Id");
      PreparedStatement update = connection.prepareStatement("UPDATE Groups SET Snippet_Title = ? WHERE Id = ?");
      update.setString(1, "Baking");
      update.setString(2, id);
      assertEquals(1, update.executeUpdate());
      ResultSet group = statement.executeQuery("SELECT Snippet_Title, ContentDetails_ItemType FROM Groups WHERE Id = '" + id + "'");
      assertEquals("Baking", only(group, "Snippet_Title"));
      // Updating only the title leaves ContentDetails_ItemType as it was inserted.
      assertEquals("youtube#video", group.getString(2));
      assertEquals(1, statement.executeUpdate("DELETE FROM Groups WHERE Id = '" + id + "'"));
      // After the delete only G1 remains, which shows the insert added exactly one group and the
      // delete removed it.
      assertEquals(Collections.singletonList("G1"), column(statement.executeQuery("SELECT Id FROM Groups"), "Id"));
    }
  }

  @Test
  public void addsListsAndRemovesGroupItems() throws SQLException {
    try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
      PreparedStatement insert = connection.prepareStatement("INSERT INTO GroupItems (GroupId, Resource_Kind, Resource_Id) VALUES (?, ?, ?)");
      insert.setString(1, "G1");
      insert.setString(2, "youtube#video");
      insert.setString(3, "v2");
      assertEquals(1, insert.executeUpdate());
      // Descending by Resource_Id puts the new v2 ahead of v1, so the first row is the inserted
      // item, and its generated Id drives the delete.
      ResultSet items = statement.executeQuery("SELECT * FROM GroupItems WHERE GroupId = 'G1' ORDER BY Resource_Id DESC");
      assertTrue(items.next());
      assertEquals("v2", items.getString("Resource_Id"));
      String id = items.getString("Id");
      assertEquals(1, statement.executeUpdate("DELETE FROM GroupItems WHERE Id = '" + id + "'"));
      assertEquals(Arrays.asList("v1"), column(statement.executeQuery("SELECT Resource_Id FROM GroupItems WHERE GroupId = 'G1'"), "Resource_Id"));
    }
  }

  @Test
  public void refusalsReachTheCaller() throws SQLException {
    try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
      // A missing title is refused with the service's own message. Deleting an unknown id throws
      // instead of returning 0, and writes to Videos fail with a message that mentions read-only.
      assertEquals("A group needs a non-empty snippet.title.", assertThrows(SQLException.class,
          () -> statement.executeUpdate("INSERT INTO Groups (ContentDetails_ItemType) VALUES ('youtube#video')")).getMessage());
      assertEquals("Group not found: nothing", assertThrows(SQLException.class,
          () -> statement.executeUpdate("DELETE FROM Groups WHERE Id = 'nothing'")).getMessage());
      assertTrue(assertThrows(SQLException.class, () -> statement.executeUpdate("INSERT INTO Videos (Title) VALUES ('x')"))
          .getMessage().contains("read-only"));
    }
  }
}
