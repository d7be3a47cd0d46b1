/*
 * Home screen activity that runs the organization base activity's setup, then applies the default
 * background drawable.
 */
package com.galnevo.application.bayoulabatre;

import android.os.Bundle;

import com.galnevo.application.OrganizationActivity;

public class Home extends OrganizationActivity
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	setBackGround(R.drawable.backgrounddefault);
    }
}
