/*
 * Shared constant holders, grouped by use: Handler message codes, Intent extra keys and values,
 * request and response field names, home-screen markers, view-type ids and local broadcast
 * actions. Activities read these instead of literal strings, so a sender and a receiver must use
 * the same holder entry. For example, IntroActivity puts FromWhat.INTRO under IntentKey.FROM, and
 * JoinEmailActivity builds its join request from MemberParam and AppVersionParam keys.
 */
package com.dravelin.camon;

public class Camon
{
    /**
     * Codes for the what field of Handler messages. Values are grouped by leading digit and must
     * stay distinct from one another wherever one handler receives several of them.
     */
    public static class HandlerMessage
    {
        public static final int WHAT_PROGRESS_BAR_SHOW = 30001;
        public static final int WHAT_PROGRESS_BAR_REMOVE = 30002;
        public static final int WHAT_TOOLBAR_RIGHT_BUTTON = 20001;

        public static final int WHAT_SNS_LOGIN = 10001;
        public static final int WHAT_CHECK_TRAVEL = 10002;
        public static final int WHAT_GET_BOARD_EVENT_POPUP = 10003;

        public static final int WHAT_CALL_CAMERA = 30003;
        public static final int WHAT_CALL_GALLERY = 30004;

        public static final int WHAT_CALL_SEND_LOCATION = 40003;
        public static final int WHAT_SEND_LOCATION_SUCCESS = 40001;
        public static final int WHAT_SEND_LOCATION_FAIL = 40002;
    }

    /**
     * Keys for Intent extras. DisplayActivity reads DISPLAY_TEXT, and IntroActivity writes FROM.
     */
    public static class IntentKey
    {
        public static final String FROM = "from";
        public static final String URL = "url";
        public static final String TITLE = "title";

        public static final String TAB_TYPE = "tab_type";

        public static final String DISPLAY_TEXT = "display_text";
    }

    /**
     * Values stored under IntentKey.FROM to tell the started activity which screen opened it.
     */
    public static class FromWhat
    {
        public static final String INTRO = "INTRO";
        public static final String MAIN = "MAIN";
        public static final String WEB = "WEB";
        public static final String ME = "ME";
    }

    public class NetworkParam
    {
        public static final String language = "language";
        public static final String jsonData = "jsonData";

        public static final String resultCode = "resultCode";
        public static final String resultMessage = "resultMessage";
        public static final String data = "data";
    }

    /**
     * serviceNo is sent paired with the fixed serviceNoValue in every join request built by
     * JoinEmailActivity.
     */
    public class AppVersionParam
    {
        public static final String serviceNo = "serviceNo";
        public static final String serviceNoValue = "1000001";
        public static final String version = "version";
    }

    /**
     * Request field names for member calls. The key string is what goes on the wire, and it can
     * differ from the Java name: snsExpire sends "snsExpired".
     */
    public class MemberParam
    {
        public static final String languageType = "languageType";

        public static final String id = "id";
        public static final String password = "password";

        public static final String snsType = "snsType";
        public static final String snsId = "snsId";
        public static final String snsToken = "snsToken";
        public static final String snsExpire = "snsExpired";
        public static final String snsNickname = "snsNickname";
        public static final String avatarFile = "avatarFile";

        public static final String longitude = "longitude";
        public static final String latitude = "latitude";
        public static final String gpsStatus = "gpsStatus";

        /**
         * These are values rather than keys; "ko" matches the language string BaseActivity and
         * IntroActivity compare against.
         */
        public static final String ko = "ko";//한국 사용자
        public static final String cn = "cn";//중국 사용자


        public static final String authKey = "authKey";
    }

    public class BoardsParam
    {
        public static final String locale = "locale";
        public static final String type = "type";
        public static final String category = "category";
        public static final String filePath = "filePath";
        public static final String limitStart = "limitStart";
        public static final String limitEnd = "limitEnd";
    }

    public class Home
    {
        public static final String VIEWPAGER_TYPE = "v";
        public static final String NORMAL_TYPE = "n";
        /**
         * -1 lies below any valid list index, so it can serve as a "no pager" marker.
         */
        public static final int NOT_VIEWPAGER_INDEX = -1;
        public static final int CHECK_TRAVEL_PERIOD = 180000;
    }

    public class ViewType
    {
        public static final int TYPE_NATIVE = 1;
        public static final int TYPE_HYBRID = 2;
        public static final int TYPE_HEADER = 3;
    }

    /**
     * Each action string equals its constant's name, so matching sender and receiver only need the
     * same constant.
     */
    public static  class LocalBroadAction
    {
        public static final String ACTION_EVENT_WEB_VIEW = "ACTION_EVENT_WEB_VIEW";
        public static final String ACTION_TAB_DOWN = "ACTION_TAB_DOWN";
        public static final String ACTION_TAB_UP = "ACTION_TAB_UP";
        public static final String ACTION_GO_TO_LOGIN = "ACTION_GO_TO_LOGIN";
        public static final String ACTION_LOG_OUT = "ACTION_LOG_OUT";
        public static final String ACTION_RESTART_APP = "ACTION_RESTART_APP";
    }
}
