/*
 * Checks the static report tables in ReportDefinitions: name and id lookups, default field lists,
 * sort rules and the rules that refuse a request. Each refusal is a ServiceException, and the
 * tests compare its message in full. initTables sets the tables up once, before any test runs.
 */
package TalroFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class ReportDefinitionsTest {
  @BeforeClass
  public static void init() {
    ReportDefinitions.initTables();
  }

  /**
   * Passes only when call throws a ServiceException whose message equals message exactly; no
   * throw, or an exception of another type, fails the test.
   */
  private static void assertRefused(String message, ThrowingRunnable call) {
    assertEquals(message, assertThrows(ServiceException.class, call).getMessage());
  }

  @Test
  public void mapsNamesToVariantBlocks() {
    // Name lookup ignores case, and an unknown name answers -99 rather than throwing. Ids and
    // names are not one-to-one: devices maps to 8, yet 11 maps back to Devices.
    assertEquals(8, ReportDefinitions.reportIdOf("devices"));
    assertEquals(-99, ReportDefinitions.reportIdOf("Nothing"));
    assertEquals("Devices", ReportDefinitions.reportNameOf(11));
    // Variant 10 carries an uploaderType filter while 9 answers the empty string, so callers can
    // append the result without a null check.
    assertEquals("uploaderType==self", ReportDefinitions.getUploaderTypeFilter(10));
    assertEquals("", ReportDefinitions.getUploaderTypeFilter(9));
  }

  @Test
  public void buildFieldListCompletesTheRequestWithTheReportDefaults() {
    // Variant 0 fills an empty request with ageGroup but keeps a request that names its own field.
    // Variant 4 adds video after any requested field, so country becomes country,video.
    assertEquals("ageGroup", ReportDefinitions.buildFieldList(0, "", true));
    assertEquals("gender", ReportDefinitions.buildFieldList(0, "gender", true));
    assertEquals("video", ReportDefinitions.buildFieldList(4, "", true));
    assertEquals("country,video", ReportDefinitions.buildFieldList(4, "country", true));
    assertEquals("deviceType", ReportDefinitions.buildFieldList(8, "", true));
    // Odd variants ignore the request and answer the defaults alone.
    assertEquals("ageGroup", ReportDefinitions.buildFieldList(1, "gender", true));
    // Variant 1 answers its default whatever is requested; the boolean picks which default, true
    // giving ageGroup and false viewerPercentage.
    assertEquals("viewerPercentage", ReportDefinitions.buildFieldList(1, "views", false));
  }

  @Test
  public void validateRequestParamsEnforcesEachCategory() throws ServiceException {
    // Each call passes a comma-separated list, a category and a report id; the category written as
    // 2 takes filter expressions such as country==US.
    ReportDefinitions.validateRequestParams("ageGroup,gender", ReportDefinitions.DIMENSION, 0);
    // views may not be named as a dimension; the message points the caller to the WHERE clause
    // instead.
    assertRefused("views dimension can only be specified in the WHERE clause",
        () -> ReportDefinitions.validateRequestParams("ageGroup,views", ReportDefinitions.DIMENSION, 0));
    assertRefused("These metrics are required by the service: viewerPercentage",
        () -> ReportDefinitions.validateRequestParams("views", ReportDefinitions.METRIC, 1));
    // In report 8, deviceType and operatingSystem exclude each other, so naming both is refused,
    // while report 0 insists on viewerPercentage among its metrics.
    assertRefused("You have to specify exactly one of these dimensions: deviceType,operatingSystem",
        () -> ReportDefinitions.validateRequestParams("deviceType,operatingSystem", ReportDefinitions.DIMENSION, 8));
    assertRefused("You have to specify at least one of these metrics: viewerPercentage",
        () -> ReportDefinitions.validateRequestParams("views", ReportDefinitions.METRIC, 0));
    assertRefused("You have to specify at most one of these filters: country,province,continent,subContinent",
        () -> ReportDefinitions.validateRequestParams("country==US,continent==019", 2, 0));
  }

  @Test
  public void contentOwnerFiltersNeedOneOfVideoChannelGroupOrUploaderType() throws ServiceException {
    // Under report 2, an uploaderType filter alone or a video filter alone passes. country alone
    // is refused, and so is video combined with uploaderType.
    ReportDefinitions.validateRequestParams("uploaderType==self", 2, 2);
    ReportDefinitions.validateRequestParams("video==v1", 2, 2);
    String message = "You must specify the following filters: video, channel, group, or "
        + "a supported combination of uploaderType and claimedStatus";
    assertRefused(message, () -> ReportDefinitions.validateRequestParams("country==US", 2, 2));
    assertRefused(message, () -> ReportDefinitions.validateRequestParams("video==v1,uploaderType==self", 2, 2));
  }

  @Test
  public void validateSortAcceptsOnlyTheReportSorts() throws ServiceException {
    // Null and empty sorts are accepted; otherwise the sort must match one the report allows, sign
    // included, so views fails where -views passes.
    ReportDefinitions.validateSort("", 0);
    ReportDefinitions.validateSort(null, 0);
    ReportDefinitions.validateSort("-views", 4);
    assertEquals("-views", ReportDefinitions.getDefaultSortField(4));
    assertRefused("Service does not support sorting by views", () -> ReportDefinitions.validateSort("views", 4));
    assertRefused("Service does not support sorting by -views", () -> ReportDefinitions.validateSort("-views", 0));
  }

  @Test
  public void aVideoDimensionNeedsAVideoFilter() throws ServiceException {
    ReportDefinitions.validateFilterForDimensions("ageGroup,video", "video==v1", 0);
    ReportDefinitions.validateFilterForDimensions("ageGroup", "", 0);
    // A video dimension is refused unless the filter names video; without a video dimension, an
    // empty filter is fine.
    assertRefused("You have to specify a filter in WHERE for 'video' dimension. This is required only in case"
        + " when 'video' dimension is specified in projection.",
        () -> ReportDefinitions.validateFilterForDimensions("ageGroup,video", "country==US", 0));
  }
}
