/*
 * Checks the bundled schema catalog: lookups by file name ignoring case, the default provider's
 * table list, and that every listed script parses with a title and a GET operation.
 */
package TalroFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class SchemaCatalogTest {
  @Test
  public void looksUpNamesIgnoringCaseWithTheirExtension() throws Exception {
    SchemaCatalog catalog = SchemaCatalog.getDefault();
    // The same stored text comes back for either case. A bare name without its extension, an empty
    // string or null answers null.
    assertSame(catalog.getSchema("VIDEOS.RSD"), catalog.getSchema("videos.rsd"));
    assertTrue(catalog.getSchema("Videos.rsd").contains("title=\"Videos\""));
    assertNull(catalog.getSchema("Videos"));
    assertNull(catalog.getSchema(""));
    assertNull(catalog.getSchema(null));
    assertTrue(catalog.hasSchema("sys_clearmetadatacache.rsb"));
    assertFalse(catalog.hasSchema("NoSuchTable.rsd"));
  }

  @Test
  public void listsEveryTableAndProcedureOfTheKnownProviderOnly() throws Exception {
    String[] names = SchemaCatalog.getDefault().getTableNames();
    // Names come back upper-cased with their extension, .rsd tables and .rsb procedures together,
    // thirty-six in all; an unknown provider lists none.
    assertEquals(36, names.length);
    assertTrue(Arrays.asList(names).containsAll(Arrays.asList("VIDEOS.RSD", "CREATECUSTOMSCHEMA.RSB")));
    assertTrue(SchemaCatalog.isKnownProvider("youtubeanalytics"));
    assertFalse(SchemaCatalog.isKnownProvider("Other"));
    assertEquals(0, SchemaCatalog.forProvider("Other").getTableNames().length);
  }

  @Test
  public void everyScriptParses() throws Exception {
    SchemaCatalog catalog = SchemaCatalog.getDefault();
    for (String name : catalog.getTableNames()) {
      Script script = Script.parse(name, catalog.getSchema(name));
      // SYS_EXTENSIONCOLUMNS.RSD is the only script allowed to lack a GET operation.
      assertTrue(name, script.title != null && (script.op("GET") != null || name.equals("SYS_EXTENSIONCOLUMNS.RSD")));
    }
    Script categories = Script.parse("VIDEOCATEGORIES.RSD", catalog.getSchema("VIDEOCATEGORIES.RSD"));
    assertEquals("regionCode", categories.column("region").get("other:internalname"));
  }
}
