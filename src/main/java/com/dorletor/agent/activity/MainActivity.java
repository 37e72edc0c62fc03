/*
 * Hosts the Cocos2d-x game. It creates the GL surface, initialises GameAgent in onCreate, and
 * forwards pause, resume and destroy to the agent and to an advertising helper. onCreate must run
 * before the other callbacks because they call GameAgent.getInstance without a null check.
 */
package com.dorletor.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dorletor.agent.GameAgent;

import cymezo.dorletor.agent.other.BaiDuPropaganda;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends Cocos2dxActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Passes itself as both context and activity; GameAgent later casts this context to
		// Cocos2dxActivity.
		GameAgent.init(this, this);
		
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		
		System.out.println("Main初始化");
		
	}

	@Override
	protected void onDestroy() {
		GameAgent.getInstance().destroy();
		super.onDestroy();
	}
	
	@Override//隐藏退出键
	  public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Skipping super.onKeyDown bypasses the default key handling, so the Back key does not
	    // close the game through this path.
	    return false; 
	 } 
	

	@Override
	protected void onPause() {
		// The agent pauses before super.onPause, and in onResume it resumes before super.onResume.
		GameAgent.getInstance().pause();
		
		//百度广告联盟解析
		 BaiDuPropaganda.getInstance().onPause(getContext());
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		GameAgent.getInstance().resume();
		
		//百度广告联盟解析
		BaiDuPropaganda.getInstance().onResume(getContext());
		
		super.onResume();
	}
}
