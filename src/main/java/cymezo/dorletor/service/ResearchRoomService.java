/*
 * Runs a service that shows a draggable floating button over the app. start stops and restarts the
 * service with the position reset to the left edge at half the screen height. onStartCommand
 * registers the instance in self, begins a 16 ms handler loop, and starts a worker thread that
 * reads the HOME_SUSPENSION button and its icon. show then builds the window on the UI thread.
 * Dragging moves the window, and releasing it sets an edge target that the loop eases toward. A
 * tap fires the button event. Position and flags live in static fields shared with the static
 * helpers.
 */
package cymezo.dorletor.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cymezo.dorletor.ad.AdRewarListener;
import cymezo.dorletor.agent.taskhandler.ButtonTaskHandler;
import cymezo.dorletor.agent.taskhandler.data.ButtonData;
import cymezo.dorletor.general.RUtils;

@SuppressLint("ClickableViewAccessibility") 
public class ResearchRoomService extends Service implements Runnable {
    private static final String TAG = "CymeZo";
    /**
     * Set in onStartCommand and cleared in onDestroy. show compares against it to drop late icons.
     */
    public static ResearchRoomService self;
    /**
     * True from startService until stop or onVideoDestroy. The easing loop moves the window only
     * while this is true.
     */
    public static Boolean isStart = false;
    public static AdRewarListener _listener = null; // 广告播放完毕接口
    /**
     * Starting window position. ACTION_DOWN also overwrites it with the press point.
     */
    private static int _x = 0;
    private static int _y = 0;
    /**
     * The x that the easing loop moves the window toward: 0, or near the right edge after a
     * release past mid-screen.
     */
    private static int _tox = 0;
    /**
     * When false, start only logs and the window never appears.
     */
    private static Boolean _isEnabled = true;
    private Handler _handler;
    AbsoluteLayout mFloatLayout;
    ImageButton mFloatView;
    TextView mTextView;
    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;
    /**
     * Drag threshold: a touch becomes a drag once it leaves the press point by more than 10 px on
     * either axis.
     */
    private int mouseX = 10;
    private int mouseY = 10;
    /**
     * Set by a drag and read by both the easing loop and the click listener. It is cleared on
     * release or click.
     */
    private Boolean _isMove = false;

