package co.velvitro.android.networking.v1.result;

/**
 * Status fields that every v1 answer carries: success, error code, message and the getapp link
 * of a forced update.
 */
public class APIResult {

    private boolean success;
    private int error;
    private String message;
    private String getapp;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGetapp() {
        return getapp;
    }

    public void setGetapp(String getapp) {
        this.getapp = getapp;
    }
}
