/*
 * Lowercase action names that match the AdListener events one for one, except dismissal, which has
 * none.
 */
package cymezo.dorletor.ad.monitoring;

/**
 * Values passed as action to AdMonitoring.pushAction.
 */
public class AdMonitoringAction {
	public static final String REQUEST = "request";
	public static final String SHOW = "show";
	public static final String CLICK = "click";
	public static final String ACTIVE = "active";
	public static final String DOWNLOAD = "download";
	public static final String ERROR = "error";
}
