/*
 * Routes pay, query and login requests to channel SDKs held by PayManager and relays their results
 * to a listener the caller supplies. init builds the single instance and its Handler, and it must
 * run before pay or query, because both post their work to that Handler. initPay picks the channel
 * list, taking server parameters from OnlineTaskHandler over the caller's list. It hands that list
 * to PayManager together with an internal listener that forwards outcomes to the caller. Activity
 * lifecycle calls are passed on to PayManager, and execPayTask dispatches by method name from a
 * JSON request.
 */
package cymezo.dorletor.agent.taskhandler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.VirtualFunc;
import cymezo.dorletor.pay.OnPayListener;
import cymezo.dorletor.pay.Pay;
import cymezo.dorletor.pay.PayActivityExtraFeatures;
import cymezo.dorletor.pay.PayExtraFeatures;
import cymezo.dorletor.pay.PayFormatted;
import cymezo.dorletor.pay.factory.PayClassMapControler;
import cymezo.dorletor.pay.manager.PayManager;
import cymezo.dorletor.vector.ActivityLifeCycle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计费Task
 */
public class PayTaskHandler implements ActivityLifeCycle {
	// 构造函数
	private PayTaskHandler(Context c) {
		mContext = c;
	}

	// 支付使用的支付通道
	private String[] _payUse;
	private Context mContext;

	/**
	 * Created in init on the calling thread, so posted pay and query work runs on that thread's
	 * looper.
	 */
	private static Handler _handler;

	/**
	 * Cleared by destroy, after which init builds a new instance.
	 */
	private static PayTaskHandler mSinglePayTask;

	/**
	 * Caller's listener, set in initPay and null before it.
	 */
	private OnPayListener mPayListener;
	/**
	 * Given to PayManager; both pay and restore results go out through onPostPay, so the caller's
	 * onPostQuery is reached only by the no-channel branch in query.
	 */
	private OnPayListener listener = new OnPayListener() {

		@Override
		public void onPostPay(boolean isSuccess, int payResult) {
			Log.i("CymeZo", "购买情况：" + isSuccess + "," + payResult);
			mPayListener.onPostPay(isSuccess, payResult);
		}

		@Override
		public void onPostQuery(boolean isSuccess, int payResult) {
			Log.i("CymeZo", "恢复购买：" + isSuccess + "," + payResult);
			mPayListener.onPostPay(isSuccess, payResult);
		}

	};

	/**
	 * 按给定的支付通道初始化支付管理器
	 */
	private void doInit(String[] payName) {

		PayManager.getInstance().init(mContext, payName, listener);

	}

	/**
	 * 获取单例实例
	 * 
	 * @return 单例实例
	 */
	public static PayTaskHandler getInstance() {
		return mSinglePayTask;
	}

	/**
	 * 初始化构造Task
	 * 
	 * @param c
	 *            上下文
	 * @return 单例实例
	 */
	public static PayTaskHandler init(Context c) {
		// Only the first call builds the instance, so a different Context passed later is ignored
		// until destroy.
		if (mSinglePayTask == null) {
			mSinglePayTask = new PayTaskHandler(c);
			_handler = new Handler(); // initial the handler
		}

		return mSinglePayTask;
	}

