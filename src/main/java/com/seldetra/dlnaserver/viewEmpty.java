/*
 * Activity that finishes itself in onCreate without setting any content, so opening it shows
 * nothing and returns at once.
 */
package com.seldetra.dlnaserver;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class viewEmpty extends Activity 
{
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        finish();
    }
}
