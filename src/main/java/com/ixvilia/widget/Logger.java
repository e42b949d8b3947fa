/*
 * Three static logging methods take a tag and a message; each only copies the static DBG flag into
 * a local and returns, so calls produce no output.
 */
package com.ixvilia.widget;

public class Logger
{
	private static boolean DBG = true;
	
	 public static void logDebug(String tag, String format)  
	  {  
	      boolean enabled = DBG;
	  }  
	  
	  public static void logInfo(String tag, String format)  
	  {  
		  boolean enabled = DBG;
	  }  
	  
	  public static void logError(String tag, String format)  
	  {  
	      boolean enabled = DBG;
	  }  
}