	/**
	 * 设置手机移动支付优先级
	 */
	public static void setMobilePriority(int level) {
		// Called from OnlineTaskHandler.saveJsonData with the pay_use_priority parameter.
		PayManager.getInstance().setMobilePriority(level);
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {

		// 充值结果，用于需要Activity回调结果的SDK

		String channel = PayManager.getInstance().getPayChannelString("default");

		// Only the channel resolved for "default" receives the result, and only if it implements
		// PayActivityExtraFeatures.
		Pay p = PayManager.getInstance().getPayAtName(channel);
		if (p instanceof PayActivityExtraFeatures) {
			((PayActivityExtraFeatures) p).result(requestCode, resultCode, data);
		}

	}

	/**
	 * 获取支付金额
	 */
	public String getPayAmount(int payNumber) {
		return getPayAmount(payNumber, "default");
	}

	public String getPayAmount(int payNumber, String payName) {
		String channel = PayManager.getInstance().getPayChannelString(payName);
		Pay p = PayManager.getInstance().getPayAtName(channel);
		// Returns null when the channel is missing or does not format amounts.
		if (p instanceof PayFormatted) {
			return ((PayFormatted) p).getPayAmount(payNumber);
		}
		return null;
	}

	/**
	 * 获取支付渠道
	 */
	public String getPayChannelString(String payStr) {
		return PayManager.getInstance().getPayChannelString(payStr);
	}

	/**
	 * 获取指定名称的支付SDK
	 */
	public VirtualFunc getVirtualFuncSDK(String name) {
		Pay entry = PayManager.getInstance().getPayAtName(name);
		return entry == null ? null : (VirtualFunc) entry;
	}

	/**
	 * 初始化渠道SDK
	 */
	public void initPay(OnPayListener listener) {
		// Returning here leaves the listener unset and no channels initialised.
		if (mContext == null) {
			Log.i("CymeZo", "支付初始化失败，Context无效");
			return;
		}
		initPay(listener, PayClassMapControler.getSDKPlatformNames());
	}

	/**
	 * 初始化渠道SDK
	 */
	public void initPay(OnPayListener payListener, String[] payArgs) {
		Log.i("CymeZo", "支付初始化开始");

		mPayListener = payListener;
		_payUse = payArgs;

		// A pay_use JSON array, from the response or from storage, replaces payArgs; a string that
		// is not an array, such as the "error json" fallback, throws and keeps payArgs.
		String payUse = OnlineTaskHandler.getOnlineString("pay_use");
		if (payUse != null) {
			try {
				JSONArray array = new JSONArray(payUse);
				String[] channels = new String[array.length()];
				for (int i = 0; i < channels.length; i++) {
					channels[i] = array.getString(i);
				}

				_payUse = channels;
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		// 是否有在线参数
		if (OnlineTaskHandler.getOnlineData() != null) {
			String onlinePayUse = Utils.getJSONStringConfig(OnlineTaskHandler.getOnlineData(), "pay_use");
			// 组合渠道
			try {
				JSONArray array = new JSONArray(onlinePayUse);
				String[] channels = new String[array.length()];
				for (int i = 0; i < channels.length; i++) {
					channels[i] = array.getString(i);
				}
				Log.i("CymeZo", "初始化在线支付组合");
				doInit(channels);
			} catch (JSONException ex) {
				doInit(_payUse);
				Log.e("CymeZo", "在线支付组合参数不正确，将初始化默认支付组合");
			}
		} else {
			if (OnlineTaskHandler.isCanDebug()) {
				Log.i("CymeZo", "初始化默认支付组合");
			}

			doInit(_payUse);
		}
	}

	/**
	 * 登录第三方帐户
	 */
	public Boolean login() {
		// Tries channels in PayManager index order and stops at the first login returning true; a
		// null reply counts as failure.
		int count = PayManager.getInstance().getPayCount();
		for (int k = 0; k < count; k++) {

			Pay p = PayManager.getInstance().getPayAtIndex(k);

			if (p != null && p instanceof PayExtraFeatures) {
				Boolean ret = ((PayExtraFeatures) p).login();
				if (ret != null && ret) {
					return true;
				}
			}
		}

		return false;
	}

	public Boolean login(String name) {
		Pay p = PayManager.getInstance().getPayAtName(name);

		if (p != null && p instanceof PayExtraFeatures) {
			Boolean ret = ((PayExtraFeatures) p).login();
			if (ret != null && ret) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void pause() {
		PayManager.getInstance().pause();
	}

	public void pay(int payId) {
		pay(payId, "default");
	}

	public void pay(final int payId, final String payStr) {

		// Posted to the Handler from init, so the channel is resolved and charged on that thread
		// rather than the caller's.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				Log.i("CymeZo", "购买id = " + payId);

				String channel = PayManager.getInstance().getPayChannelString(payStr);

				if (OnlineTaskHandler.isCanDebug()) {
					Log.i("CymeZo", "支付渠道" + channel);
				}
				Pay p = PayManager.getInstance().getPayAtName(channel);

				if (p != null) {
					p.pay(payId);

					// The statistics event is recorded only when a channel actually received the
					// request.
					RUtils.udPlusStatistical("请求支付", "计费编码:" + payId, "支付渠道:" + channel);// 自定义事件

				} else {
					Utils.showToast(mContext, "抱歉，暂时不支持支付");
					Log.i("CymeZoEvent", "支付_无可用支付渠道");// 事件打印

					// 支付回调
					if (mPayListener != null) {
						// 404 is this class's own code, not an HTTP status: it tells the caller no
						// channel matched.
						mPayListener.onPostPay(false, 404);// 请注意，这里的CODE码为自制
															// 暂定为 404
					}
				}
			}
		};

		_handler.post(runnable);// 执行购买

	}

	public void query(int payId) {
		query(payId, "default");
	}

	public void query(final int payId, final String payStr) {

		{
			Runnable runnable = new Runnable() {
				@Override
				public void run() {

					System.out.println("购买id = " + payId);

					String channel = PayManager.getInstance().getPayChannelString(payStr);
					if (OnlineTaskHandler.isCanDebug()) {
						Log.i("CymeZo", "支付渠道" + channel);
					}
					Pay p = PayManager.getInstance().getPayAtName(channel);

					if (p != null) {
						p.query(payId);
					} else {
						Utils.showToast(mContext, "抱歉，暂时不支持支付");
						Log.i("CymeZoEvent", "支付_无可用支付渠道");// 事件打印

						// 查询回调
						if (mPayListener != null) {
							mPayListener.onPostQuery(false, 404);// 请注意，这里的CODE码为自制
																	// 暂定为 404
						}
					}
				}
			};

			_handler.post(runnable);// 执行查询
		}
	}

	@Override
	public void resume() {
		PayManager.getInstance().resume();
	}

	@Override
	public void tickling(Object... params) {

	}

	public void destroy() {
		// Clearing the singleton makes the next init build a new instance and Handler.
		PayManager.getInstance().destroy();
		mSinglePayTask = null;
	}

	/**
	 * Runs the method named by func with its values from param: payId, and payStr for a channel
	 * other than the default one. An unknown func is only logged.
	 */
	public void execPayTask(String func, JSONObject param) throws JSONException {
		// payStr defaults to "default"; a missing payId throws JSONException to the caller for pay
		// and query, and for login the mere presence of payStr picks one channel instead of trying
		// all.
		String payStr = param.optString("payStr", "default");
		if ("pay".equals(func)) {
			pay(param.getInt("payId"), payStr);
		} else if ("query".equals(func)) {
			query(param.getInt("payId"), payStr);
		} else if ("login".equals(func)) {
			if (param.has("payStr")) {
				login(payStr);
			} else {
				login();
			}
		} else {
			Log.w("CymeZo", "未知支付方法：" + func);
		}
	}
}
