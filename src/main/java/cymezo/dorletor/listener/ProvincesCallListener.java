/*
 * Single-method callback that delivers an int code together with one text.
 */
package cymezo.dorletor.listener;

/**
 * code 0 carries the province name, code 1 an error text.
 */
public interface ProvincesCallListener {

	void call(int code, String prov);
}
