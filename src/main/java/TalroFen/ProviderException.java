package TalroFen;

import java.sql.SQLException;

/** An error in the provider's own definitions, such as a schema text that does not parse. */
public class ProviderException extends SQLException {
  /**
   * An SQLException, so definition errors travel through the usual JDBC throws clauses.
   */
  public ProviderException(String message, Throwable cause) {
    super(message, cause);
  }
}
