package TalroFen;

import java.sql.Statement;
import java.util.List;

/** The rows of one executed statement, with their columns, their source and the statement. */
public class ResultRows {
  final Column[] columns;
  final RowSource source;
  final List<Object[]> rows;
  final Statement statement;

  /**
   * The arguments are kept as given, not copied, so later changes to the list show here.
   */
  ResultRows(Column[] columns, RowSource source, List<Object[]> rows, Statement statement) {
    this.columns = columns;
    this.source = source;
    this.rows = rows;
    this.statement = statement;
  }
}
