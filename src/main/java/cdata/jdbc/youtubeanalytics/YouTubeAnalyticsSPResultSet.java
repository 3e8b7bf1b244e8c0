package cdata.jdbc.youtubeanalytics;

import TalroFen.fib;
import TalroFen.qfc;
import TalroFen.yfc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class YouTubeAnalyticsSPResultSet extends yfc implements ResultSet {
	/**
	 * Separate ResultSet subclass with a different base type; construction matches the plain
	 * result set.
	 */
	YouTubeAnalyticsSPResultSet(fib conn, qfc statement) throws SQLException {
		super(conn, statement);
	}
}
