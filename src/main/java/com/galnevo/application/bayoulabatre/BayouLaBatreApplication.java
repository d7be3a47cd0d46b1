/*
 * Copies the app name, web-service host, contracts path and organization id from string resources
 * into the base application's static fields when the process starts.
 */
package com.galnevo.application.bayoulabatre;

import com.galnevo.application.ConvergeApplication;

public class BayouLaBatreApplication extends ConvergeApplication
{
	@Override
    public void onCreate()
	{
        super.onCreate();
        ConvergeApplication.ApplicationName = getString(R.string.ApplicationName);
    	ConvergeApplication.WebServiceHost = getString(R.string.ServiceContractsHost);
    	ConvergeApplication.WebServiceContractsPath = getString(R.string.ServiceContractsPath);
    	// The id resource must parse as a decimal integer, or parseInt throws during startup.
    	ConvergeApplication.OrganizationId = Integer.parseInt(getString(R.string.OrganizationId));
    }
}
