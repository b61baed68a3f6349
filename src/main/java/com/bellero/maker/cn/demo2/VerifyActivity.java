/*
 * Asks the user for a verification code and sends it to the server with the app's AID. The send
 * button URL-encodes the typed text, queues a VerifyEvent on ConnectionService and shows a
 * progress dialog, which mHandler closes when a reply arrives. A reply whose code element is "1"
 * returns to MainActivity and clears the screens above it; any other code shows the reply's
 * message in an alert.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.VerifyEvent;
import com.bellero.maker.tool.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VerifyActivity extends Activity{

	private EditText mVerifyCode;
	private Button mSend;
	private ProgressDialog mVerifyDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		
		mVerifyCode = (EditText)findViewById(R.id.verify_code);
		mSend = (Button)findViewById(R.id.btn_send);
		// Created here so that mHandler can call isShowing even before any send; the send button
		// replaces it with the dialog that ProgressDialog.show returns.
		mVerifyDialog = new ProgressDialog(VerifyActivity.this);
		mSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent while the field is empty.
				if(mVerifyCode.length()>0){
					
					String code = mVerifyCode.getText().toString();
					try {
						// Encoded as UTF-8 for the request; if encoding throws, the raw text is
						// sent.
						code = URLEncoder.encode(code, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					VerifyEvent mVerifyEvent = new VerifyEvent(VerifyActivity.this, Utility.getAID(),code);
					mVerifyEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mVerifyEvent);
					
					// Indeterminate progress dialog that the user cannot cancel; it stays until
					// mHandler dismisses it.
					mVerifyDialog = ProgressDialog.show(VerifyActivity.this, "", "檢查中...", true);
				}
			}
		});
	}

	@Override
	protected void onResume() {

		// Registers this activity with ConnectionService whenever it comes to the front.
		ConnectionService.getInstance().setErrorMsg(this);

		super.onResume();
	}
	
	EventHandler mHandler = new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {
			// The dialog is dismissed before the message type is checked, so any reply ends the
			// wait.
			if(mVerifyDialog.isShowing()){
				mVerifyDialog.dismiss();
			}
			// 10001: HTTP response message
			if(msg.what == 10001){
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					
					// Reads the text of the first code and first message elements; code "1" is the
					// success branch below.
					NodeList codeNodes = root.getElementsByTagName("code");
					String code = ((Element) codeNodes.item(0)).getFirstChild().getNodeValue();
					
					codeNodes = root.getElementsByTagName("message");
					String message = ((Element) codeNodes.item(0)).getFirstChild().getNodeValue();
					
					if(code.equals("1")){
						
						Intent mIntent = new Intent(VerifyActivity.this,MainActivity.class);
						// CLEAR_TOP brings back an existing MainActivity and closes the screens
						// above it, and finish also removes this one.
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
					}
					else{
						
						AlertDialog.Builder mError = new AlertDialog.Builder(VerifyActivity.this);
						// The OK button only closes the alert, which leaves the user on this
						// screen to try another code.
						mError.setTitle("").setMessage(message).setPositiveButton("確定", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
							}
						}).show();
					}
		        } catch (ParserConfigurationException e) {
		        	e.printStackTrace();
		        } catch (UnsupportedEncodingException e) {
		        	e.printStackTrace();
		        } catch (SAXException e) {
		        	e.printStackTrace();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
			}
		}
		
	};

}
