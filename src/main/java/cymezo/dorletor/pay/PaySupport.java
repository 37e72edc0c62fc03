/*
 * Holds four string constants, and callers compare the reported operator against them as plain
 * text.
 */
package cymezo.dorletor.pay;

/**
 * The SIM's operator, as RUtils.getPaySupport reports it.
 */
public class PaySupport {

	public static final String MOBILE = "mobile";
	public static final String TELECOM = "telecom";
	public static final String UNICOM = "unicom";
	public static final String NONE = "none";
}
