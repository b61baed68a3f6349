/*
 * A two-step booking form for hospitals or clinics, built as a RelativeLayout. On creation it
 * inflates its layout, fills the store, year, month, day and sex spinners, and queues a
 * hospital-list request with ConnectionService. Every reply comes back through mHandler, which
 * routes it by the class of the event that made it; the list reply fills the store spinner and
 * then queues requests for the header image and the notice text. The next button checks name and
 * phone, switches to the time step and asks for the schedule; the schedule reply asks for time
 * slots only when the chosen date is listed. The confirm button turns the chosen date and slot
 * into a Unix-seconds timestamp and, after a confirmation dialog, queues the booking request. The
 * spinner listeners, slot views and replies all read and write the same selection fields, so their
 * values are whatever was chosen last.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.android.R;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddHospitalBookingEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetHospitalEvent;
import com.bellero.maker.connection.event.GetHospitalImgEvent;
import com.bellero.maker.connection.event.GetHospitalMsgEvent;
import com.bellero.maker.connection.event.GetHospitalScheduleEvent;
import com.bellero.maker.connection.event.GetHospitalTimeEvent;
import com.bellero.maker.object.HospitalObject;
import com.bellero.maker.object.HospitalScheduleObject;
import com.bellero.maker.object.HospitalTimeObject;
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

public class Type1HospitalView extends RelativeLayout implements View.OnClickListener{
	
	/**
	 * The hosting screen, cast to Activity to read extras, finish the screen and measure the
	 * display, so the view has to be created with an Activity context.
	 */
	Context _context;
	private RelativeLayout mMsgLayout, mTitleLayout,
			mTimeLayout, mStep1Layout, mStep2Layout,mBookLayout, mMaskLayout,
			mMaskLayout1;
	private Button mPre, mSend, mNextBtn, mBack, mShare, mDataBtn, mDateBtn;
	private String mMessage;
	private Spinner mStore, mYear, mMonth, mDay, mSex;
	private ViewFlipper mTimeFlipper;
	private TextView mTitle,mAddress, mDaTextView,mSelectTimeView, mUnableBook;
	private EditText mEditName, mEditTel, mEditEmail,mEditMemo;
	private LinearLayout mTime1,mTime2;
	/**
	 * Set by the next button when the name or phone field is non-empty, and cleared again only by
	 * the previous button, so a check passed on one tap still counts on later taps.
	 */
	private boolean isMail = false, isTel = false,isName = false;
	/**
	 * Values sent with the booking: name, mail and memo hold URL-encoded text, mSelectTime holds
	 * the chosen slot as the server wrote it, mSelectShowTime holds the same slot with a morning
	 * or afternoon prefix for display, and mStoreName holds the title of the selected store.
	 */
	private String mail ="", name = "",memo = "", mSelectTime="" ,mSelectShowTime = "",
			mStoreName, mBookingPeople,mRequestedDate = "";
	private ArrayAdapter<String> yearAdapter, monthAdapter, dayAdapter,mStoreAdapter,sexAdpter;
	private List<String> yearList = new ArrayList<String>();
	private List<String> monthList = new ArrayList<String>();
	private List<String> dayList = new ArrayList<String>();
	/**
	 * The current spinner choices as the shown strings, with month and day zero-padded (for
	 * example "03"), so they can be joined directly into the yyyy/MM/dd, yyyy-MM-dd and dd-MM-yyyy
	 * patterns used below.
	 */
	private String mSelectYear = "", mSelectMonth = "", mSelectDay="",mSelectSex = "";
	private final static String[] SEX_OPTIONS = {"男","女"};
	/**
	 * Kept in step with mHospitalList: entry i here is the title of hospital i there, so one
	 * spinner position indexes both lists.
	 */
	private List<String> mHospitalNameList = new ArrayList<String>();
	private List<HospitalObject> mHospitalList = new ArrayList<HospitalObject>();
	/**
	 * Slots from the last time reply, split by the hour in their time text: before 12 into the
	 * first list, 12 or later into the second.
	 */
	private List<HospitalTimeObject> mTimeList1 = new ArrayList<HospitalTimeObject>();
	private List<HospitalTimeObject> mTimeList2 = new ArrayList<HospitalTimeObject>();
	private List<HospitalScheduleObject> mScheduleList = new ArrayList<HospitalScheduleObject>();
	/**
	 * Dates from the last schedule reply, compared as plain strings against the chosen date
	 * written as yyyy-MM-dd.
	 */
	private List<String> mScheduleDateList = new ArrayList<String>();
	private PicImageView mTopPic;
	/**
	 * mBookingTime is the booking moment in whole seconds since the epoch, written as a decimal
	 * string.
	 */
	private String mIcon, mBookingTime = "";
	private ProgressDialog bookDialog;
	private MyTimeAdapter mTimeAdapter1,mTimeAdapter2;
	/**
	 * The slot view that currently shows the selected background, or null before any slot is
	 * tapped.
	 */
	private View mSelectedSlot = null;
	private FacrbookBookingView view_login;
	/**
	 * Ids sent with each request; cid is replaced by the hospital-list reply, and hcid is set only
	 * by the store spinner.
	 */
	private String aid, moid, apid, cid, hcid;

	/**
	 * Inflated from a layout, the view takes aid, moid, apid and cid from the extras of the screen
	 * that hosts it.
	 */
	public Type1HospitalView(Context c, AttributeSet attrs) {
		super(c, attrs);
		_context = c;
		this.aid = ((Activity) c).getIntent().getStringExtra("aid");
		this.moid = ((Activity) c).getIntent().getStringExtra("moid");
		this.apid = ((Activity) c).getIntent().getStringExtra("apid");
		this.cid = ((Activity) c).getIntent().getStringExtra("cid");
		init(_context);
	}

	/**
	 * Builds the view in code, with the ids passed in instead of read from the intent; like the
	 * layout constructor, it sets the ids before init, because init's first request reads them.
	 */
	public Type1HospitalView(Context c, String aid, String moid,
			String apid, String cid) {
		super(c);
		_context = c;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}

	/**
	 * Hands the booking-data layout to the login view so that view can refresh it; this relies on
	 * init having already found view_login.
	 */
	public void updateView() {
		view_login.updateView(mBookLayout);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Builds the whole form and sends the first request. It runs once from each constructor, and
	 * the hospital-list request at its end reads aid, apid and moid, which the constructors set
	 * beforehand.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_type1_hospital, this, true);
		// The background image loads asynchronously and is applied only when the loader reports
		// success; otherwise the layout's own background stays.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {

				@Override
				public void result(int status, String id, Object object) {
					if(status == LOAD_SUCCESS){
						Drawable drawable = new BitmapDrawable(getResources(),
								(Bitmap) object);
						setBackgroundDrawable(drawable);
					}
				}
			});
		}

		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mStep1Layout = (RelativeLayout) findViewById(R.id.step1_layout);
		mStep2Layout = (RelativeLayout) findViewById(R.id.booking_time_layout);
		mTimeLayout = (RelativeLayout) findViewById(R.id.time_layout);
		mMsgLayout = (RelativeLayout) findViewById(R.id.msg_layout);
		mMaskLayout = (RelativeLayout) findViewById(R.id.unlogin_mask);
		mMaskLayout1 = (RelativeLayout) findViewById(R.id.mask);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mUnableBook = (TextView) findViewById(R.id.unable_book);
		mBack = (Button) findViewById(R.id.btn_back);
		mShare = (Button) findViewById(R.id.btn_share);
		mNextBtn = (Button) findViewById(R.id.book_send);
		mSend = (Button) findViewById(R.id.finish_send);
		mPre = (Button) findViewById(R.id.finish_pre);
		mTopPic = (PicImageView) findViewById(R.id.booking_pic);
		view_login = (FacrbookBookingView) findViewById(R.id.facebook); 
		mStore = (Spinner) findViewById(R.id.select_store);
		mYear = (Spinner) findViewById(R.id.select_year);
		mMonth = (Spinner) findViewById(R.id.select_month);
		mDay = (Spinner) findViewById(R.id.select_day);
		mSex = (Spinner) findViewById(R.id.select_sex);
		mBookLayout = (RelativeLayout) findViewById(R.id.booking_data_tab_layout);
		mAddress = (TextView) findViewById(R.id.store_add);
		mDataBtn = (Button) findViewById(R.id.booking_data_tab);
		mDateBtn = (Button) findViewById(R.id.booking_time_tab);
		mTime1 = (LinearLayout) findViewById(R.id.booking_time_1);
		mTime2 = (LinearLayout) findViewById(R.id.booking_time_2);
		mDaTextView = (TextView) findViewById(R.id.booking_select_date);
		mSelectTimeView = (TextView) findViewById(R.id.booking_select_time);
		mEditName = (EditText) findViewById(R.id.name_edit);
		mEditTel = (EditText) findViewById(R.id.tel_edit);
		mEditEmail = (EditText) findViewById(R.id.email_edit);
		mEditMemo = (EditText) findViewById(R.id.message_edit);
		// A placeholder dialog; the confirm step replaces it with the dialog returned by
		// ProgressDialog.show, and that one is what the booking reply dismisses.
		bookDialog = new ProgressDialog(_context);

		mStoreAdapter = new ArrayAdapter<String>(
				_context,
				android.R.layout.simple_spinner_item, mHospitalNameList);
		mStoreAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mStore.setAdapter(mStoreAdapter);
		view_login.setBackMask(mMaskLayout1);
		mStep1Layout.setVisibility(View.VISIBLE);
		mStep2Layout.setVisibility(View.GONE);
		// Step one is shown first, and the data tab stays disabled until the next button moves the
		// form to step two.
		mDataBtn.setEnabled(false);

		long time = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		// The year spinner offers the current year and the ten after it, 11 entries in all: a
		// current year Y gives Y, Y+1 and so on up to Y+10, with Y selected by default.
		for (int i = cal.get(Calendar.YEAR); i <= cal.get(Calendar.YEAR) + 10; i++) {
			yearList.add(String.valueOf(i));
		}
		yearAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, yearList);
		yearAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mYear.setAdapter(yearAdapter);
		mYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mSelectYear = yearList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Months are written as "01" to "12" so that they parse with the MM pattern and compare
		// equal to the server's dates.
		for (int i = 1; i <= 12; i++) {
			monthList.add(String.format("%02d", i));
		}
		monthAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, monthList);
		monthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMonth.setAdapter(monthAdapter);
		// Calendar.MONTH counts from zero, so it is already the index in monthList: March is 2,
		// and entry 2 is "03".
		mMonth.setSelection(cal.get(Calendar.MONTH));
		mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mSelectMonth = monthList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The day list always has 31 entries, "01" to "31", whatever month is chosen.
		for (int i = 1; i <= 31; i++) {
			dayList.add(String.format("%02d", i));
		}
		dayAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, dayList);
		dayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDay.setAdapter(dayAdapter);
		// DAY_OF_MONTH counts from 1, so one is subtracted to get the list index: day 5 selects
		// entry 4, which is "05".
		mDay.setSelection(cal.get(Calendar.DAY_OF_MONTH) - 1);
		

		sexAdpter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, SEX_OPTIONS);
		sexAdpter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSex.setAdapter(sexAdpter);
		mDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mSelectDay = dayList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// The spinner position indexes mHospitalList directly, because the spinner shows
		// mHospitalNameList, which is built in the same order; choosing a store sets the hcid used
		// by the schedule, time and booking requests.
		mStore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mAddress.setText(mHospitalList.get(arg2).address);
				hcid = mHospitalList.get(arg2).hcid;
				mStoreName = mHospitalList.get(arg2).title;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The sex is sent as the spinner position: "0" for the first entry in SEX_OPTIONS and "1"
				// for the second.
				mSelectSex = Integer.toString(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// The first request. Its reply fills the store lists and starts the image and notice
		// requests.
		GetHospitalEvent mContentEvent = new GetHospitalEvent(_context,
				aid, apid, moid);
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);

		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mDataBtn.setOnClickListener(this);
		mDateBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mPre.setOnClickListener(this);

		// The form starts with the message area showing and the slot area hidden; a time reply
		// with at least one slot swaps them.
		mTimeLayout.setVisibility(View.GONE);
		mMsgLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_share) {
			// The share button only posts an empty message; mShowHandler then builds the notice
			// dialog from whatever mMessage holds at that moment.
			mShowHandler.sendEmptyMessage(0);
		} else if (v.getId() == R.id.booking_data_tab
				|| v.getId() == R.id.booking_time_tab) {

		} else if (v.getId() == R.id.book_send) {
			try {
				// E-mail and memo start empty, so a field cleared since the last tap sends nothing.
				mail = "";
				memo = "";
				if (mEditEmail.getText().length() != 0) {
					// Linkify.addLinks returns true when it finds at least one e-mail address in
					// the text, and only then is mail set; other text leaves mail empty.
					if (Linkify.addLinks(mEditEmail.getText(), Linkify.EMAIL_ADDRESSES)) {
						isMail = true;
						mail = URLEncoder.encode(mEditEmail.getText().toString(), "utf-8");
					}
				}
				// The phone number is only checked for being non-empty here; the booking call
				// reads it again as raw text from the field.
				if (mEditTel.getText().length() != 0) {
					isTel = true;
				}
				if (mEditName.getText().length() != 0) {
					isName = true;
					name = URLEncoder.encode(mEditName.getText().toString(), "utf-8");
				}
				if (mEditMemo.getText().length() != 0) {
					memo = URLEncoder.encode(mEditMemo.getText().toString(), "utf-8");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// Step two needs both a name and a phone number, though the check may have been passed
			// on an earlier tap.
			if (isName && isTel) {
				mStep1Layout.setVisibility(View.GONE);
				mStep2Layout.setVisibility(View.VISIBLE);
				mDataBtn.setEnabled(true);
				mDateBtn.setEnabled(false);
				DateFormat formater;
				// The chosen parts are parsed and shown again with the short weekday name: month
				// "03" and day "05" become yyyy-03-05 followed by the weekday in brackets.
				DateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
				String dateString = String.format("%s/%s/%s", mSelectYear,
						mSelectMonth, mSelectDay);
				try {
					Date date = df2.parse(dateString);
					formater = new SimpleDateFormat("yyyy-MM-dd (E)");
					mDaTextView.setText(formater.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The schedule request uses the hcid of the selected store; its reply decides
				// whether slots are requested for the chosen date.
				GetHospitalScheduleEvent mScheduleEvent = new GetHospitalScheduleEvent(
						_context, aid, apid, moid, cid, hcid);
				mScheduleEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mScheduleEvent);
			} else {
				Toast.makeText(_context, "請填寫完整資訊", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.finish_pre) {
			// Going back restores step one and clears the chosen slot and the name and phone
			// checks, so the next button checks both fields again.
			mStep1Layout.setVisibility(View.VISIBLE);
			mStep2Layout.setVisibility(View.GONE);
			mDataBtn.setEnabled(false);
			mDateBtn.setEnabled(true);
			mSelectTime = "";
			isName = false;
			isTel = false;
			mTimeLayout.setVisibility(View.GONE);
			mMsgLayout.setVisibility(View.VISIBLE);
			mSelectTimeView.setText("");
			
			// The slot rows are added as child views by the time reply, so they are removed here;
			// otherwise the next reply would add its slots after the old ones.
			mTime1.removeAllViews();
			mTime2.removeAllViews();
			
		} else if (v.getId() == R.id.finish_send) {

			String str_date = null;
			try {
				///////// 時間戳/////////
				if (mSelectTime.equals("")) {
					Toast.makeText(_context, "請選擇時間", Toast.LENGTH_SHORT).show();
				} else {
					// The joined text must match dd-MM-yyyy HH:mm, so the slot text has to be
					// hours and minutes: day "05", month "03" and slot "09:30" become "05-03-yyyy
					// 09:30".
					str_date = String.format("%s-%s-%s %s", mSelectDay, mSelectMonth,
							mSelectYear, mSelectTime);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"dd-MM-yyyy HH:mm");
					Date date = formatter.parse(str_date);
					// getTime gives milliseconds, read in the device's default time zone; dividing
					// by 1000 keeps whole seconds, the unit sent as the booking time.
					mBookingTime = Long.toString(date.getTime() / 1000);

					DateFormat formater;
					DateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
					formater = new SimpleDateFormat("yyyy-MM-dd (E)");
					try {
						String dateString = String.format("%s/%s/%s",
								mSelectYear, mSelectMonth, mSelectDay);
						Date date2 = df2.parse(dateString);
						// The confirmation text is the store title on the first line, then a
						// label, the formatted date with its weekday and the slot time.
						final String digMsg = String.format("%s\n%s  %s %s",
								mStoreName, "預約時間",
								formater.format(date2), mSelectTime);
						new AlertDialog.Builder(_context).setTitle("確認訂位資訊")
								.setMessage(digMsg)
								.setPositiveButton("確定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// The booking is queued only from the positive
												// button; the negative button closes the dialog
												// without any other effect.
												AddHospitalBookingEvent mBookEvent = new AddHospitalBookingEvent(
														_context,
														aid,
														cid,
														Utility.getWMID(),
														hcid,
														name,
														mEditTel.getText()
																.toString(),
														mail, mBookingTime,
														mSelectSex, memo);
												mBookEvent
														.setHandler(mHandler);
												ConnectionService
														.getInstance()
														.addAction(mBookEvent);

												// The progress dialog is indeterminate and
												// cancelable; whether or not it is cancelled, the
												// booking reply dismisses it if it is still showing.
												bookDialog = ProgressDialog
														.show(_context, "",
																"訂位中，請稍後。", true,
																true);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Routes each network reply by the class name of the event that made it; only messages with
	 * what == 10001 are handled (any other booking reply only closes the progress dialog), and
	 * each reply body is parsed as UTF-8 XML.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The image reply takes the text of the first icon element as the picture id for the
			// header image.
			if (getClassName(msg).equals(GetHospitalImgEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder documentBuilder = documentBuilderFactory
								.newDocumentBuilder();
						Document document = documentBuilder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element rootNode = document.getDocumentElement();

						Element e2 = (Element) rootNode.getElementsByTagName(
								"icon").item(0);
						mIcon = e2.getFirstChild().getNodeValue();

						DisplayMetrics dm = new DisplayMetrics();
						((Activity) _context).getWindowManager()
								.getDefaultDisplay().getMetrics(dm);
						// The header keeps a 32:15 shape at full screen width using integer
						// division: a width of 1080 gives 1080 / 32 = 33, times 15 = 495 pixels
						// high. It is placed below the title bar.
						LayoutParams params = new RelativeLayout.LayoutParams(
								dm.widthPixels,
								dm.widthPixels / 32 * 15);
						params.addRule(RelativeLayout.BELOW,
								mTitleLayout.getId());
						mTopPic.setPic(mIcon);
						mTopPic.setLayoutParams(params);
						ImageView iv = (ImageView) mTopPic
								.findViewById(R.id.pic_imageView);

						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						mTopPic.setPic(mIcon);

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(GetHospitalEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder documentBuilder = documentBuilderFactory
								.newDocumentBuilder();
						Document document = documentBuilder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element rootNode = document.getDocumentElement();
						NodeList nodes = rootNode.getElementsByTagName("list");

						// Each list element becomes one HospitalObject, and the name and object
						// lists grow together so their indexes match.
						for (int i = 0; i < nodes.getLength(); i++) {
							HospitalObject contentObject = new HospitalObject();
							Element contentElement = (Element) nodes.item(i);
							contentObject
									.setHospitalData(contentElement
											.getChildNodes());
							mHospitalNameList.add(contentObject.title);
							mHospitalList.add(contentObject);
							// cid is overwritten on each pass, so the image and notice requests
							// below use the cid of the last hospital in the reply.
							cid = contentObject.cid;
						}

						// The image and notice requests are sent only after the whole list has
						// parsed; a parse error skips both.
						GetHospitalImgEvent mImgEvent = new GetHospitalImgEvent(
								_context, aid, apid, moid, cid);
						mImgEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(
								mImgEvent);

						GetHospitalMsgEvent mMsgEvent = new GetHospitalMsgEvent(
								_context, aid, apid, moid, cid);
						mMsgEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(
								mMsgEvent);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					// The spinner is refreshed even when parsing fails, and then shows whatever
					// entries were added before the error.
					mStoreAdapter.notifyDataSetChanged();
				}
			} else if (getClassName(msg).equals(GetHospitalMsgEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder documentBuilder = documentBuilderFactory
								.newDocumentBuilder();
						Document document = documentBuilder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element rootNode = document.getDocumentElement();
						Element node = (Element) rootNode.getElementsByTagName(
								"cus_message").item(0);
						// The notice text is kept for the share dialog. If the element or its text
						// is missing, the NullPointerException is caught and mMessage keeps its
						// earlier value.
						mMessage = (node.getFirstChild().getNodeValue());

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
			} else if (getClassName(msg).equals(GetHospitalTimeEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
							.newInstance();
					try {

						DocumentBuilder documentBuilder = documentBuilderFactory
								.newDocumentBuilder();
						Document document = documentBuilder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element rootNode = document.getDocumentElement();
						NodeList nodes = rootNode.getElementsByTagName("list");
						
						// The slot lists are rebuilt from each reply, while the slot views already
						// added to mTime1 and mTime2 are removed only by the previous button.
						if(!mTimeList1.isEmpty()){
							mTimeList1.clear();
						}
						if(!mTimeList2.isEmpty()){
							mTimeList2.clear();
						}
						for (int i = 0; i < nodes.getLength(); i++) {
							Element contentElement = (Element) nodes.item(i);
							final HospitalTimeObject timeObject = new HospitalTimeObject();
							timeObject.setHospitalTimeData(contentElement
									.getChildNodes());
							// The hour is read from the first two characters of the slot text:
							// "09:30" gives 9 and goes to the morning list, while "14:00" gives 14
							// and goes to the afternoon list.
							int time = Integer.valueOf(timeObject.time
									.substring(0, 2));
							if (time < 12) {
								mTimeList1.add(timeObject);
								final HospitalTimeItemView info = new HospitalTimeItemView(
										_context);
								TextView timeText = (TextView) info
										.findViewById(R.id.time_text);
								TextView content = (TextView) info
										.findViewById(R.id.content_text);
								timeText.setText(timeObject.time);
								content.setText(timeObject.txt);
								// Each slot view keeps its own timeObject through the final
								// variable, so tapping it selects that slot and shows it with the
								// morning prefix.
								info.setOnClickListener(new OnClickListener() {
								
									@Override
									public void onClick(View v) {
										
										((ImageView) v.findViewById(R.id.hospital_bg)).setImageResource(R.drawable.hospitial_select);
										// Only one slot is highlighted at a time: the new one is
										// marked and the slot held in mSelectedSlot, if another one, is reset
										// before mSelectedSlot is replaced.
										if(mSelectedSlot != null && mSelectedSlot != v){
											((ImageView) mSelectedSlot.findViewById(R.id.hospital_bg)).setImageResource(R.drawable.hospitail_unselect);
										}
										mSelectedSlot = v; 
										mSelectShowTime = "上午 "+timeObject.time;
										mSelectTime = timeObject.time;
										mSelectTimeView.setText(mSelectShowTime);
									}
								});
								mTime1.addView(info);
								
							} else {
								mTimeList2.add(timeObject);
								final HospitalTimeItemView info = new HospitalTimeItemView(
										_context);
								TextView timeText = (TextView) info
										.findViewById(R.id.time_text);
								TextView content = (TextView) info
										.findViewById(R.id.content_text);
								timeText.setText(timeObject.time);
								content.setText(timeObject.txt);
								// Same as the morning branch, except that the view goes into the
								// afternoon column and the displayed time gets the afternoon
								// prefix.
								info.setOnClickListener(new OnClickListener() {
								
									@Override
									public void onClick(View v) {
										
										((ImageView) v.findViewById(R.id.hospital_bg)).setImageResource(R.drawable.hospitial_select);
										if(mSelectedSlot != null && mSelectedSlot != v){
											((ImageView) mSelectedSlot.findViewById(R.id.hospital_bg)).setImageResource(R.drawable.hospitail_unselect);
										}
										mSelectedSlot = v; 
										mSelectShowTime = "下午 "+timeObject.time;
										mSelectTime = timeObject.time;
										mSelectTimeView.setText(mSelectShowTime);
									}
								});
								mTime2.addView(info);
							}
						}
						// With no slots at all, the message area is shown with the server's
						// message text if the reply has a message element, and a fixed notice
						// otherwise.
						if (mTimeList1.size() == 0 && mTimeList2.size() == 0) {
							mTimeLayout.setVisibility(View.GONE);
							mMsgLayout.setVisibility(View.VISIBLE);
							if (rootNode.getElementsByTagName(
									"message").item(0) != null) {
								Element msg2 = (Element) rootNode
										.getElementsByTagName("message").item(0);
								String unable = msg2.getFirstChild()
										.getNodeValue();
								mUnableBook.setText(unable);
							} else {
								mUnableBook.setText("本日不開放預約！");
							}
						} else {
							mTimeLayout.setVisibility(View.VISIBLE);
							mMsgLayout.setVisibility(View.GONE);
						}
						if(mTimeAdapter1 != null)
							mTimeAdapter1.notifyDataSetChanged();
						if(mTimeAdapter2 != null)
							mTimeAdapter2.notifyDataSetChanged();
							
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetHospitalScheduleEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
							.newInstance();
					// The schedule lists are emptied before parsing, so only the latest reply's
					// dates are matched.
					if (mScheduleList.size() != 0) {
						mScheduleList.clear();
					}
					if (mScheduleDateList.size() != 0) {
						mScheduleDateList.clear();
					}

					try {
						DocumentBuilder documentBuilder = documentBuilderFactory
								.newDocumentBuilder();
						Document document = documentBuilder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element rootNode = document.getDocumentElement();
						NodeList nodes = rootNode.getElementsByTagName("list");

						for (int i = 0; i < nodes.getLength(); i++) {
							HospitalScheduleObject contentObject = new HospitalScheduleObject();
							Element contentElement = (Element) nodes.item(i);
							contentObject
									.setHospitalScheduleData(contentElement
											.getChildNodes());
							mScheduleList.add(contentObject);
							mScheduleDateList.add(contentObject.date);

						}

						DateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
						Calendar cal = Calendar.getInstance();
						try {
							String selectPeriod = String.format("%s/%s/%s",
									mSelectYear, mSelectMonth, mSelectDay);
							// The same date is built twice: with slashes to parse it into a
							// Calendar, and with dashes to compare it against the server's date
							// strings.
							String dateString = String.format("%s-%s-%s",
									mSelectYear, mSelectMonth, mSelectDay);
							Date date = df2.parse(selectPeriod);
							cal.setTime(date);
							String mApiDate = null;

							// The time request is sent only when the chosen date is listed, with
							// the weekday as 1 to 7: Wednesday is DAY_OF_WEEK 4 and is sent as
							// "3", while Sunday is DAY_OF_WEEK 1, which gives 0, and is sent as
							// "7".
							if (mScheduleDateList.contains(dateString)) {
								// Day of week as 1 (Monday) .. 7 (Sunday)
								mApiDate = Integer.toString(cal
										.get(Calendar.DAY_OF_WEEK) - 1 == 0 ? 7
										: cal.get(Calendar.DAY_OF_WEEK) - 1);
								
								GetHospitalTimeEvent mTimeEvent = new GetHospitalTimeEvent(
										_context, aid, apid, moid, cid, hcid,
										mApiDate);
								mTimeEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(
										mTimeEvent);
								// Holds the date the last time request was sent for, written in
								// yyyy/MM/dd form.
								mRequestedDate = selectPeriod;
							} else {
								// A date missing from the schedule shows the fixed notice in place
								// of the slot list.
								mTimeLayout.setVisibility(View.GONE);
								mMsgLayout.setVisibility(View.VISIBLE);
								mUnableBook.setText("本日不開放預約！");
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

					mStoreAdapter.notifyDataSetChanged();

				}
			} else if (getClassName(msg).equals(AddHospitalBookingEvent.class.getName())) {
				// The progress dialog opened when the booking was confirmed is closed on any reply,
				// before the reply is handled.
				if (bookDialog.isShowing())
					bookDialog.dismiss();
				// A successful reply holds either a message element, shown in a dialog whose
				// button closes the screen, or an error element, whose text is shown in a toast.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
							.newInstance();

					try {

						DocumentBuilder documentBuilder = documentBuilderFactory
								.newDocumentBuilder();
						Document document = documentBuilder
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element rootNode = document.getDocumentElement();
						if (rootNode.getElementsByTagName("message")
								.item(0) != null) {

							if (msg.what == ConnectionEvent.SUCCESS){
							Element msg2 = (Element) rootNode
									.getElementsByTagName("message").item(0);
							String string = msg2.getFirstChild().getNodeValue();
							// The dialog's only button finishes the hosting Activity with the same
							// slide-out animation as the back button.
							new AlertDialog.Builder(_context)
									.setTitle("")
									.setMessage(string)
									.setPositiveButton(
											"回首頁",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													((Activity) _context)
															.finish();
													((Activity) _context)
															.overridePendingTransition(
																	R.anim.push_right_in,
																	R.anim.push_right_out);
												}
											}).show();
							}

						} else {
							// Without a message element the reply is expected to carry an error
							// element, and its text is shown in the toast.
							Element error = (Element) rootNode
									.getElementsByTagName("error").item(0);
							String unable = error.getFirstChild().getNodeValue();
							Toast.makeText(_context, unable,
									Toast.LENGTH_SHORT).show();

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
	 * Builds a new notice dialog on every share tap, from the booking-explain layout, filling the
	 * whole screen.
	 */
	Handler mShowHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);


			RelativeLayout rl = new RelativeLayout(_context);
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_booking_explain, rl, true);
			TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) rl.findViewById(R.id.close);

			final Dialog dialog = new Dialog(_context, R.style.CustomDialogTheme);
			dialog.setContentView(rl, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			dialog.show();
			// The text is set after the dialog is shown, using whatever mMessage holds at that
			// moment; if the notice reply has not arrived yet, it is null.
			explain.setText(mMessage);

			// The close image is the dialog's own dismiss control; each dialog gets its own
			// listener bound to its final reference.
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					dialog.dismiss();

				}
			});
		}

	};

	/**
	 * A list adapter over a slot list that shows each slot's time and text. getItem and getItemId
	 * both return the position, and mType is stored but not read in this class.
	 */
	class MyTimeAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		int mType;
		List<HospitalTimeObject> timeList;

		public MyTimeAdapter(Context context,List<HospitalTimeObject> list,int type) {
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
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given; recycled rows reuse the
			// ViewHolder stored in their tag, so the lookups by id run once per row.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.view_hospital_list_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView
						.findViewById(R.id.time_text);
				holder.content = (TextView) convertView
						.findViewById(R.id.content_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.time.setText(timeList.get(position).time);
			holder.content.setText(timeList.get(position).txt);

			return convertView;
		}
	}

	/**
	 * Holds a row's two text views so a recycled row can be refilled without searching its view
	 * tree again.
	 */
	class ViewHolder {
		TextView time;
		TextView content;
	}
}
