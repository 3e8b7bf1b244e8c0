package cdata.jdbc.youtubeanalytics;

import TalroFen.BaseConnection;
import TalroFen.umb;
import TalroFen.vgb;
import TalroFen.xfc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class YouTubeAnalyticsResultSetMetaData extends xfc implements ResultSetMetaData {
	/**
	 * Package-private; passes the column array and row identifier through as given, so their
	 * length and order are decided by the caller.
	 */
	YouTubeAnalyticsResultSetMetaData(BaseConnection connection, vgb[] columnSet, umb rowIdent) throws SQLException {
		super(connection, columnSet, rowIdent);
	}
}
