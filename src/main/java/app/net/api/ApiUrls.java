/*
 * Keeps the server's endpoint names and path segments and joins them into request URLs, reached
 * through getInstance. No URL is cached: each getter concatenates afresh, so a change to the
 * api.base property applies from the next call onward. HOST is set once in the static initializer
 * from getHost, before any getter can run.
 */
package app.net.api;

/**
 * Builds the request URLs; every URL starts with the api.base system property (default HTTPS on
 * HOST), and API calls are grouped under the user/, assist/ or item/ path.
 */
public final class ApiUrls {
    /**
     * Assigned once during class initialization; it is the fallback host whenever api.base is
     * unset.
     */
    public static final String HOST;

    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;
    public static final int VALUE_3007 = 3007;
    public static final String EMPTY_DATA_MESSAGE = "data is empty";

    public static final String ENDPOINT_GUEST_LOGIN = "guest_login";
    public static final String ENDPOINT_GET_CONFIG = "get_config";
    public static final String ENDPOINT_USER_INFO = "get_user_info";
    public static final String ENDPOINT_VIDEO_ADV = "video_adv_new";
    public static final String ENDPOINT_VIDEO_REWARD = "video_reward";
    public static final String ENDPOINT_REPLENISH_VIDEO = "replenish_site_video_data";
    public static final String ENDPOINT_VIDEO_GUIDE = "video_guide_config";
    public static final String SEG_HOT = "hot";
    public static final String SEG_MORE = "more";
    public static final String SEG_DETAIL = "detail";
    public static final String SEG_OWN = "own";
    public static final String SEG_UNLOCK = "unlock";
    public static final String SEG_CATEGORY = "category";
    public static final String SEG_RECOMMEND = "recommend";
    public static final String SEG_LISTS = "lists";
    public static final String SEG_REPORT = "report";
    /**
     * The path prefixes are public and non-final, so changing one on the singleton alters every
     * later URL built with it. Each prefix must keep its trailing slash, since the segment is
     * appended directly.
     */
    public String userPath = "user/";
    public String assistPath = "assist/";
    public String itemPath = "item/";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    public static volatile ApiUrls INSTANCE;
    public static final String CATEGORY_SEGMENT_TAG = "category";
    public static final String LISTS_SEGMENT_TAG = "lists";

    static {
        HOST = getHost();
    }

    /**
     * The unlocked read skips synchronization once the instance exists. The second check inside
     * the lock stops two racing threads from each creating one.
     */
    public static ApiUrls getInstance() {
        if (INSTANCE == null) {
            synchronized (ApiUrls.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiUrls();
                }
            }
        }
        return INSTANCE;
    }

    public static String getHost() {
        return "api10.example";
    }


    public String getLogUrl() {
        return System.getProperty("api.base", "https://" + HOST) + "/uplogs.json";
    }

    public String getApiBaseUrl() {
        return System.getProperty("api.base", "https://" + HOST) + "/api/";
    }

    public String getUvUrl() {
        return System.getProperty("api.base", "https://" + HOST) + "/uv.json";
    }

    public String getGuestLoginUrl() {
        return getApiBaseUrl() + userPath + ENDPOINT_GUEST_LOGIN;
    }

    public String getConfigUrl() {
        return getApiBaseUrl() + userPath + ENDPOINT_GET_CONFIG;
    }

    public String getUserInfoUrl() {
        return getApiBaseUrl() + userPath + ENDPOINT_USER_INFO;
    }

    public String getVideoAdvUrl() {
        return getApiBaseUrl() + userPath + ENDPOINT_VIDEO_ADV;
    }

    public String getReplenishVideoUrl() {
        return getApiBaseUrl() + userPath + ENDPOINT_REPLENISH_VIDEO;
    }

    public String getVideoRewardUrl() {
        return getApiBaseUrl() + userPath + ENDPOINT_VIDEO_REWARD;
    }

    /**
     * Same lists segment as getItemListsUrl but under assist/ instead of item/.
     */
    public String getAssistListsUrl() {
        return getApiBaseUrl() + assistPath + SEG_LISTS;
    }

    public String getItemListsUrl() {
        return getApiBaseUrl() + itemPath + SEG_LISTS;
    }

    public String getHotUrl() {
        return getApiBaseUrl() + assistPath + SEG_HOT;
    }

    public String getCategoryUrl() {
        return getApiBaseUrl() + assistPath + SEG_CATEGORY;
    }

    public String getMoreUrl() {
        return getApiBaseUrl() + assistPath + SEG_MORE;
    }

    public String getUnlockUrl() {
        return getApiBaseUrl() + assistPath + SEG_UNLOCK;
    }

    public String getOwnUrl() {
        return getApiBaseUrl() + assistPath + SEG_OWN;
    }

    public String getDetailUrl() {
        return getApiBaseUrl() + assistPath + SEG_DETAIL;
    }

    public String getRecommendUrl() {
        return getApiBaseUrl() + itemPath + SEG_RECOMMEND;
    }

    public String getReportUrl() {
        return getApiBaseUrl() + itemPath + SEG_REPORT;
    }

    /**
     * Uses the same category segment as getCategoryUrl, but under item/ instead of assist/.
     */
    public String getItemCategoryUrl() {
        return getApiBaseUrl() + itemPath + CATEGORY_SEGMENT_TAG;
    }


    public String getVideoGuideConfigUrl() {
        return getApiBaseUrl() + userPath + ENDPOINT_VIDEO_GUIDE;
    }
}
