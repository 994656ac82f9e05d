/*
 * Application subclass whose onCreate only runs the framework's default startup.
 */
package jp.co.lorneto.eof;

import android.app.Application;

public class BaseApp extends Application {
	
	@Override
	public void onCreate() {
		
		super.onCreate();

	}
}
