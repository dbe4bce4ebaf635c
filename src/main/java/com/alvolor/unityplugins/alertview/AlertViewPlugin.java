/*
 * Shows a native two-button alert on Unity's current activity and reports which button was pressed
 * to an AlertViewPluginListener.
 */
package com.alvolor.unityplugins.alertview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class AlertViewPlugin {
	/*
	 * This method will display an alert view box with Android Native Alert View
	 * and return result via Listener interface
	 */
    public static void showAlertView(final AlertViewPluginData data, final AlertViewPluginListener listener) {
    	Activity currentActivity = UnityPlayer.currentActivity;
    	AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
    	builder.setTitle(data.title);
    	builder.setMessage(data.message);
    	// cancelButtonTitle labels the positive button, which calls OnCancel, and
    	// acceptButtonTitle labels the negative one, which calls OnAccept. Dismissing the dialog
    	// with back or an outside tap calls neither, since no cancel listener is set.
    	builder.setPositiveButton(data.cancelButtonTitle, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialogInterface, int i) {
    	            listener.OnCancel();
    	          }
    	        });
    	builder.setNegativeButton(data.acceptButtonTitle, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialogInterface, int i) {
    	            listener.OnAccept();
    	          }
    	        });
		AlertDialog dialog = builder.create();
		dialog.show();
    }
}
