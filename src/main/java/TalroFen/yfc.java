package TalroFen;

import java.sql.SQLException;

/** The result set of a procedure (EXEC): one row of its output columns. */
public class yfc extends wfc {
  public yfc(fib conn, BaseConnection statement) throws SQLException {
    super(conn, statement);
  }
}
