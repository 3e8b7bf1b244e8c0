/*
 * Holds static lookup tables that describe, for each analytics report, which dimensions, metrics,
 * filters and sorts a request may or must use. It also checks requests and fills them out against
 * those tables. A report id is the index of its type name times four plus a variant from 0 to 3,
 * so the ten names give ids 0 to 39 into arrays sized for forty. initTables must run before any
 * lookup: until then each per-report slot of the three element tables is null. Callers turn a name
 * into an id with reportIdOf, then use buildFieldList to complete a field list, or the validate
 * methods, which throw a ServiceException from ErrorFactory on the first broken rule.
 */
package TalroFen;

public final class ReportDefinitions {
  /**
   * Number of variants per report type and the stride between type ids: type index 2 ("Devices")
   * owns ids 8 to 11.
   */
  public static final int MAX_VARIANTS_SUPPORTED = 4;
  /**
   * Size of every per-report table; equals the ten type names times MAX_VARIANTS_SUPPORTED, so
   * each id from reportIdOf plus a variant offset lands inside the arrays.
   */
  public static final int MAX_REPORT_TYPES = 40;

  /**
   * Order matters: the position of a name, times MAX_VARIANTS_SUPPORTED, is the id of its variant
   * 0, so inserting or reordering names shifts every id and its table rows.
   */
  public static String[] reportTypes = {
    "Demographics",
    "TopVideos",
    "Devices",
    "EngagementReports",
    "TimeBasedReports",
    "AdPerformanceReports",
    "UserActivityByCity",
    "UserActivityByCountry",
    "UserActivityByProvince",
    "TrafficSources"
  };

  // Per report id, the dimensions, metrics and filters of the report, each grouped by the
  // category indexes below.
  public static String[][][] dimensions = new String[MAX_REPORT_TYPES][][];
  /**
   * Each string inside a category is one comma separated group of names, and every check treats
   * each group on its own.
   */
  public static String[][][] metrics = new String[MAX_REPORT_TYPES][][];
  /**
   * Filter groups may hold whole conditions such as "isCurated==1", which validateRequestParams
   * looks for as text within the request.
   */
  public static String[][][] filters = new String[MAX_REPORT_TYPES][][];

  /**
   * Comma separated sorts, each written with a leading "-"; validateSort accepts only exact
   * entries from this list, and getDefaultSortField returns its first entry, so the order sets the
   * default.
   */
  public static String[] defaultSorts = new String[MAX_REPORT_TYPES];
  /**
   * Left at -1 by initTables for every report that gets no explicit limit; set to 200 or 250 for
   * the listing reports.
   */
  public static int[] maxResults = new int[MAX_REPORT_TYPES];

  /** Constant for each type of element describing the report. */
  static final int DIMENSION = 0;

  /**
   * Any element value other than DIMENSION or METRIC is handled as FILTER by
   * validateRequestParams.
   */
  static final int METRIC = 1;
  static final int FILTER = 2;

  // The categories of elements in a report.  Corresponds to the index of the element.
  // Indexes 3 and 5 hold further optional elements; they are only read when checking that a
  // requested dimension is known to the report.
  static final int REQUIRED = 0;
  static final int SPECIFY_ONE = 1;
  static final int SPECIFY_AT_LEAST_ONE = 2;
  /**
   * Index 3 sits between SPECIFY_AT_LEAST_ONE and this one, so the seven slots per report are 0 to
   * 6 and initTables allocates exactly seven.
   */
  static final int SPECIFY_AT_MOST_ONE = 4;
  // Dimensions that may only be requested together with a matching filter.
  static final int FILTER_CAN_BECOME_DIMENSION = 6;

  /**
   * Together with UPLOADER_TYPE, looked up as plain text in the filter list of variant 2 reports,
   * where either may stand in for the video, channel or group filter.
   */
  static final String CLAIMED_STATUS = "claimedStatus";
  static final String UPLOADER_TYPE = "uploaderType";


  /**
   * Parses the strings and returns the int indicative of a report type used for all the lookup
   * maps.
   *
   * @param reportName The name of the report
   * @return The int indicative of a report type
   */
  public static int reportIdOf(String reportName) {
    // Linear search: the first name that matches case-insensitively wins, so "devices" gives index
    // 2 and id 8.
    for (int i = 0; i < reportTypes.length; i++) {
      if (StringHelper.equalsIgnoreCase(reportTypes[i], reportName)) {
        // Always returns variant 0 of the type; callers add 1 to 3 themselves to reach the other
        // variants.
        return i * MAX_VARIANTS_SUPPORTED;
      }
    }
    // Sentinel for an unknown name; it is not a valid index into any table.
    return -99;
  }

  /**
   * Parses the integer and returns the name of the type of report used for urls
   *
   * @param reportId The id of the report
   * @return The name of the report
   */
  public static String reportNameOf(int reportId) {
    // Integer division drops the variant: ids 36 to 39 all give "TrafficSources", and 37 / 4 = 9.
    return reportTypes[reportId / MAX_VARIANTS_SUPPORTED];
  }
  /**
   * Determines whether the given ID represents one of the odd variants (1 or 3) of its report
   * type.
   *
   * @param reportId The ID of the report
   * @return True if the ID represents variant 1 or 3, false otherwise
   */
  public static boolean isSecondaryVariant(int reportId) {

    // Variants 1 and 3 are the ones whose tables require the "isCurated==1" filter and offer
    // playlist metrics; e.g. 9 % 4 = 1 gives true, while 10 % 4 = 2 gives false.
    return (reportId % MAX_VARIANTS_SUPPORTED == 1)
        || (reportId % MAX_VARIANTS_SUPPORTED == 3);
  }

