/*
 * Initialises xUtils with this application before GameApplication's own onCreate runs.
 */
package com.dorletor.trouble2;

import cymezo.dorletor.agent.activity.GameApplication;

import org.xutils.x;

public class Application extends GameApplication {

	private void Initialization(){
		x.Ext.init(this);
	}
	
    @Override
    public void onCreate() {
    	this.Initialization();
        super.onCreate();
    	
    }
}
