package cdata.jdbc.youtubeanalytics;

import TalroFen.fib;
import TalroFen.Parameter;
import TalroFen.BaseConnection;
import TalroFen.umb;
import TalroFen.BaseParameterMetaData;
import TalroFen.vgb;
import TalroFen.wfc;
import TalroFen.xfc;
import TalroFen.yfc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

/** The public JDBC connection; it hands the core this package's statement, result set and metadata classes. */
public class YouTubeAnalyticsConnection extends BaseConnection implements Connection {
  YouTubeAnalyticsConnection(String url, Properties info) {
    super(url, info);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return new YouTubeAnalyticsStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return new YouTubeAnalyticsPreparedStatement(sql, this, resultSetType, resultSetConcurrency, resultSetHoldability, 2);
  }

  protected wfc createResultSet(fib rows) throws SQLException {
    return new YouTubeAnalyticsResultSet(rows, this);
  }

  protected yfc createProcedureResultSet(fib rows) throws SQLException {
    return new YouTubeAnalyticsSPResultSet(rows, this);
  }

  protected xfc createResultSetMetaData(vgb[] columns, umb source) throws SQLException {
    return new YouTubeAnalyticsResultSetMetaData(this, columns, source);
  }

  protected BaseParameterMetaData createParameterMetaData(List<Parameter> params) throws SQLException {
    return new YouTubeAnalyticsPreparedParameterMetaData(params, this);
  }
}
