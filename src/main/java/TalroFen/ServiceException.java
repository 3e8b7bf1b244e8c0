package TalroFen;

import java.sql.SQLException;

/** An error raised by a service rule or a service answer; its code is the vendor code. */
public class ServiceException extends SQLException {
  public ServiceException(String message, int code) {
    // No SQLState is set; the code is what getErrorCode() returns.
    super(message, null, code);
  }
}
