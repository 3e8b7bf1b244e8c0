package TalroFen;

/** Where the rows of a result come from, for the result set's metadata. */
public class RowSource {
  final String catalog;
  final String schema;
  final String table;

  /**
   * The three names are only stored, for the result set's metadata.
   */
  RowSource(String catalog, String schema, String table) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
  }
}
