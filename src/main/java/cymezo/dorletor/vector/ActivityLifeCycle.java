/*
 * Lets SDK parts pass on activity results, pause and resume, and tickling calls with any number of
 * untyped arguments.
 */
package cymezo.dorletor.vector;

import android.content.Intent;

/**
 * Activity events that the SDK parts pass on to each other.
 */
public interface ActivityLifeCycle {

	void activityResult(int requestCode, int resultCode, Intent data);

	void pause();

	void resume();

	void tickling(Object... params);
}
