/*
 * Describes a result's columns to JDBC callers by forwarding the connection, column array and row
 * source to the base metadata class.
 */
package cdata.jdbc.youtubeanalytics;

import TalroFen.BaseConnection;
import TalroFen.BaseResultSetMetaData;
import TalroFen.Column;
import TalroFen.RowSource;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class YouTubeAnalyticsResultSetMetaData extends BaseResultSetMetaData implements ResultSetMetaData {
	/**
	 * Package-private, so only classes in this package can construct it.
	 */
	YouTubeAnalyticsResultSetMetaData(BaseConnection connection, Column[] columnSet, RowSource rowIdent) throws SQLException {
		super(connection, columnSet, rowIdent);
	}
}
