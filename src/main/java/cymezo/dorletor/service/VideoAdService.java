/*
 * Shows a draggable floating button over the app that counts down to the next video-ad reward, and
 * opens the ad when the countdown is done. start() fetches server time, then startService() places
 * the button and restarts the service. onStartCommand() works out the remaining seconds from a
 * stored deadline, builds the overlay and starts a frame loop in _run that ticks the countdown,
 * dims idle views and slides the button to a screen edge. Static fields hold the state shared by
 * the static entry points, the service instance and the network callbacks. reward() writes a new
 * deadline, and stop() ends both the loop and the service.
 */
package cymezo.dorletor.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cymezo.dorletor.ad.AdRewarListener;
import cymezo.dorletor.ad.manager.VideoAdManager;
import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.general.TimeLine;

import org.apache.http.Header;

public class VideoAdService extends Service implements Runnable {
	private static final String TAG = "CymeZo";

	public static VideoAdService self;// 全局变量。方便外部访问。
	/**
	 * Cleared by stop(); the frame loop checks it and stops posting itself once it is false.
	 */
	public static Boolean isStart = false;
	public static AdRewarListener _listener = null;

	// 悬浮球初始位置，按下时记录触摸坐标
	private static int _x = 0;
	private static int _y = 0;
	// 吸附动画的目标x坐标
	private static int _tox = 0;

	/**
	 * Remaining countdown in seconds, and it is static so the callback in updateTime() can set it.
	 */
	private static int _time = 10;// 时间轴的间隔秒数
	private static int _mtime = 0;// 帧计数，满60帧计为一秒
	private static Boolean _isEnabled = true;

	private Handler _handler;

	// 悬浮球控件
	ImageButton mFloatView;
	// 存放倒计时和提示的框
	TextView mTextView;

	AbsoluteLayout mFloatLayout;
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;

	/**
	 * Drag threshold in pixels: a touch has to move more than this on either axis before it counts
	 * as a drag.
	 */
	private int mouseX = 10, mouseY = 10;

	private Boolean _isMove = false;// 是否正在拖动

	@SuppressLint("NewApi")
	private Runnable _run = new Runnable() {

		// Reposts itself every 16 ms, so 60 calls make up roughly one second of countdown.
		public void run() {

			// 不显示的时候停止一切处理过程
			if (!isStart || self == null || wmParams == null) {
				return;
			}

			// 初始化检查，还未经过网络获取初始化时显示状态提示
			String state = ShareManager.getString("keng_video_init");
			// While the server time is pending or failed, the frame counter is reset each frame,
			// so the countdown stays frozen and a status message shows instead.
			if (state.equals("false") || state.equals("error")) {
				_mtime = 0;
				setText(state.equals("error") ? "网络异常" : "刷新中");
			}

			// 更新时间
			_mtime = _mtime + 1;
			if (_mtime >= 60) {
				// At zero, _mtime is not reset, so from then on every frame rewrites the title and
				// holds _attention at 5, keeping the views opaque.
				if (_time == 0) {
					setText(_string);
					_attention = 5;
				} else {
					_mtime = 0;
					_time -= 1;
					_attention -= _attention > 0 ? 1 : 0;
					setText(getTimer());
				}
			}

			// _attention drops by one per counted second and is reset by touches, so after a few
			// idle seconds the button fades to half opacity.
			if (_attention == 0) {
				if (mTextView != null) {
					mTextView.setAlpha(0.5f);
				}
				if (mFloatView != null) {
					mFloatView.setAlpha(0.5f);
				}
				if (mFloatLayout != null) {
					TextView txt = (TextView) mFloatLayout
							.findViewById(RUtils.getIdByName(
									RUtils.getContext(), "id",
									"v_a_x_textView2"));
					txt.setAlpha(0.5f);
				}

			} else {

				if (mTextView != null) {
					mTextView.setAlpha(1f);
				}
				if (mFloatView != null) {
					mFloatView.setAlpha(1f);
				}

				if (mFloatLayout != null) {
					TextView txt = (TextView) mFloatLayout
							.findViewById(RUtils.getIdByName(
									RUtils.getContext(), "id",
									"v_a_x_textView2"));
					txt.setAlpha(1f);
				}
			}

			// 动画算法
			if (_isMove) {
				_handler.postDelayed(this, 16);
			} else {
				// Moves 35% of the remaining gap each frame, for example 0 toward 1000 gives 350
				// then 577. The int cast stops the motion once the gap is 2 px or less.
				wmParams.x += (int) ((_tox - wmParams.x) * 0.35);
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				_handler.postDelayed(this, 16);
			}
		}// run
	};// runnable

