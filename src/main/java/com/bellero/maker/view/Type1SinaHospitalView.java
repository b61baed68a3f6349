/*
 * A two-step booking form for a list of branches, tied to a Sina Weibo login. init builds the
 * step-one form and asks for the branches. The branch reply fills the store spinner and starts the
 * banner-image and explanation-text requests. Tapping Next checks that name and phone are filled,
 * shows step two and asks for the branch's bookable dates. When the chosen date is among them, the
 * schedule reply asks for that weekday's time slots, which are laid out as tappable morning and
 * afternoon rows. The send button confirms and posts the booking. Every request reports back
 * through the shared mHandler, and the booking form stays hidden behind a mask until Weibo
 * authorization completes.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddHospitalBookingEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetHospitalEvent;
import com.bellero.maker.connection.event.GetHospitalImgEvent;
import com.bellero.maker.connection.event.GetHospitalMsgEvent;
import com.bellero.maker.connection.event.GetHospitalScheduleEvent;
import com.bellero.maker.connection.event.GetHospitalTimeEvent;
import com.bellero.maker.connection.event.UpdateFBInfoEvent;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Type1SinaHospitalView extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * The context is cast to Activity for intents, window metrics, finishing and UI-thread posts,
	 * so this view only works when hosted directly by an Activity.
	 */
	Context _context;
	private String aid;
	/**
	 * Sent with every request after the branch list. The branch reply overwrites it with the last
	 * listed branch's value.
	 */
	private String cid;
	private String moid;
	private String apid;
	private Button mNextBtn, mPre, mSend, mBack, mShare;
	private Button mDataBtn, mDateBtn;
	private ViewFlipper mTimeFlipper;
	private RelativeLayout mStep1Layout, mStep2Layout, mTimeLayout, mMsgLayout;
	private RelativeLayout mBookLayout;
	private TextView mSelectTimeView;
	private EditText mEditName, mEditTel, mEditEmail, mEditMemo;
	private LinearLayout mTime1, mTime2;
	private Spinner mStore, mYear, mMonth, mDay, mSex;
	/**
	 * Set when the matching field passes the check on Next. The back step clears isName and isTel,
	 * so step two is only reached again after a fresh check.
	 */
	private boolean isMail = false, isTel = false, isName = false;
	/**
	 * mail, name and memo hold URL-encoded UTF-8 text ready for the booking request. hcid is the
	 * branch id picked in the store spinner.
	 */
	private String mail = "", name = "", memo = "", hcid;
	private String tel = "";
	/**
	 * mSelectTime holds the raw slot time, which must read as HH:mm for the final parse.
	 * mSelectShowTime is the same time with a morning or afternoon label for display.
	 */
	private String mSelectTime = "", mSelectShowTime = "", mRequestedDate = "";
	private List<String> yearList = new ArrayList<String>();
	private List<String> monthList = new ArrayList<String>();
	private List<String> dayList = new ArrayList<String>();
	/**
	 * Filled by the spinner listeners with the shown strings, so month and day are zero-padded.
	 * The date strings built from them then match both the "yyyy/MM/dd" parse and the dash-joined
	 * keys in the schedule list.
	 */
	private String mSelectYear = "", mSelectMonth = "", mSelectDay = "",
			mSelectSex = "";
	/**
	 * The booking sends the chosen position, not the text: the first option gives "0" and the
	 * second gives "1".
	 */
	private static final String[] SEX_OPTIONS = { "男", "女" };
	private ProgressDialog bookDialog;
	private ArrayAdapter<String> yearAdapter, monthAdapter, dayAdapter,
			sexAdpter, mStoreAdapter;
	/**
	 * Parallel lists: position n in the spinner's name list is the branch at position n, which the
	 * store listener reads by spinner position.
	 */
	private List<String> mHospitalNameList = new ArrayList<String>();
	private List<HospitalObject> mHospitalList = new ArrayList<HospitalObject>();
	/**
	 * Morning slots (hour below 12) and afternoon slots from the latest time reply. Both are
	 * cleared at the start of each reply.
	 */
	private List<HospitalTimeObject> mTimeList1 = new ArrayList<HospitalTimeObject>();
	private List<HospitalTimeObject> mTimeList2 = new ArrayList<HospitalTimeObject>();
	/**
	 * mScheduleDateList holds only the date strings of mScheduleList, so the chosen date can be
	 * checked with contains.
	 */
	private List<HospitalScheduleObject> mScheduleList = new ArrayList<HospitalScheduleObject>();
	private List<String> mScheduleDateList = new ArrayList<String>();
	private TextView mAddress, mTitle, mUnableBook;
	private Button mLogin, mLogout;
	private PicImageView mTopPic, mUserIcon;
	private TextView mUserName, mDaTextView;
	/**
	 * mBookingTime is the booking start in whole seconds since the epoch, as a decimal string.
	 * mMessage is the explanation text shown by the share button.
	 */
	private String mBookingTime = "", mBookingPeople, mMessage;
	private RelativeLayout mTitleLayout, mSinaLayout, mMaskLayout,
			mMaskLayout1;
	private MyTimeAdapter mTimeAdapter1, mTimeAdapter2;
	/**
	 * Title of the selected branch, shown in the booking confirmation.
	 */
	private String mStoreName; // 店名

	/**
	 * Ids come from the caller and are passed to every request that init and later steps issue.
	 */
	public Type1SinaHospitalView(Context context, String aid, String moid,
			String apid, String cid) {
		super(context);
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		_context = context;
		init(_context);
	}

	/**
	 * Inflated from XML, the view takes its ids from the extras of the screen that hosts it, so
	 * the requests made from init carry them.
	 */
	public Type1SinaHospitalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.aid = ((Activity) context).getIntent().getStringExtra("aid");
		this.moid = ((Activity) context).getIntent().getStringExtra("moid");
		this.apid = ((Activity) context).getIntent().getStringExtra("apid");
		this.cid = ((Activity) context).getIntent().getStringExtra("cid");
		_context = context;
		init(_context);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Builds the UI and queues the first request, so the ids must already be set when it runs, as
	 * both constructors ensure. Steps: inflate the layout, load the background, find the views,
	 * set the logged-out step-one state, position the mask, fill the spinners, then ask for
	 * branches.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_sina_hospital, this, true);

		// The background image loads asynchronously and is applied only on success. Otherwise the
		// inflated background stays.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context,
					Utility.getAPPLayoutData().inside, new LoadCallback() {
						@Override
						public void result(int status, String id, Object object) {
							if (status == LOAD_SUCCESS) {
								Drawable drawable = new BitmapDrawable(
										getResources(), (Bitmap) object);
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
		mSinaLayout = (RelativeLayout) findViewById(R.id.sina_layout);
		mLogin = (Button) findViewById(R.id.sina_login);
		mLogout = (Button) findViewById(R.id.sina_logout);
		mUserIcon = (PicImageView) findViewById(R.id.sina_pic);
		mUserName = (TextView) findViewById(R.id.sina_name);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mUnableBook = (TextView) findViewById(R.id.unable_book);
		mBack = (Button) findViewById(R.id.btn_back);
		mShare = (Button) findViewById(R.id.btn_share);
		mNextBtn = (Button) findViewById(R.id.book_send);
		mSend = (Button) findViewById(R.id.finish_send);
		mPre = (Button) findViewById(R.id.finish_pre);
		mTopPic = (PicImageView) findViewById(R.id.booking_pic);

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

		// Created here so the booking reply can always call isShowing on it. The confirm button
		// later replaces it with a dialog that is already showing.
		bookDialog = new ProgressDialog(_context);

		mStoreAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, mHospitalNameList);
		mStoreAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mStore.setAdapter(mStoreAdapter);

		// 分兩個Layout
		mStep1Layout.setVisibility(View.VISIBLE);
		// Starting state: step one only, data tab disabled, login button and unlogin mask shown,
		// and the booking form hidden until authorization completes.
		mStep2Layout.setVisibility(View.GONE);
		mDataBtn.setEnabled(false);
		mLogout.setVisibility(View.GONE);
		mUserIcon.setVisibility(View.GONE);
		mUserName.setVisibility(View.GONE);
		mLogin.setVisibility(View.VISIBLE);
		mMaskLayout.setVisibility(View.VISIBLE);
		mBookLayout.setVisibility(View.GONE);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) _context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		float scale = _context.getResources().getDisplayMetrics().density;
		// 53dp converted to pixels and rounded to nearest. For example, density 1.5 gives 53 * 1.5
		// + 0.5 = 80.0, which becomes 80.
		int dpInt = (int) (53 * scale + 0.5f);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The mask starts below the banner, whose height is width / 32 * 15 in integer steps, plus
		// the 53dp. A 480px width gives 480 / 32 = 15, then 15 * 15 = 225, then 225 + 80 = 305px.
		params.topMargin = ((dm.widthPixels / 32) * 15) + dpInt;
		mMaskLayout1.setLayoutParams(params);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Centers the login panel in this view.
		mSinaLayout.setLayoutParams(params2);

		mLogout.setOnClickListener(this);
		mLogin.setOnClickListener(this);

		// 登入Sina
		if (Weibo.getInstance().isSessionValid()) {
			// An already valid session goes through the same authorize call, whose completion
			// callback reveals the booking form.
			syncWeibo();
		}
		// 年
		long time = System.currentTimeMillis();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		// Eleven years, from the current year through ten years ahead. No selection is set, so the
		// spinner starts at the current year.
		for (int i = cal.get(Calendar.YEAR); i <= cal.get(Calendar.YEAR) + 10; i++) {
			yearList.add(String.valueOf(i));
		}
		yearAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, yearList);
		yearAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mYear.setAdapter(yearAdapter);
		mYear.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mSelectYear = yearList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 月
		for (int i = 1; i <= 12; i++) {
			// "%02d" gives "01" to "12". The zero padding is what lets the dash-joined date match
			// schedule entries.
			monthList.add(String.format("%02d", i));
		}
		monthAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, monthList);
		monthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMonth.setAdapter(monthAdapter);
		// Calendar.MONTH counts from 0, which equals the index of the current month in the
		// "01".."12" list.
		mMonth.setSelection(cal.get(Calendar.MONTH));
		mMonth.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mSelectMonth = monthList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 日
		for (int i = 1; i <= 31; i++) {
			dayList.add(String.format("%02d", i));
		}
		dayAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, dayList);
		dayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDay.setAdapter(dayAdapter);
		// Calendar.DATE counts from 1 while list positions count from 0, hence the minus one: the
		// 5th is at index 4. The day list always has 31 entries, whatever the month.
		mDay.setSelection(cal.get(Calendar.DATE) - 1);

		sexAdpter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, SEX_OPTIONS);
		sexAdpter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSex.setAdapter(sexAdpter);

		mDay.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mSelectDay = dayList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mStore.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Items exist only after the branch reply fills the list, and notifying the
				// adapter then selects the first branch. That sets hcid, which the schedule and
				// booking requests carry.
				mAddress.setText(mHospitalList.get(arg2).address);
				hcid = mHospitalList.get(arg2).hcid;
				mStoreName = mHospitalList.get(arg2).title;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mSex.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Stores the position as text, "0" or "1", matching SEX_OPTIONS order.
				mSelectSex = Integer.toString(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 取得分店資料
		GetHospitalEvent mContentEvent = new GetHospitalEvent(_context, aid,
				apid, moid);
		// The branch reply, handled in mHandler, chains the image and explanation requests.
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);

		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mDataBtn.setOnClickListener(this);
		mDateBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mPre.setOnClickListener(this);

		// The slot area stays hidden and the message area shown until a time reply contains at
		// least one slot.
		mTimeLayout.setVisibility(View.GONE);
		mMsgLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The slot view currently highlighted, shared across morning and afternoon rows so that only
	 * one of them is highlighted at a time.
	 */
	private View mSelectedSlot = null;

	/**
	 * Routes every network reply by the originating event class name. Only msg.what == ConnectionEvent.SUCCESS is
	 * handled, and any other code for each event is ignored, except that a booking reply of any
	 * code closes the progress dialog. Each reply is XML text in msg.obj, parsed as UTF-8 bytes.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetHospitalImgEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(
										new ByteArrayInputStream(((String) msg.obj)
												.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Reads the text of the first icon element. The reply must contain one
						// with a text child.
						mIcon = ((Element) root.getElementsByTagName("icon")
								.item(0)).getFirstChild().getNodeValue();

						DisplayMetrics dm = new DisplayMetrics();
						((Activity) _context).getWindowManager()
								.getDefaultDisplay().getMetrics(dm);
						// The banner spans the screen width and is width / 32 * 15 high, below the
						// title bar. This is the same height init adds to the mask's top margin.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								dm.widthPixels,
								(dm.widthPixels / 32) * 15);
						params.addRule(RelativeLayout.BELOW,
								mTitleLayout.getId());
						mTopPic.setPic(mIcon);
						mTopPic.setLayoutParams(params);

						ImageView img = (ImageView) mTopPic
								.findViewById(R.id.pic_imageView);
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
			} else if (getClassName(msg).equals(GetHospitalEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(
										new ByteArrayInputStream(((String) msg.obj)
												.getBytes("utf-8"))));
						Element root = document.getDocumentElement();

						// Each list element is one branch. Branches are appended, so a repeated
						// reply would add them again.
						NodeList nodes = root.getElementsByTagName("list");

						for (int i = 0; i < nodes.getLength(); i++) {
							Element contentElement = (Element) nodes.item(i);
							HospitalObject contentObject = new HospitalObject();
							contentObject.setHospitalData(contentElement
									.getChildNodes());
							mHospitalNameList.add(contentObject.title);
							mHospitalList.add(contentObject);
							// Overwritten on each pass, so after the loop cid holds the last
							// branch's value. With no branches it keeps the constructor's value.
							cid = contentObject.cid;
						}

						// 廣告圖片
						GetHospitalImgEvent mImgEvent = new GetHospitalImgEvent(
								_context, aid, apid, moid, cid);
						// Image and explanation requests go out only after the branch list has
						// loaded, carrying the cid chosen above.
						mImgEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(
								mImgEvent);

						// 取得說明文字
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
					// Runs even after a parse error, refreshing the spinner with whatever branches
					// were added.
					mStoreAdapter.notifyDataSetChanged();
				}
			} else if (getClassName(msg).equals(GetHospitalMsgEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(
										new ByteArrayInputStream(((String) msg.obj)
												.getBytes("utf-8"))));
						Element root = document.getDocumentElement();

						// The explanation text shown by the share button comes from here. Until
						// this reply arrives, or when it has no text, mMessage is null and the
						// dialog shows empty text.
						mMessage = ((Element) root.getElementsByTagName(
								"cus_message").item(0)).getFirstChild()
								.getNodeValue();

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
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();

					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(
										new ByteArrayInputStream(((String) msg.obj)
												.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Each list element is one time slot, with its time and text read by
						// HospitalTimeObject.
						NodeList nodes = root.getElementsByTagName("list");

						if (!mTimeList1.isEmpty())
							mTimeList1.clear();
						if (!mTimeList2.isEmpty())
							mTimeList2.clear();

						for (int i = 0; i < nodes.getLength(); i++) {
							Element contentElement = (Element) nodes.item(i);
							final HospitalTimeObject timeObject = new HospitalTimeObject();
							timeObject.setHospitalTimeData(contentElement
									.getChildNodes());

							// 上午下午分開計算
							int time = Integer.valueOf(timeObject.time
									.substring(0, 2));
							// The hour comes from the first two characters of the slot time, which
							// must be digits: "09:30" gives 9 and goes to the morning row, "13:00"
							// gives 13 and goes to the afternoon row.
							if (time < 12) {
								mTimeList1.add(timeObject);

								HospitalTimeItemView info = new HospitalTimeItemView(
										_context);
								TextView timeText = (TextView) info
										.findViewById(R.id.time_text);
								TextView content = (TextView) info
										.findViewById(R.id.content_text);

								timeText.setText(timeObject.time);
								content.setText(timeObject.txt);

								info.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										((ImageView) v
												.findViewById(R.id.hospital_bg))
												.setImageResource(R.drawable.hospitial_select);
										// The newly tapped slot is highlighted first, then the
										// previous one, if another slot, is reset.
										if (mSelectedSlot != null && mSelectedSlot != v)
											((ImageView) mSelectedSlot
													.findViewById(R.id.hospital_bg))
													.setImageResource(R.drawable.hospitail_unselect);
										mSelectedSlot = v;

										// The label adds a morning marker for display only.
										// mSelectTime keeps the raw time for the booking
										// timestamp.
										mSelectShowTime = "上午 "
												+ timeObject.time;
										mSelectTime = timeObject.time;
										mSelectTimeView
												.setText(mSelectShowTime);
									}
								});

								// Slot views are appended and not cleared by this reply. The back
								// step removes them.
								mTime1.addView(info);
							} else { // 下午時間
								mTimeList2.add(timeObject);

								HospitalTimeItemView info = new HospitalTimeItemView(
										_context);
								TextView timeText = (TextView) info
										.findViewById(R.id.time_text);
								TextView content = (TextView) info
										.findViewById(R.id.content_text);

								timeText.setText(timeObject.time);
								content.setText(timeObject.txt);

								info.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										((ImageView) v
												.findViewById(R.id.hospital_bg))
												.setImageResource(R.drawable.hospitial_select);
										if (mSelectedSlot != null && mSelectedSlot != v)
											((ImageView) mSelectedSlot
													.findViewById(R.id.hospital_bg))
													.setImageResource(R.drawable.hospitail_unselect);
										mSelectedSlot = v;

										mSelectShowTime = "下午 "
												+ timeObject.time;
										mSelectTime = timeObject.time;
										mSelectTimeView
												.setText(mSelectShowTime);
									}
								});
								mTime2.addView(info);
							}
						}

						// With no slots, the message area shows the reply's message element when
						// present, or a fixed closed-for-booking text.
						if (mTimeList1.size() == 0 && mTimeList2.size() == 0) {
							mTimeLayout.setVisibility(View.GONE);
							mMsgLayout.setVisibility(View.VISIBLE);

							Element item = (Element) root
									.getElementsByTagName("message").item(0);

							// The message element must have a text child, or reading its value
							// fails.
							if (item != null) {
								String unable = ((Element) root
										.getElementsByTagName("message").item(0))
										.getFirstChild().getNodeValue();
								mUnableBook.setText(unable);
							} else {
								mUnableBook.setText("本日不開放預約！");
							}
						} else {
							mTimeLayout.setVisibility(View.VISIBLE);
							mMsgLayout.setVisibility(View.GONE);
						}

						if (mTimeAdapter1 != null)
							mTimeAdapter1.notifyDataSetChanged();
						if (mTimeAdapter2 != null)
							mTimeAdapter2.notifyDataSetChanged();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(
					GetHospitalScheduleEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();

					// Cleared before parsing, so a reply that fails to parse leaves both lists
					// empty and the chosen date is then treated as unbookable.
					if (mScheduleList.size() != 0)
						mScheduleList.clear();
					if (mScheduleDateList.size() != 0)
						mScheduleDateList.clear();

					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(
										new ByteArrayInputStream(((String) msg.obj)
												.getBytes("utf-8"))));
						Element root = document.getDocumentElement();

						NodeList nodes = root.getElementsByTagName("list");

						for (int i = 0; i < nodes.getLength(); i++) {
							Element contentElement = (Element) nodes.item(i);
							HospitalScheduleObject contentObject = new HospitalScheduleObject();
							contentObject
									.setHospitalScheduleData(contentElement
											.getChildNodes());
							mScheduleList.add(contentObject);
							// Schedule dates must use the zero-padded year-month-day form with
							// dashes for the lookup below to match.
							mScheduleDateList.add(contentObject.date);
						}

						// 是否可預約
						SimpleDateFormat df2 = new SimpleDateFormat(
								"yyyy/MM/dd");
						Calendar cal = Calendar.getInstance();
						try {
							// The slash form is for parsing with df2 to find the weekday. The dash
							// form is the key checked against the schedule dates.
							String date = String.format("%s/%s/%s", mSelectYear,
									mSelectMonth, mSelectDay);
							String selectDate = String.format("%s-%s-%s",
									mSelectYear, mSelectMonth, mSelectDay);
							cal.setTime(df2.parse(date));

							// A date missing from the schedule gets the closed message and no time
							// request.
							if (mScheduleDateList.contains(selectDate)) {
								// Calendar numbers Sunday as 1 through Saturday as 7. This
								// converts to Monday 1 through Sunday 7: Sunday 1 becomes 7 and
								// Wednesday 4 becomes 3.
								int day = cal.get(Calendar.DAY_OF_WEEK);
								// " Week "，如
								// Mon：2、.....Sat：7、Sun：1
								if (day - 1 == 0) {
									day = 7;
								} else {
									day -= 1;
								}

								// 取得服務時間表
								GetHospitalTimeEvent mTimeEvent = new GetHospitalTimeEvent(
										_context, aid, apid, moid, cid, hcid,
										Integer.toString(day));
								mTimeEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(
										mTimeEvent);
								// The requested date is recorded only when the time request is
								// actually sent.
								mRequestedDate = date;
							} else {
								// Shown when the chosen date is not in the schedule.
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
			} else if (getClassName(msg).equals(
					AddHospitalBookingEvent.class.getName())) {
				// The progress dialog is closed on any reply and before parsing, so it goes away
				// even if the booking fails or the reply cannot be read.
				if (bookDialog.isShowing())
					bookDialog.dismiss();
				if (msg.what == ConnectionEvent.SUCCESS) {

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(
										new ByteArrayInputStream(((String) msg.obj)
												.getBytes("utf-8"))));
						Element root = document.getDocumentElement();

						// A message element means success and gets a dialog. Without one, the
						// first error element's text is shown as a toast, and that element must
						// exist with a text child.
						Element item = (Element) root.getElementsByTagName(
								"message").item(0);

						if (item != null) {
							if (msg.what == ConnectionEvent.SUCCESS) {
								String bookMsg = ((Element) root
										.getElementsByTagName("message").item(0))
										.getFirstChild().getNodeValue();

								// The dialog's only button finishes the hosting Activity with a
								// slide-out animation, ending the flow after a successful booking.
								new AlertDialog.Builder(_context)
										.setTitle("")
										.setMessage(bookMsg)
										.setPositiveButton(
												"回首頁",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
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
							// Reached when the reply has no message element, so the error element
							// is the only text shown.
							String unable = ((Element) root.getElementsByTagName(
									"error").item(0)).getFirstChild()
									.getNodeValue();
							Toast.makeText(_context, unable, Toast.LENGTH_SHORT)
									.show();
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

	private String mIcon;

	@Override
	public void onClick(View view) {
		// Back closes the hosting Activity with the same slide animation as the success dialog.
		if (view.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		} else if (view.getId() == R.id.btn_share) {
			// Shows the explanation dialog by sending a message to mShowHandler, which builds it
			// on the handler's thread.
			mShowHandler.sendEmptyMessage(0);
		} else {
			// Tab buttons only mark the current step through their enabled state and do nothing
			// when tapped.
			if (view.getId() == R.id.booking_data_tab
					|| view.getId() == R.id.booking_time_tab) {
			} else if (view.getId() == R.id.sina_login) {
				syncWeibo();
			} else if (view.getId() == R.id.sina_logout) {
				// Logout runs on a background thread. Errors are ignored and leave the UI as it
				// is. Success clears Weibo cookies and the token, then restores the logged-out
				// layout on the UI thread.
				new Thread() {
					public void run() {
						Weibo mWeibo = Weibo.getInstance();
						mWeibo.Logout((Activity) _context,
								new AsyncWeiboRunner.RequestListenerWeibo() {
									@Override
									public void onIOException(IOException e) {
									}

									@Override
									public void onError(WeiboException e) {
									}

									@Override
									public void onComplete(String response) {
										// Clearing the cookies and the token makes the next
										// isSessionValid check and authorize start from scratch.
										com.weibo.net.Utility
												.clearCookies(_context);
										Weibo.getInstance().setAccessToken(null);
										((Activity) _context)
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														mLogout.setVisibility(View.GONE);
														mUserIcon
																.setVisibility(View.GONE);
														mUserName
																.setVisibility(View.GONE);
														mLogin.setVisibility(View.VISIBLE);
														mMaskLayout
																.setVisibility(View.VISIBLE);
														mBookLayout
																.setVisibility(View.GONE);

														DisplayMetrics dm = new DisplayMetrics();
														((Activity) _context)
																.getWindowManager()
																.getDefaultDisplay()
																.getMetrics(dm);
														float scale = _context
																.getResources()
																.getDisplayMetrics().density;
														// Same mask placement as in init: the banner height
														// plus 53dp, so the mask again covers everything
														// below the banner.
														int dpInt = (int) (53 * scale + 0.5f);
														RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
																LayoutParams.FILL_PARENT,
																LayoutParams.FILL_PARENT);
														params.topMargin = ((dm.widthPixels / 32) * 15)
																+ dpInt;
														mMaskLayout1
																.setLayoutParams(params);

														RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
																LayoutParams.FILL_PARENT,
																LayoutParams.WRAP_CONTENT);
														params2.addRule(
																RelativeLayout.CENTER_IN_PARENT,
																RelativeLayout.TRUE);
														mSinaLayout
																.setLayoutParams(params2);

													}
												});
									}
								});
					}
				}.start();
			} else {
				if (view.getId() == R.id.book_send) {
					try {
						// E-mail and memo start empty, so a field cleared since the last tap sends
						// nothing.
						mail = "";
						memo = "";
						// An email is kept only when Linkify finds an address in it. Linkify also
						// turns the address into a link inside the field. Otherwise mail stays "".
						if (mEditEmail.getText().length() != 0) {
							if (Linkify.addLinks(mEditEmail.getText(),
									Linkify.EMAIL_ADDRESSES)) {
								isMail = true;
								mail = URLEncoder.encode(mEditEmail.getText()
										.toString(), "utf-8");
							}
						}
						// Unlike mail and memo, tel and name are not reset first, so an empty
						// field keeps its previous encoded value. Its flag also stays as it was
						// until the back step clears it.
						if (mEditTel.getText().length() != 0) {
							isTel = true;
							tel = URLEncoder.encode(mEditTel.getText().toString(), "utf-8");
						}
						if (mEditName.getText().length() != 0) {
							isName = true;
							name = URLEncoder.encode(mEditName.getText()
									.toString(), "utf-8");
						}

						if (mEditMemo.getText().length() != 0) {
							memo = URLEncoder.encode(mEditMemo.getText()
									.toString(), "utf-8");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Only name and phone decide whether step two opens. E-mail, memo and the
					// selected date are not checked here.
					if (isName && isTel) { // 姓名、電話打完才可進到step 2
						mStep1Layout.setVisibility(View.GONE);
						mStep2Layout.setVisibility(View.VISIBLE);
						// The tab buttons swap enabled state so that the current step's tab
						// appears disabled.
						mDataBtn.setEnabled(true);
						mDateBtn.setEnabled(false);

						// 顯示選的那天
						SimpleDateFormat df2 = new SimpleDateFormat(
								"yyyy/MM/dd");
						// Shows the chosen date as "yyyy-MM-dd (E)", with the weekday name in the
						// device's default locale.
						String date = String.format("%s/%s/%s", mSelectYear,
								mSelectMonth, mSelectDay);
						Date TypedDay;
						try {
							TypedDay = df2.parse(date);
							SimpleDateFormat f = new SimpleDateFormat(
									"yyyy-MM-dd (E)");
							mDaTextView.setText(f.format(TypedDay));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// 取得預約日期
						GetHospitalScheduleEvent mScheduleEvent = new GetHospitalScheduleEvent(
								_context, aid, apid, moid, cid, hcid);
						// The schedule reply decides whether the chosen date is bookable and, if
						// it is, asks for that weekday's slots.
						mScheduleEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(
								mScheduleEvent);

					} else {
						Toast.makeText(_context, "請填寫完整資訊",
								Toast.LENGTH_SHORT).show();
					}
				} else if (view.getId() == R.id.finish_pre) {
					// The back step undoes step two: it clears the flags, the selected time and
					// the slot rows, so that Next must validate again and the next time reply
					// starts with empty rows.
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
					mTime1.removeAllViews();
					mTime2.removeAllViews();

				} else if (view.getId() == R.id.finish_send) {
					try {
						// A time slot must be tapped first. mSelectTime is empty until then and
						// after the back step.
						if (mSelectTime.equals("")) {
							Toast.makeText(_context, "請選擇時間",
									Toast.LENGTH_SHORT).show();
						} else {
							// The start is parsed as "dd-MM-yyyy HH:mm" in the device's default
							// time zone, so the slot time must look like "09:30".
							String str_date = String.format("%s-%s-%s %s",
									mSelectDay, mSelectMonth, mSelectYear,
									mSelectTime);
							DateFormat formatter = new SimpleDateFormat(
									"dd-MM-yyyy HH:mm");
							Date date;
							date = formatter.parse(str_date);
							// Milliseconds are divided by 1000 and truncated to whole seconds:
							// 90,500 ms gives "90".
							mBookingTime = Long
									.toString(date.getTime() / 1000);

							SimpleDateFormat df2 = new SimpleDateFormat(
									"yyyy/MM/dd");
							String fomater = "yyyy-MM-dd (E)";
							SimpleDateFormat f = new SimpleDateFormat(fomater);

							String date2;
							Date TypedDay;
							try {
								date2 = String.format("%s/%s/%s", mSelectYear,
										mSelectMonth, mSelectDay);
								TypedDay = df2.parse(date2);

								// The confirmation lists the branch name on one line, then a
								// label, the date with weekday, and the slot time.
								String digMsg = String.format(
										"%s\n%s  %s %s", mStoreName, "預約時間",
										f.format(TypedDay), mSelectTime);

								new AlertDialog.Builder(_context)
										.setTitle("確認訂位資訊")
										.setMessage(digMsg)
										.setPositiveButton(
												"確定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// The booking is queued only when the user confirms.
														// Cancel sends nothing and leaves every value as it
														// is.
														AddHospitalBookingEvent mBookEvent = new AddHospitalBookingEvent(
																_context,
																aid,
																cid,
																Utility.getWMID(),
																hcid,
																name,
																tel,
																mail,
																mBookingTime,
																mSelectSex,
																memo);
														mBookEvent
																.setHandler(mHandler);
														ConnectionService
																.getInstance()
																.addAction(
																		mBookEvent);
														// Cancelable and indeterminate. The booking reply
														// dismisses it whether it reports success or not.
														bookDialog = ProgressDialog
																.show(_context,
																		"",
																		"訂位中，請稍後。",
																		true, true);
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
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
		}
	}

	/**
	 * Asks Weibo for authorization. Only the no-argument completion callback acts: it reveals the
	 * booking form, moves the mask below the title bar, and then loads the user's profile on a
	 * background thread.
	 */
	private void syncWeibo() {
		Weibo.getInstance().authorize((Activity) _context,
				new WeiboDialogListener() {
					@Override
					public void onWeiboException(WeiboException arg0) {
					}

					@Override
					public void onError(DialogError arg0) {
					}

					@Override
					public void onComplete(Bundle arg0) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onComplete() {
						// The logged-in state: logout, avatar and name shown, login and mask
						// hidden, booking form visible.
						mLogout.setVisibility(View.VISIBLE);
						mUserIcon.setVisibility(View.VISIBLE);
						mUserName.setVisibility(View.VISIBLE);
						mLogin.setVisibility(View.GONE);
						mMaskLayout.setVisibility(View.GONE);
						mBookLayout.setVisibility(View.VISIBLE);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						// The mask now starts right below the title bar, instead of below the
						// banner as in the logged-out layout.
						params.addRule(RelativeLayout.BELOW,
								R.id.title_layout);
						mMaskLayout1.setLayoutParams(params);

						// The profile request runs off the UI thread. Its results reach the views
						// only through runOnUiThread.
						new Thread() {
							public void run() {
								Weibo mWeibo = Weibo.getInstance();
								mWeibo.GetMyself((Activity) _context,
										new AsyncWeiboRunner.RequestListenerWeibo() {
											@Override
											public void onIOException(
													IOException e) {
											}

											@Override
											public void onError(
													WeiboException e) {
											}

											@Override
											public void onComplete(
													String response) {
												try {
													// 讀取JSonObject資料
													JSONObject json_data = new JSONObject(
															response);
													// 性別
													final String gender;
													// Maps the profile gender: "f" gives "2", "m" gives
													// "1", and any other value gives "0". A missing
													// field throws JSONException, which skips both the
													// UI update and the profile upload.
													if (json_data.getString(
															"gender")
															.equals("f")) {
														gender = "2";
													} else if (json_data
															.getString("gender")
															.equals("m")) {
														gender = "1";
													} else {
														gender = "0";
													}
													// 名字
													final String userName = json_data
															.getString("name");
													// 出生年,月,日
													final String birthday = null;
													// ID
													final String userID = json_data
															.getString("id");
													// icon
													final String userIcon = json_data
															.getString("profile_image_url");

													((Activity) _context)
															.runOnUiThread(new Runnable() {
																// The avatar and name come from the profile fields
																// read above.
																@Override
																public void run() {
																	mUserIcon
																			.setPic(userIcon);
																	mUserName
																			.setText(userName);
																}
															});

													// Sends the Weibo profile with a URL-encoded name
													// and a null birthday.
													UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(
															_context,
															Utility.getAID(),
															Utility.getWMID(),
															userID, URLEncoder.encode(userName, "utf-8"),
															gender, birthday,
															userIcon);
													ConnectionService
															.getInstance()
															.addAction(fbEvent);
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							};
						}.start();
					}
				});
	}

	/**
	 * A list adapter over a slot list that reuses rows by storing a ViewHolder in each row's tag.
	 * getItem returns the position itself, not the slot.
	 */
	class MyTimeAdapter extends BaseAdapter {
		int mType = 0;
		List<HospitalTimeObject> timeList;
		LayoutInflater mInflater;
		Context mContext;

		public MyTimeAdapter(Context context, List<HospitalTimeObject> list,
				int type) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
			this.timeList = list;
			this.mType = type;
		}

		@Override
		public int getCount() {
			// The count follows the shared list directly, so callers must notify after changing
			// it.
			return timeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the slot object. Callers read timeList for the
			// slot.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. Otherwise the holder
			// saved in its tag supplies the text views.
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
	 * Caches a row's two text views so that reused rows skip findViewById.
	 */
	class ViewHolder {
		TextView time, content;
	}

	/**
	 * Builds a new explanation dialog for each message: it inflates the layout into a fresh
	 * container, shows a full-size dialog, sets the text and wires the close icon.
	 */
	Handler mShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout rl = new RelativeLayout(_context);
			LayoutInflater mInflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater
					.inflate(R.layout.view_booking_explain, rl, true);
			TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) rl.findViewById(R.id.close);
			final Dialog dialog = new Dialog(_context,R.style.CustomDialogTheme);
			dialog.setContentView(rl, new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			dialog.show();
			// Text is set after show(). It is whatever mMessage holds at that moment, so empty
			// before the explanation reply arrives.
			explain.setText(mMessage);

			// 點選關閉預約說明
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		}
	};
}
