/*
 * Shows a rate-this-game prompt, a changelog notice and generic link dialogs for an Android
 * activity, and forwards page views to a Google Analytics tracker. The constructor starts the
 * tracker and adds one to a launch counter kept in private SharedPreferences. initialize stores
 * the dialog texts and, when the stored app version matches the installed one, schedules the rate
 * prompt. Dialog requests are posted to the UI thread with this object as the Runnable, and run
 * chooses the dialog from the shared type field.
 */
package com.privera.uplayunityfeatures;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Acts as its own UI-thread task: type 1 selects the rate prompt, type 2 the changelog, and the
 * initial 0 makes run do nothing.
 */
public class Alerts implements Runnable {
	int type = 0;
	String title;
	String message;
	String rate;
	String later;
	String url;
	String title_changelog;
	String message_changelog;
	public String	PREFS_NAME 		=  "";
	/**
	 * Holds the GameExecutions counter, the GameRated flag and the ApplicationVersion value read
	 * by initialize.
	 */
	SharedPreferences settings;
	GoogleAnalyticsTracker tracker;
	
	Activity act;
	public Alerts(Activity act, String pname, String key) {
		PREFS_NAME = pname;
		this.act = act;
		settings = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		tracker = GoogleAnalyticsTracker.getInstance();

		tracker.start(key, 20, this.act);
		
		// Each construction counts one launch, and a missing key reads as 0, so the first Alerts
		// stores 1. commit writes synchronously, so showRateGameGo later reads the updated count.
		int gameExecutions = settings.getInt("GameExecutions", 0);

		gameExecutions++;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("GameExecutions", gameExecutions);
		editor.commit();
		
	}
	
	/**
	 * Must run before showRateGame or showAlertChangeLog, because run reads the texts stored here.
	 */
	public void initialize(String _title, String _msg, String _rate, String _later, String _url, String _changelog_title, String _changelog_msg){
		title = _title;
		message = _msg;
		rate = _rate;
		later = _later;
		url = _url;
		title_changelog = _changelog_title;
		message_changelog = _changelog_msg;
		// Any failure here, such as the package lookup throwing, is swallowed, so the prompt is
		// simply not scheduled.
		try {
			PackageInfo pkgInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_ACTIVITIES);	
			int currentVersion = pkgInfo.versionCode;
			// A missing key reads as 0. The prompt is scheduled only when this equals the
			// installed versionCode; otherwise initialize just keeps the strings.
			int lastVersion = settings.getInt("ApplicationVersion", 0);
			
			if (lastVersion == currentVersion){
                this.showRateGame();
			} 
		} catch (Exception e) {};
	}
	
	/**
	 * Does nothing once trackStop has cleared the tracker; each page sent is also echoed to
	 * stderr.
	 */
	public void trackPageView(String page){
		if (tracker != null)
		{
			tracker.trackPageView(page);
			System.err.println("Android traker -> " + page);
		}
			
	}
	
	/**
	 * Sends queued hits before stopping. Clearing the field makes later trackPageView and
	 * trackStop calls no-ops.
	 */
	public void trackStop() {

		if (tracker != null)
		{
			tracker.dispatch();
			tracker.stop();
			tracker = null;
		}
	}

	/**
	 * type is read when run executes on the UI thread, not when the task is posted, so the dialog
	 * shown follows the last value set before then.
	 */
	public void showAlertChangeLog(){
		type = 2;
		act.runOnUiThread(this);
	}
	
	/**
	 * Builds and shows the dialog directly, so it has to be called on the UI thread, as run does.
	 */
	public void showAlertGo(String title, String message){
				AlertDialog.Builder dialog = new AlertDialog.Builder(act)
				    .setTitle(title)
				    .setMessage(message)
				    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){                                                                        
				        public void onClick(DialogInterface dialog, int which) {                                                                     
				            dialog.dismiss();                                                                                                   
				        }                                                                                                                       
				    });
				AlertDialog alert = dialog.create();
		        alert.show();
		

		
		
	}
	
	/**
	 * Only defers to run; the rated and launch-count checks happen later, in showRateGameGo on the
	 * UI thread.
	 */
	public void showRateGame(){
		type = 1;
		act.runOnUiThread(this);
	}
	
	public void showRateGameGo(String title, String message, String rate, String later, final String url){
		
		// Once the rate button has been pressed, this prompt never shows again.
		boolean gameRated = settings.getBoolean("GameRated", false);
		if(gameRated)
			return;
		// Example: counts 1 to 3 return early, 4 shows the dialog, 5 to 7 return, and 8 shows it
		// again.
		int gameExecutions = settings.getInt("GameExecutions", 0);

		// only ask on every fourth launch
		if((gameExecutions % 4) != 0)
			return;
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(act)
		    .setTitle(title)
		    .setMessage(message)
		    .setPositiveButton(rate, new DialogInterface.OnClickListener(){                                                                        
		        public void onClick(DialogInterface dialog, int which) {                                                                     
		        	// save preference in disk
		            SharedPreferences.Editor editor = settings.edit();
		            // The flag is committed before the store intent starts, so it stays set even
		            // if opening the URL fails.
		            editor.putBoolean("GameRated", true);
		            editor.commit();
		            dialog.dismiss();
		            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
		            act.startActivity(goToMarket); 
		        }                                                                                                                       
		    })
		     .setNegativeButton(later, new DialogInterface.OnClickListener() {                                                            
		            // Later only dismisses and leaves GameRated false, so the prompt returns at
		            // the next multiple of four.
		            public void onClick(DialogInterface dialog, int which) {                                                             
		                dialog.dismiss();                                                                                                
		           }                                                                                                                     
		        });   
		AlertDialog alert = dialog.create();
        alert.show();
		

		
		
	}

	/**
	 * Unlike the rate prompt, this posts its own Runnable and ignores type, the launch counter and
	 * GameRated. The positive button always opens url with an ACTION_VIEW intent.
	 */
	public void showAlertGeneric(final String title, final String message, final String yes, final String later, final String url){
		act.runOnUiThread(new Runnable() 
		{        
			public void run() {
		        AlertDialog.Builder dialog = new AlertDialog.Builder(act)
	            .setTitle(title)
	            .setMessage(message)
	            .setPositiveButton(yes, new DialogInterface.OnClickListener(){                                                                        
	                public void onClick(DialogInterface dialog, int which) {                                                                     
	                   
	                    dialog.dismiss();
	                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
	                    act.startActivity(goToMarket); 
	                }                                                                                                                       
	            })
	             .setNegativeButton(later, new DialogInterface.OnClickListener() {                                                            
	                    public void onClick(DialogInterface dialog, int which) {                                                             
	                        dialog.dismiss();                                                                                                
	                   }                                                                                                                     
	                });   
	        AlertDialog alert = dialog.create();
	        alert.show();
		    }
		});
	}
	
	@Override
	public void run() {
		// Any other type, including the initial 0, shows nothing.
		if(type == 1)
			showRateGameGo(title, message, rate, later, url);
		else if(type == 2)
			showAlertGo(title_changelog, message_changelog);
	}
}
