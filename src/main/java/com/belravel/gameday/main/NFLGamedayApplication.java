/*
 * Application subclass that loads the static configuration when the class initializes, and again
 * with the context-dependent configuration whenever loadConfig runs; onCreate runs a bitmap memory
 * check after the base setup.
 */
package com.belravel.gameday.main;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.DLog;
import com.belravel.gameday.util.config.Config;

/**
 * Base class for maintaining global application state.
 */
public class NFLGamedayApplication extends BaseApplication
{
    static
    {
        Config.loadStaticConfig();
        DLog.v("Calling loadStaticConfig() statically in NFLApplication");
    }
	
	@Override
	public void onCreate()
	{
	    super.onCreate();
        BitmapUtils.memoryCheck();
	}
	
	@Override
	public void loadConfig()
	{
        DLog.v("Calling loadConfig()in NFLApplication");
	    
        Config.loadStaticConfig(); 
	    Config.loadContextConfig(this); 
	}
}
