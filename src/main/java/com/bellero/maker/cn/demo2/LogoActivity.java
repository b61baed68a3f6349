/*
 * Splash screen that runs the start-up chain of server requests. Each request is queued on
 * ConnectionService and answered through the shared handler mHttpHandler, which tells replies
 * apart by their event class. The order is fixed: server time, then account data (after the GCM id
 * is sent), then WMID, then verify data. Each reply queues the next request, so a failed or
 * unreadable step ends the chain there. A stopped account switches the flipper to its message
 * page; otherwise, three seconds after the verify reply, VerifyActivity or MainActivity opens and
 * this screen finishes.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AccountEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetTimeEvent;
import com.bellero.maker.connection.event.GetVerifyDataEvent;
import com.bellero.maker.connection.event.GetWMIDEvent;
import com.bellero.maker.connection.event.UpdateGCMIDEvent;
import com.bellero.maker.object.AccountObject;
import com.bellero.maker.object.WMIDObject;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This Activity is Logo Activity. it has three job, one is get system time, get
 * phone GCM ID,get APP data
 * 
 * 
 */
public class LogoActivity extends Activity {


	/**
	 * onCreate shows child 0; the account reply switches to child 1 only when the account is
	 * stopped.
	 */
	private ViewFlipper mFlipper;
	private TextView mText;
	private Button mClose;
	private ProgressBar mProgress;
	/**
	 * Sender id handed to GCMRegistrar.register when the device has no registration id yet.
	 */
	private String senderId = "YOUR_GCM_SENDER_ID";



