/*
 * Base of an interstitial platform that holds the context and listener it was built with.
 * Subclasses should declare only that public constructor, since the factory uses the first public
 * one it finds.
 */
package cymezo.dorletor.ad;

import android.content.Context;

/**
 * An interstitial ad platform. AdInstanceFactory builds it through its (Context, AdListener)
 * constructor.
 */
public abstract class Ad {
	protected Context mContext;
	protected AdListener mAdListener;
	public String adName;

	public Ad(Context context, AdListener listener) {
		mContext = context;
		mAdListener = listener;
	}

	/**
	 * Returns false when the platform has nothing to show.
	 */
	public abstract Boolean show();

	public abstract void destroy();
}
