/*
 * Android Application subclass that holds map display constants and stores the application context
 * in a static field during onCreate, so static helpers can reach it without one passed in.
 */
package itm.gps.fitapp.util;

import android.app.Application;
import android.content.Context;

public class App extends Application {


	public static final int MAP_ZOOM_LEVEL = 16;
	public static final int MAP_MAX_ZOOM_LEVEL = 18;
	public static final int MAP_LINE_WIDTH = 12;
	
	private static Context context;
	
	@Override
    public void onCreate() {
	
	   // loads AsyncTask on the main thread
	   try{
	      Class.forName("android.os.AsyncTask");
	   }catch(Exception e){}
	   
	   super.onCreate();
	   App.context = getApplicationContext();
    }
	
	/**
	 * Returns the application context.
	 * 
	 * @return Context
	 * */
    public static Context getContext(){

		// Returns null until onCreate has run.
		return App.context;
	}
}
