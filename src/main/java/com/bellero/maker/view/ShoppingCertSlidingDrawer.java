/*
 * Runs a shopping-cart panel inside a sliding drawer, with three steps: the cart list with a total
 * footer, a contact form, and a confirmation screen. Which sign-in library identifies the user
 * depends on Utility.isTaiwan(). One build uses the Facebook session, the other uses Weibo. Either
 * way the user id lands in fb_id. Once setCID has supplied the cart ids, that id triggers a
 * GetOrderEvent through ConnectionService. Every request carries mHandler, whose dispatchMessage
 * picks a branch by the event's class name. It parses the XML reply into mContentList and the
 * views. The fields fb_id, CID, MOID, APID, SG_TOTAL and isReady_CID are shared across the
 * callbacks and click handlers. isReady_CID gates every order fetch.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.R;
import com.facebook.model.GraphUser;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.bellero.maker.cn.demo2.CommodityActivity;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddOrderEvent;
import com.bellero.maker.connection.event.DelOrderEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetOrderEvent;
import com.bellero.maker.connection.event.GetOrderUserInfoEvent;
import com.bellero.maker.connection.event.GetShoppingCartInfoEvent;
import com.bellero.maker.connection.event.SendOrderEvent;
import com.bellero.maker.object.OrderDataObject;
import com.bellero.maker.object.OrderObject;
import com.bellero.maker.object.WMIDObject;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Listens to its own drawer for open, close and scroll events, to touches on itself, and to clicks
 * on the step buttons, so all wiring stays inside this one view.
 */
public class ShoppingCertSlidingDrawer extends LinearLayout implements SlidingDrawer.OnDrawerOpenListener,SlidingDrawer.OnDrawerCloseListener,SlidingDrawer.OnDrawerScrollListener,View.OnTouchListener,View.OnClickListener
{	
	
	/**
	 * Called after a Weibo authorization completes, before the user id is fetched.
	 */
	private CommodityActivity.IRefreshWeiboCallback mCallback;
	
	/**
	 * In the shown code this is only touched by clearWmid.
	 */
	WMIDObject mWmidObject=new WMIDObject();
	
	/**
	 * Stored by updateView. Used later to open the Facebook session and by SessionStatusCallback
	 * to rerun updateView.
	 */
	Activity mActivity;
	/**
	 * Added to the active session while the view is attached to a window, and removed when it is
	 * detached.
	 */
	Session.StatusCallback statusCallback = new SessionStatusCallback();
    
	Context mContext;
	
	CustomSlidingDrawer mSlidingDrawer;
	
	RelativeLayout mSlidingHandle;
	TextView mCert_Count;
	RelativeLayout mOrderlayout1;
	RelativeLayout mOrderlayout2;
	RelativeLayout mOrderlayout3;
	ImageView mOrderClick1;
	ListView mOrderList;
	EditText mCert_Name;
	EditText mCert_Phone;
	EditText mCert_Email;
	EditText mCert_Address;
	EditText mCert_Memo;
	ImageView mPre;
	ImageView mSend;
	Button mClear;
	ImageView mArrow;
	TextView mCert_message;
	ImageView mOK;
	
		
	/**
	 * Set by the drawer's open and close callbacks. onTouch returns it, so touches on this layout
	 * are consumed only while the drawer is open.
	 */
	boolean isOpen=false;
//	資料
	ArrayList<OrderObject> mContentList=new ArrayList<OrderObject>();
	
//	cart message
	String CID="";
	/**
	 * MOID, APID and CID arrive together through setCID and are sent with order, user-info, add
	 * and send requests.
	 */
	String MOID="";
	String APID="";
	/**
	 * Holds whichever user id was fetched last, from Facebook or from Weibo. It stays empty until
	 * a lookup returns, and setCID checks that emptiness to decide whether a Weibo resync is worth
	 * doing.
	 */
	String fb_id = "";
	/**
	 * Copied from the sg_total element of the last order reply and sent unchanged with
	 * SendOrderEvent.
	 */
	String SG_TOTAL="";
	/**
	 * Becomes true on the first setCID call. Until then every user-id lookup stores fb_id but
	 * skips the GetOrderEvent.
	 */
	boolean isReady_CID=false;
	
