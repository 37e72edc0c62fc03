/*
 * Lets the SDK ask the game activity to change its sound volume.
 */
package cymezo.dorletor.agent.activity;

/**
 * Implemented by the game activity to hear sound switch requests.
 */
public interface ExtensionActivity {

	void onSoundChangeRequest(Number volume);
}
