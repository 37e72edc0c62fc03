/*
 * Handles the launch full-screen ad through a lazily created singleton. It fetches begin-ad data
 * once, storing its image as a PNG and its JSON in ShareManager. It also fetches launch-page guide
 * JSON into ShareManager. It can start a third-party start ad chosen by tag: the tag is mapped to
 * a class name, the class is checked with Class.forName, and the ad is created through
 * AdInstanceFactory. Each ad event is forwarded to AdMonitoring under that tag, while the caller's
 * listener hears only success on dismissal or failure.
 */
package cymezo.dorletor.agent.taskhandler;

import android.util.Log;

import cymezo.dorletor.ad.AdListener;
import cymezo.dorletor.ad.factory.AdClassMapControler;
import cymezo.dorletor.ad.factory.AdInstanceFactory;
import cymezo.dorletor.ad.monitoring.AdMonitoring;
import cymezo.dorletor.ad.monitoring.AdMonitoringAction;
import cymezo.dorletor.general.BitmapDataHandler;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.general.TaskData;
import cymezo.dorletor.general.TaskDataCallBack;
import cymezo.dorletor.listener.CommonCallListener;

/**
 * 启动全屏广告获取控制类
 * 
 */
public class StartFullAdHandler {

	private static StartFullAdHandler mSingleAdTask;
	/**
	 * Set by resultIpeakAD and never cleared in this class, so init requests begin-ad data at most
	 * once for the singleton's life.
	 */
	private Boolean _isGet = false;
	private TaskData _data;

	/**
	 * 创建实例
	 */
	public static StartFullAdHandler getInstance() {

		if (mSingleAdTask == null) {

			mSingleAdTask = new StartFullAdHandler();

		}

		return mSingleAdTask;

	}

	/**
	 * 请求IpeakAd是否有该广告
	 */
	private void resultIpeakAD() {

		_isGet = true;
		_data = new TaskData(null);
		_data.load("getBeginAd", new TaskDataCallBack() {

			@Override
			public void onImageComplete(TaskData data) {

				// The image and the JSON are stored together when the image arrives. onComplete
				// below writes the same JSON key as well.
				BitmapDataHandler.saveToPNG(data.getBitmap(), "k_start.png");

				// 保存Json
				ShareManager
						.updateKey("k_start_json", data.getJSONString());
				Log.i("CymeZo", data.getJSONString());

			}

			@Override
			public void onError(TaskData data, String error) {

				Log.i("CymeZo", "StartFullAd Error:" + error);

			}

			@Override
			public void onComplete(TaskData data) {

				// 保存Json
				ShareManager
						.updateKey("k_start_json", data.getJSONString());

			}

		});

		// 信息搜集
		AdMonitoring.pushAction("ipeak",
				AdMonitoring.START, AdMonitoringAction.REQUEST);

	}
	
	public void guideData() {
		
		Log.i("CymeZo", "Get guideData");
		
		// A fresh TaskData for each call, unlike the begin-ad request held in _data. The result
		// goes only to the k_guide key.
		TaskData data = new TaskData(null);
		
		data.load("getLaunchPage", new TaskDataCallBack() {
			
			@Override
			public void onImageComplete(TaskData taskData) {
				
			}
			
			@Override
			public void onError(TaskData taskData, String error) {
				Log.e("CymeZo", "Get guideData Error");
				
			}
			
			@Override
			public void onComplete(TaskData data) {
				Log.e("CymeZo", "Get guideData onComplete");
				ShareManager.updateKey("k_guide",
						data.getJSONString());
				
			}
		});
		
	}
	

	/**
	 * 初始化
	 */
	public void init() {

		if (!_isGet) {
			// 请求IpeakAd是否有该广告信息
			resultIpeakAD();

		}

	}

	/**
	 * 请求其他广告是否有该广告类型
	 */
	public void resultOtherAd(final String adTag, final CommonCallListener listener) {

		// A tag with no mapped class name fails at once, without any class lookup.
		String className = AdClassMapControler.getStartClassName(adTag);

		try {

			if (className == null) {

				listener.onFailure();

			} else {

				// Confirms the class can be loaded. A ClassNotFoundException goes to the catch
				// below and reports failure.
				Class.forName(className);

				// If start returns false, failure is reported at once. If it returns true, the
				// outcome arrives later through onDismissed for success or onError for failure.
				if (!AdInstanceFactory.newStartFullAdInstance(className)
						.start(new AdListener() {

					@Override
					public void onDismissed() {

						// Dismissal is the only path to onSuccessful. Show, click, download and
						// active events are only recorded.
						listener.onSuccessful();

					}

					@Override
					public void onError(String message) {

						// 信息搜集
						AdMonitoring.pushAction(adTag, AdMonitoring.START,
								AdMonitoringAction.ERROR);
						Log.e("CymeZo", "StartError:" + message);
						listener.onFailure();

					}

					@Override
					public void onActive() {

						// 信息搜集
						AdMonitoring.pushAction(adTag, AdMonitoring.START,
								AdMonitoringAction.ACTIVE);

					}

					@Override
					public void onDownload() {

						// 信息搜集
						AdMonitoring.pushAction(adTag, AdMonitoring.START,
								AdMonitoringAction.DOWNLOAD);

					}

					@Override
					public void onClick() {

						// 信息搜集
						AdMonitoring.pushAction(adTag, AdMonitoring.START,
								AdMonitoringAction.CLICK);

					}

					@Override
					public void onShow() {

						// 信息搜集
						AdMonitoring.pushAction(adTag, AdMonitoring.START,
								AdMonitoringAction.SHOW);

					}

					@Override
					public void onDataResuest() {

						// 信息搜集
						AdMonitoring.pushAction(adTag, AdMonitoring.START,
								AdMonitoringAction.REQUEST);

					}

				})) {

					listener.onFailure();

				}

			}

		} catch (ClassNotFoundException e) {

			e.printStackTrace();
			listener.onFailure();

		}

	}

}
