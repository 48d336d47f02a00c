package pl.lorriro.zielone;

/*
PROJECT CONFIG CLASS
*/

public class Configuration {

    // Application engine name
    public static final String engineName = "Zielone";

    // Api host
    public static final String defaultApiHost = "api.example";

    // Api host env
    public static String apiHost = "api.example";

    // get api uri
    public static String getApiURI() {
        // Built from the mutable apiHost, so the result follows whatever host was last assigned at
        // login; the scheme is always https.
        return "https://" + apiHost;
    }

    // get base ui location
    public static String getUiURI() {
        // Pages are served under /phone/ on the same host, so changing apiHost moves this URI
        // together with the API URI.
        return "https://" + apiHost + "/phone/";
    }

    // debug mode
    public static final boolean debugMode = false;

    // startpage location for ui
    public static String uiURIStartPage = "";

    // enable mixed content support
    public static boolean ENABLE_MIXED_CONTENT = true;

    // offer override user agent
    public static boolean OVERRIDE_USER_AGENT = false;

    // postfix user agent
    public static boolean POSTFIX_USER_AGENT = true;

    // default user agent
    public static String USER_AGENT = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Mobile PLANT/537.36";

    // postfix for user agent
    public static String USER_AGENT_POSTFIX = "Zielone";

    // progress bar threshold
    public static int PROGRESS_THRESHOLD = 65;

    // slide transitions
    public static int SLIDE_EFFECT = 2200;


}
