/*
 * Boxed Boolean returns, so an implementation may return null as well as true or false.
 */
package cymezo.dorletor.pay;

/**
 * Extra features a pay channel may offer. Each returns true when the channel handled the call.
 */
public interface PayExtraFeatures {

	Boolean exit();

	Boolean login();

	Boolean openMoreGame();
}
