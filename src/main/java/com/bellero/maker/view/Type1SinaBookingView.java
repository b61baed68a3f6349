/*
 * Runs a two-step booking form that stays hidden behind a Weibo login. Construction inflates the
 * layout, fills the year, month and day spinners, and queues a store-list request. The store reply
 * then queues the header-picture and explanation requests. Replies to the store, header,
 * explanation, time-slot and booking requests all return through mHandler, which tells them apart
 * by event class name. Step 1 collects contact data, date, store and party size, and Next asks for
 * the time slots of the chosen weekday. Step 2 shows those slots in morning and afternoon grids
 * and confirms before queueing the booking. Listeners write shared fields such as bsid, cid, the
 * date strings and mSelectTime, and later taps read them, so the order store, date, slot, confirm
 * matters.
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
import android.os.Bundle;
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
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddBookingEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetBookingInfoEvent;
import com.bellero.maker.connection.event.GetBookingStoreEvent;
import com.bellero.maker.connection.event.GetBookingTimeEvent;
import com.bellero.maker.connection.event.GetBookingTopEvent;
import com.bellero.maker.connection.event.UpdateFBInfoEvent;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The view is its own click listener, so a single onClick serves every button and tells them apart
 * by view id.
 */
public class Type1SinaBookingView extends RelativeLayout implements View.OnClickListener{
	Context _context;

	private String aid;
	/**
	 * cid starts from the caller, but each store in the store reply overwrites it, so every later
	 * request uses the cid of the last listed store.
	 */
	private String cid;
	private String moid;
	private String apid;	
	
	private RelativeLayout mTitleLayout;
	private RelativeLayout mStep1Layout;
	private RelativeLayout mStep2Layout;
	private RelativeLayout mMaskLayout;
	private RelativeLayout mMaskLayout1;
	private RelativeLayout mBookLayout;
	private RelativeLayout mSinaLayout;
	private Spinner mStore;
	private Spinner mYear;
	private Spinner mMonth;
	private Spinner mPeople;
	private Spinner mDay;	
	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> monthAdapter;
	private ArrayAdapter<String> dayAdapter;
	private List<String> yearList = new ArrayList<String>();
	private List<String> monthList = new ArrayList<String>();
	private List<String> dayList = new ArrayList<String>();
	/**
	 * Each holds the text of a date spinner entry: a four-digit year, or a zero-padded month or
	 * day such as "03". onClick joins them into year/month/day strings for parsing and for the
	 * date key.
	 */
	private String mSelectYear = "";
	private String mSelectMonth = "";
	private String mSelectDay = "";
	private GridView mTime1;
	private GridView mTime2;
	private MyTimeAdapter mTimeAdapter1;
	private MyTimeAdapter mTimeAdapter2;
	private Button mNextBtn;
	private Button mSend;
	private Button mPre;
	private Button mBack;
	private Button mShare;
	private Button mLogin;
	private Button mLogout;
	private ViewFlipper mTimeFlipper;
	private Button mDataBtn;
	private Button mDateBtn;
	private TextView mDaTextView;
	private TextView mSelectTimeView;
	private TextView mTitle;
	private TextView mUnableBook;
	private EditText mEditName;
	private EditText mEditTel;
	private EditText mEditEmail;
	private EditText mEditMemo;
	private TextView mAddress;
	private TextView mUserName;
	private PicImageView mUserIcon;
	private PicImageView mTopPic;
	private ArrayAdapter<String> mStoreAdapter;
	private ArrayAdapter<String> mPeopleAdapter;
	private ProgressDialog bookDialog;
	
