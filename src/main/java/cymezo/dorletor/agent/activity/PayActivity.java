/*
 * Routes a payment request. start() pays at once when the gateway equals PayManager's channel for
 * "ignore". Otherwise it opens a chooser screen carrying the item id, gateway, title and callback
 * id as extras. On that screen, one button pays through the named gateway with the callback id.
 * The other pays through the "ignore" channel with the item id, unless that channel equals the
 * named gateway, in which case a toast says SMS payment is unsupported.
 */
package cymezo.dorletor.agent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.pay.Pay;
import cymezo.dorletor.pay.manager.PayManager;

/**
 * app跳转到支付界面
 * 
 * */
public class PayActivity extends Activity {

	public static void start(Context context, int itemId, int payId, String gatewayId, String cpparm) {
		if (PayManager.getInstance().getPayChannelString("ignore").equals(gatewayId)) {
			Pay pay = PayManager.getInstance().getPayAtName(gatewayId);
			// The direct path passes payId, the value the chooser's gateway button later reads
			// back as paybackid.
			pay.pay(payId);
		} else {
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("payid", itemId);
			intent.putExtra("paychannel", gatewayId);
			intent.putExtra("paytitle", cpparm);
			intent.putExtra("paybackid", payId);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RUtils.getIdByName(this, "layout", "keng_pay_activity"));
		Log.i("CymeZo", "KengSDK支付页面启动");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Button otherPay = (Button) findViewById(RUtils.getIdByName(this, "id", "keng_other_pay"));
		
		/**
		 *keng_other_pay 按钮：使用指定的支付渠道支付
		 */
		otherPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An unknown gateway only logs an error and leaves the screen open.
				Pay pay = PayManager.getInstance().getPayAtName(getIntent().getStringExtra("paychannel"));
				if (pay == null) {
					Log.e("CymeZo", "指定渠道支付失败，支付渠道不存在");
					return;
				}
				pay.pay(getIntent().getIntExtra("paybackid", 0));
				finish();
			}
		});

		Button msgPay = (Button) findViewById(RUtils.getIdByName(this, "id", "keng_msg_pay"));
		msgPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击短信支付：与指定渠道相同则不支持，否则使用短信渠道支付
				String payChannel = PayManager.getInstance().getPayChannelString("ignore");
				Log.i("CymeZo", "短信支付请求：" + payChannel);
				if (payChannel.equals(getIntent().getStringExtra("paychannel"))) {
					RUtils.showLongToast(PayActivity.this, "抱歉，暂不支持短信支付");
				} else {
					Pay pay = PayManager.getInstance().getPayAtName(payChannel);
					// This branch pays with payid, the itemId given to start(), not the callback
					// id.
					pay.pay(getIntent().getIntExtra("payid", 0));
					finish();
				}
			}
		});
	}
}
