/*
 * Single callback carrying an int result code and a message text.
 */
package cymezo.dorletor.share;

/**
 * Told by a share extension how a share ended.
 */
public interface ShareCallBack {

	void onShare(int code, String message);
}