	public ShoppingCertSlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);	
		mContext=context;
		// The layout is inflated with attachToRoot true, so its children become children of this
		// view and the findViewById calls below can reach them.
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_shopping_cert, this, true);
				
		mSlidingDrawer=(CustomSlidingDrawer)findViewById(R.id.SlidingDrawer);
		// The drawer reports open, close and scroll to this object; open and close drive isOpen
		// and the arrow animation.
		mSlidingDrawer.setOnDrawerOpenListener(this);
		mSlidingDrawer.setOnDrawerCloseListener(this);
		mSlidingDrawer.setOnDrawerScrollListener(this);
		
		mSlidingHandle=(RelativeLayout)findViewById(R.id.handle);
		mCert_Count=(TextView)findViewById(R.id.cert_count);
		mOrderlayout1=(RelativeLayout)findViewById(R.id.order_layout1);
		mOrderlayout2=(RelativeLayout)findViewById(R.id.order_layout2);
		mOrderlayout3=(RelativeLayout)findViewById(R.id.order_layout3);
		mOrderClick1=(ImageView)findViewById(R.id.order_step_one_click);
		mOrderList = (ListView)findViewById(R.id.orderlistView); 
		mCert_Name = (EditText)findViewById(R.id.mall_cert_editText1);
	    mCert_Phone = (EditText)findViewById(R.id.mall_cert_editText2);		
	    mCert_Email = (EditText)findViewById(R.id.mall_cert_editText3);
	    mCert_Address = (EditText)findViewById(R.id.mall_cert_editText4);
	    mCert_Memo = (EditText)findViewById(R.id.mall_cert_editText5);	    
		mPre=(ImageView)findViewById(R.id.mall_step2_pre);
		mSend=(ImageView)findViewById(R.id.mall_step2_ok);
		mClear = (Button)findViewById(R.id.mall_clear_data_button);
		mArrow=(ImageView)findViewById(R.id.cert_arrow);
    	mCert_message=(TextView)findViewById(R.id.mall_order_info);		     
		mOK=(ImageView)findViewById(R.id.mall_step3_ok);
		
		mClear.setOnClickListener(this);
		mPre.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mOK.setOnClickListener(this);
		
		// Removing the divider means rows sit directly against each other; the row layout supplies
		// any separation.
		mOrderList.setDivider(null);
		
		mOrderClick1.setOnClickListener(this);
		
		setOnTouchListener(this);
		
		// Builds that are not Taiwan swap in the _cn drawables for the step buttons; the Taiwan
		// build keeps the layout's defaults.
		if(!Utility.isTaiwan())
		{
			mClear.setBackgroundResource(R.drawable.mall_open_cart_step2_clear_cn);
			mOrderClick1.setImageResource(R.drawable.mall_open_cart_step1_write_cn);
			mSend.setImageResource(R.drawable.mall_open_cart_step2_ok_cn);
			mOK.setImageResource(R.drawable.mall_open_cart_step3_ok_cn);
			
		}
		
		
	    // The footer is inflated with a null parent, so it has no LayoutParams yet and measureView
	    // falls back to its defaults.
	    bottomView = (LinearLayout) inflater.inflate(R.layout.view_cert_bottom, null);	    
	    mTotal = (TextView)bottomView.findViewById(R.id.view_cert_bottom_total);	    	    
	    measureView(bottomView);
	    bottomView.setPadding(0, 0, 0, 0);
	    bottomView.invalidate();
	    // The footer is added as non-selectable and is not counted by OrderAdapter.getCount, so
	    // the list shows the order rows plus one footer row.
	    mOrderList.addFooterView(bottomView, null, false);//+1(layout)
		adapter = new OrderAdapter(context);
		mOrderList.setAdapter(adapter);
		
		mOrderMsgTextView = (TextView)findViewById(R.id.order_msg);
		
	    // Flips the arrow from 0 to -180 degrees about its centre over 250 ms. fillAfter keeps it
	    // flipped after the animation ends, which is the open state.
	    animation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animation.setInterpolator(new LinearInterpolator());
	    animation.setDuration(250);
	    animation.setFillAfter(true);

	    // Reverse turn from -180 back to 0 over 200 ms, used when the drawer closes.
	    reverseAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    reverseAnimation.setInterpolator(new LinearInterpolator());
	    reverseAnimation.setDuration(200);
	    reverseAnimation.setFillAfter(true);   
	    
		// The Weibo build checks its session straight away; the Facebook build waits for
		// updateView to be called.
		if(!Utility.isTaiwan())
			syncWeibo();
	}

	/**
	 * The callback is used only in the Weibo authorization path of syncWeibo.
	 */
	public void setRefeshCallback(CommodityActivity.IRefreshWeiboCallback callback){
		mCallback = callback;
	}
