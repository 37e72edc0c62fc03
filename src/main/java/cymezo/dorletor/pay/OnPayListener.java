/*
 * Two callbacks, one after paying and one after querying, each with a success flag and an int
 * result.
 */
package cymezo.dorletor.pay;

public interface OnPayListener {

	void onPostPay(boolean isSuccess, int payResult);

	void onPostQuery(boolean isSuccess, int payResult);
}
