/*
 * Application subclass that installs multidex, keeps the app's Resources and Context in static
 * fields, and touches several singletons during onCreate so they are built at startup.
 */
package com.mivorio.dev113735.app407068;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.a.a;

/**
 * Application class that keeps the app resources and context and prefetches shared instances
 */
public class MivorioApplication extends AirBopApplication {

    /**
     * Null until onCreate runs, and getAppResources returns whatever is stored here.
     */
    private static Resources appResources;
    @SuppressWarnings("unused")
	private static Context appContext;
    
    private a bus;
    
    public static Resources getAppResources() {
		return appResources;
	}

    static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate(); 

        bus = a.a;
        appResources = this.getResources();
        appContext = getApplicationContext();
        
        // prefetch these 
        LazySingleton lazySingleton = LazySingleton.Holder.INSTANCE;
        lazySingleton = LazySingleton.Holder.INSTANCE;
        lazySingleton = LazySingleton.Holder.INSTANCE;
        lazySingleton = LazySingleton.Holder.INSTANCE;
        AdBannerLoader.init();
        
        StartupSingleton startupSingleton = StartupSingleton.Holder.INSTANCE;
        startupSingleton = StartupSingleton.Holder.INSTANCE;
        
    }

}
