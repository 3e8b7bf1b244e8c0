package cdata.jdbc.youtubeanalytics;

import TalroFen.fib;
import TalroFen.BaseConnection;
import TalroFen.wfc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class YouTubeAnalyticsResultSet extends wfc implements ResultSet {
	/**
	 * Package-private, so only classes in this package can create it; all row handling is
	 * inherited.
	 */
	YouTubeAnalyticsResultSet(fib conn, BaseConnection statement) throws SQLException {
		super(conn, statement);
	}
}
