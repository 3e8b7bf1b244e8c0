/*
 * Prepared-statement type for this driver that adds no members; the base class receives the SQL
 * text, owning connection and result-set options exactly as given.
 */
package cdata.jdbc.youtubeanalytics;

import TalroFen.BaseConnection;
import TalroFen.BasePreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class YouTubeAnalyticsPreparedStatement extends BasePreparedStatement implements PreparedStatement {

  /**
   * The three result-set ints carry JDBC type, concurrency and holdability values;
   * unoptimizerFlags is forwarded without checking.
   */
  public YouTubeAnalyticsPreparedStatement(String sql, BaseConnection conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int unoptimizerFlags) throws SQLException {
    super(sql,conn,resultSetType, resultSetConcurrency,resultSetHoldability,unoptimizerFlags);
  }



}
