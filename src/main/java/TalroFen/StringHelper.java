package TalroFen;

import java.util.ArrayList;
import java.util.List;

/** Null-safe string helpers used by the catalog and the report rules. */
public final class StringHelper {
  private StringHelper() { }

  /** True when both are null or both are equal ignoring case. */
  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /** The parts between separators, empty parts dropped; null or "" gives an empty array. */
  public static String[] split(String s, String separator) {
    List<String> parts = new ArrayList<String>();
    if (!isEmpty(s)) {
      int start = 0;
      // The <= bound lets a trailing separator end the loop: for "a," start reaches 2, finds no
      // separator, adds nothing and stops.
      while (start <= s.length()) {
        int end = s.indexOf(separator, start);
        if (end == -1) {
          end = s.length();
        }
        // Skips empty parts, so "a,,b" split on "," gives "a" and "b".
        if (end > start) {
          parts.add(s.substring(start, end));
        }
        start = end + separator.length();
      }
    }
    return parts.toArray(new String[0]);
  }
}
