package TalroFen;

/** Builds service errors from a code and a message with {N} placeholders. */
public final class ErrorFactory {
  private ErrorFactory() { }

  /** Replaces each {N} with args[N] as plain text, so apostrophes in the message stay. */
  public static ServiceException create(String code, String message, Object... args) {
    // A placeholder with no matching argument stays in the text as {N}; extra arguments are
    // ignored.
    for (int i = 0; i < args.length; i++) {
      message = message.replace("{" + i + "}", String.valueOf(args[i]));
    }
    // The code must be a decimal integer, or parseInt throws NumberFormatException.
    return new ServiceException(message, Integer.parseInt(code));
  }
}