    // 定时
    @SuppressLint("NewApi")
    private Runnable _run = new Runnable() {

        // Reschedules itself every 16 ms in every branch except a lost context, where the loop
        // ends. Each idle tick covers 35% of the remaining distance: from x 500 toward 0 it goes
        // 325, 212, 138. Truncation toward zero leaves x within 2 px of _tox.
        @Override
        public void run() {
        	
        	if(RUtils.getContext() == null) {
        		return;
        	}
        	
            if (mFloatLayout == null) {
                _handler.postDelayed(this, 16);
            } else if (isStart && self != null && wmParams != null) {
                // While dragging, the loop only waits, so it does not fight the finger.
                if (_isMove) {
                    _handler.postDelayed(this, 16);
                } else {
                    // 向贴边目标位置缓动
                    wmParams.x += (int) ((_tox - wmParams.x) * 0.35);
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);

                    _handler.postDelayed(this, 16);
                }
            } else {
                _handler.postDelayed(this, 16);
            }
        }
    };

    private int _attention = 3;
    private View.OnClickListener pClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap counts only when no drag is in progress. Otherwise the click just clears the
            // drag flag.
            if (!_isMove) {
            	ButtonTaskHandler.event("HOME_SUSPENSION");
            } else {
                _isMove = false;
            }
        }
    };

    @SuppressLint("NewApi")
	private void createFloatView() {

        Log.i(TAG, "上下文 createFloatView");

        // Without a context there is no Activity to post the UI work to.
        if(RUtils.getContext() == null) {
            Log.i(TAG, "上下文已丢失");
            return;
        }
        
        // The icon is fetched on a worker thread and the window is added on the UI thread. Without
        // a HOME_SUSPENSION button, nothing is shown and _run keeps polling until onDestroy.
        new Thread(new Runnable() {
            public void run() {
            	final ButtonData btn = ButtonTaskHandler.getButton("HOME_SUSPENSION");
            	if(btn != null) {
            		// showType 1 downloads the icon on this worker thread. Other types show the
            		// layout's own image. RUtils.getContext() must be an Activity for the casts
            		// below.
            		if(btn.showType == 1) {
                        final Bitmap bmp = RUtils.getHttpBitmap(btn.buttonIcon);
                        ((Activity) RUtils.getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                show(bmp);
                            }
                        });
            		} else {
            			((Activity) RUtils.getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                show(null);
                            }
                        });
            		}
            	}
            }
        }).start();
    }
    
    /**
     * setListener must have been called first, because a null listener throws here.
     */
    public static void onError() {
	    _listener.onError();
	}

    public static void onPuase() {
    	
    }

    public static void onResume() {
    	
    }

    /**
     * Drops the listener too, so a later onError needs a new setListener.
     */
    public static void onVideoDestroy() {
        stop();
        isStart = false;
        _listener = null;
        Log.i(TAG, "Video Over");
    }

    public static void setEnble(Boolean isEnabled) {
        _isEnabled = isEnabled;
    }

    public static void setListener(AdRewarListener adRewarListener) {
    	_listener = adRewarListener;
    }

    public static void start() {
        if (!_isEnabled) {
            Log.i(TAG, "悬浮窗口已禁用");
        } else {
            startService();
        }
    }

    /**
     * Stopping before starting forces onDestroy and a fresh onStartCommand, so the window is
     * rebuilt at the reset spot. For example, a 1920 px tall window gives _y 960.
     */
    private static void startService() {
        if (!_isEnabled) {
            Log.i(TAG, "坑爹研究所悬浮活动禁用");
        } else {
            Log.i(TAG, "启动坑爹研究所悬浮活动" + RUtils.getContext());
            isStart = true;
            _x = 0;
            _y = RUtils.getWindowHeight(RUtils.getContext()) / 2;
            _tox = _x;
            Intent researchRoomService = new Intent(RUtils.getContext(), ResearchRoomService.class);
            RUtils.getContext().stopService(researchRoomService);
            RUtils.getContext().startService(researchRoomService);
        }
    }

    public static void stop() {
        // Cleared first so the easing loop stops moving the window before the service goes away.
        isStart = false;
        Intent researchRoomService = new Intent(RUtils.getContext(), ResearchRoomService.class);
        RUtils.getContext().stopService(researchRoomService);
    }

    @SuppressLint("NewApi")
	@Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return null;
    }

    @SuppressLint("NewApi")
	@Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "ResearcbRoom onDestroy");
        // The easing callbacks are cancelled and self cleared whether or not a window was shown;
        // only a shown window is removed.
        self = null;
        // Relies on the handler created in onStartCommand.
        _handler.removeCallbacks(_run);
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
            mWindowManager = null;
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Room onStartCommand");
        // Set before createFloatView so that show accepts this instance's icon.
        self = this;
        createFloatView();

        // Service callbacks run on the main thread, so this handler posts _run there, the thread
        // that also updates the window.
        _handler = new Handler();
        _handler.postDelayed(_run, 16);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        Log.i(TAG, "run");
    }

    /**
     * Must come after onStartCommand, which creates _handler.
     */
    public void runStart() {
        Log.i(TAG, "runStart");
        _handler.postDelayed(_run, 16);
    }

    // 显示悬浮窗口
    public void show(Bitmap bitmap) {
        Log.i(TAG, "show service");
        // An icon that arrives after this service was destroyed or replaced shows nothing.
        if (self != this) {
            return;
        }
        // LEFT|TOP gravity makes x and y offsets from the top-left corner. FLAG_NOT_FOCUSABLE
        // leaves key focus with the app beneath.
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) RUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = _x;
        wmParams.y = _y;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(getApplication());
        // The layout and button ids are resolved by name at runtime through RUtils.getIdByName.
        mFloatLayout = (AbsoluteLayout) inflater.inflate(RUtils.getIdByName(RUtils.getContext(), "layout", "research_activity"), null);

        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatView = (ImageButton) mFloatLayout.findViewById(RUtils.getIdByName(RUtils.getContext(), "id", "v_a_x_imageButton1"));
        // The offsets are relative to the button itself. It bobs down by 10% of its own height
        // over 1000 ms and back.
        TranslateAnimation bobAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.1F);
        bobAnimation.setDuration(1000);
        // With REVERSE, each pass takes 1000 ms, so the bob runs for about 999999 seconds.
        bobAnimation.setRepeatCount(999999);
        bobAnimation.setRepeatMode(Animation.REVERSE);
        mFloatView.startAnimation(bobAnimation);
        
        if(bitmap != null) {
	        final ImageButton imageButton = (ImageButton) mFloatLayout.findViewById(RUtils.getIdByName(RUtils.getContext(), "id", "v_a_x_imageButton1"));
	        imageButton.setImageBitmap(bitmap);
	        // A downloaded icon sizes the button to the bitmap's pixels, with 22 px added to the
	        // height.
	        imageButton.getLayoutParams().width = bitmap.getWidth();
	        imageButton.getLayoutParams().height = bitmap.getHeight() + 22;
	    }

        // Measuring with UNSPECIFIED specs gives mFloatView a measured size early, and the drag
        // code uses that size to centre the window on the finger.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0,
                                        View.MeasureSpec.UNSPECIFIED));

        View.OnTouchListener onTouchEvent = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                _attention = 3;
                // ACTION_DOWN stores the press point in _x and _y, so a later show starts from the
                // last press point.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    _x = (int) event.getRawX();
                    _y = (int) event.getRawY();
                    _isMove = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    int width = RUtils.getWindowWidth(RUtils.getContext());
                    Log.i(TAG, "宽度" + width + "," + getWallpaperDesiredMinimumWidth());
                    if (wmParams.x > width / 2) {
                        _tox = (width - (RUtils.checkDeviceHasNavigationBar(RUtils.getContext()) ? 100 : 0)); // 统计竖屏幕有没有助手栏
                    }else{
                        _tox = 0;
                    }

                    // Consuming the release after a drag keeps the click listener from firing.
                    if (_isMove) {
                        _isMove = false;
                        return true;
                    }
                } else if (Math.abs((int) event.getRawX() - _x) > mouseX || Math.abs((int) event.getRawY() - _y) > mouseY) {
                    _isMove = true;
                    wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
                    wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2;
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                }
                // Returning false lets the ImageButton's own handling run, which is how a tap
                // reaches pClickEvent.
                return false;
            }
        };
        mFloatView.setOnTouchListener(onTouchEvent);
        mFloatView.setOnClickListener(pClickEvent);
    }
}