//	facebook
	@Override
	protected void onAttachedToWindow() 
	{
	    // The callback is registered only in the Taiwan build, and onDetachedFromWindow removes it
	    // under the same condition, so registration lasts as long as the window attachment.
	    if (Session.getActiveSession() != null && Utility.isTaiwan()) 
	    	Session.getActiveSession().addCallback(statusCallback);
	    super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() 
	{
	    if (Session.getActiveSession() != null && Utility.isTaiwan()) 
	    	Session.getActiveSession().removeCallback(statusCallback);  
	    super.onDetachedFromWindow();
	}

	/**
	 * Any Facebook session state change, such as finishing a login, reruns updateView with the
	 * activity stored by the last updateView call. This unlocks the drawer and loads the cart.
	 */
	class SessionStatusCallback implements Session.StatusCallback 
	{
	    @Override
	    public void call(Session session, SessionState state, Exception exception) 
	    {	    	
	        updateView(mActivity);
	    }
	}
	
	
	public void clearWmid()
	{
		mWmidObject.clear();
	}
	
	/**
	 * Stores the cart identifiers and opens the gate for order fetches. In the Taiwan build it
	 * refreshes only when updateView has already supplied an activity. In the Weibo build it
	 * resyncs only when fb_id is already known, because an id lookup that finished before this
	 * call skipped the order fetch.
	 */
	public void setCID(String moid,String apid,String cid)
	{
		CID=cid;
		APID=apid;
		MOID=moid;
		isReady_CID=true;
		if(mActivity!=null && Utility.isTaiwan())
			updateView(mActivity);
		else if(!Utility.isTaiwan() && !fb_id.equals(""))
			syncWeibo();
	}

	/**
	 * One handler serves every request this view sends. Each branch compares getClassName(msg)
	 * with an event class name. The parsing branches expect msg.obj to be the reply body as a
	 * String.
	 */
	EventHandler mHandler=new EventHandler()
	{	
		@Override
		public void dispatchMessage(Message msg)
		{					
			// After a quantity change has been saved, the user id is looked up again and the cart
			// reloaded through GetOrderEvent. That reply lands in the GetOrderEvent branch below.
			if(getClassName(msg).equals(AddOrderEvent.class.getName()))
			{
				if(Utility.isTaiwan())
				{
					final Session session = Session.getActiveSession()	;
					if (session != null && session.isOpened()) {
		
					    // Request user data and reload the order list
					    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() 
					    {
					        @Override
					        public void onCompleted(GraphUser user, Response response) 
					        {
					            // Results from a session that was replaced while the request was
					            // in flight are dropped.
					            if (session == Session.getActiveSession()) 
					            {
					                if (user != null) 
					                {
					                    fb_id = user.getId();
					                    if(isReady_CID)
											{
												GetOrderEvent mGetOrderEvent=new GetOrderEvent(mContext,Utility.getAID(),Utility.getWMID(),user.getId(),CID);
												mGetOrderEvent.setHandler(mHandler);
											    ConnectionService.getInstance().addAction(mGetOrderEvent);		
											}
					                }
					            }
					           
					        }
					    });
					    Request.executeBatchAsync(request);
							    
					}
			        } 
				else
				{
					// Weibo build: GetMyself runs on a new thread, and the user id is read from
					// the "id" field of its JSON reply.
					if (Weibo.getInstance().isSessionValid()) 
			        { 
						new Thread()
						{
							public void run()
							{
						        Weibo.getInstance().GetMyself((Activity)mContext, new AsyncWeiboRunner.RequestListenerWeibo() 
						        {  					
						        	@Override
						        	public void onComplete(String response)
						        	{
						        		try 
						        		{
											JSONObject json = new JSONObject(response);
											fb_id = json.getString("id");																					
											if(isReady_CID)
											{
												GetOrderEvent mGetOrderEvent=new GetOrderEvent(mContext,Utility.getAID(),Utility.getWMID(),fb_id,CID);
												mGetOrderEvent.setHandler(mHandler);
											    ConnectionService.getInstance().addAction(mGetOrderEvent);		
											}
											
										} catch (JSONException e)
										{
											e.printStackTrace();
										}
						        	}
						        	@Override
						        	public void onIOException(IOException e) {}
						        		
						        	@Override
						        	public void onError(WeiboException e) {}
			   						
						        });
							}
						}.start();
			        }
				}			    	
			}
//			orderDel
			else if(getClassName(msg).equals(DelOrderEvent.class.getName()))
			{
				// Deleting a row reloads the cart the same way the AddOrderEvent branch does.
				if(Utility.isTaiwan())
				{
					final Session session = Session.getActiveSession()	;
					if (session != null && session.isOpened()) {
		
					    // Request user data and reload the order list
					    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() 
					    {
					        @Override
					        public void onCompleted(GraphUser user, Response response) 
					        {
					            if (session == Session.getActiveSession()) 
					            {
					                if (user != null) 
					                {
					                    fb_id = user.getId();
					                    if(isReady_CID)
											{
												GetOrderEvent mGetOrderEvent=new GetOrderEvent(mContext,Utility.getAID(),Utility.getWMID(),user.getId(),CID);
												mGetOrderEvent.setHandler(mHandler);
											    ConnectionService.getInstance().addAction(mGetOrderEvent);		
											}
					                }
					            }
					           
					        }
					    });
					    Request.executeBatchAsync(request);
							    
					}
			        } 
				else
				{
					if (Weibo.getInstance().isSessionValid()) 
			        { 
						new Thread()
						{
							public void run()
							{
						        Weibo.getInstance().GetMyself((Activity)mContext, new AsyncWeiboRunner.RequestListenerWeibo() 
						        {  					
						        	@Override
						        	public void onComplete(String response)
						        	{
						        		try 
						        		{
											JSONObject json = new JSONObject(response);
											fb_id = json.getString("id");																					
											if(isReady_CID)
											{
												GetOrderEvent mGetOrderEvent=new GetOrderEvent(mContext,Utility.getAID(),Utility.getWMID(),fb_id,CID);
												mGetOrderEvent.setHandler(mHandler);
											    ConnectionService.getInstance().addAction(mGetOrderEvent);		
											}
											
										} catch (JSONException e)
										{
											e.printStackTrace();
										}
						        	}
						        	@Override
						        	public void onIOException(IOException e) {}
						        		
						        	@Override
						        	public void onError(WeiboException e) {}
			   						
						        });
							}
						}.start();
			        }
				}			    	
			}else if(getClassName(msg).equals(GetOrderEvent.class.getName()))
			{
			    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
			    // The list is cleared, and the adapter told, before parsing. If parsing fails, the
			    // adapter is left empty rather than showing stale rows.
			    mContentList.clear();				    
			    adapter.notifyDataSetChanged();
			    
			    try 
			    {
			        DocumentBuilder builder = factory.newDocumentBuilder();
			        
			        // The reply string is re-encoded as UTF-8 bytes and parsed into a DOM tree.
			        InputStream mInputStream = new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"));			        
			        Document doc = builder.parse(new InputSource(mInputStream));
			        Element root = doc.getDocumentElement();
			        

			   //message
		      NodeList msg_items = root.getElementsByTagName("message");		      
		      // A message element means the server has something to show instead of the cart. The
		      // text view is shown and all three step layouts are hidden.
		      if(msg_items.getLength()>0)
		      {
		    	  Element itemObj = (Element)msg_items.item(0);
		    	  mOrderMsgTextView.setText(itemObj.getFirstChild().getNodeValue());
		    	  BelleRoLog.e("messages: "+itemObj.getFirstChild().getNodeValue());
		    	  mOrderMsgTextView.setVisibility(View.VISIBLE);
		    	  mOrderlayout1.setVisibility(View.GONE);
		    	  mOrderlayout2.setVisibility(View.GONE);
		    	  mOrderlayout3.setVisibility(View.GONE);
		      }								      
//		List        
			      NodeList items = root.getElementsByTagName("list");
			      
			      // Each list element becomes one OrderObject built from its child nodes. The
			      // adapter reads these rows straight from mContentList.
			      for (int i = 0; i < items.getLength(); i++) 
			      {
			          Element itemObj = (Element)items.item(i);
			          
			          OrderObject contentObject = new OrderObject();			          
			          contentObject.setData(itemObj.getChildNodes());		                	         
			          
			          mContentList.add(contentObject);			          
			      }
			      
			      // The handle shows the row count in brackets; for example, three list elements
			      // give "(3)".
			      mCert_Count.setText("("+items.getLength()+")");
			      
			       NodeList items2 = root.getElementsByTagName("sg_total");
			      
			      // When sg_total is present, the total is stored for the send step and step one
			      // is shown. Because this runs after the message check, a reply carrying both
			      // ends on step one with the message hidden.
			      if (items2.getLength()>0) 
			      {			      	
			      	  Element itemObj = (Element)items2.item(0);
			      	  
			      	  SG_TOTAL=itemObj.getFirstChild().getNodeValue();
			      	  mOrderMsgTextView.setVisibility(View.GONE);
	    	  		  mOrderlayout1.setVisibility(View.VISIBLE);
	    	  		  mOrderlayout2.setVisibility(View.GONE);
	    	  		  mOrderlayout3.setVisibility(View.GONE);
			      	  mTotal.setText(itemObj.getFirstChild().getNodeValue());
			      }			      		          	        	       	        	        
			      // The second notify shows the rows just added; the first one, before parsing,
			      // emptied the list.
			      adapter.notifyDataSetChanged();
			    } catch (SAXException e1) 
				{
				    e1.printStackTrace();
			    } catch (IOException e1) 
				{
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) 
				{
					e1.printStackTrace();
				}				
			}
//			orderUsserInfo			
			else if(getClassName(msg).equals(GetOrderUserInfoEvent.class.getName()))
			{
			    // Fills the step-two form from the first get_shopcar_order_user_info element of
			    // the reply.
			    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 				    
			    
			    try 
			    {
			        DocumentBuilder builder = factory.newDocumentBuilder();
			        
			        InputStream mInputStream = new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"));			        
			        Document doc = builder.parse(new InputSource(mInputStream));
			        Element root = doc.getDocumentElement();

			        NodeList items = root.getElementsByTagName("get_shopcar_order_user_info");
			        Element itemObj = (Element)items.item(0);		          
			          OrderDataObject orderDataObject = new OrderDataObject();			          
			          orderDataObject.setData(itemObj.getChildNodes());		                	         
			        
			    	  // Name and phone are always written. Email, address and memo are skipped
			    	  // when their value is the literal string "null", so whatever the fields
			    	  // already hold stays.
			    	  mCert_Name.setText(orderDataObject.name);
			    	  mCert_Phone.setText(orderDataObject.tel);
			    	  if(!orderDataObject.email.equals("null"))
			    		  mCert_Email.setText(orderDataObject.email);
			    	  if(!orderDataObject.address.equals("null"))
			    	  	  mCert_Address.setText(orderDataObject.address);
			    	 if(!orderDataObject.memo.equals("null"))			    	  
			    	  	  mCert_Memo.setText(orderDataObject.memo);
			      
					
			
			    } catch (SAXException e1) 
				{
				    e1.printStackTrace();
			    } catch (IOException e1) 
				{
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) 
				{
					e1.printStackTrace();
				}
			}
//			SendOrderEvent
			else if(getClassName(msg).equals(SendOrderEvent.class.getName()))
			{
				// A SendOrderEvent reply switches the panel to step three, the confirmation
				// layout.
				mOrderMsgTextView.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.GONE);
				mOrderlayout2.setVisibility(View.GONE);
				mOrderlayout3.setVisibility(View.VISIBLE);
			}
