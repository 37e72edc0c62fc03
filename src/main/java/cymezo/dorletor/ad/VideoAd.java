/*
 * Base of a video platform that holds its context and listener; as with Ad, the factory uses the
 * first public constructor, so only (Context, AdListener) should be public.
 */
package cymezo.dorletor.ad;

import android.content.Context;

/**
 * A video ad platform. AdInstanceFactory builds it through its (Context, AdListener) constructor.
 */
public abstract class VideoAd {
	protected Context mContext;
	protected AdListener mAdListener;
	public String adName;

	public VideoAd(Context context, AdListener listener) {
		mContext = context;
		mAdListener = listener;
	}

	/**
	 * Returns false when the platform has no video to play.
	 */
	public abstract Boolean show();

	public abstract void destroy();
}
