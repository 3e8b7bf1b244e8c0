/*
 * Binds the shared BaseConnection core to this driver. The core keeps the connection's state, and
 * each factory method here returns this package's own statement, prepared statement, result set,
 * procedure result set or metadata object, built around this connection. As a result, every object
 * handed back through JDBC is one of this driver's types.
 */
package cdata.jdbc.youtubeanalytics;

import TalroFen.BaseConnection;
import TalroFen.BaseParameterMetaData;
import TalroFen.BaseProcedureResultSet;
import TalroFen.BaseResultSet;
import TalroFen.BaseResultSetMetaData;
import TalroFen.Column;
import TalroFen.Parameter;
import TalroFen.ResultRows;
import TalroFen.RowSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

/** The public JDBC connection; it hands the core this package's statement, result set and metadata classes. */
public class YouTubeAnalyticsConnection extends BaseConnection implements Connection {
  /**
   * Package-private, so outside code reaches it only through the driver's connect; the URL and
   * properties are passed straight to the core.
   */
  YouTubeAnalyticsConnection(String url, Properties info) {
    super(url, info);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return new YouTubeAnalyticsStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return new YouTubeAnalyticsPreparedStatement(sql, this, resultSetType, resultSetConcurrency, resultSetHoldability, 2);
  }

  protected BaseResultSet createResultSet(ResultRows rows) throws SQLException {
    return new YouTubeAnalyticsResultSet(rows, this);
  }

  /**
   * Wraps the rows of an EXEC call; CoreTest expects a procedure's result to be a
   * YouTubeAnalyticsSPResultSet.
   */
  protected BaseProcedureResultSet createProcedureResultSet(ResultRows rows) throws SQLException {
    return new YouTubeAnalyticsSPResultSet(rows, this);
  }

  protected BaseResultSetMetaData createResultSetMetaData(Column[] columns, RowSource source) throws SQLException {
    return new YouTubeAnalyticsResultSetMetaData(this, columns, source);
  }

  protected BaseParameterMetaData createParameterMetaData(List<Parameter> params) throws SQLException {
    return new YouTubeAnalyticsPreparedParameterMetaData(params, this);
  }
}
