/*
 * On any broadcast it receives, reads the startonboot preference; when that is true it launches
 * viewStart with a startonboot extra set to true, and otherwise does nothing.
 */
package com.seldetra.dlnaserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class viewBroadcastReceiver extends BroadcastReceiver
{
	PreferenceStore prefs;
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        prefs = new PreferenceStore(context);
        boolean start = prefs.getBoolean("startonboot", false);
        
        if (start==true)
        {
	        // open the start activity, which takes care of starting the servers
        	Intent i = new Intent(context, viewStart.class);
        	// A receiver's context has no activity task, so NEW_TASK is required to start an
        	// activity from it.
        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	i.putExtra("startonboot", true);
            context.startActivity(i);
        }
    }
}