//			orderMessage
			else if(getClassName(msg).equals(GetShoppingCartInfoEvent.class.getName()))
			{
				
			    // Replies to the GetShoppingCartInfoEvent that onClick attaches to SendOrderEvent
			    // as a sub-event. Its message text goes into mCert_message.
			    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 				    
			    
			    try 
			    {
			        DocumentBuilder builder = factory.newDocumentBuilder();
			        
			        InputStream mInputStream = new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"));			        
			        Document doc = builder.parse(new InputSource(mInputStream));
			        Element root = doc.getDocumentElement();

			        NodeList items = root.getElementsByTagName("message");
			        BelleRoLog.e("in: ");
			        if(items.getLength()>0)
					{
			        Element itemObj = (Element)items.item(0);	
			        
			          BelleRoLog.e("message: "+itemObj.getFirstChild().getNodeValue());
			          mCert_message.setText(itemObj.getFirstChild().getNodeValue());
					}
					
			
			    } catch (SAXException e1) 
				{
				    e1.printStackTrace();
			    } catch (IOException e1) 
				{
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) 
				{
					e1.printStackTrace();
				}
			}
			
		}
	};
	
	
	/**
	 * Both scroll callbacks are empty; they are required by OnDrawerScrollListener.
	 */
	@Override
	public void onScrollEnded() 
	{
		
	}	
	
	@Override
	public void onScrollStarted()
	{
		
	}	
	
	@Override
	public void onDrawerClosed()
	{
		isOpen=false;
		// The running animation is cleared first so the reverse turn replaces it, even if the
		// drawer closes while the arrow is still turning.
		mArrow.clearAnimation();
	    mArrow.startAnimation(reverseAnimation);
	}	
	
	@Override
	public void onDrawerOpened()
	{
		isOpen=true;		
		mArrow.clearAnimation();
		mArrow.startAnimation(animation);
	}

	//facebook登入執行
	public void updateView(Activity fb_activity) 
	{
		if(Utility.isTaiwan())
		{
			mActivity=fb_activity;
		    Session session = Session.getActiveSession();
		
		    if (session != null && session.isOpened())
		    {
		
		    	// The drawer can be dragged only after the user is signed in.
		    	mSlidingDrawer.setLocked(false);
		    		    
		
		    // Request user data and reload the order list
			    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() 
			    {
			        @Override
			        public void onCompleted(GraphUser user, Response response) 
			        {
			
			            if (session == Session.getActiveSession()) 
			            {
			
			                if (user != null) 
			                {
			                    fb_id = user.getId();
			                    if(isReady_CID)
			                    {
			                    	GetOrderEvent mGetOrderEvent=new GetOrderEvent(mContext,Utility.getAID(),Utility.getWMID(),user.getId(),CID);
									mGetOrderEvent.setHandler(mHandler);
								    ConnectionService.getInstance().addAction(mGetOrderEvent);		
			                    }
			                }
			            }
			           
			        }
			    });
			    Request.executeBatchAsync(request);
			    
			    // Replaces the login listener set in the signed-out branch with a no-op, so
			    // tapping the handle no longer starts a login.
			    mSlidingHandle.setOnClickListener(new View.OnClickListener()
				{			
					@Override
					public void onClick(View v)
					{
					}
				});
		    }
		    else 
		    {
		        // lock the drawer and log in when the handle is tapped
		        mSlidingDrawer.setLocked(true);
		        mSlidingHandle.setOnClickListener(new View.OnClickListener()
		    	{			
		    		@Override
		    		public void onClick(View v)
		    		{		    			
		    			Toast.makeText(mActivity, "Facebook \u767b\u5165", Toast.LENGTH_SHORT).show();
		    			Session session = Session.getActiveSession();
						// A session that is neither opened nor closed is reused with openForRead.
						// Otherwise a new active session is opened. Both paths report back through
						// statusCallback.
						if (!session.isOpened() && !session.isClosed())
						{
							session.openForRead(new Session.OpenRequest(mActivity).setCallback(statusCallback));
						} else
						{
							Session.openActiveSession(mActivity, true, statusCallback);
						}
						
		    		}
		    	});	        
		    }
		}
	}
	
