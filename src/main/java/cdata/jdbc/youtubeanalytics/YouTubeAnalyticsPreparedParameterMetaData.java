/*
 * Supplies JDBC parameter metadata by passing the statement's parameter list and client straight
 * to the shared base implementation.
 */
package cdata.jdbc.youtubeanalytics;

import TalroFen.BaseParameterMetaData;
import TalroFen.Parameter;
import TalroFen.ServiceClient;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

public class YouTubeAnalyticsPreparedParameterMetaData extends BaseParameterMetaData implements ParameterMetaData {
  /**
   * Any SQLException raised by the base constructor propagates unchanged to the caller.
   */
  public YouTubeAnalyticsPreparedParameterMetaData(List<Parameter> params, ServiceClient connection) throws SQLException {
    super(params, connection);
  }
}