  /**
   * Can be called again to rebuild the tables from scratch, since it replaces every row instead of
   * merging into it.
   */
  public static void initTables() {
    // first we initialize everything
    for (int i = 0; i < MAX_REPORT_TYPES; i++) {
      // Seven slots per report, one per category index 0 to 6, so every category read later exists
      // even for ids the code below never fills.
      dimensions[i] = new String[7][];
      metrics[i] = new String[7][];
      filters[i] = new String[7][];
      // Reports that are assigned nothing below, such as 13, 15, 20, 21, 23, 25 and 27, keep these
      // empty defaults, so every check on them passes trivially and buildFieldList adds nothing.
      maxResults[i] = -1;
      defaultSorts[i] = "";
      for (int j = 0; j < 7; j++) {
        // Empty arrays rather than null let every loop over a category simply run zero times when
        // the report has nothing there.
        dimensions[i][j] = new String[0];
        metrics[i][j] = new String[0];
        filters[i][j] = new String[0];
      }
    }

    // Demographics
    dimensions[0][SPECIFY_AT_LEAST_ONE] = new String[] {"ageGroup,gender,video"};
    // Listing video here means a request that projects the video dimension must also filter on
    // video.
    dimensions[0][FILTER_CAN_BECOME_DIMENSION] = new String[] {"video"};
    dimensions[0][5] =
        new String[] {"creatorContentType,liveOrOnDemand,subscribedStatus,youtubeProduct"};
    metrics[0][SPECIFY_AT_LEAST_ONE] = new String[] {"viewerPercentage"};
    // Two independent groups: at most one geographic filter and, separately, at most one of video
    // or group.
    filters[0][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "video,group"};
    filters[0][5] = new String[] {"liveOrOnDemand,subscribedStatus,youtubeProduct"};

    // Id 1 is the secondary Demographics variant; like the other odd ids, it requires the
    // curated-playlist filter and, for odd ids, buildFieldList ignores the caller's list.
    dimensions[1][SPECIFY_AT_LEAST_ONE] = new String[] {"ageGroup,gender"};
    dimensions[1][5] = new String[] {"subscribedStatus,youtubeProduct"};
    // A required metric is added by buildFieldList whenever the requested list does not already
    // contain it.
    metrics[1][REQUIRED] = new String[] {"viewerPercentage"};
    filters[1][REQUIRED] = new String[] {"isCurated==1"};
    filters[1][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "video,group"};
    filters[1][5] = new String[] {"subscribedStatus,youtubeProduct"};

    dimensions[2][SPECIFY_AT_LEAST_ONE] = new String[] {"ageGroup,gender"};
    dimensions[2][5] =
        new String[] {"creatorContentType,liveOrOnDemand,subscribedStatus,youtubeProduct"};
    metrics[2][SPECIFY_AT_LEAST_ONE] = new String[] {"viewerPercentage"};
    // For variant 2 reports this group is not checked as a plain exactly-one rule;
    // validateRequestParams lets uploaderType or claimedStatus replace it.
    filters[2][SPECIFY_ONE] = new String[] {"video,channel,group"};
    filters[2][SPECIFY_AT_MOST_ONE] = new String[] {"country,province,continent,subContinent"};
    filters[2][5] = new String[] {"liveOrOnDemand,subscribedStatus,youtubeProduct"};

    dimensions[3][SPECIFY_AT_LEAST_ONE] = new String[] {"ageGroup,gender"};
    dimensions[3][5] = new String[] {"subscribedStatus,youtubeProduct"};
    metrics[3][REQUIRED] = new String[] {"viewerPercentage"};
    filters[3][REQUIRED] = new String[] {"isCurated==1"};
    // Variant 3 allows filtering by playlist, channel or group, but at most one of them.
    filters[3][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "playlist,channel,group"};
    filters[3][5] = new String[] {"subscribedStatus,youtubeProduct"};

    // TopVideos
    dimensions[4][REQUIRED] = new String[] {"video"};
    // Category 3 entries only widen the set of dimensions that pass the known-dimension check in
    // validateRequestParams.
    dimensions[4][3] = new String[] {"creatorContentType"};
    metrics[4][SPECIFY_AT_LEAST_ONE] = new String[] {
        "views,comments,likes,dislikes,videosAddedToPlaylists,videosRemovedFromPlaylists"
        + ",shares,estimatedMinutesWatched,averageViewDuration,averageViewPercentage"
        + ",annotationClickThroughRate,annotationCloseRate,annotationImpressions"
        + ",annotationClickableImpressions,annotationClosableImpressions,annotationClicks"
        + ",annotationCloses,subscribersGained,subscribersLost"};
    filters[4][SPECIFY_AT_MOST_ONE] = new String[] {"country,continent,subContinent"};
    // Sorting is limited to these four descending sorts, and "-views" is the default.
    defaultSorts[4] = "-views,-estimatedMinutesWatched,-subscribersGained,-subscribersLost";
    maxResults[4] = 200;

    dimensions[5][REQUIRED] = new String[] {"playlist"};
    metrics[5][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,estimatedMinutesWatched,averageViewDuration,playlistStarts"
        + ",viewsPerPlaylistStart,averageTimeInPlaylist"};
    filters[5][REQUIRED] = new String[] {"isCurated==1"};
    filters[5][SPECIFY_AT_MOST_ONE] = new String[] {"country,province,continent,subContinent"};
    filters[5][5] = new String[] {"playlist,subscribedStatus,youtubeProduct"};
    defaultSorts[5] = "-views,-estimatedMinutesWatched,-playlistStarts";
    maxResults[5] = 200;

    dimensions[6][REQUIRED] = new String[] {"video"};
    dimensions[6][3] = new String[] {"creatorContentType"};
    metrics[6][SPECIFY_AT_LEAST_ONE] = new String[] {
        "views,comments,likes,dislikes,videosAddedToPlaylists,videosRemovedFromPlaylists"
        + ",shares,estimatedMinutesWatched,averageViewDuration,averageViewPercentage"
        + ",annotationClickThroughRate,annotationCloseRate,annotationImpressions"
        + ",annotationClickableImpressions,annotationClosableImpressions,annotationClicks"
        + ",annotationCloses,subscribersGained,subscribersLost,estimatedRevenue"
        + ",estimatedAdRevenue,grossRevenue,estimatedRedPartnerRevenue,monetizedPlaybacks"
        + ",playbackBasedCpm,adImpressions,cpm"};
    // Id 6 (variant 2) must name a channel filter, or else uploaderType or claimedStatus, under
    // the variant 2 rule.
    filters[6][SPECIFY_ONE] = new String[] {"channel"};
    filters[6][SPECIFY_AT_MOST_ONE] = new String[] {"country,continent,subContinent"};
    defaultSorts[6] = "-views,-estimatedRevenue,-estimatedRedPartnerRevenue"
        + ",-estimatedMinutesWatched,-subscribersGained,-subscribersLost";
    maxResults[6] = 200;

    dimensions[7][REQUIRED] = new String[] {"playlist"};
    metrics[7][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,estimatedMinutesWatched,averageViewDuration,playlistStarts"
        + ",viewsPerPlaylistStart,averageTimeInPlaylist"};
    filters[7][REQUIRED] = new String[] {"isCurated==1"};
    filters[7][SPECIFY_AT_MOST_ONE] =
        new String[] {"playlist,channel", "country,province,continent,subContinent"};
    filters[7][5] = new String[] {"subscribedStatus,youtubeProduct"};
    defaultSorts[7] = "-views,-estimatedMinutesWatched,-playlistStarts";
    maxResults[7] = 200;

    // Devices
    dimensions[8][SPECIFY_ONE] = new String[] {"deviceType,operatingSystem"};
    dimensions[8][5] = new String[] {
        "creatorContentType,day,liveOrOnDemand,subscribedStatus,youtubeProduct"};
    metrics[8][SPECIFY_AT_LEAST_ONE] = new String[] {"views,estimatedMinutesWatched"};
    filters[8][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "video,group"};
    filters[8][5] =
        new String[] {"operatingSystem,liveOrOnDemand,subscribedStatus,youtubeProduct"};

    dimensions[9][SPECIFY_ONE] = new String[] {"deviceType,operatingSystem"};
    dimensions[9][5] = new String[] {"day,subscribedStatus,youtubeProduct"};
    metrics[9][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,estimatedMinutesWatched,playlistStarts,viewsPerPlaylistStart"
        + ",averageTimeInPlaylist"};
    filters[9][REQUIRED] = new String[] {"isCurated==1"};
    filters[9][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "playlist,channel,group"};
    filters[9][5] = new String[] {"operatingSystem,subscribedStatus,youtubeProduct"};

    // Unlike ids 8 and 9, the variant 2 report fixes deviceType as required instead of letting the
    // caller choose.
    dimensions[10][REQUIRED] = new String[] {"deviceType"};
    dimensions[10][5] = new String[] {
        "creatorContentType,day,liveOrOnDemand,subscribedStatus,youtubeProduct"};
    metrics[10][SPECIFY_AT_LEAST_ONE] = new String[] {"views,estimatedMinutesWatched"};
    filters[10][SPECIFY_ONE] = new String[] {"video,channel,group"};
    filters[10][SPECIFY_AT_MOST_ONE] = new String[] {"country,province,continent,subContinent"};
    filters[10][5] =
        new String[] {"operatingSystem,liveOrOnDemand,subscribedStatus,youtubeProduct"};

    dimensions[11][REQUIRED] = new String[] {"deviceType"};
    dimensions[11][5] = new String[] {"day,subscribedStatus,youtubeProduct"};
    metrics[11][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,estimatedMinutesWatched,playlistStarts,viewsPerPlaylistStart"
        + ",averageTimeInPlaylist"};
    filters[11][REQUIRED] = new String[] {"isCurated==1"};
    filters[11][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "playlist,channel,group"};
    filters[11][5] = new String[] {"operatingSystem,subscribedStatus,youtubeProduct"};

    // Engagement Reports
    dimensions[12][REQUIRED] = new String[] {"sharingService"};
    dimensions[12][3] = new String[] {"creatorContentType,subscribedStatus"};
    metrics[12][SPECIFY_AT_LEAST_ONE] = new String[] {"shares"};
    filters[12][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,continent,subContinent", "video,group"};
    filters[12][3] = new String[] {"subscribedStatus"};

    // Ids 13 and 15 are left with the defaults from the first loop, so the Engagement type only
    // has variants 0 and 2 defined.
    dimensions[14][REQUIRED] = new String[] {"sharingService"};
    dimensions[14][3] = new String[] {"subscribedStatus"};
    metrics[14][SPECIFY_AT_LEAST_ONE] = new String[] {"shares"};
    filters[14][SPECIFY_ONE] = new String[] {"video,channel,group"};
    filters[14][SPECIFY_AT_MOST_ONE] = new String[] {"country,continent,subContinent"};
    filters[14][3] = new String[] {"subscribedStatus"};

    // Time based reports
    dimensions[16][5] = new String[] {"day,month,video"};
    dimensions[16][3] = new String[] {"creatorContentType"};
    dimensions[16][FILTER_CAN_BECOME_DIMENSION] = new String[] {"video"};
    metrics[16][SPECIFY_AT_LEAST_ONE] = new String[] {
        "views,comments,likes,dislikes,videosAddedToPlaylists,videosRemovedFromPlaylists"
        + ",shares,estimatedMinutesWatched,averageViewDuration,averageViewPercentage"
        + ",annotationClickThroughRate,annotationCloseRate,annotationImpressions"
        + ",annotationClickableImpressions,annotationClosableImpressions,annotationClicks"
        + ",annotationCloses,subscribersGained,subscribersLost,estimatedRevenue"
        + ",estimatedAdRevenue,grossRevenue,estimatedRedPartnerRevenue,monetizedPlaybacks"
        + ",playbackBasedCpm,adImpressions,cpm"};
    filters[16][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,continent,subContinent", "video,group"};

    // Exactly one time grain, day or month; buildFieldList adds "day" when neither appears.
    dimensions[17][SPECIFY_ONE] = new String[] {"day,month"};
    dimensions[17][5] = new String[] {"subscribedStatus,youtubeProduct"};
    metrics[17][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,estimatedMinutesWatched,averageViewDuration,playlistStarts"
        + ",viewsPerPlaylistStart,averageTimeInPlaylist"};
    filters[17][REQUIRED] = new String[] {"isCurated==1"};
    filters[17][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "playlist,channel,group"};
    filters[17][5] = new String[] {"subscribedStatus,youtubeProduct"};

    dimensions[18][SPECIFY_ONE] = new String[] {"day,month"};
    dimensions[18][3] = new String[] {"creatorContentType"};
    metrics[18][SPECIFY_AT_LEAST_ONE] = new String[] {
        "views,comments,likes,dislikes,videosAddedToPlaylists,videosRemovedFromPlaylists"
        + ",shares,estimatedMinutesWatched,averageViewDuration,averageViewPercentage"
        + ",annotationClickThroughRate,annotationCloseRate,annotationImpressions"
        + ",annotationClickableImpressions,annotationClosableImpressions"
        + ",annotationClicks,annotationCloses,subscribersGained,subscribersLost,estimatedRevenue"
        + ",estimatedAdRevenue,grossRevenue,estimatedRedPartnerRevenue"
        + ",monetizedPlaybacks,playbackBasedCpm,adImpressions,cpm"};
    // Variant 2 again: one of video, channel or group, or uploaderType/claimedStatus instead.
    filters[18][SPECIFY_ONE] = new String[] {"video,channel,group"};
    filters[18][SPECIFY_AT_MOST_ONE] = new String[] {"country,continent,subContinent"};

    dimensions[19][SPECIFY_ONE] = new String[] {"day,month"};
    dimensions[19][5] = new String[] {"subscribedStatus,youtubeProduct"};
    metrics[19][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,estimatedMinutesWatched,averageViewDuration,playlistStarts"
        + ",viewsPerPlaylistStart,averageTimeInPlaylist"};
    filters[19][REQUIRED] = new String[] {"isCurated==1"};
    filters[19][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "playlist,channel,group"};
    filters[19][5] = new String[] {"subscribedStatus,youtubeProduct"};

    // Ad performance
    dimensions[22][REQUIRED] = new String[] {"adType"};
    dimensions[22][3] = new String[] {"day"};
    metrics[22][SPECIFY_AT_LEAST_ONE] = new String[] {"grossRevenue,adImpressions,cpm"};
    filters[22][SPECIFY_ONE] = new String[] {"video,group"};
    filters[22][SPECIFY_AT_MOST_ONE] = new String[] {"country,continent,subContinent"};

    // user activity city
    dimensions[24][REQUIRED] = new String[] {"city"};
    dimensions[24][5] = new String[] {"creatorContentType,country,province,subscribedStatus"};
    // A dimension at-most-one group: day and month cannot both be projected, though either alone
    // is allowed.
    dimensions[24][SPECIFY_AT_MOST_ONE] = new String[] {"day,month"};
    metrics[24][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,estimatedMinutesWatched,averageViewDuration,averageViewPercentage"};
    filters[24][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "video,group"};
    defaultSorts[24] = "-views,-estimatedMinutesWatched";
    maxResults[24] = 250;

    // Same dimensions as id 24, but as variant 2 it must carry a video, channel or group filter,
    // or the uploaderType alternative.
    dimensions[26][REQUIRED] = new String[] {"city"};
    dimensions[26][5] = new String[] {"creatorContentType,country,province,subscribedStatus"};
    dimensions[26][SPECIFY_AT_MOST_ONE] = new String[] {"day,month"};
    metrics[26][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,estimatedMinutesWatched,averageViewDuration,averageViewPercentage"};
    filters[26][SPECIFY_ONE] = new String[] {"video,channel,group"};
    filters[26][SPECIFY_AT_MOST_ONE] = new String[] {"country,province,continent,subContinent"};
    defaultSorts[26] = "-views,-estimatedMinutesWatched";
    maxResults[26] = 250;

    // user activity country
    dimensions[28][REQUIRED] = new String[] {"country"};
    dimensions[28][3] = new String[] {"creatorContentType"};
    metrics[28][SPECIFY_AT_LEAST_ONE] = new String[] {
        "views,redViews,comments,likes,dislikes,videosAddedToPlaylists"
        + ",videosRemovedFromPlaylists,shares,estimatedMinutesWatched,estimatedRedMinutesWatched"
        + ",averageViewDuration,averageViewPercentage,annotationClickThroughRate"
        + ",annotationCloseRate,annotationImpressions,annotationClickableImpressions"
        + ",annotationClosableImpressions,annotationClicks,annotationCloses,cardClickRate"
        + ",cardTeaserClickRate,cardImpressions,cardTeaserImpressions,cardClicks,cardTeaserClicks"
        + ",subscribersGained,subscribersLost,estimatedRevenue,estimatedAdRevenue"
        + ",grossRevenue,estimatedRedPartnerRevenue,monetizedPlaybacks,playbackBasedCpm"
        + ",adImpressions,cpm"};
    // Without a province option, at most one of continent or subContinent and at most one of video
    // or group.
    filters[28][SPECIFY_AT_MOST_ONE] = new String[] {"continent,subContinent", "video,group"};

    dimensions[30][REQUIRED] = new String[] {"country"};
    dimensions[30][3] = new String[] {"creatorContentType"};
    metrics[30][SPECIFY_AT_LEAST_ONE] = new String[] {
        "views,redViews,comments,likes,dislikes,videosAddedToPlaylists"
        + ",videosRemovedFromPlaylists,shares,estimatedMinutesWatched,estimatedRedMinutesWatched"
        + ",averageViewDuration,averageViewPercentage,annotationClickThroughRate,"
        + "annotationCloseRate,annotationImpressions,annotationClickableImpressions"
        + ",annotationClosableImpressions,annotationClicks,annotationCloses,cardClickRate"
        + ",cardTeaserClickRate,cardImpressions,cardTeaserImpressions,cardClicks"
        + ",cardTeaserClicks,subscribersGained,subscribersLost,estimatedRevenue"
        + ",estimatedAdRevenue,grossRevenue,estimatedRedPartnerRevenue,monetizedPlaybacks"
        + ",playbackBasedCpm,adImpressions,cpm"};
    filters[30][SPECIFY_ONE] = new String[] {"video,channel,group"};
    // Both groups are checked here: the variant 2 rule on video, channel or group, and at most one
    // of video or group.
    filters[30][SPECIFY_AT_MOST_ONE] = new String[] {"continent,subContinent", "video,group"};

    // Assignment order does not matter; each statement writes only its own id's slot.
    dimensions[29][REQUIRED] = new String[] {"country"};
    dimensions[29][5] = new String[] {"subscribedStatus,youtubeProduct"};
    dimensions[29][3] = new String[] {"creatorContentType"};
    metrics[29][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,redViews,estimatedMinutesWatched,estimatedRedMinutesWatched"
        + ",averageViewDuration,playlistStarts,viewsPerPlaylistStart,averageTimeInPlaylist"};
    filters[29][REQUIRED] = new String[] {"isCurated==1"};
    filters[29][SPECIFY_AT_MOST_ONE] =
        new String[] {"continent,subContinent", "playlist,group"};
    filters[29][5] = new String[] {"subscribedStatus,youtubeProduct"};

    dimensions[31][REQUIRED] = new String[] {"country"};
    dimensions[31][5] = new String[] {"subscribedStatus,youtubeProduct"};
    dimensions[31][3] = new String[] {"creatorContentType"};
    metrics[31][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,redViews,estimatedMinutesWatched,estimatedRedMinutesWatched"
        + ",averageViewDuration,playlistStarts,viewsPerPlaylistStart,averageTimeInPlaylist"};
    filters[31][REQUIRED] = new String[] {"isCurated==1"};
    filters[31][SPECIFY_AT_MOST_ONE] =
        new String[] {"continent,subContinent", "playlist,group"};
    filters[31][5] = new String[] {"subscribedStatus,youtubeProduct"};

    // user activity province
    dimensions[32][REQUIRED] = new String[] {"province"};
    dimensions[32][3] = new String[] {"creatorContentType"};
    metrics[32][SPECIFY_AT_LEAST_ONE] = new String[] {
        "views,redViews,estimatedMinutesWatched,estimatedRedMinutesWatched,averageViewDuration"
        + ",averageViewPercentage,annotationClickThroughRate,annotationCloseRate"
        + ",annotationImpressions,annotationClickableImpressions,annotationClosableImpressions"
        + ",annotationClicks,annotationCloses,cardClickRate,cardTeaserClickRate,cardImpressions"
        + ",cardTeaserImpressions,cardClicks,cardTeaserClicks"};
    // Required filter groups are matched as text, so the request must contain "country==US"
    // exactly as written.
    filters[32][REQUIRED] = new String[] {"country==US"};
    filters[32][SPECIFY_AT_MOST_ONE] = new String[] {"video,group"};

    dimensions[33][REQUIRED] = new String[] {"province"};
    dimensions[33][3] = new String[] {"subscribedStatus,youtubeProduct"};
    metrics[33][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,redViews,estimatedMinutesWatched,estimatedRedMinutesWatched"
        + ",averageViewDuration,playlistStarts,viewsPerPlaylistStart,averageTimeInPlaylist"};
    // One group with two names: both "country==US" and "isCurated==1" must appear, and the error
    // message quotes the whole group.
    filters[33][REQUIRED] = new String[] {"country==US,isCurated==1"};
    filters[33][SPECIFY_AT_MOST_ONE] = new String[] {"playlist,group"};
    filters[33][5] = new String[] {"subscribedStatus,youtubeProduct"};

    dimensions[34][REQUIRED] = new String[] {"province"};
    dimensions[34][3] = new String[] {"creatorContentType"};
    metrics[34][SPECIFY_AT_LEAST_ONE] = new String[] {
        "views,redViews,estimatedMinutesWatched,estimatedRedMinutesWatched,averageViewDuration"
        + ",averageViewPercentage,annotationClickThroughRate,annotationCloseRate"
        + ",annotationImpressions,annotationClickableImpressions,annotationClosableImpressions"
        + ",annotationClicks,annotationCloses,cardClickRate,cardTeaserClickRate,cardImpressions"
        + ",cardTeaserImpressions,cardClicks,cardTeaserClicks"};
    filters[34][REQUIRED] = new String[] {"country==US"};
    // Variant 2 province report: video or group, or else uploaderType or claimedStatus, through
    // the variant 2 filter rule.
    filters[34][SPECIFY_ONE] = new String[] {"video,group"};

    dimensions[35][REQUIRED] = new String[] {"province"};
    dimensions[35][3] = new String[] {"subscribedStatus,youtubeProduct"};
    metrics[35][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,redViews,estimatedMinutesWatched,estimatedRedMinutesWatched"
        + ",averageViewDuration,playlistStarts,viewsPerPlaylistStart,averageTimeInPlaylist"};
    filters[35][REQUIRED] = new String[] {"country==US,isCurated==1"};
    filters[35][SPECIFY_AT_MOST_ONE] = new String[] {"playlist,channel,group"};
    filters[35][5] = new String[] {"subscribedStatus,youtubeProduct"};

    // Traffic sources
    dimensions[36][SPECIFY_ONE] =
        new String[] {"insightTrafficSourceType,insightTrafficSourceDetail"};
    dimensions[36][5] =
        new String[] {"creatorContentType,video,day,liveOrOnDemand,subscribedStatus"};
    // A projected video dimension here needs a matching video filter, enforced by
    // validateFilterForDimensions.
    dimensions[36][FILTER_CAN_BECOME_DIMENSION] = new String[] {"video"};
    metrics[36][SPECIFY_AT_LEAST_ONE] = new String[] {"views,estimatedMinutesWatched"};
    filters[36][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "video,group"};
    filters[36][5] = new String[] {"liveOrOnDemand,subscribedStatus"};
    // Only a sort list is set for traffic sources; maxResults stays at -1.
    defaultSorts[36] = "-views,-estimatedMinutesWatched";

    dimensions[37][SPECIFY_ONE] =
        new String[] {"insightTrafficSourceType,insightTrafficSourceDetail"};
    dimensions[37][5] = new String[] {"day,subscribedStatus"};
    metrics[37][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,estimatedMinutesWatched,playlistStarts,viewsPerPlaylistStart"
        + ",averageTimeInPlaylist"};
    filters[37][REQUIRED] = new String[] {"isCurated==1"};
    filters[37][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "playlist,channel,group"};
    filters[37][3] = new String[] {"subscribedStatus"};
    defaultSorts[37] = "-views,-estimatedMinutesWatched,-playlistStarts";

    // Variants 2 and 3 fix the source type as required, so the detail dimension is not accepted at
    // all.
    dimensions[38][REQUIRED] = new String[] {"insightTrafficSourceType"};
    dimensions[38][3] = new String[] {"creatorContentType"};
    dimensions[38][5] = new String[] {"day,liveOrOnDemand,subscribedStatus"};
    metrics[38][SPECIFY_AT_LEAST_ONE] = new String[] {"views,estimatedMinutesWatched"};
    filters[38][SPECIFY_ONE] = new String[] {"video,channel,group"};
    filters[38][SPECIFY_AT_MOST_ONE] = new String[] {"country,province,continent,subContinent"};
    filters[38][5] = new String[] {"liveOrOnDemand,subscribedStatus"};

    dimensions[39][REQUIRED] = new String[] {"insightTrafficSourceType"};
    dimensions[39][5] = new String[] {"day,subscribedStatus"};
    metrics[39][SPECIFY_AT_LEAST_ONE] =
        new String[] {"views,estimatedMinutesWatched,playlistStarts,viewsPerPlaylistStart"
        + ",averageTimeInPlaylist"};
    filters[39][REQUIRED] = new String[] {"isCurated==1"};
    filters[39][SPECIFY_AT_MOST_ONE] =
        new String[] {"country,province,continent,subContinent", "playlist,channel,group"};
    filters[39][3] = new String[] {"subscribedStatus"};
  }

  /**
   * Helper method to facilitate constructing list items.
   *
   * @param buffer The string buffer
   * @param listItem the item to be appended
   */
  public static void appendItem(StringBuilder buffer, String listItem) {
    // Adds the separator only after existing content: "" plus "video" gives "video", and "video"
    // plus "views" gives "video,views".
    if (buffer.length() > 0) {
      buffer.append(",");
    }

    buffer.append(listItem);
  }
  /**
   * Given the type of report and category, return all possible values as a string.
   *
   * @param reportId Id of the report that we are interested in.
   * @param requested The list requested so far.  Ignored for the odd variants.
   * @param isDimension Whether the dimensions or the metrics of the report are used
   * @return The requested list completed with the defaults of the report.  Comma separated if
   *     more than one.
   */
  public static String buildFieldList(int reportId, String requested, boolean isDimension) {
    // Only dimensions or metrics; filters are never completed by this method.
    String[][] fields = isDimension ? dimensions[reportId] : metrics[reportId];
    StringBuilder list = new StringBuilder();
    // For odd variants the caller's list is discarded, so the result holds only the report's own
    // defaults; e.g. id 9 with "day" yields just "deviceType".
    if (isSecondaryVariant(reportId)) {
      requested = "";
    }
    // The requested text is kept verbatim at the front; defaults are appended after it, separated
    // by commas.
    list.append(requested);
    for (String dimension : fields[REQUIRED]) {
      String[] temp = StringHelper.split(dimension, ",");
      for (String s : temp) {
        // Presence is a substring test, so a name that appears inside a longer requested name
        // counts as already there. Each absent name appends its whole group; the required groups
        // in the tables hold one name each, so this adds just that name.
        if (requested.indexOf(s) == -1) {
          appendItem(list, dimension);
        }
      }
    }
    boolean needToAdd = false;
    // Each at-least-one group that has no name in the request contributes only its first name;
    // e.g. Devices metrics with "" gives "views".
    for (String dimension : fields[SPECIFY_AT_LEAST_ONE]) {
       needToAdd = true;
       String[] temp = StringHelper.split(dimension, ",");
       for (String s : temp) {
         if (requested.indexOf(s) != -1) {
           needToAdd = false;
           break;
         }
       }
       if (needToAdd) {
         appendItem(list, temp[0]);
       }
     }

    // Same first-name rule for exactly-one groups: buildFieldList(8, "", true) returns
    // "deviceType", and with "operatingSystem" requested it adds nothing.
    for (int i = 0; i < fields[SPECIFY_ONE].length; i++) {
      String s = fields[SPECIFY_ONE][i];
      String[] temp = StringHelper.split(s, ",");
      needToAdd = true;
      for (String t : temp) {
        if (requested.indexOf(t) != -1) {
          needToAdd = false;
          break;
        }
      }
      if (needToAdd) {
        // Add the first element of the temp.
        appendItem(list, temp[0]);
      }
    }

    // No de-duplication or validation happens here; validateRequestParams is the place that
    // enforces the rules.
    return list.toString();
  }

  /**
   * Returns the filter that indicates the uploader type filter. Items that do not support
   * uploaderType should simply return empty string.
   *
   * @param reportId The id of the report
   * @return The filter or empty string if none is required.
   */
  public static String getUploaderTypeFilter(int reportId) {
    // Variant 2 ids, such as 2, 6, 10 or 38, get the self-uploader condition; every other id gets
    // "".
    if (reportId % MAX_VARIANTS_SUPPORTED == 2) {
      return "uploaderType==self";
    }
    return "";
  }

  /**
   * Returns the first of the supported sorts of the report.
   *
   * @param reportId The id of the report
   * @return The sort or empty string if the report has none.
   */
  public static String getDefaultSortField(int reportId) {
    // The empty check covers reports never given sorts, whose entry is "" after initTables; id 6
    // gives "-views".
    return StringHelper.isEmpty(defaultSorts[reportId])
        ? "" : StringHelper.split(defaultSorts[reportId], ",")[0];
  }

  /**
   * If any of the specified sorts is not supported by the report, throw a ServiceException.
   *
   * @param sorts The comma separated sorts
   * @param reportId The id of the report
   * @throws ServiceException if sort is unmatchable.
   */
  public static void validateSort(String sorts, int reportId) throws ServiceException {
    // Each sort must equal a listed entry exactly, including the leading "-" and case, so "views"
    // fails on id 24 while "-views" passes.
    String[] sortList = StringHelper.split(sorts, ",");
    String[] defaultSortList = StringHelper.split(defaultSorts[reportId], ",");
    for (String sort : sortList) {
      boolean found = false;
      for (String defaultSort : defaultSortList) {
        if (sort.equals(defaultSort)) {
          found = true;
          break;
        }
      }
      if (!found) {
        // Stops at the first unsupported sort and names only that one.
        throw ErrorFactory.create("500", "Service does not support sorting by {0}", sort);
      }
    }
  }

  /**
   * Throws a ServiceException unless the input matches.
   *
   * @param elementList The element that needs to be matched for validation.  Each element is comma
   *     separated.
   * @param element The current element type
   * @param reportId The report id that this request is for.
   */
  public static void validateRequestParams(String elementList, int element, int reportId)
      throws ServiceException {
    // Picks the table for the element type; the checks below then run in a fixed order, and the
    // first failure throws.
    String category = "";
    String[][][] elementCategory = null;
    if (element == DIMENSION) {
      elementCategory = dimensions;
      category = "dimensions";
    } else if (element == METRIC) {
      elementCategory = metrics;
      category = "metrics";
    } else { //Filter.  The param name is "filters".
      elementCategory = filters;
      category = "filters";
    }
    // Every requested dimension has to appear in one of the categories 0 to 5 of the report.
    if (element == DIMENSION) {
      // Each requested dimension must occur as text inside some group of categories 0 to 5, so a
      // dimension listed only under FILTER_CAN_BECOME_DIMENSION is rejected here.
      for (String dimension : StringHelper.split(elementList, ",")) {
        boolean found = false;
        for (int i = REQUIRED; i <= 5; i++) {
          for (String item : dimensions[reportId][i]) {
            // The test runs on the whole group string, so a fragment of a listed name, such as
            // "age" inside "ageGroup,gender,video", also counts as found.
            if (item.indexOf(dimension) != -1) {
              found = true;
            }
          }
        }
        if (!found) {
          throw ErrorFactory.create(
              "500",
              "{0} dimension can only be specified in the WHERE clause",
              dimension);
        }
      }
    }

    // Every name of every required group must appear somewhere in the request; e.g. filters for id
    // 33 need both "country==US" and "isCurated==1".
    for (String group : elementCategory[reportId][REQUIRED]) {
      for (String name : StringHelper.split(group, ",")) {
        if (elementList.indexOf(name) == -1) {
          throw ErrorFactory.create(
              "500",
              "These {0} are required by the service: {1}",
              category,
              group);
        }
      }
    }

    // Some special handling needed for "uploaderType-->claimedStatus" support
    if ((reportId % MAX_VARIANTS_SUPPORTED == 2) && (element == FILTER)) { // For uploaderType support only and filter
      // Either name counts toward the uploader alternative; their combined count decides the
      // branch below.
      String[] uploaderTypeFilters = {CLAIMED_STATUS, UPLOADER_TYPE};
      // Matches within the last list of the specify-one category.
      int specifyOneCount = 0;
      for (String listOfParams : elementCategory[reportId][SPECIFY_ONE]) {
        String[] params = StringHelper.split(listOfParams, ",");
        // The count is reset for each list, so after the loop it reflects only the final
        // specify-one list of the report.
        specifyOneCount = 0;
        for (int j = 0; j < params.length; j++) {
          if (elementList.indexOf(params[j]) != -1) {
            specifyOneCount = specifyOneCount + 1;
          }
        }
      }
      int uploaderTypeFilterListCount = 0;
      for (String uploaderTypeParams : uploaderTypeFilters) {
        if (elementList.indexOf(uploaderTypeParams) != -1) {
          uploaderTypeFilterListCount = uploaderTypeFilterListCount + 1;
        }
      }
      // Outcomes for id 10: "video==a" passes; "uploaderType==self" alone passes; "video==a" with
      // "uploaderType==self" throws; and nothing from either set throws.
      if (specifyOneCount > 0) {
        if (specifyOneCount != 1) { // more than one of video, channel and group
           throw ErrorFactory.create(
              "500",
              "You must specify the following filters: video, channel, group, or "
              + "a supported combination of uploaderType and claimedStatus");
        }
        if (uploaderTypeFilterListCount > 0) {
          throw ErrorFactory.create( // uploaderType or claimedStatus besides video, channel or group
              "500",
              "You must specify the following filters: video, channel, group, or "
              + "a supported combination of uploaderType and claimedStatus");
        }
      } else {
        if (uploaderTypeFilterListCount == 0) { // neither kind of filter given
          throw ErrorFactory.create(
              "500",
              "You must specify the following filters: video, channel, group, or "
              + "a supported combination of uploaderType and claimedStatus");
        }
      }
    } else { // exactly one element of each specify-one list
      // Plain exactly-one rule for non-variant-2 reports, and for dimensions and metrics of any
      // report: e.g. requesting both deviceType and operatingSystem on id 8 counts 2 and throws.
      for (String group : elementCategory[reportId][SPECIFY_ONE]) {
        int count = 0;
        for (String name : StringHelper.split(group, ",")) {
          if (elementList.indexOf(name) != -1) {
            count++;
          }
        }
        if (count > 1 || count == 0) {
          throw ErrorFactory.create(
              "500",
              "You have to specify exactly one of these {0}: {1}",
              category,
              group);
        }
      }
    }

    // A group passes as soon as one of its names is found in the request; the break skips the
    // rest.
    for (String group : elementCategory[reportId][SPECIFY_AT_LEAST_ONE]) {
      boolean found = false;
      for (String name : StringHelper.split(group, ",")) {
        if (elementList.indexOf(name) != -1) {
          found = true;
          break;
        }
      }
      if (!found) {
        throw ErrorFactory.create(
            "500",
            "You have to specify at least one of these {0}: {1}",
            category,
            group);
      }
    }

    // Each group is counted separately, so on id 0 "country" and "province" together throw, while
    // one place filter plus "video" is fine.
    for (String group : elementCategory[reportId][SPECIFY_AT_MOST_ONE]) {
      int count = 0;
      for (String name : StringHelper.split(group, ",")) {
        if (elementList.indexOf(name) != -1) {
          count++;
        }
      }
      if (count > 1) {
        throw ErrorFactory.create(
            "500",
            "You have to specify at most one of these {0}: {1}",
            category,
            group);
      }
    }
  }

  /**
   * Determine whether dimension is valid given the provided filters.
   *
   * @param dimension The string representing the dimension from the request.
   * @param filter The string that is retrieved from the request.
   * @param reportId the id of the report in question.
   * @throws ServiceException if all the criteria are met.
   *     <ol>
   *       <li>Dimension is listed in FILTER_CAN_BECOME_DIMENSION.
   *       <li>filter does not specify it.
   *     </ol>
   */
  public static void validateFilterForDimensions(String dimension, String filter, int reportId)
      throws ServiceException {
    // Both lists are split on commas, and each projected dimension is checked on its own.
    String[] dimensionList = StringHelper.split(dimension, ",");
    String[] filterList = StringHelper.split(filter, ",");
    for (String dim : dimensionList) {
      // The exact, case-insensitive test means only the names listed for the report (video on ids
      // 0, 16 and 36) need a filter; on other ids this check never throws.
      boolean canBecomeFilter = matchesAny(dim, dimensions[reportId][FILTER_CAN_BECOME_DIMENSION], true);
      // The filter test is a case-sensitive prefix test, so "video==abc" satisfies the video
      // dimension, but "country==US" alone does not.
      if (canBecomeFilter && !matchesAny(dim, filterList, false)) {
        throw ErrorFactory.create(
            "500",
            "You have to specify a filter in WHERE for '{0}' dimension. This is required only in case"
            + " when '{0}' dimension is specified in projection.",
            dim);
      }
    }
  }
  /**
   * Returns true on the first candidate that matches: equal ignoring case when exactMatch is set,
   * otherwise starting with dim; an empty candidate array gives false.
   */
  private static boolean matchesAny(String dim, String[] candidates, boolean exactMatch) {
    boolean match = false;
    for (String candidate : candidates) {
      if ((exactMatch && StringHelper.equalsIgnoreCase(candidate, dim))
          || (!exactMatch && candidate.startsWith(dim))) {
        match = true;
        break;
      }
    }
    return match;
  }
}
