/*
 * Base for API events that travel as HTTP GET queries. Each subclass builds its own parameter list
 * and implements post(). httpPost adds the device parameters to a copy of that list, turns it into
 * a URL with genURL, runs the request, and returns either the body or the CONNECTION_ERROR
 * sentinel, retrying by recursion on some failures. setHandler and addSubEvent link events into a
 * chain that shares one handler; post() on each event runs the next one after it succeeds.
 */
package com.bellero.maker.connection.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class ConnectionEvent{
	/**
	 * These values go into Message.what so that handlers can branch on the outcome.
	 */
	public static final int SUCCESS = 10001;
	public static final int PLEASE_LOGIN_FIRST = 10003;
	public static final int ERROR = 10004;
	/**
	 * httpPost returns this text to signal failure, and callers compare against it by exact text.
	 */
	public static final String CONNECTION_ERROR = "Error";
	public static final int RETRY_MAX =3;
	
	/**
	 * Both timeouts are in milliseconds and static, so changing them affects every later request
	 * of every event.
	 */
	public static int ConnectionTimeOut = 5000;
	public static int SocketTimeOut = 5000;
	
	//ERROR's
	public static String E402 = "Connection.SocketTimeOut";
	public static String E403 = "Connection.Unknow.Error";
	public static String E404 = "Connection.Error";
	public static String E410 = "ERROR 500";
	//Successful's
	public static String SUCCESSFUL = "Connection.successful";
	
	
	/**
	 * Counts the failed attempts of this instance across the recursive calls of httpPost. It goes
	 * back to 0 whenever a round of tries reaches RETRY_MAX, so the next post() starts a new
	 * round.
	 */
	private int retry = 0;
	
	protected Handler mHandler;
	protected ConnectionEvent mSubEvent;
	
	/**
	 * Static, so calling setVerify on any instance changes the value for all of them.
	 */
	private static boolean isVerify = false;
	
	public void setVerify(boolean boo){
		isVerify = boo;
	}
	
	public ConnectionEvent() {
		super();
		
	}
	
	/**
	 * Blocks until a reply arrives or the tries run out. A 200 reply returns its body. Any other
	 * status pushes the event to ConnectionService and fails at once, without retrying. Unknown
	 * host, socket timeout and other I/O exceptions each count one try, and the method calls
	 * itself again until the third try fails.
	 */
	public String httpPost(List<NameValuePair> nameValuePairs,
			Context context) {
		String input = "";

		// Each attempt builds a new client, and the finally block shuts its connection manager
		// down.
		HttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(params,SocketTimeOut);
		
		
		// This guard only fires if the counter is already at the limit when the call starts. The
		// catch paths reset it to 0 as soon as it reaches the limit.
		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			return ConnectionEvent.CONNECTION_ERROR;
		}
		String url = "";
		try {
			if (nameValuePairs != null) {
				// the common parameters go on a copy, so a retry does not send them twice
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(nameValuePairs);
				try{
					// The screen size in pixels comes from the Activity's default display. Casting
					// a context that is not an Activity throws, which leads to the catch below.
					DisplayMetrics dm = new DisplayMetrics();
					((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
					pairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
					pairs.add(new BasicNameValuePair("mobile_type","android"));
					pairs.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(context)));
					pairs.add(new BasicNameValuePair("mobile_width", Integer.toString(dm.widthPixels)));
					pairs.add(new BasicNameValuePair("mobile_height", Integer.toString(dm.heightPixels)));
					}
				catch(Exception e){
					// context is not an Activity: fall back to a default screen size
					pairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
					pairs.add(new BasicNameValuePair("mobile_type","android"));
					pairs.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(context)));
					pairs.add(new BasicNameValuePair("mobile_width", "480"));
					pairs.add(new BasicNameValuePair("mobile_height", "800"));
				}
				// When nameValuePairs is null, url stays empty and the GET is built from an empty
				// string.
				url = genURL(pairs);
			}

			HttpGet get = new HttpGet(url);
			BelleRoLog.d("bellero : bellero.http.url = "
					+ url);
			
			HttpResponse rp = hc.execute(get);
			// Only status 200 returns a body. Every other status goes to the else branch.
			if ((rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					&& rp != null) {
				// The body is decoded as UTF-8 whatever charset the response declares.
				input = EntityUtils.toString(rp.getEntity(), "UTF-8");
				
				BelleRoLog.d("bellero.http.input= "
						+ input);
				
				return input;
			} else {
				// A 500 reply and any other non-200 status are handled alike. Both push the error
				// and return the sentinel without changing retry.
				if(rp.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR){
					ConnectionService.getInstance().pushErrorMsg(this);
					BelleRoLog.e(E410);
					return ConnectionEvent.CONNECTION_ERROR;
				}else{
					ConnectionService.getInstance().pushErrorMsg(this);
					BelleRoLog.e(E404);
					return ConnectionEvent.CONNECTION_ERROR;
				}
			}

		}catch (UnknownHostException e) {
			e.printStackTrace();
			// Example: three unknown-host failures in a row move retry from 0 to 1 and then 2,
			// with a retry after each; the third makes it 3, resets it to 0 and returns the
			// sentinel.
			retry++;
			if (retry == RETRY_MAX) {
				retry = 0; // the error dialog's retry starts a new round of tries
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.d(E404);
				return ConnectionEvent.CONNECTION_ERROR;
			}
			return httpPost(nameValuePairs,context);
		} catch(SocketTimeoutException e){
			retry++;
			if (retry == RETRY_MAX) {
				retry = 0;
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return ConnectionEvent.CONNECTION_ERROR;
			}
			return httpPost(nameValuePairs,context);
		} catch(UnsupportedEncodingException e){
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			hc.getConnectionManager().shutdown();
		}
		
		// This is the same three-try count used by the catch blocks above, reached after the other
		// I/O failures.
		retry++;
		if (retry == RETRY_MAX) {
			retry = 0;
			ConnectionService.getInstance().pushErrorMsg(this);
			BelleRoLog.e(E402);
			return ConnectionEvent.CONNECTION_ERROR;
		}
		return httpPost(nameValuePairs,context);
	}
	
	abstract public void post();
	
	/**
	 * Passes the handler down the whole sub-event chain, so every event in the chain posts to it.
	 */
	public void setHandler(Handler handler){
		mHandler = handler;
		if(mSubEvent!=null){
			mSubEvent.setHandler(mHandler);
		}
		
	}
	
	/**
	 * Holds only one sub event, so a second call replaces the first. If the handler is already
	 * set, it is handed on now; otherwise a later setHandler hands it on.
	 */
	public void addSubEvent(ConnectionEvent event){
		mSubEvent = event;
		if(mHandler!=null){
			mSubEvent.setHandler(mHandler);
		}
	}
	
	/**
	 * Joins the pairs as name=value after a "?", separated by "&", with no trailing "&". Example:
	 * [order=x, aid=7] gives "?order=x&aid=7", which is then added after the host.
	 */
	final public String genURL(List<NameValuePair> nameValuePairs){
		StringBuilder url = new StringBuilder();
		
		try{
			url.append("?");
			for(int i =0;i <nameValuePairs.size();i++){
				String fieldName = nameValuePairs.get(i).getName();
				String fieldValue = nameValuePairs.get(i).getValue();
				
				url.append(fieldName);
				url.append("=");				
				url.append(fieldValue);
				
				if(i!=nameValuePairs.size()-1){
					url.append("&");										
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		String encodedUrl = "";
		// Only these two event types use the verify host. Every other event uses the API host.
		if((this instanceof VerifyEvent)||(this instanceof GetVerifyDataEvent)){
			encodedUrl = Utility.getVerifyHost()+url.toString();
		}else{
			encodedUrl = Utility.getAPIHost()+url.toString();
		}
		return encodedUrl;
	}

}
