package cn.egame.terminal.paysdk;

import java.util.Map;

/**
 * Stand-in for the EgamePay billing SDK's pay result callback (the SDK is not available here).
 * Each call receives the parameters the pay request was made with.
 */
@SuppressWarnings("rawtypes")
public interface EgamePayListener {

	void paySuccess(Map params);

	void payFailed(Map params, int errorCode);

	void payCancel(Map params);
}
