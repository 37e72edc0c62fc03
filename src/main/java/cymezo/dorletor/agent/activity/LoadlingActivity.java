/*
 * Empty activity that only runs the default creation and sets no content.
 */
package cymezo.dorletor.agent.activity;

import android.app.Activity;
import android.os.Bundle;

public class LoadlingActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
	}

}
