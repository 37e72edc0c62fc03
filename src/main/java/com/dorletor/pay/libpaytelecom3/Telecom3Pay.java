/*
 * Runs item purchases through the EgamePay SDK for the "Telecom3" channel. onInit must run first:
 * it initialises EgamePay on the context cast to an Activity and builds the shared callback.
 * pay(id) looks up the item alias in PayCodeManager, records the id and starts an SMS-priority
 * payment. The shared callback later reports the outcome to mOnPayListener using that recorded id.
 * exit and openMoreGame hand the SDK's exit dialog and more-games screen to the same Activity.
 */
package com.dorletor.pay.libpaytelecom3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.HashMap;
import java.util.Map;

import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.pay.OnPayListener;
import cymezo.dorletor.pay.Pay;
import cymezo.dorletor.pay.PayCodeManager;
import cymezo.dorletor.pay.PayExtraFeatures;
import cymezo.dorletor.vector.ActivityLifeCycle;

import org.json.JSONException;
import org.json.JSONObject;

public class Telecom3Pay extends Pay implements PayExtraFeatures, ActivityLifeCycle {
	
	/**
	 * Shared callback for every pay call; it stays null until onInit has run.
	 */
	private EgamePayListener mEgamePayListener;
	/**
	 * Overwritten by each pay call whose code lookup succeeds. Every callback reports this value,
	 * so each callback carries the id of the latest such call.
	 */
	private int _id;

	public Telecom3Pay(Context context, OnPayListener listener) {
		super(context, listener);
	}

	private void Pay(HashMap<String, String> payParams) {
		EgamePay.pay((Activity) mContext, payParams, new EgamePayListener() {

			@Override
			public void paySuccess(Map map) {
			}

			@Override
			public void payFailed(Map params, int errorCode) {
			}

			@Override
			public void payCancel(Map params) {
			}
		});
	}

	@Override
	public void tickling(Object... datas) {

	}

	@Override
	public void pay(int id) {

		Log.i("CymeZo", "goods id: " + id);
		HashMap<String, String> payParams = new HashMap<String, String>();
		JSONObject objectPayCode;
		try {
			// Looks up the code under the "Telecom3" channel. A missing entry (null) or missing
			// "alias" throws JSONException, and the method returns without notifying the listener.
			objectPayCode = PayCodeManager.getObjectPayCode("Telecom3", id);
			if (objectPayCode == null) throw new JSONException("no pay code " + id);
			payParams.put("toolsAlias", objectPayCode.getString("alias"));
			payParams.put("priority", "sms");
		} catch (JSONException e) {
			Log.i("CymeZo", "支付代码不存在");
			return;
		}
		// Set only after a code was found, so a failed lookup leaves the previous id in place.
		_id = id;
		if (payParams != null) {
			String payCode = payParams.get("toolsAlias");
			Log.i("CymeZo", "payCode: " + payCode);
			// The result arrives later through mEgamePayListener, not as a return value.
			EgamePay.pay((Activity) mContext, payParams, mEgamePayListener);
		} else {
			Log.e("CymeZo", "billing info is null.");
		}

	}

	@Override
	protected void onInit() {
		EgamePay.init((Activity) mContext);
		mEgamePayListener = new EgamePayListener() {

			// 回调接口success
			@Override
			public void paySuccess(Map map) {
				String message = "道具支付成功";
				message += "\nalias: " + map.get("toolsAlias");
				
				// A success reports true with the id stored at the last successful pay call.
				mOnPayListener.onPostPay(true,_id);
				Log.i("CymeZo", message);
			}

			// 回调接口fail
			@Override
			public void payFailed(Map params, int errorCode) {
				
				// The listener is told of failure for every error code before the message is
				// built; the switch only picks the toast text. An unlisted code, such as -300,
				// keeps the default text with the code appended.
				mOnPayListener.onPostPay(false,_id);
				
				String message = "道具支付失败：错误代码：" + errorCode;
				switch (errorCode) {
				case -10:
					message = "Error:缺失egame文件";
					break;
				case -101:
					message = "Error:计费文件不存在";
					break;
				case -103:
					message = "Error:应用包体与实际计费文件所描述的不一致";
					break;
				case -104:
					message = "抱歉，您的手机不是电信用户，暂无法支付";
					break;
				case -200:
					message = "Error:初始化失败，暂无法进行支付";
					break;
				case -202:
					message = "Error:支付计费代码错误，支付渠道：Telecom3";
					break;
				case -203:
					message = "Error:渠道ID数据异常，检测渠道ID是否正常";
					break;
				case -205:
					message = "Error:自定义支付格式错误";
					break;
				case -206:
					message = "请稍后再尝试购买";
					break;
				case -207:
					message = "短信发送失败";
					break;
				}

				// The alias from the SDK's params is appended to every failure message, including
				// the unlisted-code case.
				message += "\nalias: " + params.get("toolsAlias");
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				Log.i("CymeZo", message);
			}

			// 回调接口cancel
			@Override
			public void payCancel(Map params) {
				String message = "道具支付已取消";
				message += "\nalias: " + params.get("toolsAlias");
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				Log.i("CymeZo", message);
				
				// A cancel is reported to the listener as false, the same as a failure.
				mOnPayListener.onPostPay(false,_id);
			}
		};
		Log.i("CymeZo", "ChinaNetPay init!");
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public Boolean exit() {
		// The call returns true at once, before the user answers the dialog. The app closes only
		// in the exit callback; cancel leaves it running.
		EgamePay.exit((Activity) mContext, new EgameExitListener() {

			@Override
			public void exit() {
				RUtils.close(mContext);
			}

			@Override
			public void cancel() {
			}
		});
		return true;
	}

	@Override
	public int getPayChannel() {
		return 13;
	}

	@Override
	public Boolean login() {
		return null;
	}

	@Override
	public Boolean openMoreGame() {
		EgamePay.moreGame((Activity) mContext);
		Log.i("CymeZo", "MoreGamesInfo Ok");
		return true;
	}

	@Override
	public void pause() {

	}

	@Override
	public void query(int id) {

	}

	@Override
	public void resume() {

	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {

	}
}
