import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Runs one SQL text through the driver and prints the result:
 * java -cp "target/classes:target/dependency/*" example/Query.java URL SQL [PARAMETER ...]
 */
public class Query {
  public static void main(String[] args) throws Exception {
    try (Connection connection = DriverManager.getConnection(args[0]);
        PreparedStatement statement = connection.prepareStatement(args[1])) {
      for (int i = 2; i < args.length; i++) {
        statement.setString(i - 1, args[i]);
      }
      if (!statement.execute()) {
        System.out.println(statement.getUpdateCount() + " row(s) changed");
        return;
      }
      try (ResultSet rows = statement.getResultSet()) {
        ResultSetMetaData meta = rows.getMetaData();
        StringBuilder line = new StringBuilder();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
          line.append(i > 1 ? " | " : "").append(meta.getColumnName(i));
        }
        System.out.println(line);
        while (rows.next()) {
          line.setLength(0);
          for (int i = 1; i <= meta.getColumnCount(); i++) {
            line.append(i > 1 ? " | " : "").append(rows.getString(i));
          }
          System.out.println(line);
        }
      }
    }
  }
}
