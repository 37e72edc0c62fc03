/*
 * Runs the Cocos2d-x game activity. It loads native libraries and initialises CymeZo before the
 * base onCreate, then registers ad and recommend-wall handlers whose results reach the game
 * through GameJNI. Pause, resume and destroy are passed to CymeZo before the matching super call.
 * Activity results are handed to CymeZo, and onSoundChangeRequest records a sound flag that
 * onCreate reads.
 */
package com.dorletor.trouble2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorletor.agent.GameJNI;
import com.dorletor.agent.activity.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

import cymezo.dorletor.ad.ADCollection;
import cymezo.dorletor.ad.AdListener;
import cymezo.dorletor.ad.AdRewarListener;
import cymezo.dorletor.agent.CymeZo;
import cymezo.dorletor.agent.activity.ExtensionActivity;
import cymezo.dorletor.agent.taskhandler.AdTaskHandler;
import cymezo.dorletor.agent.taskhandler.RecommendTaskHandler;
import cymezo.dorletor.event.RecommendListener;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class AppActivity extends MainActivity implements ExtensionActivity {

    /**
     * "2" means no sound change has been recorded. onSoundChangeRequest sets "0" or "1", and
     * onCreate passes that value to GameJNI only if it has already changed from "2" by the time
     * that check runs.
     */
    private String music_volume = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Toast.makeText(this, "", Toast.LENGTH_LONG);

        // Native libraries and CymeZo are set up before super.onCreate, so they are in place when
        // the base activity starts.
        System.loadLibrary("ElmeTia");
        System.loadLibrary("KTAccountmanager");
        System.loadLibrary("KTFriendship");
        System.loadLibrary("KTLeaderboard");
        CymeZo.init(this);

        super.onCreate(savedInstanceState);

        ADCollection collection = new ADCollection();
        // The same ADCollection instance fills both collection arguments. Every AdListener
        // callback here is empty, so ad events have no effect in this activity.
        AdTaskHandler.getInstance().initAD(collection, collection, new AdListener() {

            @Override
            public void onDataResuest() {

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onActive() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onDismissed() {

            }

            @Override
            public void onDownload() {

            }
        });
        RecommendTaskHandler.init(this, new RecommendListener() {
            @Override
            public void onFailure(String message) {
                System.out.printf("推荐墙初始化失败：%s", message);
            }

            @Override
            public void onFinish(int code, final JSONObject object) {
                // The JSON payload is printed here and then sent to the game unchanged as a
                // string.
                System.out.printf("推荐墙初始化成功：%s", object.toString());

                // Hand the recommend data to the game after a 6 second delay
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        GameJNI.callFunc("getRecommendAppCallback", object.toString());
                        // Cancelling inside run ends this Timer's thread after its only task, so
                        // no thread is left waiting.
                        timer.cancel();
                    }
                };
                // The task runs on this Timer's own background thread, not the UI thread. Each
                // onFinish call creates a new Timer, cancelled once its single task has run.
                timer.schedule(task, 1000 * 6);
            }
        });

        // Runs once during onCreate, so a sound change recorded later is not sent from here.
        if (!music_volume.equals("2")) {
            GameJNI.setSoundOff(music_volume);
        }

        AdTaskHandler.getInstance().setAdRewardListener(new AdRewarListener() {

			@Override
			public void onRewar() {
                Log.i("CymeZo", "get rewar listener");
				// A reward reaches the game as the string "true" on the "videoAdCallBack"
				// function.
				GameJNI.callFunc("videoAdCallBack", "true");
			}

			@Override
			public void onError() {
                Log.i("CymeZo", "get error listener");
				Toast.makeText(AppActivity.this, "抱歉，暂时无法领取奖励", Toast.LENGTH_SHORT).show();
			}

		});

    }

    @Override
    protected void onPause() {

        // CymeZo is paused before the base activity pauses; onResume uses the same order, resuming
        // CymeZo before super.
        CymeZo.getInstance().pause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CymeZo.getInstance().destroy();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        CymeZo.getInstance().resume();
        super.onResume();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 with 16-bit depth and 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    public void onSoundChangeRequest(Number volume) {
        System.out.printf("音效开关状态：%d", volume);
        // intValue truncates the volume, so 0.5 becomes 0 and stores "0", while any nonzero
        // integer part stores "1".
        if (volume.intValue() == 0) {
            music_volume = "0";
        } else {
            music_volume = "1";
        }
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded to CymeZo so the pay and SDK channels receive them.
		CymeZo.getInstance().activityResult(requestCode, resultCode, data);
	}
}
