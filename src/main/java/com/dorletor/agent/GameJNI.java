/*
 * Both static native methods need their native library loaded first, or calling either throws
 * UnsatisfiedLinkError.
 */
package com.dorletor.agent;

/**
 * Calls into the game's native side (libElmeTia, loaded by AppActivity).
 */
public class GameJNI {

	public static native void callFunc(String func, String json);

	public static native void setSoundOff(String off);
}
