/*
 * A Handler that reads the "class" entry the events put in each Message's data Bundle.
 * handleMessage code can use it to tell which event a message came from. getClassName also stores
 * the Bundle and the last name it read in public fields.
 */
package com.bellero.maker.connection.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class EventHandler extends Handler {
	
	public String msgClassName = "";
	public Bundle  mBundle;
	
	public String getClassName(Message msg) {
		
		mBundle = msg.getData();
		String className;
		// When the Bundle has no "class" key, getString returns null, and msgClassName is set to
		// null as well.
		if(mBundle!=null)
		{
			className = mBundle.getString("class");
			msgClassName = className;
		}
		else
		{
			// The fallback is a single space rather than null, and msgClassName keeps its previous
			// value.
			className = " ";
		}
		
		return className;
	}

}
