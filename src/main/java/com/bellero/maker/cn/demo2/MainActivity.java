/*
 * Main menu screen that asks the server for the account data again. When the reply arrives, it
 * builds one of six layout views chosen by the account's laid value, passing the app id and the
 * account's pid. Until that reply is handled the activity has no content view. Back asks the user
 * to confirm before the activity finishes, and each resume registers the activity with
 * ConnectionService for error messages.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AccountEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.object.AccountObject;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.view.Type1MainView;
import com.bellero.maker.view.Type2MainView;
import com.bellero.maker.view.Type3MainView;
import com.bellero.maker.view.Type4MainView;
import com.bellero.maker.view.Type5MainView;
import com.bellero.maker.view.Type6MainView;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This Activity is Main Activity. The intent will get it from logo Activity. The are 6 Module to setup different view. And the data witch intent get from logo Activity.
 * 
 * 
 */
public class MainActivity extends Activity {

	/** request the account data
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

				super.onCreate(savedInstanceState);

				// The reply is delivered to mHandler, and the screen is built there, not here.
				AccountEvent mAccountEvent = new AccountEvent(
						MainActivity.this, Utility.getAID());
				mAccountEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mAccountEvent);
			

		
	}

	
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Any AccountEvent reply is parsed, whatever msg.what is; a body that is not valid XML
			// lands in the SAXException branch and shows the connection-error toast.
			if (getClassName(msg).equals(AccountEvent.class.getName())) {

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder;
				try {
					builder = dbf.newDocumentBuilder();
					Document doc = builder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));

					Element root = doc.getDocumentElement();
					NodeList accounts = root.getElementsByTagName("get_account");

					// Only the first get_account element is used; if there is none, item(0) is
					// null and the next call fails into the general Exception branch, which shows
					// the same toast.
					Element accountItem = (Element) accounts.item(0);

					AccountObject mAccount = new AccountObject();
					mAccount.setAccountData(accountItem.getChildNodes());
					// Stored in Utility before any view is created.
					Utility.setAPPLayoutData(mAccount);

					// laid must be a decimal integer: "3" gives Type3MainView, "9" falls to the
					// default Type1MainView, and "abc" throws NumberFormatException, caught below
					// with the error toast.
					int mType = Integer.parseInt(mAccount.laid);

					switch (mType) {
					case 1: // Type 1

						Type1MainView type1View = new Type1MainView(
								MainActivity.this, Utility.getAID(),
								mAccount.pid);

						setContentView(type1View);

						break;
					case 2:

						Type2MainView type2View = new Type2MainView(
								MainActivity.this, Utility.getAID(),
								mAccount.pid);

						setContentView(type2View);
						break;
					case 3:
						Type3MainView type3View = new Type3MainView(
								MainActivity.this, Utility.getAID(),
								mAccount.pid);

						setContentView(type3View);
						break;

					case 4:
						Type4MainView type4View = new Type4MainView(
								MainActivity.this, Utility.getAID(),
								mAccount.pid);

						setContentView(type4View);
						break;

					case 5:

						Type5MainView type5View = new Type5MainView(
								MainActivity.this, Utility.getAID(),
								mAccount.pid);

						setContentView(type5View);
						break;
					case 6:

						Type6MainView type6View = new Type6MainView(
								MainActivity.this, Utility.getAID(),
								mAccount.pid);

						setContentView(type6View);
						break;
					// Unknown layout numbers, including 0 and negatives, fall back to the Type 1
					// layout.
					default:
						Type1MainView mDefaultView = new Type1MainView(
								MainActivity.this, Utility.getAID(),
								mAccount.pid);

						setContentView(mDefaultView);
						break;
					}

				} catch (SAXException e1) {
					e1.printStackTrace();
					Toast.makeText(MainActivity.this, "連線錯誤", Toast.LENGTH_LONG).show();
				} catch (IOException e1) {
					// IO and parser-configuration failures are only logged, leaving the screen
					// without a view.
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, "連線錯誤", Toast.LENGTH_LONG).show();
				}

			}

		}
	};


	/** register this activity for connection error messages
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {

		ConnectionService.getInstance().setErrorMsg(this);

		super.onResume();
	}

	/** if user push the system back page, ask before finishing the activity
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
				// The dialog replaces the default back behaviour: finish runs only on the positive
				// button, while the negative button does nothing and the dialog just closes.
				new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage("是否退出程式?")
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						MainActivity.this.finish();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
			

	}

}