	private boolean isMail = false;
	private boolean isTel = false;
	private boolean isName = false;
	private String mail = "";
	private String name = "";
	private String tel = "";
	private String memo = "";
	private String mIcon;
	private String mMessage;
	/**
	 * mSelectTime holds the raw slot text that is sent and parsed. mSelectShowTime adds a morning
	 * or afternoon prefix for display only. An empty mSelectTime means no slot is chosen, and the
	 * send button checks this.
	 */
	private String mSelectTime = "";
	private String mSelectShowTime = "";
	/**
	 * Id of the store currently selected in the spinner. It goes into both the time-slot request
	 * and the booking request, and it stays null until the store listener first runs.
	 */
	private String bsid;
	private String mStoreName;
	private long mTimeStamp;
	private List<String> peopleList = new ArrayList<String>();
	/**
	 * The two lists run in parallel: spinner position i shows mStoreNameList.get(i), and its
	 * details come from mStoreAddList.get(i).
	 */
	private List<String> mStoreNameList = new ArrayList<String>();
	private List<BookingStoreObject> mStoreAddList = new ArrayList();
	private List<BookingTimeObject> mTimeList1 = new ArrayList();
	private List<BookingTimeObject> mTimeList2 = new ArrayList();	
	/**
	 * Booking start as whole seconds since the epoch, written as a decimal string just before the
	 * confirm dialog.
	 */
	private String mBookingTime = "";
	/**
	 * Stays null until the people spinner reports a selection. It is sent as-is in the booking
	 * event.
	 */
	private String mBookingPeople;
	private String mRequestedDate = ""; 

