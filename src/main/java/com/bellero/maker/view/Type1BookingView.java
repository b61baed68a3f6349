/*
 * Builds a two-step booking form: step one collects store, date, party size and contact details,
 * and step two lists time slots for the chosen date and sends the booking. init inflates the
 * layout, fills the date spinners and posts a store request; every server reply comes back through
 * the single mHandler, which tells replies apart by event class. The store reply fills the store
 * spinner and then posts the top-image and info requests, the next button requests slots for the
 * chosen weekday, and the confirm dialog posts the booking, whose reply can close the hosting
 * activity. Selections live in shared fields that the spinner listeners, the slot grids and the
 * button handlers all read and write.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.android.R;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddBookingEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetBookingInfoEvent;
import com.bellero.maker.connection.event.GetBookingStoreEvent;
import com.bellero.maker.connection.event.GetBookingTimeEvent;
import com.bellero.maker.connection.event.GetBookingTopEvent;
import com.bellero.maker.object.BookingStoreObject;
import com.bellero.maker.object.BookingTimeObject;
import com.bellero.maker.pic.ImageLoader;
import com.bellero.maker.pic.LoadCallback;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.tool.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Type1BookingView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Later code casts this to Activity to finish the screen, read display metrics and read intent
	 * extras, so the view has to be hosted by an Activity.
	 */
	Context _context;
	private TextView mTitle;
	private TextView mUnableBook;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mStep1Layout;
	private RelativeLayout mStep2Layout;
	private Button mBack;
	private Button mShare;
	private Button mNextBtn;
	private Button mSend;
	private Button mPre;
	private PicImageView mTopPic;
	private boolean isMail = false;
	/**
	 * Set by the next button when the phone or name field has text and cleared by the previous
	 * button; isName and isTel together decide whether step two opens.
	 */
	private boolean isTel = false;
	private boolean isName = false;
	private String aid;
	/**
	 * Starts as the caller's value, but the store reply overwrites it with the cid of the last
	 * listed store, and every later request uses that value.
	 */
	private String cid;
	private String moid;
	private String apid;
	/**
	 * Receives the mask layout in init and the booking-data layout in updateView.
	 */
	private FacrbookBookingView view_login;
	private RelativeLayout mMaskLayout;
	private RelativeLayout mMaskLayout1;
	/**
	 * URL-encoded copies of the e-mail, name and memo fields, filled by the next button and sent
	 * with the booking; the phone number is sent as raw field text instead.
	 */
	private String mail = "";
	private String name = "";	 
	private String memo = "";
	private Spinner mStore;
	private Spinner mYear;
	private Spinner mMonth;
	private Spinner mDay;
	private Spinner mPeople;
	private RelativeLayout mBookLayout;
	private TextView mAddress;
	private ViewFlipper mTimeFlipper;
	private Button mDataBtn;
	private Button mDateBtn;
	private GridView mTime1;
	private GridView mTime2;
	private TextView mDaTextView;
	private TextView mSelectTimeView;
	private EditText mEditName;
	private EditText mEditTel;
	private EditText mEditEmail;
	private EditText mEditMemo;
	private ProgressDialog bookDialog;
	/**
	 * Raw slot time from the grid, whose first two characters are read as the hour; an empty value
	 * means no slot is chosen, and the confirm button refuses to continue.
	 */
	private String mSelectTime = "";
	private String mSelectShowTime = "";
	/**
	 * Date string of the last slot request, in the same year/month/day slash form the next button
	 * builds; it is emptied when another store is picked.
	 */
	private String mRequestedDate = "";
	private String mIcon;
	
	/**
	 * Kept in step with the spinners by their listeners and stay empty until a spinner reports a
	 * selection; the year has four digits, and month and day are zero-padded to two.
	 */
	private String mSelectYear = "";
	private String mSelectMonth = "";
	private String mSelectDay = "";
	/**
	 * Each list backs an ArrayAdapter built over that same list object, so changing the list and
	 * notifying the adapter updates the spinner.
	 */
	private List<String> yearList = new ArrayList<String>();
	private List<String> monthList = new ArrayList<String>();
	private List<String> dayList = new ArrayList<String>();
	private List<String> peopleList = new ArrayList<String>();
	/**
	 * Parallel lists: index i of the names matches index i of the store objects, and the store
	 * spinner's position indexes both.
	 */
	private List<String> mStoreNameList = new ArrayList<String>();
	private List<BookingStoreObject> mStoreAddList = new ArrayList<BookingStoreObject>();
	/**
	 * Morning and afternoon slots, cleared and refilled in place by each time reply, so adapters
	 * built over them keep working.
	 */
	private List<BookingTimeObject> mTimeList1 = new ArrayList<BookingTimeObject>();
	private List<BookingTimeObject> mTimeList2 = new ArrayList<BookingTimeObject>();
	
	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> dayAdapter;
	private ArrayAdapter<String> monthAdapter;
	
	/**
	 * Created only when their list has entries, so either can stay null until a reply brings slots
	 * for it.
	 */
	private MyTimeAdapter mTimeAdapter1;
	private MyTimeAdapter mTimeAdapter2;
	
	private ArrayAdapter<String> mStoreAdapter;
	
	private ArrayAdapter<String> mPeopleAdapter;
	
	/**
	 * Text of the cus_message element from the info reply; the explanation dialog shows it.
	 */
	private String mMessage;
	private String mStoreName;

	/**
	 * Id of the store picked in the spinner; both the time request and the booking request send
	 * it.
	 */
	private String bsid;
	
	 private long mTimeStamp;
	 /**
	  * Party size as the text of the chosen people entry, such as "3".
	  */
	 private String mBookingPeople;
	 
	 /**
	  * Booking moment in whole seconds since the epoch, as a decimal string.
	  */
	 private String mBookingTime = "";
	 
	 /**
	  * Inflated from a layout, the view takes its ids from the extras of the screen that hosts it,
	  * so the store request carries them.
	  */
	 public Type1BookingView(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 _context = context;
		 this.aid = ((Activity) context).getIntent().getStringExtra("aid");
		 this.moid = ((Activity) context).getIntent().getStringExtra("moid");
		 this.apid = ((Activity) context).getIntent().getStringExtra("apid");
		 this.cid = ((Activity) context).getIntent().getStringExtra("cid");
		 init(_context);
	}

	public Type1BookingView(Context context, String aid,String moid,String apid,String cid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}

	/**
	 * Passes the booking-data layout to the login view so that view can refresh it.
	 */
	public void updateView(){
		view_login.updateView(mBookLayout);
	}
	
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	/**
	 * Must run before any click or reply, because every handler reads the views and adapters wired
	 * up here.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_type1_booking, this, true);
		
		// The background image is loaded asynchronously and replaces the background only on a
		// successful load; otherwise the layout's own background stays.
		if(Utility.getAPPLayoutData().inside != null){
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				@Override
				public void result(int status, String id, Object object) {
					if(status == LOAD_SUCCESS){
						Drawable drawable = new BitmapDrawable(getResources(),(Bitmap)object);
						setBackgroundDrawable(drawable);
					}
				}
			});
		}
		
		mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		mStep1Layout = (RelativeLayout)findViewById(R.id.step1_layout);
		mStep2Layout = (RelativeLayout)findViewById(R.id.booking_time_layout);
		mMaskLayout = (RelativeLayout)findViewById(R.id.unlogin_mask);
		mMaskLayout1 = (RelativeLayout)findViewById(R.id.mask);
		mTitle = (TextView)findViewById(R.id.module_2_title_name);
		mUnableBook = (TextView) findViewById(R.id.unable_book);
		mBack = (Button)findViewById(R.id.btn_back);
		mShare = (Button)findViewById(R.id.btn_share);
		mNextBtn = (Button)findViewById(R.id.book_send);
		mSend = (Button)findViewById(R.id.finish_send);
		mPre = (Button)findViewById(R.id.finish_pre);
		mTopPic = (PicImageView)findViewById(R.id.booking_pic);
		view_login = (FacrbookBookingView) findViewById(R.id.facebook);
		mStore = (Spinner)findViewById(R.id.select_store);
		mYear = (Spinner)findViewById(R.id.select_year);
		mMonth = (Spinner)findViewById(R.id.select_month);
		mDay = (Spinner)findViewById(R.id.select_day);
		mPeople = (Spinner)findViewById(R.id.select_people);
		mBookLayout = (RelativeLayout) findViewById(R.id.booking_data_tab_layout);
		mAddress = (TextView)findViewById(R.id.store_add);
		mTimeFlipper = (ViewFlipper)findViewById(R.id.time_flipper);
		mDataBtn = (Button)findViewById(R.id.booking_data_tab);
		mDateBtn = (Button)findViewById(R.id.booking_time_tab);
		mTime1 = (GridView)findViewById(R.id.booking_time_1);
		mTime2 = (GridView)findViewById(R.id.booking_time_2);
		mDaTextView = (TextView)findViewById(R.id.booking_select_date);
		mSelectTimeView = (TextView)findViewById(R.id.booking_select_time);
		mEditName = (EditText) findViewById(R.id.name_edit);
		mEditTel = (EditText) findViewById(R.id.tel_edit);
		mEditEmail = (EditText) findViewById(R.id.email_edit);
		mEditMemo = (EditText) findViewById(R.id.message_edit);
		
		// Created here so the booking reply's isShowing check has a dialog to test; the confirm
		// button later replaces it with the dialog it shows.
		bookDialog = new ProgressDialog(_context);
		
		// The store names list is empty until the store reply fills it and notifies this adapter.
		mStoreAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item,mStoreNameList);
		mStoreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mStore.setAdapter(mStoreAdapter);
		view_login.setBackMask(mMaskLayout1);
		// The form opens on step one with the data tab disabled and the time tab enabled.
		mStep1Layout.setVisibility(View.VISIBLE);
		mStep2Layout.setVisibility(View.GONE);

		mDataBtn.setEnabled(false);
		
		long time = System.currentTimeMillis();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		
		
		// Eleven years, the current one and the next ten; the spinner starts at position 0, the
		// current year.
		for( int i = cal.get(Calendar.YEAR)  ; i <= (cal.get(Calendar.YEAR) + 10) ; i++){
			yearList.add(""+i);
		}
		yearAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item,yearList);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mYear.setAdapter(yearAdapter);
		mYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectYear = yearList.get(position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Months "01" to "12"; Calendar.MONTH counts from 0, so using it directly as the position
		// selects the current month, where March is position 2 and shows "03".
		for( int i = 1 ; i <= 12 ; i++){
			monthList.add(String.format("%02d",i));
		}
		monthAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item,monthList);
		monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMonth.setAdapter(monthAdapter);
		mMonth.setSelection((cal.get(Calendar.MONTH)));
		mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectMonth = monthList.get(position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Every month offers days "01" to "31", and the position is the day minus one, so day 15
		// selects position 14, "15". SimpleDateFormat is lenient by default, so a day past the
		// month's end, such as 31 with month 02, parses as a day in the next month.
		for( int i = 1 ; i <= 31 ; i++){
			dayList.add(String.format("%02d",i));
		}
		dayAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item,dayList);
		dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDay.setAdapter(dayAdapter);
		mDay.setSelection((cal.get(Calendar.DATE)-1));
		mDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectDay = dayList.get(position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Picking a store updates the address, bsid and name and rebuilds the people spinner from
		// the store's people count.
		mStore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mAddress.setText(mStoreAddList.get(position).address);
				bsid = mStoreAddList.get(position).bsid;
				mStoreName = mStoreAddList.get(position).title;
				// Another store forgets the last requested date, so step 2 asks for this store's times.
				mRequestedDate = "";
				 if(!peopleList.isEmpty()){
					 peopleList.clear();
					 }
				// The people string is parsed as an integer, and a non-numeric value throws
				// NumberFormatException. A count of "4" gives the entries "1" to "4", and a count
				// of zero or less leaves the list empty.
				for(int i = 1;i <= Integer.valueOf(mStoreAddList.get(position).people) ;i++){
					peopleList.add(String.format("%d",i));
				}
				// A fresh adapter replaces the old one, and the people spinner then reports its
				// new first entry, which sets mBookingPeople to "1".
				mPeopleAdapter = new ArrayAdapter<String>(_context,
						android.R.layout.simple_spinner_item,peopleList);
				mPeopleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mPeople.setAdapter(mPeopleAdapter);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		mPeople.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mBookingPeople = peopleList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Only the store list is requested here; its reply posts the remaining requests because
		// they need the cid it carries.
		GetBookingStoreEvent mContentEvent = new GetBookingStoreEvent(_context,aid, moid, apid);
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mDataBtn.setOnClickListener(this);
		mDateBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mPre.setOnClickListener(this);
	}

	/**
	 * Receives replies for all five request types; each branch parses the reply text as UTF-8 XML
	 * and prints parse errors without changing the view.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			DocumentBuilderFactory factory;
			// Replies are routed by the class name of the event that produced them. Only what ==
			// 10001 is handled; any other code only closes the booking's progress dialog.
			if (getClassName(msg).equals(GetBookingTopEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Reads the text of the first icon element.
						mIcon = ((Element)root.getElementsByTagName("icon").item(0)).getFirstChild().getNodeValue();
						DisplayMetrics dm = new DisplayMetrics();   
				        ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				        // The image takes the full screen width and a 32:15 height; the integer
				        // division comes first, so a width of 1080 gives 1080/32 = 33 and then
				        // 33*15 = 495.
				        LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels,dm.widthPixels/32*15);
						params.addRule(RelativeLayout.BELOW,mTitleLayout.getId());
						mTopPic.setPic(mIcon);
						mTopPic.setLayoutParams(params);
						ImageView img = (ImageView) mTopPic.findViewById(R.id.pic_imageView);
						// FIT_XY stretches the picture to the box sized above.
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						mTopPic.setPic(mIcon);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetBookingStoreEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Each list element becomes one store, added to both parallel lists in the
						// same order.
						NodeList elementList = root.getElementsByTagName("list");
						
						for (int i = 0; i < elementList.getLength(); i++) {
							Element mContentElement = (Element) elementList.item(i);
							BookingStoreObject mContentObject = new BookingStoreObject();
							mContentObject.setBookingStoreData(mContentElement.getChildNodes());
							mStoreNameList.add(mContentObject.title);
							mStoreAddList.add(mContentObject);
							cid = mContentObject.cid;
						}
						// Sent after the loop even when no store was listed, in which case the
						// caller's cid is used.
						GetBookingTopEvent mEvent = new GetBookingTopEvent(_context,aid,moid,apid,cid);
						mEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mEvent);
						GetBookingInfoEvent mMsgEvent = new GetBookingInfoEvent(_context,aid, moid, apid, cid);
						mMsgEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mMsgEvent);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					// Runs even when parsing threw partway, so stores added before the error still
					// appear in the spinner.
					mStoreAdapter.notifyDataSetChanged();
				}
			}else if(getClassName(msg).equals(GetBookingInfoEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// A missing element or an element without text ends in the
						// NullPointerException caught below and leaves mMessage unchanged.
						mMessage = ((Element)root.getElementsByTagName("cus_message").item(0)).getFirstChild().getNodeValue();
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetBookingTimeEvent.class.getName())){
				
				if(msg.what == ConnectionEvent.SUCCESS){
					
					factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList elementList = root.getElementsByTagName("list");
						
						
						// The lists are cleared in place rather than replaced, because existing
						// adapters hold these same list objects.
						if(!mTimeList1.isEmpty()){
							mTimeList1.clear();	
						}
						if(!mTimeList2.isEmpty()){
							mTimeList2.clear();	
						}
						// Split the slots into morning (before 12:00) and afternoon lists
						for (int i = 0; i < elementList.getLength(); i++) {
							Element mContentElement = (Element) elementList.item(i);
							BookingTimeObject mContentObject = new BookingTimeObject();
							mContentObject.setBookingTimeData(mContentElement.getChildNodes());
							// The first two characters are read as the hour, so "09:30" goes to
							// the morning list and "12:00" to the afternoon list; a value that
							// does not start with two digits throws NumberFormatException.
							int hour = Integer.valueOf(mContentObject.time.substring(0, 2));
							if( hour < 12){
								mTimeList1.add(mContentObject);
							}else{
								mTimeList2.add(mContentObject);
							}
						}
						
						// With no slots, the flipper shows its second child with the server's
						// message text, or with a fixed notice when the reply has no message
						// element.
						if((mTimeList1.size() == 0) && (mTimeList2.size() == 0)){
							mTimeFlipper.setDisplayedChild(1);
							if(root.getElementsByTagName("message").item(0) != null){
								String errorMsg = ((Element) root.getElementsByTagName("message").item(0)).getFirstChild().getNodeValue();
								mUnableBook.setText(errorMsg);
							}else{
								mUnableBook.setText("本日不開放預約！");
							}
							
						}else{
							mTimeFlipper.setDisplayedChild(0);
							// Only non-empty lists get new adapters; a grid whose list is now
							// empty keeps its earlier adapter, and because that adapter shares the
							// cleared list, the notify below empties the grid.
							if(mTimeList1.size() != 0){
								mTimeAdapter1 = new MyTimeAdapter(_context, mTimeList1, 1);
								mTime1.setAdapter(mTimeAdapter1);
							}
							if(mTimeList2.size() != 0){
								mTimeAdapter2 = new MyTimeAdapter(_context, mTimeList2, 2);
								mTime2.setAdapter(mTimeAdapter2);
							}
						}
						
						if(mTimeAdapter1 != null){
							mTimeAdapter1.notifyDataSetChanged();
						}
						if(mTimeAdapter2 != null){
							mTimeAdapter2.notifyDataSetChanged();
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(AddBookingEvent.class.getName())){
				// The progress dialog shown by the confirm button is dismissed on any reply and
				// before the reply is parsed, so it closes even if the booking or parsing fails.
				if(bookDialog.isShowing()){
					bookDialog.dismiss();
				}
				// The dialog is already closed at this point; a failed reply only ends the wait
				// and shows nothing further.
				if(msg.what == ConnectionEvent.SUCCESS){
					factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						// A message element means the booking was accepted; otherwise the text of
						// the error element is shown as a toast.
						if(root.getElementsByTagName("message").item(0) != null){
							if(msg.what == ConnectionEvent.SUCCESS){
								String bookMsg = ((Element)root.getElementsByTagName("message").item(0)).getFirstChild().getNodeValue();
								// The single button closes the hosting activity with the slide-out
								// animation.
								new AlertDialog.Builder(_context)
					                .setTitle("")
					                .setMessage(bookMsg)
					                .setPositiveButton("回首頁", new DialogInterface.OnClickListener() {
					  
					                public void onClick(DialogInterface dialog, int whichButton) { 
					                	((Activity) _context).finish();
					            		((Activity) _context).overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					                }
					                }).show();
							}
						}else{
							String unable = ((Element) root.getElementsByTagName("error").item(0)).getFirstChild().getNodeValue();
							Toast.makeText(_context, unable, Toast.LENGTH_SHORT).show();
						}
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
	 * Lists slot times in a grid; a type of 1 marks the morning grid, and any other type marks the
	 * afternoon grid for the label prefix.
	 */
	class MyTimeAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater mInflater;
		List<BookingTimeObject> timeList;
		int mType;
		public MyTimeAdapter(Context context,List<BookingTimeObject> list,int type){
			mContext = context;
			mInflater = LayoutInflater.from(context);
			timeList = list;
			mType = type;
		}
		@Override
		public int getCount() {
			return timeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the slot object; callers needing the slot read
			// timeList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only when it is not a plain TextView, since only inflated
			// item views carry a ViewHolder tag.
			if(convertView == null || convertView instanceof TextView ){
				convertView = mInflater.inflate(R.layout.view_booking_time_gridview_item,null);
				holder = new ViewHolder();
				
				holder.time = (TextView) convertView.findViewById(R.id.booking_time);
				
				// The grid needs AbsListView layout params on its item views.
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.time.setText((timeList.get(position).time));
			// mSelectedSlot is a field of the outer view, so both grids share one selection:
			// choosing a slot in either grid restores the slot chosen before, in either grid, to
			// enabled white text.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Restore the previously selected slot before marking this one
					if(mSelectedSlot != null ){
						mSelectedSlot.setEnabled(true);
						((TextView)mSelectedSlot.findViewById(R.id.booking_time)).setTextColor(Color.WHITE);
						
					}
					// A disabled item with black text marks the current selection.
					v.setEnabled(false);
					((TextView)v.findViewById(R.id.booking_time)).setTextColor(Color.BLACK);
					mSelectedSlot = v;
					if(mType == 1){
						mSelectShowTime = "上午 "+timeList.get(position).time;
					}else{
						mSelectShowTime ="下午 "+timeList.get(position).time;
					}
					// The label shown to the user has a morning or afternoon prefix, while
					// mSelectTime keeps only the raw time for the booking timestamp.
					mSelectTime = timeList.get(position).time;
					mSelectTimeView.setText(mSelectShowTime);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Caches the time label found once when an item view is inflated.
	 */
	class ViewHolder{
		RelativeLayout layout;
		TextView time;
	}
	
	/**
	 * Dispatches every button by view id; the two tab buttons do nothing on click and only change
	 * enabled state elsewhere.
	 */
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_back){
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}else if(view.getId() == R.id.btn_share){
			// The share button opens the explanation dialog through mShowHandler.
			mShowHandler.sendEmptyMessage(0);
		}else if(view.getId() == R.id.booking_data_tab || view.getId() == R.id.booking_time_tab){

		}else if(view.getId() ==  R.id.book_send){
			try {
				// E-mail and memo start empty, so a field cleared since the last tap sends nothing.
				mail = "";
				memo = "";
				// E-mail is optional and counts only when Linkify finds an address in it; addLinks
				// also adds link spans to the field's text.
				if(mEditEmail.getText().length() != 0 && Linkify.addLinks(mEditEmail.getText(), Linkify.EMAIL_ADDRESSES)  ){
					isMail = true;
					mail = URLEncoder.encode(mEditEmail.getText().toString(),"utf-8");
				}
				if(mEditTel.getText().length() != 0){
					isTel = true;
				}
				if(mEditName.getText().length() != 0){
					isName = true;
					name = URLEncoder.encode(mEditName.getText().toString(),"utf-8");
				}
				if(mEditMemo.getText().length() != 0){
					memo = URLEncoder.encode(mEditMemo.getText().toString(),"utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Name and phone are required; e-mail and memo are not.
			if(isName && isTel){
				mStep1Layout.setVisibility(View.GONE);
				mStep2Layout.setVisibility(View.VISIBLE);
				mDataBtn.setEnabled(true);
				mDateBtn.setEnabled(false);
				
				// The date label shows the weekday in parentheses after the date.
				String formater="yyyy-MM-dd (E)";
				DateFormat df2 =  new SimpleDateFormat("yyyy/MM/dd");
				SimpleDateFormat sdf = new SimpleDateFormat(formater); 
				
				Calendar cal = Calendar.getInstance();
				try {
					// Joins the selected year, month and day with slashes; if a spinner has not
					// yet reported a selection, the parse throws ParseException and step two shows
					// no date or request.
					String dateString = String.format("%s/%s/%s", mSelectYear,mSelectMonth,mSelectDay);
					Date date = df2.parse(dateString);
					cal.setTime(df2.parse(dateString));
					mDaTextView.setText(sdf.format(date));
					// Slot times are only requested again when the chosen date string changes or
					// another store is picked, so going back and forward on the same date and store
					// reuses the grids already loaded.
					if(!mRequestedDate.equals(dateString)){
						// Weekday as 1 (Monday) to 7 (Sunday)
						int day = (cal.get(Calendar.DAY_OF_WEEK)-1) == 0 ? 7 : (cal.get(Calendar.DAY_OF_WEEK)-1);  
						// The slot request carries the store and the weekday, not the calendar
						// date.
						GetBookingTimeEvent mEvent = new GetBookingTimeEvent(_context,aid,moid,apid,cid,bsid,Integer.toString(day));
						mEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mEvent);
						mRequestedDate = dateString;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
				// Shown when name or phone was empty at the last check.
				Toast.makeText(_context, "請填寫完整資訊", Toast.LENGTH_SHORT).show();
			}

		}else if(view.getId() == R.id.finish_pre){
			// Returning to step one clears the chosen time, so a slot must be picked again; the
			// grid keeps its last highlighted item, and the loaded slots stay because
			// mRequestedDate is kept.
			mStep1Layout.setVisibility(View.VISIBLE);
			mStep2Layout.setVisibility(View.GONE);
			mDataBtn.setEnabled(false);
			mDateBtn.setEnabled(true);
			mSelectTime = "";
			isName = false;
			isTel = false;
		}else if(view.getId() == R.id.finish_send){
			try {
				// The confirm dialog appears only after a slot is chosen.
				if(mSelectTime.equals("")){
					Toast.makeText(_context, "請選擇時間", Toast.LENGTH_SHORT).show();
				}else{
					// Day, month, year and slot time are parsed in the device's default time zone,
					// and the milliseconds are divided by 1000, so 1,700,000,000,123 ms becomes
					// "1700000000".
					String mDateString = String.format("%s-%s-%s %s", mSelectDay,mSelectMonth,mSelectYear,mSelectTime); 
					SimpleDateFormat formatter = new SimpleDateFormat ("dd-MM-yyyy HH:mm");
					Date date = formatter.parse(mDateString);
					mBookingTime = Long.toString(date.getTime()/1000) ; 
					String formater="yyyy-MM-dd (E)";
					DateFormat df2 =  new SimpleDateFormat("yyyy/MM/dd");
					SimpleDateFormat sdf = new SimpleDateFormat(formater); 
					try {
						
						String dateString = String.format("%s/%s/%s", mSelectYear,mSelectMonth,mSelectDay);
						Date thatDate = df2.parse(dateString);
						// The dialog shows the store name on the first line and the formatted date
						// with the slot time on the second.
						String digMsg = String.format("%s\n%s  %s %s", mStoreName,"預約時間",sdf.format(thatDate),mSelectTime);
						new AlertDialog.Builder(_context)
		                .setTitle("確認訂位資訊")//这里是表头的内容
		                .setMessage(digMsg)//这里是中间显示的具体信息
		                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
		  
		                public void onClick(DialogInterface dialog, int whichButton) { 
		                	// The phone number is read from the field at the moment of confirming,
		                	// while name, mail and memo are the encoded copies taken by the next
		                	// button.
		                	AddBookingEvent mBookEvent = new AddBookingEvent(_context,aid,cid,Utility.getWMID(),bsid,
		                			name,mEditTel.getText().toString(),mail,mBookingTime,mBookingPeople,memo);
		                	mBookEvent.setHandler(mHandler);
		                	ConnectionService.getInstance().addAction(mBookEvent);
		                	// Shown after the request is queued; the booking reply dismisses it.
		                	bookDialog = ProgressDialog.show(_context, "", "訂位中，請稍後。",true);
		                }
		                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                  
		                // Cancelling only closes the dialog; nothing is sent.
		                public void onClick(DialogInterface dialog, int whichButton) {
		                }

		                }).show(); 
					
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				}
				
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * The item view currently marked as chosen in either time grid, or null before the first pick.
	 */
	View mSelectedSlot = null;
	/**
	 * Builds and shows the explanation dialog each time a message arrives, with the info reply's
	 * text.
	 */
	Handler mShowHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			RelativeLayout mRel;
			mRel =new RelativeLayout(_context);
			LayoutInflater mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.view_booking_explain, mRel,true);
			final TextView explain = ((TextView) mRel.findViewById(R.id.booking_explain));
			ImageView close = (ImageView) mRel.findViewById(R.id.close);
			// The dialog uses the custom theme and fills the screen with the inflated layout.
			final Dialog dialog  = new Dialog(_context, R.style.CustomDialogTheme);
			dialog.setContentView(mRel,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			dialog.show();
			// The text is set when the dialog opens, so an info reply that arrives later appears
			// the next time the dialog is opened.
			explain.setText(mMessage);
			
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		};
	}; 
	
	
}
