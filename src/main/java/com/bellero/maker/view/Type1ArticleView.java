/*
 * Shows one article as a RelativeLayout: each constructor inflates view_type1_article, binds its
 * child views, queues one network event with ConnectionService and wires click handlers for back,
 * map and reply. Which event is sent, and which reply screen opens, depends on the constructor
 * used: plain article, article in a category list (cid), or topic in a list (cid, clt_id, cl_id).
 * When the response arrives, mHandler parses its XML with DOM and fills the title, date, comment
 * count and HTML body. setLocaltion shows the map button for non-"0" coordinates and registers
 * this view for GPS updates. onLocationChanged stores the device fix in lat1/lng1, which the map
 * button uses as the route start.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.bellero.maker.cn.demo2.Article3TopicCommentActivity;
import com.bellero.maker.cn.demo2.ReplyActivity;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.ArticleContentEvent;
import com.bellero.maker.connection.event.ArticleListContentEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetArticle3ListContentEvent;
import com.bellero.maker.object.ArticleContentObject;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;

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

public class Type1ArticleView extends RelativeLayout implements LocationListener{

	/**
	 * Must be an Activity, because every back, map and reply handler casts it to Activity to call
	 * finish or overridePendingTransition.
	 */
	Context _context;
	
	/**
	 * lat and lng hold the article's coordinates as strings, and "0" in either one means the
	 * article has no location. The id fields are set by the constructors before any init method
	 * runs, since the queued event and the click handlers read them.
	 */
	private String aid,moid,apid,lat,lng,cid,clt_id,cl_id,title;
	
	private TextView mTitle,mTitle2,mDate,mMsg;
	
	private WebView mContent;
	
	private Button mMap,mBack;
	
	private RelativeLayout mReplyLayout,mComment;
	
	private ImageView mEntry;
	
	/**
	 * Device position from GPS; both values at -1 is the "no fix yet" marker that makes the map
	 * button leave out the route start.
	 */
	private double lat1 = -1 , lng1 = -1 ;
	
	/**
	 * Filled by setModuleContentData on a successful response; the plain and list handlers read
	 * lat, lng, title, updt, guest_list_count, cid and memo from it.
	 */
	private ArticleContentObject mContentObj = new ArticleContentObject();
	
	/**
	 * cid from the response, used by the reply handlers of the plain-article path because those
	 * constructors receive no cid; it stays null until a successful response has been handled.
	 */
	private String mCid;
	
	/**
	 * Plain article by ids only: sends ArticleContentEvent, and replies use mCid taken from the
	 * response.
	 */
	public Type1ArticleView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		initArticle(_context);
	}

	public Type1ArticleView(Context context,AttributeSet attrs, String aid, String moid, String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		initArticle(_context);
	}

	/**
	 * Article inside a category list: sends ArticleListContentEvent with cid, and replies use this
	 * given cid.
	 */
	public Type1ArticleView(Context context, String aid, String moid, String apid,String cid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		initArticleListContent(_context);
	}
	
	public Type1ArticleView(Context context,AttributeSet attrs,String aid, String moid, String apid,String cid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		initArticleListContent(_context);
	}
	
	/**
	 * Topic inside a list: sends GetArticle3ListContentEvent, and both reply areas open
	 * Article3TopicCommentActivity with cl_id.
	 */
	public Type1ArticleView(Context context, String aid, String moid, String apid,String cid,String clt_id ,String cl_id) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		this.cl_id = cl_id;
		initArticleTopicListContent(_context);
	}
	
	public Type1ArticleView(Context context,AttributeSet attrs,String aid, String moid, String apid,String cid,String clt_id ,String cl_id) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		this.cl_id = cl_id;
		initArticleTopicListContent(_context);
	}
	
	/**
	 * Writes the header view mTitle, which no response touches; the article title from the
	 * response goes to mTitle2 instead.
	 */
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	/**
	 * Both arguments must be non-null, since equals is called on them. For example,
	 * "25.03","121.56" shows the button and registers GPS updates with a 1000 ms minimum interval
	 * and 0 m minimum distance, while "0","121.56" hides it. Each qualifying call registers this
	 * listener again.
	 */
	public void setLocaltion(String lat,String lng){
		this.lat = lat;
		this.lng = lng;
		if(!lat.equals("0") && !lng.equals("0")){
			mMap.setVisibility(View.VISIBLE);
			((LocationManager) _context.getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		}
		else{
			mMap.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inflating with attachToRoot true makes the layout's views children of this view, so the
	 * findViewById calls below search this layout.
	 */
	private void initArticle(Context context){
		_context = context;
		((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_type1_article, this, true);
		mTitle = (TextView)findViewById(R.id.module_2_title_name);
		mTitle2 = (TextView)findViewById(R.id.module_1_title);
		mDate = (TextView)findViewById(R.id.module_1_date);
		mMsg = (TextView)findViewById(R.id.module_1_msg_count);
		mMap = (Button)findViewById(R.id.btn_share);
		mContent = (WebView)findViewById(R.id.module_1_content);
		mBack = (Button)findViewById(R.id.btn_back);
		mEntry = (ImageView)findViewById(R.id.module_1_msg);
		mComment = (RelativeLayout)findViewById(R.id.reply_msg_layout);

		mReplyLayout = (RelativeLayout)findViewById(R.id.reply_layout);

		// Queued before the listeners are set; the result comes back asynchronously through
		// mHandler, whose first branch handles this event class.
		ArticleContentEvent mContentEvent = new ArticleContentEvent(_context,aid,moid,apid,null,null);
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);
		
		
		// Sends mCid, so a tap before the response has been handled passes a null cid to
		// ReplyActivity.
		mReplyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(_context,ReplyActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", mCid);
				_context.startActivity(mIntent);
				((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((Activity)_context).finish();
				((Activity)_context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		mMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// Without a fix only the destination is sent; for example lat "25.03" and lng
				// "121.56" give daddr=25.03%20121.56, where %20 is an encoded space between
				// latitude and longitude. With a fix lat1=25.0 and lng1=121.5, saddr=25.0%20121.5
				// is added as the start.
				if (lat1 == -1 && lng1 == -1) {
					Uri uri = Uri
							.parse("http://maps.google.com/maps?f=d&daddr="
									+ String.valueOf(lat) + "%20"
									+ String.valueOf(lng) + "&hl=en");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					_context.startActivity(it);
				} else {

					Uri uri = Uri
							.parse("http://maps.google.com/maps?f=d&saddr="
									+ String.valueOf(lat1) + "%20"
									+ String.valueOf(lng1) + "&daddr="
									+ String.valueOf(lat) + "%20"
									+ String.valueOf(lng) + "&hl=en");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					_context.startActivity(it);
				}
				((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// Does the same as mReplyLayout's handler, so both areas lead to the same reply screen
		// with mCid.
		mComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(_context,ReplyActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", mCid);
				_context.startActivity(mIntent);
				((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * Same layout and bindings as initArticle, but the reply handlers pass the constructor's cid
	 * rather than the cid returned by the server.
	 */
	private void initArticleListContent(Context context) {
		_context = context;
		((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_type1_article, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mTitle2 = (TextView) findViewById(R.id.module_1_title);
		mDate = (TextView) findViewById(R.id.module_1_date);
		mMsg = (TextView) findViewById(R.id.module_1_msg_count);
		mMap = (Button) findViewById(R.id.btn_share);
		mContent = (WebView) findViewById(R.id.module_1_content);
		mBack = (Button) findViewById(R.id.btn_back);
		mEntry = (ImageView) findViewById(R.id.module_1_msg);
		mComment = (RelativeLayout) findViewById(R.id.reply_msg_layout);

		mReplyLayout = (RelativeLayout) findViewById(R.id.reply_layout);

		// Handled by the same handler branch as ArticleContentEvent, so its response must have the
		// same get_module_content shape.
		ArticleListContentEvent mContentEvent = new ArticleListContentEvent(_context, aid, moid, apid, cid);
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);

		mReplyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(_context, ReplyActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", cid);
				_context.startActivity(mIntent);
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		mMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(lat1 == -1 && lng1 == -1){
					Uri uri = Uri.parse("http://maps.google.com/maps?f=d&daddr="+String.valueOf(lat)+"%20"+String.valueOf(lng)+"&hl=en");  
	    			Intent it = new Intent(Intent.ACTION_VIEW,uri);  
	    			_context.startActivity(it);
				}
				else{
					
					Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+String.valueOf(lat1)+"%20"+String.valueOf(lng1)+"&daddr="+String.valueOf(lat)+"%20"+String.valueOf(lng)+"&hl=en");  
	    			Intent it = new Intent(Intent.ACTION_VIEW,uri);  
	    			_context.startActivity(it);
				}
				((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		mComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(_context, ReplyActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", cid);
				_context.startActivity(mIntent);
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	private void initArticleTopicListContent(Context context) {
		_context = context;
		((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_type1_article, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mTitle2 = (TextView) findViewById(R.id.module_1_title);
		mDate = (TextView) findViewById(R.id.module_1_date);
		mMsg = (TextView) findViewById(R.id.module_1_msg_count);
		mMap = (Button) findViewById(R.id.btn_share);
		mContent = (WebView) findViewById(R.id.module_1_content);
		mBack = (Button) findViewById(R.id.btn_back);
		mEntry = (ImageView) findViewById(R.id.module_1_msg);
		mComment = (RelativeLayout) findViewById(R.id.reply_msg_layout);

		mReplyLayout = (RelativeLayout) findViewById(R.id.reply_layout);

		// The second handler branch parses this response, which reads title, updt, ct_count, lat,
		// lng and intro directly from the XML.
		GetArticle3ListContentEvent mContentEvent = new GetArticle3ListContentEvent(_context, aid, moid, apid, cid, clt_id, cl_id);
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);

		mReplyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike the other two paths, comments for topics open
				// Article3TopicCommentActivity, and cl_id is passed as well as cid.
				Intent mIntent = new Intent(_context, Article3TopicCommentActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", cid);
				mIntent.putExtra("cl_id", cl_id);
				_context.startActivity(mIntent);
				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		mMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(lat1 == -1 && lng1 == -1){
					Uri uri = Uri.parse("http://maps.google.com/maps?f=d&daddr="+String.valueOf(lat)+"%20"+String.valueOf(lng)+"&hl=en");  
	    			Intent it = new Intent(Intent.ACTION_VIEW,uri);  
	    			_context.startActivity(it);
				}
				else{
					
					Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+String.valueOf(lat1)+"%20"+String.valueOf(lng1)+"&daddr="+String.valueOf(lat)+"%20"+String.valueOf(lng)+"&hl=en");  
	    			Intent it = new Intent(Intent.ACTION_VIEW,uri);  
	    			_context.startActivity(it);
				}
				((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		mComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(_context,Article3TopicCommentActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("moid", moid);
				mIntent.putExtra("apid", apid);
				mIntent.putExtra("cid", cid);
				mIntent.putExtra("cl_id", cl_id);
				_context.startActivity(mIntent);
				((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * Routes each message by the event class name from getClassName. Only ConnectionEvent.SUCCESS
	 * is acted on, and any other status is ignored without changing the views. msg.obj must be the
	 * response XML as a String.
	 */
	EventHandler mHandler = new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(ArticleContentEvent.class.getName()) || getClassName(msg).equals(ArticleListContentEvent.class.getName())) {
					if (msg.what == ConnectionEvent.SUCCESS)
					{
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						try {
							DocumentBuilder builder = factory.newDocumentBuilder();
							// The response string is turned into UTF-8 bytes and parsed into a DOM
							// tree.
							Document document = builder.parse(new InputSource(new ByteArrayInputStream( ((String)msg.obj).getBytes("utf-8")))); 
							Element root = document.getDocumentElement(); 
							//get module content
							NodeList nodes = root.getElementsByTagName("get_module_content");
							// Only the first get_module_content element is used. If there is none,
							// item(0) returns null and the next line throws a
							// NullPointerException, which these catch blocks do not handle.
							Element contentElement = (Element)nodes.item(0);
							mContentObj.setModuleContentData(contentElement.getChildNodes());
							
							// setLocaltion both toggles the map button and starts GPS updates when
							// the article has coordinates.
							lat = mContentObj.lat;
							lng = mContentObj.lng;
							
							setLocaltion(lat,lng);
							if (!lat.equals("0") && !lng.equals("0")) {
								mMap.setVisibility(View.VISIBLE);
							} else {
								mMap.setVisibility(View.GONE);
							}
							
							mTitle2.setText(mContentObj.title);
							title = mContentObj.title;
							mDate.setText(mContentObj.updt);
							// The comment count goes in parentheses after the fixed label; for
							// example a count of 3 shows "留言列表 (3)".
							mMsg.setText("留言列表 (" + mContentObj.guest_list_count + ")");
							// Stored so the plain-article reply handlers can pass it to
							// ReplyActivity.
							mCid = mContentObj.cid;
							// The memo HTML is wrapped in a minimal page. Utility.getAPIURL() is
							// the base URL, so relative image and link paths in the body resolve
							// against it.
							mContent.loadDataWithBaseURL(Utility.getAPIURL(), 
									"<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
									+ mContentObj.memo
									+ "</body></html>", "text/html",
									"utf-8", null);
						} catch (SAXException e) { 
							// Parse failures are only printed, so the views keep whatever they
							// showed before.
							e.printStackTrace(); 
						} catch (IOException e) { 
							e.printStackTrace(); 
						} catch (ParserConfigurationException e) { 
							e.printStackTrace(); 
						}
					}
			}
			else if(getClassName(msg).equals(GetArticle3ListContentEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS)
				{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream( ((String)msg.obj).getBytes("utf-8")))); 
						Element root = document.getDocumentElement(); 

						//get module content
						NodeList nodes = root.getElementsByTagName("get_module_content");
						Element contentElement = (Element)nodes.item(0);
						mContentObj.setModuleContentData(contentElement.getChildNodes());
						
						// getElementsByTagName searches every descendant of the root, so each of
						// these takes the first matching element anywhere in the document,
						// including inside get_module_content.
						Element title_ = (Element) root.getElementsByTagName("title").item(0);
						String value_title = title_.getTextContent();

						Element updt_ = (Element) root.getElementsByTagName("updt").item(0);
						String value_updt = updt_.getTextContent();
						
						Element ch_ = (Element) root.getElementsByTagName("ct_count").item(0);
						// Reads the value of the first child node, which is the text node holding
						// the count.
						String value_ct_count = ch_.getFirstChild().getNodeValue();
						
						title = value_title;
						
						// A missing lat or lng element makes item(0) return null and throws here.
						// The catch logs this and skips only the location step, so lat, lng and
						// the map button keep their previous state, and intro is still rendered.
						try {
							Element lat_ = (Element) root.getElementsByTagName("lat").item(0);
							String value_lat = lat_.getFirstChild().getNodeValue();

							Element lng_ = (Element) root.getElementsByTagName("lng").item(0);
							String value_lng = lng_.getFirstChild().getNodeValue();

							if (value_lat != null && value_lng != null) {
								lat = value_lat;
								lng = value_lng;
								
								setLocaltion(lat,lng);
							}
							
							// Runs on lat and lng whether or not the new values were taken, so it
							// reflects whatever coordinates the view now holds.
							if(!lat.equals("0") && !lng.equals("0")){
								mMap.setVisibility(View.VISIBLE);
							}
							else{
								mMap.setVisibility(View.GONE);
							}
							
							setLocaltion(lat,lng);
							
						} catch (Exception e) {
							BelleRoLog.e("Location data field is empty");
						}

						Element contentElement_ = (Element) root.getElementsByTagName("intro").item(0);
						
						String value_content;
						
						// on API 10 and below, join every child node of the intro element
						if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1){
							value_content = "";
							// Each child's node value is appended in document order; for text and
							// CDATA children this is their character data.
							for (int i_count = 0; i_count < contentElement_.getChildNodes().getLength(); i_count++) {
								value_content += contentElement_.getChildNodes().item(i_count).getNodeValue();
							}
						}
						else{
							// getTextContent joins the text of all descendant nodes of intro into
							// one string.
							value_content = contentElement_.getTextContent();
						}

						
						// In this path the title, date and count come from the top-level elements
						// read above, not from mContentObj.
						mTitle2.setText(title);
						mDate.setText(value_updt);
						mMsg.setText("留言列表 (" + value_ct_count + ")");
						
						mContent.loadDataWithBaseURL(Utility.getAPIURL(), 
								"<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
								+ value_content
								+ "</body></html>", "text/html",
								"utf-8", null);
						
					} catch (SAXException e) { 
						e.printStackTrace(); 
					} catch (IOException e) { 
						e.printStackTrace(); 
					} catch (ParserConfigurationException e) { 
						e.printStackTrace(); 
					}
				}
			}
		}
	};
	
	/**
	 * Keeps only the latest fix, and the map button reads it at click time. Once a fix arrives,
	 * lat1 and lng1 never return to -1, so every later route includes a start point.
	 */
	@Override
	public void onLocationChanged(Location location) {
		lat1 = location.getLatitude();
		lng1 = location.getLongitude();
	}

	/**
	 * The provider and status callbacks are required by LocationListener, and this view does
	 * nothing on them.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
