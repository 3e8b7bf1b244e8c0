/*
 * Registers one instance with DriverManager when the class loads, then answers DriverManager's
 * lookups. A URL that begins with ServiceClient.URL_PREFIX, ignoring case, gets a new
 * YouTubeAnalyticsConnection. Any other URL gets null, which under JDBC tells DriverManager to try
 * other drivers.
 */
package cdata.jdbc.youtubeanalytics;

import TalroFen.ServiceClient;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/** The JDBC driver for URLs that start with jdbc:youtubeanalytics:; it registers itself when loaded. */
public class YouTubeAnalyticsDriver implements Driver {
  static {
    try {
      DriverManager.registerDriver(new YouTubeAnalyticsDriver());
    } catch (SQLException e) {
      // A failed registration aborts class loading instead of leaving a driver that DriverManager
      // cannot find.
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    return acceptsURL(url) ? new YouTubeAnalyticsConnection(url, info) : null;
  }

  public boolean acceptsURL(String url) throws SQLException {
    // A null URL is refused before regionMatches runs; only the prefix's length is compared, so
    // any text may follow it.
    return url != null && url.regionMatches(true, 0, ServiceClient.URL_PREFIX, 0, ServiceClient.URL_PREFIX.length());
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() { return 1; }
  public int getMinorVersion() { return 0; }
  public boolean jdbcCompliant() { return false; }
  public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
