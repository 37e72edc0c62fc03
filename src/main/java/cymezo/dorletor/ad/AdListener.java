/*
 * Callbacks for one ad's life: request, error, show, activation, click, dismissal and download.
 */
package cymezo.dorletor.ad;

/**
 * Events of one ad, as its platform reports them.
 */
public interface AdListener {

	void onDataResuest();

	void onError(String message);

	void onShow();

	void onActive();

	void onClick();

	void onDismissed();

	void onDownload();
}
