package constant;

public class UrlConstants {

    // Lowercase URL endings whose links are not loaded: app packages the WebView cannot install
    public static final String[] BLOCKED_SUFFIXES = {".apk"};
}
