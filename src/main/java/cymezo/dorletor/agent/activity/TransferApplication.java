/*
 * Reads the extension class names when the process starts, before any activity, so
 * ExtensionHandler.init finds them ready.
 */
package cymezo.dorletor.agent.activity;

import android.app.Application;

import cymezo.dorletor.extension.ExtensionClassMapHandler;

/**
 * GameApplication 的基类：先读取扩展配置，GameApplication.init 再按类名初始化各扩展
 */
public class TransferApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ExtensionClassMapHandler.init(this);
	}
}
