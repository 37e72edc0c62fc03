/*
 * Maps an int pay number to its amount, given as text.
 */
package cymezo.dorletor.pay;

/**
 * For pay channels that can tell the price of a pay code.
 */
public interface PayFormatted {

	String getPayAmount(int payNumber);
}
