package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine itself is not rebuilt here):
 * an Activity that shows the view onCreateView() returns and keeps the running activity for the
 * static getContext(). No renderer is attached, so nothing is drawn.
 */
public class Cocos2dxActivity extends Activity {

	private static Context sContext;

	/**
	 * Unlike the engine's onCreate, this attaches no Cocos2dxRenderer, so nothing is drawn.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(onCreateView());
	}

	/** The game view; subclasses return their own configured surface. */
	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** The most recently created game activity. */
	public static Context getContext() {
		return sContext;
	}
}