//	sinaweibo login
	public void syncWeibo()
	{
		    // Weibo counterpart of updateView. With a valid session it unlocks the drawer and
		    // fetches the user id on a worker thread. Otherwise it locks the drawer, blanks the
		    // count, and makes the handle start Weibo authorization.
		    if (Weibo.getInstance().isSessionValid()) 
		    {        	
		    	mSlidingDrawer.setLocked(false);

				new Thread()
				{
					public void run()
					{
				        Weibo.getInstance().GetMyself((Activity)mContext, new AsyncWeiboRunner.RequestListenerWeibo() 
				        {  					
				        	@Override
				        	public void onComplete(String response)
				        	{
				        		try 
				        		{
									JSONObject json = new JSONObject(response);
									fb_id = json.getString("id");																					
									if(isReady_CID)
									{
										GetOrderEvent mGetOrderEvent=new GetOrderEvent(mContext,Utility.getAID(),Utility.getWMID(),fb_id,CID);
										mGetOrderEvent.setHandler(mHandler);
									    ConnectionService.getInstance().addAction(mGetOrderEvent);		
									}
									
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
				        	}
				        	@Override
				        	public void onIOException(IOException e) {}
				        		
				        	@Override
				        	public void onError(WeiboException e) {}
	   						
				        });
					}
				}.start();	        	
		    } 
		    else 
		    {

		        mSlidingDrawer.setLocked(true);
		        // Blanking the count means the handle shows no "(n)" while signed out.
		        mCert_Count.setText("");
		        mSlidingHandle.setOnClickListener(new View.OnClickListener()
		    	{			
		    		@Override
		    		public void onClick(View v)
		    		{	    			
		    			Toast.makeText(mContext, "Sina Weibo \u767b\u5165", Toast.LENGTH_SHORT).show();
		    			
		    			Weibo.getInstance().authorize((Activity)mContext, new WeiboDialogListener()
		    			 {
		    					@Override
		    					public void onComplete(Bundle values)
		    					{}
		    					
		    					@Override
		    					public void onComplete()
		    					{
		    						// The parameterless onComplete is the one that proceeds. It
		    						// tells the host to refresh, then fetches the user id and the
		    						// cart.
		    						if(mCallback != null)
		    							mCallback.onRefreshView();
		    						new Thread()
		    						{
		    							public void run()
		    							{
		    						        Weibo.getInstance().GetMyself((Activity)mContext, new AsyncWeiboRunner.RequestListenerWeibo() 
		    						        { 
		    									@Override
		    									public void onComplete(String response)
		    									{
		    										System.out.println("onComplete");
		    										
		    										((Activity)mContext).runOnUiThread(new Runnable()
		    										{
								    		    		@Override
								    		    		public void run(){
								    		    			mSlidingDrawer.setLocked(false);
								    		    		}									    		
								    		    	});	
		    										
		    										try 
		    										{
		    											JSONObject json = new JSONObject(response);
		    											fb_id = json.getString("id");
		    											
		    											if(isReady_CID)
		    											{
		    												GetOrderEvent mGetOrderEvent=new GetOrderEvent(mContext,Utility.getAID(),Utility.getWMID(),fb_id,CID);
		    												mGetOrderEvent.setHandler(mHandler);
		    											    ConnectionService.getInstance().addAction(mGetOrderEvent);		
		    											}
		    											
		    										} catch (JSONException e)
		    										{
		    											e.printStackTrace();
		    										}
		    									}
		    									@Override
		    									public void onIOException(IOException e)
		    									{
		    										System.out.println("onIOException");
		    									}
		    									@Override
		    									public void onError(WeiboException e)
		    									{
		    										System.out.println(e.toString());
		    									}
		    						        });
		    							}
		    						}.start();
		    					}
		    					 
		    					

		    					@Override
		    					public void onWeiboException(WeiboException e) 
		    					{			
		    						
		    					}
		    					 
		    					@Override
		    					public void onError(DialogError e) 
		    					{
		    						
		    					}
		    					
		    					@Override
		    					public void onCancel()
		    					{
		    					
		    					}	    					
		    			 });
		    		}
		    	}); 	        
		    }
	}
	

	/**
	 * Measures a view that has no parent yet. Width comes from getChildMeasureSpec with a zero
	 * size and zero padding. Height is exact when the params give a positive height, and
	 * unspecified otherwise. For example, the default WRAP_CONTENT height is negative, so it gets
	 * the unspecified spec.
	 */
	private void measureView(View child) 
	{
	    ViewGroup.LayoutParams p = child.getLayoutParams();
	    if (p == null) 
	    {
	      // Used when the view was inflated without a parent and so carries no layout params.
	      p = new ViewGroup.LayoutParams(
	          ViewGroup.LayoutParams.FILL_PARENT,
	          ViewGroup.LayoutParams.WRAP_CONTENT);
	    }
	
	    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 , p.width);
	    int lpHeight = p.height;
	    int childHeightSpec;
	    if (lpHeight > 0) 
	    {
	      childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
	    } 
	    else 
	    {
	      childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	    }
	    child.measure(childWidthSpec, childHeightSpec);
	}
	
	//////////////////////Event////
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Returning true while open consumes the touch, so touches on the panel do not pass to
		// views behind it.
		return isOpen;
	}
	
	
	/**
	 * Footer views; mTotal shows the sg_total text from the order reply.
	 */
	TextView mTotal;
	LinearLayout bottomView;
	
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * The list's adapter. The GetOrderEvent branch notifies it after changing mContentList.
	 */
	OrderAdapter adapter;
	/**
	 * Shows server messages from the order reply. Its visibility is switched against the three
	 * step layouts.
	 */
	TextView mOrderMsgTextView;

	/**
	 * Asks the drawer itself rather than reading isOpen.
	 */
	public boolean isOpened()
	{
		return mSlidingDrawer.isOpened();
	}
	
	public void close()
	{
		// Closing this way ends in onDrawerClosed, which resets isOpen and turns the arrow back.
		mSlidingDrawer.animateClose();
	}
	