	/**
	 * One handler serves all four requests: getClassName(msg) names the event class that produced
	 * the reply, and msg.obj carries the reply body as an XML string.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetTimeEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = dbf.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));

						Element root = doc.getDocumentElement();
						NodeList time = root.getElementsByTagName("get_time");
						// Expected shape is a get_time element whose first child is the time
						// element holding the digits.
						NodeList children = time.item(0).getChildNodes();
						// If that first child is anything else, such as a whitespace text node,
						// none of the later requests are sent and no message is shown.
						if (children.item(0).getNodeName().equals("time")) {
							String value;
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
								// join all child text nodes on API 10 and below
								String value_content = "";
								for (int j = 0; j < children.item(0)
										.getChildNodes().getLength(); j++) {
									value_content = value_content
											+ children.item(0).getChildNodes()
													.item(j).getNodeValue();
								}
								value = value_content;
							}
							else {
								if (children.item(0).getFirstChild() != null) {
									value = children.item(0).getFirstChild()
											.getNodeValue();
								} else {
									// An empty time element gives "" here, which Long.valueOf
									// rejects; the NumberFormatException is caught below and shown
									// through showReplyError.
									value = "";
								}
							}

							BelleRoLog.e("Service time" + value);
							// value must be a plain decimal long such as "42"; a decimal point or
							// surrounding spaces throw NumberFormatException and end the chain.
							Utility.setTimeDiff(Long.valueOf(value));
							// Set Local Time

							String reg_id = get_mobile_regid();
							if (!reg_id.equals("")) {
								UpdateGCMIDEvent mEvent = new UpdateGCMIDEvent(
										LogoActivity.this, Utility.getAID(),
										reg_id);

								ConnectionService.getInstance()
										.addAction(mEvent);
							}

							// Next step of the chain: the account reply comes back into this same
							// handler under AccountEvent.
							AccountEvent mAccountEvent = new AccountEvent(
									LogoActivity.this, Utility.getAID());
							mAccountEvent.setHandler(mHttpHandler);

							ConnectionService.getInstance().addAction(
									mAccountEvent);
						}

					} catch (SAXException e1) {
						// Parse and number errors stop the spinner and show a toast, while the IO
						// and configuration errors below are only logged and leave the spinner
						// running.
						e1.printStackTrace();
						showReplyError();
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
						showReplyError();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(GetWMIDEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = dbf.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));

						Element root = doc.getDocumentElement();
						NodeList items = root
								.getElementsByTagName("get_wmid_info");
						// The first get_wmid_info element's child nodes are handed to WMIDObject
						// to fill its fields.
						Element item = (Element) items.item(0);
						WMIDObject mWmidObject = new WMIDObject();
						mWmidObject.setData(item.getChildNodes());

						// Stored in Utility before the verify-data request is queued.
						Utility.setWMID(mWmidObject.wmid);

						GetVerifyDataEvent mGetVerifyEvent = new GetVerifyDataEvent(
								LogoActivity.this, Utility.getAID());
						mGetVerifyEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(
								mGetVerifyEvent);

					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(
					GetVerifyDataEvent.class.getName())) {

				// This branch reacts only when msg.what is 10001, not to ConnectionEvent.SUCCESS
				// as the other branches do.
				if (msg.what == 10001) {

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = dbf.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));

						Element root = doc.getDocumentElement();
						NodeList items = root.getElementsByTagName("vertify");
						Element item = (Element) items.item(0);
						NodeList childs = item.getChildNodes();
						// The flag is the first child text of the vertify element: exactly "0"
						// turns verification off, and any other text, such as "1" or " 0", turns
						// it on.
						String isVerify = childs.item(0).getNodeValue();
						if (isVerify.equals("0")) {
							Utility.setIsVirify(false);
						} else {
							Utility.setIsVirify(true);
						}

						// The wait runs on a separate thread so the handler returns at once and
						// the logo stays on screen for three seconds before the next activity
						// starts.
						new Thread() {

							@Override
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// the user left with back during the delay
								if (isFinishing()) {
									return;
								}

								Intent mIntent;
								if (Utility.isVerify()) {
									mIntent = new Intent(LogoActivity.this,
											VerifyActivity.class);
								} else {
									mIntent = new Intent(LogoActivity.this,
											MainActivity.class);

								}
								// CLEAR_TOP removes activities above the target if it is already
								// in the task, and finish takes the logo screen off the back stack
								// so back does not return to it.
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(mIntent);
								// The slide animation applies to the transition just started, so
								// it must follow startActivity.
								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								finish();
							}
						}.start();

					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(AccountEvent.class.getName())) {

				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					try {
						builder = dbf.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));

						Element root = doc.getDocumentElement();
						NodeList accounts = root
								.getElementsByTagName("get_account");

						Element accountItem = (Element) accounts.item(0);

						AccountObject mAccount = new AccountObject();
						mAccount.setAccountData(accountItem.getChildNodes());
						// A stop value of "1" shows stop_message on flipper child 1 and ends the
						// chain; any other value stores the layout data and requests the WMID with
						// the device IMEI.
						if (mAccount.stop.equals("1")) {
							mFlipper.setDisplayedChild(1);
							mText.setText(mAccount.stop_message);
						} else {
							Utility.setAPPLayoutData(mAccount);

							GetWMIDEvent mGetWMIDEvent = new GetWMIDEvent(
									LogoActivity.this, Utility.getAID(),
									Utility.getIMEI(LogoActivity.this));
							mGetWMIDEvent.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(
									mGetWMIDEvent);
						}

					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}

				}
			}

		}
	};

	/** init
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		mFlipper = (ViewFlipper) findViewById(R.id.logo_switcher);
		mText = (TextView) findViewById(R.id.app_msg);
		mClose = (Button) findViewById(R.id.close_app);
		mProgress = (ProgressBar) findViewById(R.id.logo_progress);
		// get the system time, then request the server time if the network is available
		Utility.getSystemTime();

		mFlipper.setDisplayedChild(0);

		// Without a network no request is queued, so the chain never starts and the screen stays
		// with the toast.
		if (!Utility.detectNetWorkfunction(LogoActivity.this)) {
			mProgress.setVisibility(View.GONE);
			Toast.makeText(LogoActivity.this, "無網路連線，請確認您的網路連線狀態",
					Toast.LENGTH_LONG).show();

		} else {
			mProgress.setVisibility(View.VISIBLE);
			GetTimeEvent mGetTimeEvent = new GetTimeEvent(this);
			mGetTimeEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mGetTimeEvent);
		}

		mClose.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close simply finishes this activity.
				finish();

			}
		});
		
	}

	
	/** start the google analytics
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	/** register this activity for connection error messages
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {

		ConnectionService.getInstance().setErrorMsg(this);

		super.onResume();
	}

	/** stop the google analytics
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	/** the server's reply could not be read: stop the progress and tell the user, as without network
	 */
	private void showReplyError() {
		// Hides the spinner so the screen no longer appears to be waiting; the chain is not
		// retried.
		mProgress.setVisibility(View.GONE);
		Toast.makeText(LogoActivity.this, "連線錯誤", Toast.LENGTH_LONG).show();
	}

	/** get phone GCM ID
	 * @return
	 */
	private String get_mobile_regid() {
		// Returns the stored GCM id, or starts registration when there is none.
		String regId = "";
		// checkDevice and checkManifest come first and throw if the device or the manifest cannot
		// use GCM.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		regId = GCMRegistrar.getRegistrationId(this);

		if (regId.equals("")) {
			// register works asynchronously, so the id read straight after may still be empty;
			// when registration completes, GCMIntentService.onRegistered sends the id to the
			// server instead.
			GCMRegistrar.register(this, senderId);
			regId = GCMRegistrar.getRegistrationId(this);

			BelleRoLog.e("regID: " + regId);
		}

		return regId;
	}
}
