/*
 * Callback carrying only a success or a failure signal, with no data.
 */
package cymezo.dorletor.listener;

public interface CommonCallListener {

	void onSuccessful();

	void onFailure();
}
