/*
 * Extends the Unity player activity so the back key opens a quit dialog, and so the device's app
 * store can be opened at a publisher search or at this app's own page. onCreate puts the activity
 * into a static context that moreApps and rateApps use to start their intents, so onCreate must
 * run before either is called. The dialog's title, text and icon are looked up by resource name at
 * run time, and every button handler dismisses the dialog through closeDialog.
 */
package com.zenbevio.blackbuttonunity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

/**
 * MoreAppsActivity is the main activity class, extending the Unity player activity
 * 
 */
@SuppressLint("NewApi")
public class MoreAppsActivity extends UnityPlayerActivity {

    /**
     * Set to the current activity in onCreate and read by moreApps and rateApps. It stays null
     * until onCreate runs.
     */
    public static Context sContext;
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        sContext=this;
        Log.v( "MoreAppsActivity", "onCreate" );
    }
    
    @Override
    public void onBackPressed() {
    	// The dialog is built and shown on the UI thread. The default back handling is never
    	// called, so pressing back never leaves the activity directly.
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Ask the user if they want to quit
				
				Resources res = getResources();


		    	
		    	
			    final AlertDialog.Builder quitDialog=new AlertDialog.Builder(MoreAppsActivity.this);
		        // Resources are found by name, so app_name, quit_question, the quit_* strings and
		        // ic_launcher must exist in this package. A missing name gives id 0, and getString
		        // then throws.
		        quitDialog.setTitle(res.getString(res.getIdentifier("app_name", "string", getPackageName())));

		        quitDialog.setMessage(res.getString(res.getIdentifier("quit_question", "string", getPackageName())));
		        quitDialog.setIcon(res.getIdentifier("ic_launcher", "drawable", getPackageName()));

		        quitDialog.setNeutralButton(res.getString(res.getIdentifier("quit_more", "string", getPackageName())),new 
		        DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                moreApps();
		                closeDialog(dialog);
		            }
		        });


		        // Below Ice Cream Sandwich, "yes" goes on the positive button and "no" on the
		        // negative. From that version on, the labels swap sides, but each keeps its own
		        // action.
		        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		        {
			        quitDialog.setPositiveButton(res.getString(res.getIdentifier("quit_yes", "string", getPackageName())),new 
			        DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                closeDialog(dialog);
			                // Ends the whole process rather than only finishing this activity.
			                System.exit(0);
			            }
			        });
			        quitDialog.setNegativeButton(res.getString(res.getIdentifier("quit_no", "string", getPackageName())),new 
			        DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                closeDialog(dialog);
			            }
			        });
		               

		        }
		        else
		        {
			        quitDialog.setPositiveButton(res.getString(res.getIdentifier("quit_no", "string", getPackageName())),new 
			        DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                closeDialog(dialog);
		                
			            }
			        });
			        quitDialog.setNegativeButton(res.getString(res.getIdentifier("quit_yes", "string", getPackageName())),new 
			        DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                closeDialog(dialog);
			                System.exit(0);
			            }
			        });
		        }
		                               
		           

		        quitDialog.show();
				
			}
		});
    }
    
    private static final String DEFAULT_TARGET_URI = "market://search?q=pub:%s";

    /**
     * %1$s takes this app's package name, which gives a link to its own store details page.
     */
    private static final String RATE_APP_TARGET_URI = "market://details?id=%1$s";

    public void moreApps() {
        // Any failure is caught and ignored, for example when no app handles market: links, so the
        // call then does nothing.
        try {
        	Resources res = getResources();
            Intent targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
                    DEFAULT_TARGET_URI, res.getString(res.getIdentifier("dev_name", "string", getPackageName())) )));
            sContext.startActivity(targetIntent);
        } catch (Exception e) {
            // Something went wrong
        }
    }
    
    public void rateApps() {
        try {
            Intent targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
                    RATE_APP_TARGET_URI, getPackageName() )));
            sContext.startActivity(targetIntent);
        } catch (Exception e) {
            // Something went wrong
        }
    }

    /**
     * The null check lets a handler pass along whatever dialog it received.
     */
    private void closeDialog(DialogInterface dialogInterface)
    {
        if( dialogInterface != null )
        {
            dialogInterface.dismiss();
        }
    }
}
