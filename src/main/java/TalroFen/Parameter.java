package TalroFen;

/** One ? parameter of a prepared statement: its index, value and SQL type. */
public class Parameter {
  final int index;
  Object value;
  /**
   * Types.NULL until a type is given for the parameter.
   */
  int sqlType = java.sql.Types.NULL;
  boolean set;

  Parameter(int index) {
    this.index = index;
  }
}
