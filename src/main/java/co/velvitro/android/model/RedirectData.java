package co.velvitro.android.model;

/**
 * Where a push message leads: type 0 a tee, 1 a user's locker, 2 a URL. Parsed from the
 * notification's "redirect" JSON by RootActivity, with an optional confirmation message.
 */
public class RedirectData {
    private int type;
    private String id;
    private String url;
    private String title;
    private String message;
    private String buttonTitle;

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }
}
