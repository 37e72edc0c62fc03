/*
 * Shows a redeem-code screen whose result goes to a listener stored in a static field by show().
 * Confirm strips spaces from the entered code, swaps to a loading layout and submits it through
 * ProductsTaskHandler.products. On failure the input layout comes back and the message is toasted.
 * On success the result goes to the stored listener, which is then cleared, and the screen closes.
 * Cancel reports code 404 to that listener and closes.
 */
package cymezo.dorletor.agent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorletor.agent.R;

import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.agent.taskhandler.ProductsTaskHandler;
import cymezo.dorletor.agent.util.Utils;
import cymezo.dorletor.event.ProductsListener;
import cymezo.dorletor.general.RUtils;

import org.json.JSONObject;

/**
 * 
 * 兑换礼包 界面
 * 
 * 用户输入兑换码后提交兑换，结果通过 ProductsListener 回调
 * 
 * */
public class ExchangeActivity extends Activity implements View.OnClickListener {
	/**
	 * Static so show() can pass it across the Intent launch; show() must run first, and every
	 * success or cancel clears it.
	 */
	private static ProductsListener _listener = null;
	private ImageButton _do = null, _no = null;
	private String _code = "";

	public static void show(Context context, ProductsListener listener) {
		_listener = listener;
		Intent intent = new Intent(context, ExchangeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 
	 * 监听按钮的响应事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.a_exchange_doY) {
			_code = ((TextView) findViewById(R.id.a_exchange_input)).getText().toString();
			// Only ordinary spaces are removed, so " A B " becomes "AB" and an all-space entry
			// becomes empty.
			_code = _code.replace(" ", "");
			if (_code.equals("")) { 	//用户没有输入信息
				Utils.showToast(this, "内容不能为空");
				((TextView) findViewById(R.id.a_exchange_input)).setText("");
			} else {
				setContentView(RUtils.getIdByName(this, "layout", "vector_activity_exchange_loading"));	//显示加载中布局
				ProductsTaskHandler.products(ExchangeActivity.this, _code, new ProductsListener() {
					@Override
					public void onFailure(int code, String message) {	//兑换失败
						if (OnlineTaskHandler.isCanDebug()) {
							Log.i("CymeZo", "兑换失败，" + message);
						}
						// setContentView replaces the whole view tree, so the old button bindings
						// are gone; update() runs again to rebind them, with flag 1 to toast the
						// failure message.
						setContentView(RUtils.getIdByName(ExchangeActivity.this, "layout", "vector_activity_exchange"));
						update(1, message);
					}

					@Override
					public void onFinish(int code, JSONObject dic) {
						if (OnlineTaskHandler.isCanDebug()) {
							Log.i("CymeZo", "兑换成功");
						}

						_listener.onFinish(code, dic);
						_listener = null;
						finish();
					}
				});
			}
		} else if (v.getId() == R.id.a_exchange_doN) {
			_listener.onFailure(404, "取消");
			_listener = null;
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//按名称查找布局资源并加载
		setContentView(RUtils.getIdByName(this, "layout", "vector_activity_exchange"));
		update(0, "");
	}

	/**
	 * Consuming every key, Back included, means the screen closes only through its buttons or a
	 * finished exchange.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//屏蔽所有按键
		return true;
	}

	/**
	 * Flag 1 toasts string and any other flag shows nothing; the keyboard is hidden either way.
	 */
	public void update(int flag, String string) {
		_do = (ImageButton) findViewById(R.id.a_exchange_doY);
		_do.setOnClickListener(this);	//让界面xml中的按钮监听按钮的响应事件，调用本类onClick 函数

		_no = (ImageButton) findViewById(R.id.a_exchange_doN);
		_no.setOnClickListener(this);

		if (flag == 1) {	//对参数字符串回复的显示
			Utils.showToast(this, string);
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.a_exchange_input).getWindowToken(), 0); // 强制隐藏键盘
	}
}
