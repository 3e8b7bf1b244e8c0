package TalroFen;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.Map;
import java.util.TreeMap;

/** One column of a schema script: an attr, an input (pseudo column) or a procedure output. */
public class Column {
  /**
   * Type names are looked up ignoring case, so "Decimal" and "decimal" give the same SQL type.
   */
  private static final Map<String, Integer> TYPES = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

  static {
    TYPES.put("string", Types.VARCHAR);
    TYPES.put("datetime", Types.TIMESTAMP);
    TYPES.put("date", Types.DATE);
    TYPES.put("long", Types.BIGINT);
    TYPES.put("integer", Types.INTEGER);
    TYPES.put("double", Types.DOUBLE);
    TYPES.put("decimal", Types.DECIMAL);
    TYPES.put("boolean", Types.BOOLEAN);
  }

  final String name;
  /** attr, input or output: the element the column came from. */
  final String kind;
  final int type;
  /** The element's attributes, names matched ignoring case. */
  final Map<String, String> attributes;

  Column(String kind, Map<String, String> attributes) {
    this.kind = kind;
    this.attributes = attributes;
    this.name = attributes.get("name");
    // An xs:type missing from TYPES makes the column VARCHAR, so its values stay text.
    this.type = TYPES.getOrDefault(typeName(), Types.VARCHAR);
  }

  String get(String attribute) {
    return attributes.get(attribute);
  }

  boolean is(String attribute) {
    return "true".equalsIgnoreCase(get(attribute));
  }

  /** The schema's xs:type, string by default. */
  String typeName() {
    return attributes.getOrDefault("xs:type", "string");
  }

  /** other:xpath, or the name with its first letter lower-cased. */
  String xpath() {
    String xpath = get("other:xpath");
    return xpath != null ? xpath : lowerFirst(name);
  }

  static String lowerFirst(String s) {
    // An empty name stays empty; "ChannelId" gives "channelId".
    return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  /** Converts a value read from a service or given in SQL to this column's type. */
  Object convert(Object value) {
    return convert(value, type);
  }

  /** Converts a value to the Java class of an SQL type. */
  static Object convert(Object value, int type) {
    // JSON null from an answer is treated like Java null.
    if (value == null || value == org.json.JSONObject.NULL) {
      return null;
    }
    String text = String.valueOf(value);
    switch (type) {
      case Types.BIGINT:
        // Parsing through BigDecimal accepts "12.0" and "1e3"; a fraction is dropped, so "12.7"
        // gives 12, and a value past long's range keeps only its low 64 bits.
        return value instanceof Long ? value : new BigDecimal(text).longValue();
      case Types.INTEGER:
        return value instanceof Integer ? value : new BigDecimal(text).intValue();
      case Types.DOUBLE:
        return value instanceof Double ? value : Double.valueOf(text);
      case Types.DECIMAL:
        return value instanceof BigDecimal ? value : new BigDecimal(text);
      case Types.BOOLEAN:
        // Only "true" in any case or "1" is true; any other text, "yes" included, is false.
        return value instanceof Boolean ? value : "true".equalsIgnoreCase(text) || "1".equals(text);
      case Types.DATE:
        if (value instanceof java.util.Date) {
          return new Date(((java.util.Date) value).getTime());
        }
        // A date-time text keeps only its first ten characters (yyyy-MM-dd), so its time and
        // offset are dropped.
        return Date.valueOf(LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text));
      case Types.TIMESTAMP:
        if (value instanceof java.util.Date) {
          return new Timestamp(((java.util.Date) value).getTime());
        }
        // A text of exactly ten characters is a bare date and becomes midnight in the JVM's
        // default time zone.
        if (text.length() == 10) {
          return Timestamp.valueOf(LocalDate.parse(text).atStartOfDay());
        }
        try {
          return Timestamp.from(OffsetDateTime.parse(text).toInstant());
        } catch (java.time.format.DateTimeParseException e) {
          // A text without an offset is read as local time, with a space allowed in place of the
          // T; a text that neither form parses throws DateTimeParseException to the caller.
          return Timestamp.valueOf(LocalDateTime.parse(text.replace(' ', 'T')));
        }
      default:
        return text;
    }
  }
}
