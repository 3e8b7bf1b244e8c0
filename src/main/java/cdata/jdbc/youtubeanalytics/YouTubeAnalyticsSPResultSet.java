/*
 * Result set for stored-procedure calls, built on the procedure base class rather than the plain
 * query one; it only forwards rows and connection.
 */
package cdata.jdbc.youtubeanalytics;

import TalroFen.BaseConnection;
import TalroFen.BaseProcedureResultSet;
import TalroFen.ResultRows;

import java.sql.ResultSet;
import java.sql.SQLException;

public class YouTubeAnalyticsSPResultSet extends BaseProcedureResultSet implements ResultSet {
	YouTubeAnalyticsSPResultSet(ResultRows rows, BaseConnection connection) throws SQLException {
		super(rows, connection);
	}
}