//	order_start
	class OrderAdapter extends BaseAdapter
	{
		LayoutInflater mInflater;
		Context mContext;
	
		public OrderAdapter(Context context)
		{
			mContext=context;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// The footer is not counted here; ListView adds it on its own.
			return mContentList.size();
		}	
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			
			// A recycled view is reused through its ViewHolder tag only when it is not a TextView;
			// any other case inflates a fresh row.
			if (convertView != null && !(convertView instanceof TextView))
			{
				holder = (ViewHolder)convertView.getTag();
			} 
			 else
			 {
			     convertView = mInflater.inflate(R.layout.view_order_list_item, null);
	
			     holder = new ViewHolder();	        
		
			     holder.title= (TextView)convertView.findViewById(R.id.order_item_title);
			     holder.price= (TextView)convertView.findViewById(R.id.order_item_price);
			     holder.count= (Spinner)convertView.findViewById(R.id.order_item_count);
			     holder.del= (Button)convertView.findViewById(R.id.order_item_delete);
			                        
			     convertView.setTag(holder);
			     
			 }
			
			// The row and its listeners capture this OrderObject, so each click acts on the row it
			// was bound to.
			final OrderObject mOrderObject = mContentList.get(position);
			holder.title.setText(mOrderObject.title);
			holder.price.setText(mOrderObject.price);
			holder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
				// Deletion runs only after the dialog's positive button. It sends the row's oc_id,
				// and the reply goes to the DelOrderEvent branch, which reloads the cart.
				new AlertDialog.Builder(mContext)
				.setTitle(mOrderObject.title)
				.setMessage("\u78ba\u5b9a\u662f\u5426\u8981\u5f9e\u8cfc\u7269\u8eca\u79fb\u9664?")
				.setNegativeButton("\u53d6\u6d88", null)
				.setPositiveButton("\u78ba\u5b9a", new  DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						DelOrderEvent mDelOrderEvent =new DelOrderEvent(mContext, Utility.getAID(),mOrderObject.oc_id);
						mDelOrderEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mDelOrderEvent);	
					}
				})
				.show();
				}
			});
    		// The spinner offers 1 to sg_count. For example, "3" gives {"1","2","3"}. The
    		// selection is user_count minus one, so "2" selects index 1.
    		int count =Integer.valueOf(mOrderObject.sg_count);
    		String[] quantities = new String[count];
    		
    		for(int i=0;i<count;i++)
    			quantities[i]=String.valueOf(i+1);
    		
			// This local adapter belongs to the spinner; it is not the list's adapter field.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,quantities);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			holder.count.setAdapter(adapter);
			holder.count.setSelection(Integer.valueOf(mOrderObject.user_count) -1);
			holder.count.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,final int arg2, long arg3)
				{	
		    		
		    		BelleRoLog.e("item selceted:"+arg2);
		    		// arg2 is zero-based, hence the +1. An event goes out only when the chosen
		    		// quantity differs from the stored user_count, so a selection that matches the
		    		// stored value sends nothing.
		    		if(!mOrderObject.user_count.equals(String.valueOf(arg2+1)))
		    		{
		    			// Weibo build: fb_id holds the signed-in Weibo user's id, whose cart these rows are.
		    			if(!Utility.isTaiwan())
		    			{
		    				AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext,Utility.getAID(),Utility.getWMID(),fb_id,APID,MOID,mOrderObject.cid,mOrderObject.cst_id,mOrderObject.sg_id,String.valueOf(arg2+1));
		    				mAddOrderEvent.setHandler(mHandler);
		    				ConnectionService.getInstance().addAction(mAddOrderEvent);
		    				return;
		    			}
		    			// Facebook build: the user id is fetched again before the new quantity is
		    			// sent, and the request goes out only if the session is unchanged and a
		    			// user is returned.
		    			final Session session=Session.getActiveSession();	    			
		    		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() 
				    {
				        @Override
				        public void onCompleted(GraphUser user, Response response) 
				        {
				            if (session == Session.getActiveSession()) 
				            {
				                if (user != null) 
				                {
				                    fb_id=user.getId();				                    
				                   	AddOrderEvent mAddOrderEvent = new AddOrderEvent(mContext,Utility.getAID(),Utility.getWMID(),user.getId(),APID,MOID,mOrderObject.cid,mOrderObject.cst_id,mOrderObject.sg_id,String.valueOf(arg2+1));
		                   	mAddOrderEvent.setHandler(mHandler);
		                   	ConnectionService.getInstance().addAction(mAddOrderEvent);	
				                }
				            }
				           
				        }
				    });
		    		Request.executeBatchAsync(request);
		    		}
				}
		
				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{}
			
			});
			
			
			return convertView;
		}
	}
	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder
	{
		TextView title;
		TextView price;
		Spinner count;
		Button del;	
	}
