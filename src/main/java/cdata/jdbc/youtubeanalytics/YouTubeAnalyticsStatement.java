/*
 * Plain statement type for this driver; its constructor forwards the JDBC result-set settings to
 * the base class along with a fixed 2.
 */
package cdata.jdbc.youtubeanalytics;

import TalroFen.BaseConnection;
import TalroFen.BaseStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class YouTubeAnalyticsStatement extends BaseStatement implements Statement {
  public YouTubeAnalyticsStatement(BaseConnection conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    super(conn, 2,resultSetType, resultSetConcurrency,resultSetHoldability);
  }
}
