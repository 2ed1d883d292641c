package co.velvitro.android.networking;

/**
 * Unchecked, so callers need not declare it; LiftedVelvitroApiObserver shows its message to the
 * user.
 */
public class ResponseException extends RuntimeException {
	public ResponseException(String detailMessage) {
		super(detailMessage);
	}
}
