/*
 * Entry point of the SDK. The first init call builds a singleton whose constructor starts the API,
 * resource, task, pay, ad-class and extension subsystems, then schedules delayed and posted work
 * on the main thread. The lifecycle methods forward pause, resume and activity results to the pay,
 * splash, video, floating-service and extension handlers. destroy tears these down and ends the
 * process. The context passed in must be an Activity, because it is cast for the splash setup.
 */
package cymezo.dorletor.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cymezo.dorletor.ad.factory.AdClassMapControler;
import cymezo.dorletor.ad.manager.VideoAdManager;
import cymezo.dorletor.agent.activity.ExtensionActivity;
import cymezo.dorletor.agent.other.BaiDuPropaganda;
import cymezo.dorletor.agent.taskhandler.AdTaskHandler;
import cymezo.dorletor.agent.taskhandler.ButtonTaskHandler;
import cymezo.dorletor.agent.taskhandler.ExitTaskHandler;
import cymezo.dorletor.agent.taskhandler.GameTaskHandler;
import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.agent.taskhandler.PayTaskHandler;
import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.extension.ExtensionHandler;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.pay.PayCodeManager;
import cymezo.dorletor.pay.factory.PayClassMapControler;
import cymezo.dorletor.service.ResearchRoomService;
import cymezo.dorletor.service.VideoAdService;
import cymezo.dorletor.vector.ActivityLifeCycle;

public class CymeZo implements ActivityLifeCycle{
	
	/**
	 * Bound to the main looper, so the posted runnables run on the UI thread whichever thread
	 * calls init.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Set by init before the constructor runs, because the posted extension setup reads it.
	 */
	private static Context mContext;
	
	private static CymeZo mCymeZo;
	
	private CymeZo(Context context) {
		Log.i("CymeZoEvent", "初始化_KengSDK初始化");
		API.init(context);
		RUtils.init(context);
		GameTaskHandler.init(context);
		AdTaskHandler.init(context);
		PayTaskHandler.init(context);
		PayCodeManager.init(context);
		AdClassMapControler.init(context);
		PayClassMapControler.init(context);
		BaiDuPropaganda.getInstance().initSplashActivity((Activity)context);
		ExitTaskHandler.init(context);
		ButtonTaskHandler.init();
		
		// After 2000 ms, it opens the announcement when a non-empty "announcement" string is
		// saved. It starts the floating service only outside review mode, when a HOME_SUSPENSION
		// button exists and the online flag "home_suspension_disable" is not "true".
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(ShareManager.getString("announcement") != null)
					if(!ShareManager.getString("announcement").equals(""))
						GameTaskHandler.getInstance().openAnnouncement();
				if(!OnlineTaskHandler.isReview() && ButtonTaskHandler.hasButton("HOME_SUSPENSION")
						&& !"true".equals(OnlineTaskHandler.getOnlineString("home_suspension_disable")))
					ResearchRoomService.start();
			}
		}, 2000);
		
		// Runs in a later main-thread message; when init is called on the main thread, this
		// happens after init has returned.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				ExtensionHandler.init(CymeZo.mContext);
			}
		});
			
		initActivity();
		Log.i("CymeZo", "CPU_ABI运行：" + Build.CPU_ABI);
		Log.i("CymeZo", "CPU_ABI2运行：" + Build.CPU_ABI2);
		
		Log.i("CymeZo", "Version:" + getVersion());
		
		// A URL saved under "KENG_URL" is reopened in a web view at every startup.
		String lastKengUrl = ShareManager.getString("KENG_URL");
		if(lastKengUrl != null){
			Utils.openWebView(context, lastKengUrl);
		}
		
		VideoAdService.setEnble(true);
	}
	
	public static CymeZo getInstance() {
		return mCymeZo;
	}
	
	public static String getVersion() {
		return "3.6.0";
	}

	/**
	 * Only the first call builds the SDK; later calls return the same instance and keep the first
	 * context. The ExtensionActivity warning is checked on every call.
	 */
	public static CymeZo init(final Context context) {
		
		if(mCymeZo == null) {
			
			mContext = context;
			mCymeZo = new CymeZo(context);
		}
		
		if(!(context instanceof ExtensionActivity)){
			
			Log.e("CymeZo", "活动没有继承扩展ExtensionActivity类，游戏基地的音效反馈功能将失效");
		}
		
		return mCymeZo;
	}
	
	private void initActivity() {
		Log.i("CymeZo", "cymezo_init");
	}

	/**
	 * Results go to the pay handler first, then to the extension handler.
	 */
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		Log.i("CymeZo", "CymeZo activityResult");
		PayTaskHandler.getInstance().activityResult(requestCode, resultCode, data);
		ExtensionHandler.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void tickling(Object... params) {
		
	}

	public void destroy() {
		// mCymeZo is cleared first, so getInstance returns null from here on and a second destroy
		// does nothing.
		if(mCymeZo != null){
			mCymeZo = null;
			GameTaskHandler.getInstance().destroy();
			AdTaskHandler.getInstance().destroy();
			PayTaskHandler.getInstance().destroy();
			VideoAdManager.getInstance().destroy();
			OnlineTaskHandler.destroy();
			VideoAdService.destroyService();
			ResearchRoomService.stop();
			// Passing null clears the context held by RUtils.
			RUtils.init(null);
			
			ExtensionHandler.destroy();
			Log.i("CymeZo", "CymeZo onDestroy");
			
			// Ends the whole process, so nothing runs after destroy on this path.
			System.exit(0);
		}
	}

	@Override
	public void pause() {
		
		PayTaskHandler.getInstance().pause();
		// Pause takes the Activity from RUtils.getContext(), while resume uses mContext; both are
		// cast to Activity.
		BaiDuPropaganda.getInstance().onPause((Activity) RUtils.getContext());
		VideoAdService.onPuase();
		ResearchRoomService.onPuase();
		ExtensionHandler.pause();
		
		Log.i("CymeZo", "onPause");
	}

	@Override
	public void resume() {

		PayTaskHandler.getInstance().resume();
		BaiDuPropaganda.getInstance().onResume((Activity) mContext);
		VideoAdService.onResume();
		ExtensionHandler.resume();
		ResearchRoomService.onResume();


		Log.i("CymeZo", "onResume");
	}
	
}