//	order end
	
	
	@Override
	public void onClick(View v)
	{
		// Each case shows one step layout, clears the form, sends the order, or finishes. Step
		// layouts 1, 2 and 3 are shown one at a time.
		switch(v.getId())
		{
//		step1
		case R.id.order_step_one_click:
			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			mOrderlayout3.setVisibility(View.GONE);
			// Moving to step two also asks the server for the user's saved contact details. The
			// GetOrderUserInfoEvent branch fills them into the form.
			GetOrderUserInfoEvent mGetOrderDataEvent=new GetOrderUserInfoEvent(mContext,Utility.getAID(),CID,Utility.getWMID(),fb_id);
			mGetOrderDataEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mGetOrderDataEvent);	
			break;
//		step2
		case R.id.mall_clear_data_button:
			mCert_Name.setText("");
			mCert_Phone.setText("");
			mCert_Email.setText("");
			mCert_Address.setText("");
			mCert_Memo.setText("");
			break;
			
		case R.id.mall_step2_pre:
			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.VISIBLE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout3.setVisibility(View.GONE);
			break;
			
		case R.id.mall_step2_ok:
			try
			{
				// Each field is URL-encoded as UTF-8 before sending. Encoding keeps an empty field
				// empty, so the length checks below still detect blanks.
				final String name= URLEncoder.encode(mCert_Name.getText().toString(),"utf-8");
				final String phone= URLEncoder.encode(mCert_Phone.getText().toString(),"utf-8");
				final String email= URLEncoder.encode(mCert_Email.getText().toString(),"utf-8");
				final String address= URLEncoder.encode(mCert_Address.getText().toString(),"utf-8");
				final String memo= URLEncoder.encode(mCert_Memo.getText().toString(),"utf-8");
			
				if(name.length()>0 && phone.length()>0)
				{
					new AlertDialog.Builder(mContext)
					.setTitle("\u78ba\u5b9a?")
					.setMessage("\u78ba\u5b9a\u662f\u5426\u5b8c\u6210\u8cfc\u7269?\u9001\u51fa\u5f8c\uff0c\u8a02\u55ae\u5373\u5c07\u6210\u7acb\u2026")
					.setNegativeButton("\u53d6\u6d88", null)
					.setPositiveButton("\u78ba\u5b9a", new  DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// The cart-info request rides along as a sub-event of the send. Its
							// reply fills mCert_message through the GetShoppingCartInfoEvent
							// branch.
							SendOrderEvent mSendOrderEvent = new SendOrderEvent(mContext,Utility.getAID(),Utility.getWMID(),fb_id,CID,name,phone,email,address,memo,SG_TOTAL);
							GetShoppingCartInfoEvent mCartMessageEvent=new GetShoppingCartInfoEvent(mContext,Utility.getAID(),CID,MOID,APID);
							mSendOrderEvent.addSubEvent(mCartMessageEvent);
							mSendOrderEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mSendOrderEvent);
						}
					})
					.show();					
				}
				else
				{
					// Only the first missing required field is reported: the name is checked
					// before the phone.
					if(name.length()==0)
					{
						Toast.makeText(mContext, "\u5c1a\u672a\u586b\u5beb\u59d3\u540d", Toast.LENGTH_SHORT).show();
						mCert_Name.requestFocus();
					}					
					else if(phone.length()==0)
					{
						Toast.makeText(mContext, "\u5c1a\u672a\u586b\u5beb\u9023\u7d61\u96fb\u8a71", Toast.LENGTH_SHORT).show();
						mCert_Phone.requestFocus();
					}
				}
			}catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			break;
	
			
//		step3
		case R.id.mall_step3_ok:
			// Finishing shows the message view, closes the drawer and sets the handle count to
			// "(0)".
			mOrderMsgTextView.setVisibility(View.VISIBLE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout3.setVisibility(View.GONE);
			mSlidingDrawer.animateClose();
			mCert_Count.setText("(0)");
			break;
		
		}
	}
}
