package cn.egame.terminal.paysdk;

/**
 * Stand-in for the EgamePay billing SDK's exit dialog callback (the SDK is not available here).
 */
public interface EgameExitListener {

	/** The user confirmed leaving the game. */
	void exit();

	/** The user stayed in the game. */
	void cancel();
}
