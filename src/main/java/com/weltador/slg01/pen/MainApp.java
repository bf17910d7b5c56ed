/*
 * Chooses which native game library the process loads at startup, reading a saved build code and
 * library path from the Cocos2d-x preference file.
 */
package com.weltador.slg01.pen;

import android.app.Application;
import android.content.SharedPreferences;

import com.weltador.game.tools.ActivityTools;

import java.io.File;

public class MainApp extends Application{
	@Override
    public void onCreate() 
    {    	
		// This runs before super.onCreate, so the library is chosen first thing when the process
		// starts.
		LoadGameSOFile();
    	super.onCreate();   	  
    }
	
	public void LoadGameSOFile()
	{
		String s_SaveVer = GetUserData("GameLibFileBulidCode");
    	
    	String NowVer = ActivityTools.GetPackageVersionCode(this)+"";
    	
    	System.out.println("ver has saved:" + s_SaveVer + " and Now:"+ NowVer);
    	
    	boolean LoadOldSO = true;
    	
    	// A missing key reads as "Nothing", which never equals the numeric version-code string, so
    	// a fresh install or a changed version falls back to the packaged library.
    	if (s_SaveVer.equals(NowVer))
    	{
    		String s_GameLibPath = GetUserData("GameLibFilePath");
    		System.out.println("So Path:" + s_GameLibPath);
        	
    		File m_file = new File(s_GameLibPath);    		
    		if (m_file.exists())
    		{
    			// The bundled library is skipped only when the version matches and the saved file
    			// exists.
    			LoadOldSO = false;
    			    			
            	System.out.println("Load So New");
    			System.load(s_GameLibPath);
    		}
    	}
    	
    	if (LoadOldSO)
    	{
    		System.out.println("Load So Old");
    		System.loadLibrary("game");
    	}
	}
	
	public String GetUserData(String type)
    {		
		SharedPreferences sharePref = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
		return sharePref.getString(type,"Nothing");
    }
}
