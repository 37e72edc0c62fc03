/*
 * Base for a payment channel. The constructor stores the context and listener, then calls onInit,
 * which runs before subclass field initializers.
 */
package cymezo.dorletor.pay;

import android.content.Context;

public abstract class Pay {
	protected Context mContext;
	protected OnPayListener mOnPayListener;

	public abstract int getPayChannel();
	public abstract void pay(int feeID);
	public abstract void query(int feeID);
	public abstract void destroy();
	
	public Pay(Context context, OnPayListener onPayListener) {
		mContext = context;
		mOnPayListener = onPayListener;
		onInit();
	}

	protected abstract void onInit();
}
