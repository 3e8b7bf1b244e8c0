package cdata.jdbc.youtubeanalytics;

import TalroFen.fib;
import TalroFen.BaseConnection;
import TalroFen.yfc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class YouTubeAnalyticsSPResultSet extends yfc implements ResultSet {
	/**
	 * Separate ResultSet subclass with a different base type; construction matches the plain
	 * result set.
	 */
	YouTubeAnalyticsSPResultSet(fib conn, BaseConnection statement) throws SQLException {
		super(conn, statement);
	}
}
