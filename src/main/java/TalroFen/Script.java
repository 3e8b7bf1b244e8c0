package TalroFen;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** A parsed schema script of the catalog: a table (.rsd) or a procedure (.rsb). */
final class Script {
  String title;
  final List<Column> columns = new ArrayList<Column>();
  final List<Column> inputs = new ArrayList<Column>();
  final List<Column> outputs = new ArrayList<Column>();
  /** The rsb:set values, names matched ignoring case. */
  final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  /** The op of each method script (GET, POST, MERGE, DELETE). */
  final Map<String, String> ops = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  /** The top-level call or push op. */
  String op;

  /**
   * The name only labels the error; any failure while parsing or reading becomes a
   * ProviderException that keeps the cause.
   */
  static Script parse(String name, String text) throws ProviderException {
    Script script = new Script();
    try {
      // Not namespace-aware: the xs: and other: prefixes are not declared.
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(text))).getDocumentElement();
      // Only the root's direct child elements are read; text and comment nodes are skipped.
      for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
        if (node instanceof Element) {
          script.read((Element) node);
        }
      }
    } catch (Exception e) {
      throw new ProviderException("Cannot read the schema " + name + ": " + e.getMessage(), e);
    }
    return script;
  }

  private void read(Element element) {
    Map<String, String> attributes = attributes(element);
    switch (element.getTagName()) {
      case "rsb:info":
        title = attributes.get("title");
        // "*" walks every descendant, so attr, input and output elements are collected at any
        // depth, in document order.
        NodeList children = element.getElementsByTagName("*");
        for (int i = 0; i < children.getLength(); i++) {
          Element child = (Element) children.item(i);
          String tag = child.getTagName();
          // Tag names match exactly, with case; any other tag is ignored.
          List<Column> list = tag.equals("attr") ? columns : tag.equals("input") ? inputs : tag.equals("output") ? outputs : null;
          if (list != null) {
            list.add(new Column(tag, attributes(child)));
          }
        }
        break;
      case "rsb:set":
        // A later rsb:set with the same attr, ignoring case, replaces the earlier one; one without
        // attr throws here and surfaces as a ProviderException.
        settings.put(attributes.get("attr"), attributes.get("value"));
        break;
      case "rsb:script":
        // Only the first rsb:call under the script, at any depth, gives the method's op; a script
        // without a call adds nothing.
        NodeList calls = element.getElementsByTagName("rsb:call");
        if (calls.getLength() > 0) {
          ops.put(attributes.get("method"), ((Element) calls.item(0)).getAttribute("op"));
        }
        break;
      case "rsb:call":
      case "rsb:push":
        // A later top-level call or push replaces the op.
        op = attributes.get("op");
        break;
      default:
        break;
    }
  }

  private static Map<String, String> attributes(Element element) {
    // Keys ignore case, so "Name" and "name" read the same attribute.
    Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    NamedNodeMap list = element.getAttributes();
    for (int i = 0; i < list.getLength(); i++) {
      map.put(list.item(i).getNodeName(), list.item(i).getNodeValue());
    }
    return map;
  }

  /** The op that runs a method: its script's, else the top-level op for GET. */
  String op(String method) {
    String found = ops.get(method);
    // The method is looked up ignoring case, but only an exact "GET" falls back to the top-level
    // op.
    return found == null && method.equals("GET") ? op : found;
  }

  /** A result column (attr) by name, ignoring case, or null. */
  Column column(String name) {
    return find(columns, name);
  }

  /** An attr or an input by name, ignoring case, or null. */
  Column columnOrInput(String name) {
    Column found = find(columns, name);
    // An attr wins over an input with the same name.
    return found != null ? found : find(inputs, name);
  }

  static Column find(List<Column> list, String name) {
    for (Column column : list) {
      // The first match wins; every column here needs a name attribute.
      if (column.name.equalsIgnoreCase(name)) {
        return column;
      }
    }
    return null;
  }
}
