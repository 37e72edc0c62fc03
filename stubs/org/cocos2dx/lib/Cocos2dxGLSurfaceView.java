package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView (the engine is not rebuilt here):
 * a plain GLSurfaceView with no renderer, which the game activity shows as its content.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		// Only calls super; the engine's view also requests an OpenGL ES 2 context.
		super(context);
	}
}
