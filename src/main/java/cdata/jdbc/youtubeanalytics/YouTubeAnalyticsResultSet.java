/*
 * Result set for ordinary queries; rows and connection go directly to the base class, so all
 * cursor behavior comes from there.
 */
package cdata.jdbc.youtubeanalytics;

import TalroFen.BaseConnection;
import TalroFen.BaseResultSet;
import TalroFen.ResultRows;

import java.sql.ResultSet;
import java.sql.SQLException;

public class YouTubeAnalyticsResultSet extends BaseResultSet implements ResultSet {
	YouTubeAnalyticsResultSet(ResultRows rows, BaseConnection connection) throws SQLException {
		super(rows, connection);
	}
}