	/**
	 * Inflated from a layout, the view takes its ids from the extras of the screen that hosts it.
	 */
	public Type1SinaBookingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_context = context;
		// The context is cast to Activity, so a non-Activity context throws ClassCastException
		// here. Missing extras leave the ids null.
		this.aid = ((Activity) context).getIntent().getStringExtra("aid");
		this.moid = ((Activity) context).getIntent().getStringExtra("moid");
		this.apid = ((Activity) context).getIntent().getStringExtra("apid");
		this.cid = ((Activity) context).getIntent().getStringExtra("cid");
		init(_context);
	}
	
	/**
	 * Takes the ids directly instead of reading intent extras. The context must still be an
	 * Activity, because init casts it for the window metrics and the Weibo calls.
	 */
	public Type1SinaBookingView(Context context, String aid, String moid, String apid, String cid) {
		super(context);

		_context = context;		
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}

	/**
	 * Works only after construction, because mTitle is looked up in init.
	 */
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	/**
	 * Order matters here. The layout must be inflated before any findViewById, and the adapters
	 * and listeners must be in place before the store request is queued, since its reply fills
	 * mStoreNameList.
	 */
	private void init(Context context) {
		_context = context;
		
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_sina_booking, this, true);

		// The background loads asynchronously and is applied only on LOAD_SUCCESS. On failure the
		// layout keeps its own background.
		if(Utility.getAPPLayoutData().inside != null){
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {				
				@Override
				public void result(int status, String id, Object obj) {
					if(status == LOAD_SUCCESS){						
						Drawable draw = new BitmapDrawable(getResources(), (Bitmap) obj);
						setBackgroundDrawable(draw);
					}					
				}
			});
		}		
		
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);		
		mStep1Layout = (RelativeLayout) findViewById(R.id.step1_layout);
		mStep2Layout = (RelativeLayout) findViewById(R.id.booking_time_layout);
		mMaskLayout = (RelativeLayout) findViewById(R.id.unlogin_mask);
		mSinaLayout = (RelativeLayout) findViewById(R.id.sina_layout);
		mMaskLayout1 = (RelativeLayout) findViewById(R.id.mask);

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mUnableBook = (TextView) findViewById(R.id.unable_book);
		
		mBack = (Button) findViewById(R.id.btn_back);
		mShare = (Button) findViewById(R.id.btn_share);
		mNextBtn = (Button) findViewById(R.id.book_send);
		mSend = (Button) findViewById(R.id.finish_send);
		mPre = (Button) findViewById(R.id.finish_pre);
		mLogin = (Button) findViewById(R.id.sina_login);
		mLogout = (Button) findViewById(R.id.sina_logout);
		
		mUserIcon = (PicImageView) findViewById(R.id.sina_pic);
		mUserName = (TextView) findViewById(R.id.sina_name);
		
		mTopPic = (PicImageView) findViewById(R.id.booking_pic);
		mStore = (Spinner) findViewById(R.id.select_store);
		mYear = (Spinner) findViewById(R.id.select_year);
		mMonth = (Spinner) findViewById(R.id.select_month);
		mDay = (Spinner) findViewById(R.id.select_day);
		mPeople = (Spinner) findViewById(R.id.select_people);
		
		mBookLayout = (RelativeLayout) findViewById(R.id.booking_data_tab_layout);
		mAddress = (TextView) findViewById(R.id.store_add);
		mTimeFlipper = (ViewFlipper) findViewById(R.id.time_flipper);
		mDataBtn = (Button) findViewById(R.id.booking_data_tab);
		mDateBtn = (Button) findViewById(R.id.booking_time_tab);
		mTime1 = (GridView) findViewById(R.id.booking_time_1);
		mTime2 = (GridView) findViewById(R.id.booking_time_2);
		mDaTextView = (TextView) findViewById(R.id.booking_select_date);
		mSelectTimeView = (TextView) findViewById(R.id.booking_select_time);
		
		mEditName = (EditText) findViewById(R.id.name_edit);
		mEditTel = (EditText) findViewById(R.id.tel_edit);
		mEditEmail = (EditText) findViewById(R.id.email_edit);
		mEditMemo = (EditText) findViewById(R.id.message_edit);
		
		// A placeholder dialog exists from the start so the booking reply branch can call
		// isShowing safely. Confirming a booking replaces it with the dialog that
		// ProgressDialog.show returns.
		bookDialog = new ProgressDialog(_context);

		
		// The adapter wraps mStoreNameList itself, so the store reply only has to add to that list
		// and call notifyDataSetChanged.
		mStoreAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, mStoreNameList);
		mStoreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mStore.setAdapter(mStoreAdapter);
		
		// Starting state is step 1 visible and step 2 gone. The data tab is disabled to mark it as
		// the current step.
		mStep1Layout.setVisibility(View.VISIBLE);
		mStep2Layout.setVisibility(View.GONE);
		mDataBtn.setEnabled(false);
		
		// Logged-out state: only the login button shows, the unlogin mask covers the form, and the
		// booking layout is hidden until authorization completes.
		mLogout.setVisibility(View.GONE);
		mUserIcon.setVisibility(View.GONE);
		mUserName.setVisibility(View.GONE);
		mLogin.setVisibility(View.VISIBLE);
		mMaskLayout.setVisibility(View.VISIBLE);
		mBookLayout.setVisibility(View.GONE);
		
		//Mask's height
		DisplayMetrics dm = new DisplayMetrics();  
		((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = _context.getResources().getDisplayMetrics().density;
		// Converts 53dp to pixels, rounded. At density 2.0 this gives 53*2+0.5 = 106.5, which
		// truncates to 106.
		int dpInt = (int) (53 * scale + 0.5f);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The mask starts below the header picture, whose height is width/32*15, plus 53dp. With
		// integer division a 720px width gives 720/32 = 22, then 22*15 = 330, then 330 + 106 =
		// 436px.
		param.topMargin = dm.widthPixels/32*15 + dpInt;
		mMaskLayout1.setLayoutParams(param);
		
		//Sina Layout
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mSinaLayout.setLayoutParams(params);

		mLogout.setOnClickListener(this);		
		mLogin.setOnClickListener(this);
	
		// When a session is already valid, syncWeibo runs at once, so the same authorize path as
		// the login button is used without a tap.
		if(Weibo.getInstance().isSessionValid()){
			syncWeibo();
		}
		
		//time
		long mSystemTime = System.currentTimeMillis();
		Calendar mCal = Calendar.getInstance();
		mCal.setTimeInMillis(mSystemTime);
		int thisYear = mCal.get(Calendar.YEAR);
		// The year list holds 11 entries, from this year up to ten years ahead, in ascending
		// order. Index 0 is therefore the current year.
		for(int y = thisYear; y <= thisYear+10; y++){
			yearList.add(String.valueOf(y));
		}
		yearAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, yearList);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mYear.setAdapter(yearAdapter);
		mYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mSelectYear = yearList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		for(int m = 1; m <= 12; m++){
			// "%02d" gives "01" to "12", which matches the MM field of the yyyy/MM/dd and
			// dd-MM-yyyy patterns used later.
			monthList.add(String.format("%02d",m));
		}
		monthAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, monthList);
		monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMonth.setAdapter(monthAdapter);
		// Calendar.MONTH counts from zero, so it is directly the list index of the current month:
		// January is 0, which shows "01".
		mMonth.setSelection(mCal.get(Calendar.MONTH));
		mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mSelectMonth = monthList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// The day list always has 31 entries, whatever the month.
		for(int d = 1; d <= 31; d++){
			dayList.add(String.format("%02d",d));
		}
		dayAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, dayList);
		dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDay.setAdapter(dayAdapter);
		// DAY_OF_MONTH counts from 1, so subtracting 1 gives the list index. The 15th selects
		// index 14, "15".
		mDay.setSelection(mCal.get(Calendar.DAY_OF_MONTH)-1);
		mDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mSelectDay = dayList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}			
		});
		
		// Selecting a store copies its address, bsid and title from the parallel list by position
		// and rebuilds the people choices.
		mStore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mAddress.setText(mStoreAddList.get(arg2).address);
				bsid = mStoreAddList.get(arg2).bsid;
				mStoreName = mStoreAddList.get(arg2).title;
				// Another store forgets the last requested date, so step 2 asks for this store's times.
				mRequestedDate = "";
				
				//people
				if(!peopleList.isEmpty()){
					peopleList.clear();
				}
				
				// Offers 1 up to the store's people count. A count of "4" gives "1","2","3","4",
				// and "0" leaves the list empty. The value must parse as an integer.
				for(int i = 1; i <= Integer.valueOf(mStoreAddList.get(arg2).people); i++){
					peopleList.add(String.format("%d",i));
				}
				
				// A new adapter is set on each store change, so the people spinner's selection
				// starts over for the new store.
				mPeopleAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, peopleList);
				mPeopleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mPeople.setAdapter(mPeopleAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}			
		});
		
		mPeople.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mBookingPeople = peopleList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}			
		});

		// This is the first network request. Its reply in mHandler fills the stores and queues the
		// header and explanation requests.
		GetBookingStoreEvent mContentEvent = new GetBookingStoreEvent(_context, aid, moid, apid);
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
	 * Each branch parses msg.obj as a UTF-8 XML string with a DOM parser. Parse and IO exceptions
	 * are only printed, so the fields they would have set stay unchanged.
	 */
	EventHandler mHandler = new EventHandler() {

        public void dispatchMessage(Message msg) {
            // Results are routed by the class name of the event that produced them. Only messages
            // with what == 10001 are handled; others only close the booking's progress dialog.
            if (getClassName(msg).equals(GetBookingTopEvent.class.getName())) {            	
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						
						// Only the first icon element is read. In this branch, a reply without one
						// throws a NullPointerException at getFirstChild, and it is not caught.
						Element icon = (Element)root.getElementsByTagName("icon").item(0);
						mIcon = icon.getFirstChild().getNodeValue();
						
						DisplayMetrics dm = new DisplayMetrics();  
						((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
						
						// The header picture spans the screen width at a 32:15 ratio, the same
						// height the mask offset in init and on logout assumes, and it sits below
						// the title bar.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels/32*15);
						params.addRule(RelativeLayout.BELOW, mTitleLayout.getId());
						mTopPic.setPic(mIcon);
						mTopPic.setLayoutParams(params);
						ImageView img = (ImageView)mTopPic.findViewById(R.id.pic_imageView);
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						mTopPic.setPic(mIcon);
						
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}
				}
            }else if(getClassName(msg).equals(GetBookingStoreEvent.class.getName())){
            	if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// Each list element describes one store. BookingStoreObject reads its
						// child nodes, and its title and the object itself are appended at the
						// same index.
						NodeList nodes = root.getElementsByTagName("list");
						Element contentElement = null;
						BookingStoreObject contentObject = null;
						
						for (int i = 0; i < nodes.getLength(); i++) {
							contentElement = (Element) nodes.item(i);
							contentObject = new BookingStoreObject();
							contentObject.setBookingStoreData(contentElement.getChildNodes());
							mStoreNameList.add(contentObject.title);
							mStoreAddList.add(contentObject);
							cid = contentObject.cid;
						}
						
						// The header and explanation requests are queued only after the stores
						// parse successfully, using the cid from the last store. A parse failure
						// queues neither.
						GetBookingTopEvent mEvent = new GetBookingTopEvent(_context, aid, moid, apid, cid);
						mEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mEvent);
						
						GetBookingInfoEvent mMsgEvent = new GetBookingInfoEvent(_context, aid, moid, apid, cid);
						mMsgEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mMsgEvent);
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
										
					// This sits outside the try, so the spinner refreshes even after a failure and
					// shows whatever stores were added before it.
					mStoreAdapter.notifyDataSetChanged();
				}
            }else if(getClassName(msg).equals(GetBookingInfoEvent.class.getName())){
            	if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						
						// Only the first cus_message element is used. In this branch a missing
						// element raises a NullPointerException that is caught, which leaves
						// mMessage as it was.
						Element mMsgElement = (Element)root.getElementsByTagName("cus_message").item(0);
						mMessage = mMsgElement.getFirstChild().getNodeValue();
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
            }else if(getClassName(msg).equals(GetBookingTimeEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						
						Element root = doc.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						Element contentElement = null;
						BookingTimeObject contentObject = null;
						
						// Both lists are cleared before refilling. The existing adapters hold
						// these same list objects, so the previous date's slots disappear from
						// them too.
						if(!mTimeList1.isEmpty()){
							mTimeList1.clear();
						}
						
						if(!mTimeList2.isEmpty()){
							mTimeList2.clear();
						}
						
						for (int i = 0; i < nodes.getLength(); i++) {
							contentElement = (Element) nodes.item(i);
							contentObject = new BookingTimeObject();
							contentObject.setBookingTimeData(contentElement.getChildNodes());
							// The first two characters of the slot text are taken as the hour.
							// "09:30" gives 9 and goes to the morning list, and "13:00" gives 13
							// and goes to the afternoon list. The text must start with two digits.
							int time = Integer.valueOf(contentObject.time.substring(0, 2));
							if(time < 12){
								mTimeList1.add(contentObject);
							}else{
								mTimeList2.add(contentObject);
							}
						}
						
						// With no slots at all, the flipper shows its second child. The text is
						// the reply's message element if present, otherwise a fixed notice.
						if(mTimeList1.size() == 0 && mTimeList2.size() == 0){
							// Set display child to empty view
							mTimeFlipper.setDisplayedChild(1);
							Element mUnable = (Element)root.getElementsByTagName("message").item(0);
							if(mUnable != null){
								String str = mUnable.getFirstChild().getNodeValue();
								mUnableBook.setText(str);
							}else{
								mUnableBook.setText("本日不開放預約！");
							}
						}else{
							// Set display child to list view
							mTimeFlipper.setDisplayedChild(0);
							// A new adapter is created only for a half that has slots. An empty
							// half keeps its old adapter, which wraps the same cleared list, so
							// the notify calls below redraw it empty.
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
				// Closes the "booking" progress shown after confirming on any reply, before the
				// result is shown.
				if(bookDialog.isShowing()){						
					bookDialog.dismiss();
				}
				if (msg.what == ConnectionEvent.SUCCESS) {
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// A message element counts as success. An alert shows it, and its single
						// button finishes the Activity with the slide-out animation. Otherwise the
						// text of the error element is shown as a short toast.
						if(root.getElementsByTagName("message").item(0) != null){
							if (msg.what == ConnectionEvent.SUCCESS) {
								Element mMsg = (Element)root.getElementsByTagName("message").item(0);
								String str = mMsg.getFirstChild().getNodeValue();
								
								new AlertDialog.Builder(_context)
								.setTitle("")
								.setMessage(str)
								.setPositiveButton("回首頁", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										((Activity) _context).finish();
										((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
									}
								})
								.show();
							}
						}else {
							Element mError = (Element)root.getElementsByTagName("error").item(0);
							String str = mError.getFirstChild().getNodeValue();
							Toast.makeText(_context, str, Toast.LENGTH_SHORT).show();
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
     * Cell view of the chosen slot, kept disabled with black text as the selection mark. It is
     * null until the first slot tap.
     */
    private View mSelectedSlot = null;
    
    /**
     * Adapter for one slot grid. mType 1 marks the morning grid and any other value the afternoon
     * grid, which only changes the prefix of the displayed time. getItem returns the position, not
     * the slot object.
     */
    class MyTimeAdapter extends BaseAdapter {
		
			Context mContext;
			LayoutInflater mInflater;
			List<BookingTimeObject> timeList;
			int mType;

			public MyTimeAdapter(Context c, List<BookingTimeObject> l, int type) {
				mContext = c;
				mInflater = LayoutInflater.from(c);
				timeList = l;
				mType = type;
			}

			@Override
			public int getCount() {
				return timeList.size();
			}
			
			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;				
				
				// A recycled view is reused only when it is not a bare TextView, so every reused
				// cell carries the ViewHolder tag set below.
				if (convertView == null || convertView instanceof TextView) {
					convertView = mInflater.inflate(R.layout.view_booking_time_gridview_item, null);
					holder = new ViewHolder();
					holder.time = (TextView) convertView.findViewById(R.id.booking_time);
					// GridView children need AbsListView layout params. Wrap-content lets each
					// cell size itself to its time text.
					convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT));
					convertView.setTag(holder);
				} else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.time.setText(timeList.get(position).time);
				// The listener is attached again on every getView, so it always captures the
				// position the cell currently shows, even after recycling.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mSelectedSlot is shared by both grids. Re-enabling the previous cell keeps exactly
						// one highlighted slot across morning and afternoon.
						if(mSelectedSlot != null) {
							mSelectedSlot.setEnabled(true);
							((TextView) mSelectedSlot.findViewById(R.id.booking_time)).setTextColor(Color.WHITE);
						}
						
						v.setEnabled(false);
						((TextView) v.findViewById(R.id.booking_time)).setTextColor(Color.BLACK);
						mSelectedSlot = v;
						
						if(mType == 1){
							mSelectShowTime = "上午 " + timeList.get(position).time;
						}else{
							mSelectShowTime = "下午 " + timeList.get(position).time;
						}						
						// Only the raw time goes into mSelectTime, because the send step parses it
						// with the HH:mm pattern.
						mSelectTime = timeList.get(position).time;
						mSelectTimeView.setText(mSelectShowTime);
					}
				});
				return convertView;
			}
			
    }

    /**
     * Stored as the cell's tag so that a recycled cell finds its time TextView without another
     * findViewById.
     */
    class ViewHolder {
    	RelativeLayout layout;
		TextView time;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(v.getId() == R.id.btn_share){
			// The share button opens the explanation dialog through mShowHandler, which shows
			// whatever mMessage holds at that moment.
			mShowHandler.sendEmptyMessage(0);
		}else if(v.getId() == R.id.sina_login){
			syncWeibo();
		}else if(v.getId() == R.id.sina_logout){
			// Logout runs on a new thread. Its completion callback clears cookies and the access
			// token, then switches the views back on the UI thread because the callback is not on
			// it.
			new Thread(){
				public void run() {
					Weibo.getInstance().Logout((Activity)_context,
							new AsyncWeiboRunner.RequestListenerWeibo() {
								
								@Override
								public void onIOException(IOException e) {
								}
								
								@Override
								public void onError(WeiboException e) {
								}
								
								@Override
								public void onComplete(String response) {									
									com.weibo.net.Utility.clearCookies(_context);
									Weibo.getInstance().setAccessToken(null);
									
									((Activity) _context).runOnUiThread(new Runnable() {
										public void run() {
											mLogout.setVisibility(View.GONE);
											mUserIcon.setVisibility(View.GONE);
											mUserName.setVisibility(View.GONE);
											mLogin.setVisibility(View.VISIBLE);
											mMaskLayout.setVisibility(View.VISIBLE);
											mBookLayout.setVisibility(View.GONE);
											
											// Restores the same mask offset that init computes,
											// header height plus 53dp, so the mask again covers
											// the form below the picture.
											DisplayMetrics dm = new DisplayMetrics();  
											((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
											float scale = _context.getResources().getDisplayMetrics().density;
											int dpInt = (int) (53 * scale + 0.5f);
											RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
											param.topMargin = dm.widthPixels/32*15 + dpInt;
											mMaskLayout1.setLayoutParams(param);
											
											RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
											params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
											mSinaLayout.setLayoutParams(params);
										}
									});
								}
							});
				}
			}.start();
		}else if(v.getId() == R.id.booking_data_tab || v.getId() == R.id.booking_time_tab){
			
		}else if(v.getId() == R.id.book_send){
			//SET CONTACT INFO
			try {	    			
				// E-mail and memo start empty, so a field cleared since the last tap sends nothing.
				mail = "";
				memo = "";
				if(mEditEmail.getText().length() != 0){
					if (Linkify.addLinks(mEditEmail.getText(), Linkify.EMAIL_ADDRESSES)) {
						isMail = true;
						mail = URLEncoder.encode(mEditEmail.getText().toString(),"utf-8");	
					}
				}
				
				// Only presence is checked for the phone number; it is sent URL-encoded when
				// booking.
				if(mEditTel.getText().length() != 0) {
					isTel = true;	    				
					tel = URLEncoder.encode(mEditTel.getText().toString(), "utf-8");
				}
				
				// isName and isTel are set true only here and reset only by the previous-step
				// button. Name and phone are both required, while e-mail and memo are optional.
				if(mEditName.getText().length() != 0) {
					isName = true;
					name = URLEncoder.encode(mEditName.getText().toString(), "utf-8");	    				
				}
				
				if(mEditMemo.getText().length() != 0){
					memo = URLEncoder.encode(mEditMemo.getText().toString(), "utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
			
			// Passing validation moves to step 2 and swaps which tab is disabled, so the disabled
			// tab marks the current step.
			if(isName && isTel){
				mStep1Layout.setVisibility(View.GONE);
				mStep2Layout.setVisibility(View.VISIBLE);
				mDataBtn.setEnabled(true);
				mDateBtn.setEnabled(false);				
				
				// df_t parses the joined spinner text. df redisplays that date with a weekday name
				// for the step 2 header.
				DateFormat df_t = new SimpleDateFormat("yyyy/MM/dd");				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd (E)");
				Calendar c = Calendar.getInstance();  
				try {
					c.setTime(df_t.parse(String.format ("%s/%s/%s", mSelectYear, mSelectMonth, mSelectDay)));
					mDaTextView.setText(df.format(df_t.parse(String.format ("%s/%s/%s", mSelectYear, mSelectMonth, mSelectDay))));
					
					// Times are only requested when the chosen date differs from the last
					// requested one. mRequestedDate is updated only after the request is queued, so a
					// parse failure leaves it unchanged and the next tap retries.
					if(!mRequestedDate.equals(String.format ("%s/%s/%s", mSelectYear, mSelectMonth, mSelectDay))){
						// Turns Calendar's Sunday=1 to Saturday=7 numbering into Monday=1 to
						// Sunday=7. Sunday gives 1-1 = 0, which becomes 7, and Wednesday gives 4,
						// which becomes 3.
						int j = c.get(Calendar.DAY_OF_WEEK);
						
						if(j-1 == 0){
							j = 7;
						}else{
							j--;
						}
						
						// The slot request uses the cid from the store reply and the bsid of the
						// selected store, with the weekday number as its last argument.
						GetBookingTimeEvent mTimeEvent = new GetBookingTimeEvent(_context, aid, moid, apid, cid, bsid, Integer.toString(j));
						mTimeEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mTimeEvent);
						
						mRequestedDate = String.format ("%s/%s/%s", mSelectYear, mSelectMonth, mSelectDay);
					}					
				} catch (ParseException e) {
					e.printStackTrace();
				}				
			}else{
				Toast.makeText(_context, "請填寫完整資訊", Toast.LENGTH_SHORT).show();
			}			
		}else if(v.getId() == R.id.finish_pre){
			// Going back to step 1 clears the chosen slot and the name and phone flags, so Next
			// validates again. mRequestedDate is kept, so returning with the same date does not
			// ask for the times again.
			mStep1Layout.setVisibility(View.VISIBLE);
			mStep2Layout.setVisibility(View.GONE);
			mDataBtn.setEnabled(false);
			mDateBtn.setEnabled(true);
			mSelectTime = "";
			isName = false;
			isTel = false;
		}else if(v.getId() == R.id.finish_send){			
			try {
				if(mSelectTime.equals("")){
					Toast.makeText(_context, "請選擇時間", Toast.LENGTH_SHORT).show();
				}else{
					// Rebuilds the start as "dd-MM-yyyy HH:mm" from the spinners and the slot
					// text, parsed in the device's default time zone. Slot text that is not HH:mm
					// throws ParseException, which the outer catch prints, and no dialog appears.
					String str_date = String.format ("%s-%s-%s %s", mSelectDay, mSelectMonth, mSelectYear, mSelectTime);
					SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
					Date oDate2 = formatter2.parse(str_date);
					// Milliseconds are divided by 1000 with truncation, so 5,999 ms becomes "5".
					mBookingTime = Long.toString(oDate2.getTime()/1000);
					DateFormat df_t = new SimpleDateFormat("yyyy/MM/dd");
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd (E)");
					
					try {
						String digMsg;
						
						// The dialog text is the store name, then a line with a label, the date
						// with its weekday, and the raw slot time.
						digMsg = String.format("%s\n%s  %s %s", mStoreName, "預約時間", df.format(df_t.parse(String.format ("%s/%s/%s", mSelectYear, mSelectMonth, mSelectDay))), mSelectTime );
						
						new AlertDialog.Builder(_context)
						.setTitle("確認訂位資訊")
						.setMessage(digMsg)
						.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The booking event is built only when confirmed, from the fields
								// as they are then: URL-encoded name, phone, mail and memo, the
								// seconds timestamp and the chosen party size.
								AddBookingEvent mBookEvent = new AddBookingEvent(_context, aid, cid, Utility.getWMID(), bsid, name, tel, mail, mBookingTime, mBookingPeople, memo);
								mBookEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mBookEvent);
								
								// The progress dialog returned here replaces bookDialog, so the
								// AddBookingEvent branch of mHandler dismisses this exact dialog.
								bookDialog = ProgressDialog.show(_context, "", "訂位中，請稍後。", true);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})
						.show();
					}catch (ParseException e) {
						e.printStackTrace();
					}		
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}				
		}
	}   
    
    /**
     * Starts Weibo authorization. Only the no-argument onComplete callback acts: it shows the
     * logged-in views, then fetches the user's profile on a background thread.
     */
    private void syncWeibo() {
		Weibo.getInstance().authorize((Activity) _context,
				new WeiboDialogListener() {
				
					@Override
					public void onComplete(Bundle values) {
					}
					
					@Override
					public void onWeiboException(WeiboException e) {

					}
					
					@Override
					public void onError(DialogError e) {

					}
					
					@Override
					public void onCancel() {

					}
					
					@Override
					public void onComplete() {
						mLogout.setVisibility(View.VISIBLE);
						mUserIcon.setVisibility(View.VISIBLE);
						mUserName.setVisibility(View.VISIBLE);
						mLogin.setVisibility(View.GONE);
						mMaskLayout.setVisibility(View.GONE);
						mBookLayout.setVisibility(View.VISIBLE);
						
						// Once logged in, the mask layout wraps its content directly below the
						// title bar instead of the offset used while logged out.
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						param.addRule(RelativeLayout.BELOW, R.id.title_layout);
						mMaskLayout1.setLayoutParams(param);
						new Thread(){
							public void run() {
								Weibo.getInstance().GetMyself((Activity) _context,
										new AsyncWeiboRunner.RequestListenerWeibo() {
											
											@Override
											public void onIOException(IOException e) {
												
											}
											
											@Override
											public void onError(WeiboException e) {
												
											}
											
											@Override
											public void onComplete(String response) {
												JSONObject newObj;
												String gender;
												
												try {
													newObj = new JSONObject(response);
													// Maps the profile's gender to a code: "f" becomes
													// "2", "m" becomes "1", anything else "0". A missing
													// key makes getString throw JSONException, which is
													// caught, and then neither the UI update nor the
													// event happens.
													if(newObj.getString("gender").equals("f")){
														gender = "2";
													}else if(newObj.getString("gender").equals("m")){
														gender = "1";
													}else{
														gender = "0";
													}
													final String userName = newObj.getString("name");
													final String userID = newObj.getString("id");
													final String userIcon = newObj.getString("profile_image_url");
													
													((Activity)_context).runOnUiThread(new Runnable() {
														public void run() {
															mUserIcon.setPic(userIcon);
															mUserName.setText(userName);
														}					
													});
													
													// The user name is URL-encoded before sending. This
													// event is queued without setHandler, unlike the
													// booking events.
													UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(_context, Utility.getAID(), Utility.getWMID(), userID, URLEncoder.encode(userName, "utf-8"), gender, null, userIcon);
													ConnectionService.getInstance().addAction(fbEvent);
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												} catch (JSONException e) {
													e.printStackTrace();
												}																								
											}
										});
							}
						}.start();
					}
				});
	}
	
	/**
	 * Each message builds a fresh explanation dialog with the custom theme. The close icon
	 * dismisses that instance.
	 */
	Handler mShowHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			RelativeLayout layout = new RelativeLayout(_context);
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_booking_explain, layout, true);
			
			TextView explain = (TextView) layout.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) layout.findViewById(R.id.close);
			
			final Dialog mBookExplain = new Dialog(_context, R.style.CustomDialogTheme);
			mBookExplain.setContentView(layout, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mBookExplain.show();
			// The text is set after show(). mMessage stays null until the explanation reply is
			// parsed, so an early tap shows no explanation.
			explain.setText(mMessage);

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mBookExplain.dismiss();
				}
			});
		}
	};
}
