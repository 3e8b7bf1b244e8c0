package cdata.jdbc.youtubeanalytics;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import youtube.ApiStub;

/** Starts the stand-in server on a free port with stubs/data.json for the tests of a class. */
public abstract class StubTest {
  static HttpServer server;

  @BeforeClass
  public static void startStub() throws IOException {
    // Port 0 lets the system pick a free port, and connect reads the port back from the server's
    // address.
    server = ApiStub.start("stubs/data.json", 0);
  }

  @AfterClass
  public static void stopStub() {
    server.stop(0);
  }

  /** A connection to the stand-in with a token and the given further properties. */
  static Connection connect(String properties) throws SQLException {
    // The given properties must be ";"-separated name=value pairs. BaseURL sends every request to
    // the local server.
    return DriverManager.getConnection("jdbc:youtubeanalytics:BaseURL=http://127.0.0.1:"
        + server.getAddress().getPort() + ";OAuthAccessToken=test-token;" + properties);
  }

  /** The values of one column of every row, as text. */
  static List<String> column(ResultSet rows, String name) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rows.next()) {
      values.add(rows.getString(name));
    }
    return values;
  }
}