	private String _string = "神奇宝贝";
	/**
	 * Seconds left before the idle views are dimmed.
	 */
	private int _attention = 3;

	private View.OnClickListener pClickEvent = new View.OnClickListener() {

		public void onClick(View v) {
			// When a drag ends, _isMove is still true here, so the click is swallowed and the flag
			// reset.
			if (!_isMove) {
				if (getCanGet()) {
					VideoAdManager.getInstance().show();
				} else {
					Toast.makeText(VideoAdService.this, "耐心再等等儿，待会就能领了！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				_isMove = false;
			}
		}
	};

	@SuppressLint("NewApi")
	private void createFloatView() {
		if (RUtils.getContext() == null) {
			Log.i(TAG, "上下文已丢失");
			return;
		}

		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) RUtils.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Log.i(TAG, "mWindowManager--->" + mWindowManager);
		// 设置LayoutParams(全局变量）相关参数
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		// 设置Window flag
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		// Uses the position set by startService(), which is the right edge at one sixth of the
		// screen height.
		wmParams.x = _x;
		wmParams.y = _y;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatLayout = (AbsoluteLayout) inflater.inflate(RUtils.getIdByName(
				RUtils.getContext(), "layout", "video_activity"), null);

		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatView = (ImageButton) mFloatLayout.findViewById(RUtils
				.getIdByName(RUtils.getContext(), "id", "v_a_x_imageButton1"));

		// 测量imageButton和textView区域
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// 声明移动处理事件
		View.OnTouchListener touch = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean istouched = false;
				// 触摸时重新吸引注意（恢复不透明）
				_attention = 3;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The raw touch-down point is the reference point for the drag threshold.
					_x = (int) event.getRawX();
					_y = (int) event.getRawY();
					_isMove = false;

				} else {
					Log.i(TAG, "onTouch");
					if (event.getAction() == MotionEvent.ACTION_UP) {

						int width = RUtils.getWindowWidth(RUtils.getContext());
						// On release the button snaps to whichever half of the screen it is in,
						// 100 px short of the right edge when a navigation bar is present.
						if (wmParams.x > width / 2) {
							// 是否有虚拟按键
							_tox = width
									- (RUtils
											.checkDeviceHasNavigationBar(RUtils
													.getContext()) ? 100 : 0);
						} else {
							_tox = 0;
						}

						if (_isMove) {
							_isMove = false;
							// Returning true consumes the release of a drag so it does not also
							// fire a click.
							istouched = true;// 吃掉事件
						}
					} else {

						if (Math.abs((int) event.getRawX() - _x) > mouseX
								|| Math.abs((int) event.getRawY() - _y) > mouseY) {

							_isMove = true;
							wmParams.x = (int) event.getRawX()
									- mFloatView.getMeasuredWidth() / 2;
							wmParams.y = (int) event.getRawY()
									- mFloatView.getMeasuredHeight() / 2;
							mWindowManager.updateViewLayout(mFloatLayout,
									wmParams);

						} else {
							//移动不大则视为点击，不作为移动处理
						}
					}

				}
				return istouched;
			}
		};

		// 绑定拖动事件
		mFloatView.setOnTouchListener(touch);

		mTextView = (TextView) mFloatLayout.findViewById(RUtils.getIdByName(
				RUtils.getContext(), "id", "v_a_x_textView1"));

		TextView outline = (TextView) mFloatLayout.findViewById(RUtils
				.getIdByName(RUtils.getContext(), "id", "v_a_x_textView2"));
		// This second text view is drawn as a 3 px stroke behind the first one; setText() writes
		// both, which gives outlined text.
		outline.getPaint().setStrokeWidth(3);// 描边宽度
		outline.getPaint().setStyle(Paint.Style.STROKE);// 描边模式

		mTextView.setOnClickListener(pClickEvent);
		mFloatView.setOnClickListener(pClickEvent);

		// 启动初始化
		setText("获取中");

		// All three views share the touch handler, so the button can be dragged from any of them.
		mTextView.setOnTouchListener(touch);
		outline.setOnTouchListener(touch);
	}

	@SuppressLint("NewApi")
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "onBind");
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
	}


	//析构函数
	@Override
	public void onDestroy() {
		Log.i(TAG, "VideoService onDestroy");
		// Cleanup only runs when the overlay was built; otherwise the view was never added.
		if (mFloatLayout != null) {
			// 清理静态全局函数
			self = null;
			_handler.removeCallbacks(_run);
			mWindowManager.removeView(mFloatLayout);
			mWindowManager = null;
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "VideoAd onStartCommand");
		self = this;
		_string = ShareManager.getString("VIDEO_TITLE");
		if (_string == null) {
			_string = "神秘礼物";
		}

		// 读取时间
		String deadline = ShareManager.getString("keng_video_time");
		// No saved deadline means this is the first run, or an earlier time fetch failed and
		// cleared it.
		if (deadline == null) {
			Log.i(TAG, "初次奖励处理");
			String interval = ShareManager.getString("VIDEO_INTERVAL");
			// 首次启动时间隔为正常的十分之一
			if (interval != null && !interval.isEmpty()) {

				String first = ShareManager.getString("keng_video_ones");
				if (first == null) {
					// VIDEO_INTERVAL is in minutes. The first wait is a tenth of the normal one:
					// "5" gives 30 s, later 300 s.
					_time = (int) (6 * Float.parseFloat(interval.trim()));
					ShareManager.updateKey("keng_video_ones", "over");
				} else {
					// After the first run the full interval is used, for example "5" gives 300 s.
					_time = (int) (Float.valueOf(interval) * 60);
				}

			} else {
				_time = 60;
			}
			// 倒计时游戏开始
			updateTime(_time);

		} else {

			// The deadline is stored in the same units as TimeLine.getDate(), so the difference is
			// the seconds left. It is clamped at 0 when the deadline has already passed.
			_time = Integer.valueOf(deadline) - TimeLine.getDate();
			Log.i(TAG, "已存在时间戳：" + _time);
			_time = (_time < 0) ? 0 : _time;
		}

		// The overlay is built before the loop starts, because _run uses wmParams, mWindowManager
		// and the views.
		createFloatView();
		_handler = new Handler();
		_handler.postDelayed(_run, 16);

		return super.onStartCommand(intent, flags, startId);
	}

	public void run() {
		Log.i(TAG, "run");
	}

	// 是否可领取
	public Boolean getCanGet() {
		String state = ShareManager.getString("keng_video_init");
		if (state.equals("false") || state.equals("error")) {
			return false;
		}

		if (_time > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Formats seconds as mm:ss with a trailing s: 125 gives minutes 2 ("02:") and seconds 5, so
	 * "02:05s".
	 */
	private String getTimer() {
		int minutes = _time / 60;
		String timer = (minutes < 10) ? "0" : "";

		timer = timer + minutes + ":";

		int seconds = _time - minutes * 60;
		timer = (seconds < 10) ? timer + "0" : timer;

		timer = timer + seconds + "s";
		return timer;
	}

	private void setText(String _text) {
		mTextView.setText(_text);

		TextView outline = (TextView) mFloatLayout.findViewById(RUtils
				.getIdByName(RUtils.getContext(), "id", "v_a_x_textView2"));
		outline.setText(_text);
	}

	/**
	 * The parameter shadows the static _time, so the callback writes the field through the class
	 * name.
	 */
	private static void updateTime(int _time) {

		// 标识为未经验证，此处注意回退处理
		ShareManager.updateKey("keng_video_init", "false");

		TimeLine.getServerTime(new AsyncHttpResponseHandler() {

			public void onFailure(int statusCode, Header[] headers,
			                      byte[] responseBody, Throwable error) {

				Log.e(TAG, "TimeLine:获取时间戳失败");
				ShareManager.updateKey("keng_video_init", "error");
				// Clearing the deadline sends the next onStartCommand() back down the first-run
				// path.
				ShareManager.updateKey("keng_video_time", null);
			}

			public void onSuccess(int statusCode, Header[] headers,
			                      byte[] responseBody) {
				// A non-200 success changes nothing, so the flag stays "false" and the countdown
				// stays frozen.
				if (statusCode == 200) {
					Log.i(TAG, "TimeLine:获取时间戳成功");
					ShareManager.updateKey("keng_video_time",
							String.valueOf(TimeLine.getDate() + _time));
					// 置为可读取
					ShareManager.updateKey("keng_video_init", "true");
					VideoAdService._time = _time;
				}
			}
		});

	}

	/**
	 * Starts a new countdown with the full interval in seconds (60 when no interval is set) and
	 * then notifies the listener.
	 */
	public static void reward() {
		String interval = ShareManager.getString("VIDEO_INTERVAL");
		if (interval == null || interval.isEmpty()) {
			updateTime(60);
		} else {
			updateTime((int) (Float.valueOf(interval) * 60));
		}
		if (_listener != null)
			_listener.onRewar();

		Log.i("CymeZoEvent", "视频广告_获取广告的奖励");
	}

	public static void onVideoDestroy() {
		stop();
		isStart = false;
		_listener = null;
		TimeLine.destroy();
		Log.i("CymeZoEvent", "视频广告_视频活动结束");
	}

	public static void onResume() {
	}

	public static void onPuase() {
	}

	public static void onError() {
		if (_listener != null)
			_listener.onError();
		Log.i("CymeZoEvent", "视频展示失败");
	}

	public static void setEnble(Boolean isEnabled) {
		_isEnabled = isEnabled;
	}

	public static void setListener(AdRewarListener listener) {
		_listener = listener;
	}

	//销毁处理
	public static void destroyService() {
		stop();
		self = null;
	}

	//启动服务
	public static void start() {
		if (!_isEnabled || RUtils.getIsReview()) {
			Log.i(TAG, "悬浮窗口已禁用");
			return;
		}
		// The server time is fetched only when TimeLine is not running yet. Both failure and a 200
		// success still start the service, with the flag recording the result.
		if (!TimeLine.getIsRuning()) {
			// 标识为未经验证，此处注意回退处理
			ShareManager.updateKey("keng_video_init", "false");

			TimeLine.getServerTime(new AsyncHttpResponseHandler() {

				public void onFailure(int statusCode, Header[] headers,
				                      byte[] responseBody, Throwable error) {
					Log.e(TAG, "TimeLine:获取时间戳失败");
					ShareManager.updateKey("keng_video_init", "error");
					startService();
				}

				public void onSuccess(int statusCode, Header[] headers,
				                      byte[] responseBody) {
					if (statusCode == 200) {
						Log.i(TAG, "TimeLine:获取时间戳成功");
						Log.i(TAG, "TimeLine:" + TimeLine.getDate());

						// 置为可读取
						ShareManager.updateKey("keng_video_init", "true");
						startService();
					}
				}
			});
		} else {
			startService();
		}
	}

	//强行启动视频服务
	private static void startService() {
		// Only one overlay at a time: a live instance blocks a restart.
		if (self != null) {
			Log.i(TAG, "已存在视频服务");
			return;
		}

		if (!_isEnabled) {
			Log.i("CymeZoEvent", "视频广告_启动悬浮活动禁用");
			return;
		}

		Log.i("CymeZoEvent", "视频广告_开始启动视频悬浮");
		isStart = true;
		// Starts at the right edge and sets _tox to the same x, so no snap animation plays on
		// first show.
		_x = RUtils.getWindowWidth(RUtils.getContext())
				- (RUtils.checkDeviceHasNavigationBar(RUtils.getContext()) ? 100
				: 0);
		_y = RUtils.getWindowHeight(RUtils.getContext()) / 6;
		_tox = _x;

		// 重启服务
		Intent intent = new Intent(RUtils.getContext(), VideoAdService.class);
		// Stopping before starting makes the service go through onDestroy() and onStartCommand()
		// again if it was already running.
		RUtils.getContext().stopService(intent);
		RUtils.getContext().startService(intent);
	}

	//停止并销毁服务
	public static void stop() {
		// Clearing the flag stops the frame loop, and stopService() leads to onDestroy(), which
		// removes the overlay.
		isStart = false;
		RUtils.getContext().stopService(
				new Intent(RUtils.getContext(), VideoAdService.class));
	}
}
