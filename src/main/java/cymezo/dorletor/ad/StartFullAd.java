package cymezo.dorletor.ad;

/**
 * A full-screen start ad platform, built by AdInstanceFactory through its no-argument
 * constructor.
 */
public abstract class StartFullAd {

	/**
	 * Returns false when no ad can be shown; otherwise the listener hears how it ends.
	 */
	public abstract boolean start(AdListener listener);
}
