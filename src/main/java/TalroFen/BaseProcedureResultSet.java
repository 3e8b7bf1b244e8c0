package TalroFen;

import java.sql.SQLException;

/** The result set of a procedure (EXEC): one row of its output columns. */
public class BaseProcedureResultSet extends BaseResultSet {
  public BaseProcedureResultSet(ResultRows rows, BaseConnection connection) throws SQLException {
    super(rows, connection);
  }
}
