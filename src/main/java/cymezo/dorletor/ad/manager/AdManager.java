/*
 * Base for ad managers, holding the initialized flag and the name of the ad network last shown.
 */
package cymezo.dorletor.ad.manager;

/**
 * 各种管理器的基类
 */
public class AdManager {

	protected boolean mIsInitialized; // 是否已初始化
	protected String currentAdName = "unknown";

	public String getCurrentAdName() {
		return currentAdName;
	}

	/**
	 * 获取当前状态
	 * 
	 * @return 0：未初始化 1：已初始化
	 */
	public int getState() {
		return mIsInitialized ? 1 : 0;
	}
}
