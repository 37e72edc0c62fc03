/*
 * Thin forwarders that have ExtensionHandler call connect, disconnect or send on an extension
 * class named by string, so that class is resolved at runtime rather than linked.
 */
package cymezo.dorletor.agent.taskhandler;

import cymezo.dorletor.extension.ExtensionHandler;
import cymezo.dorletor.general.RUtils;

public class BarrageTaskHandler {

	public static void connect(String deviceUUID) {
		// The app's package name serves as the appKey.
		connect(RUtils.getContext().getPackageName(), deviceUUID);
	}

	public static void connect(String appKey, String deviceUUID) {
		ExtensionHandler.extension("com.dorletor.extend.umeng.UMengMMQTMessage", "connect", appKey, deviceUUID);
	}

	public static void disconnect() {
		ExtensionHandler.extension("com.dorletor.extend.umeng.UMengMMQTMessage", "disconnect");
	}

	public static void send() {
		ExtensionHandler.extension("com.dorletor.extend.umeng.UMengMMQTMessage", "send");
	}
}
