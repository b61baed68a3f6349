/*
 * Builds a questionnaire form screen from an XML definition fetched through ConnectionService,
 * then checks and submits the user's answers. init inflates the layout and queues a
 * GetQuestionnaireEvent whose reply reaches mHandler. The handler turns each list element into a
 * QuestionnaireObject, hides or labels one fixed row of the layout per lid, and records in mMap
 * which EditText answers which keyword. The send branch of onClick walks mDataList, gathers the
 * answers into an AddQuestionnaireEvent and queues it only when every required question that is
 * asked has an answer, with mRequest as the shared counter. The same handler receives the
 * submission reply and offers a dialog that closes the activity.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.AddQuestionnaireEvent;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetQuestionnaireEvent;
import com.bellero.maker.object.QuestionnaireObject;
import com.bellero.maker.pic.ImageLoader;
import com.bellero.maker.pic.LoadCallback;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.tool.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Expects its Context to be an Activity, because the back button, the submission dialog and the
 * picture sizing all cast _context to Activity.
 */
public class Type1FormView extends RelativeLayout implements View.OnClickListener {
	private Context _context;
	private TextView mTitle;
	private Button mBack, mExplain, mSend;
	/**
	 * Entries for the sex spinner; the value submitted is the chosen index as a string, not this
	 * text.
	 */
	private static final String[] SEX_OPTIONS = {"女","男"};
	private RelativeLayout mTitleLayout, mNameLayout, mBirthLayout, mAddLayout, mSexLayout, mMailLayout, mMobileLayout, mTelLayout, 
						mFaxLayout, mMsgLayout, mUserLayout;
	private PicImageView mPic;
	/**
	 * aid, moid and apid come from the constructor and select the questionnaire to fetch. Each
	 * parsed list element overwrites cid, so submission sends the cid of the last one. The mSelect
	 * fields stay empty until the matching spinner reports a selection.
	 */
	private String aid = "", moid = "", apid = "", cid = "", mMessage = "", mSelectYear = "",
	mSelectMonth = "", mSelectDay = "", mSelectSex = "";
	private Spinner mYear, mMonth, mDay, mSex;
	private List<String> yearList = new ArrayList<String>(), monthList = new ArrayList<String>(),
			dayList = new ArrayList<String>();
	private ArrayAdapter<String> yearAdapter, monthAdapter, dayAdapter, sexAdpter;
	private EditText re_Name, re_Add, re_Mobile, re_Phone, re_Fax, re_Mail, re_Msg, re_User; 
	/**
	 * Maps a question keyword to the EditText that answers it. Only the text rows (lid 1, 3 and 5
	 * to 10) are put here, so birthday and sex look up as null and onClick handles them by
	 * keyword.
	 */
	private Map<String, EditText> mMap = new HashMap<String, EditText>();
	private TextView name, birth, add, sex, mobile, phone, fax, mail, mUserFiled;
	/**
	 * One entry per parsed list element, in document order, including elements whose lid matches
	 * no case.
	 */
	private List<QuestionnaireObject> mDataList = new ArrayList<QuestionnaireObject>();
	/**
	 * Counts questions that are both asked (choice 1) and required (required 1). Parsing only ever
	 * adds to it; onClick decrements it while checking and then restores it.
	 */
	private int mRequest;

	/**
	 * Both constructors set the ids before init, because init uses them to build the fetch
	 * request.
	 */
	public Type1FormView(Context context, AttributeSet attrs, String aid,
			String moid, String apid) {
		super(context, attrs);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public Type1FormView(Context context, String aid, String moid, String apid) {
		super(context);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	/**
	 * View references are looked up only after the layout is inflated into this view. The fetch is
	 * queued after every reference is assigned, because its reply handler writes to those views.
	 */
	private void init(Context context){
		this._context = context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type_questionnaire, this, true);
		
		// The background bitmap loads asynchronously and is applied only when the callback reports
		// success; otherwise the layout keeps its own background.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback(){
				public void result(int status, String id, Object object) {
					if (status == LOAD_SUCCESS) {
						Drawable drawable = new BitmapDrawable(getResources(), (Bitmap) object);
						setBackgroundDrawable(drawable);
					}
				}
			});
		}
		
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mExplain = (Button) findViewById(R.id.btn_share);
		mSend = (Button) findViewById(R.id.form_send);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mPic = (PicImageView) findViewById(R.id.form_img);
		mNameLayout = (RelativeLayout) findViewById(R.id.name_layout);
		mBirthLayout = (RelativeLayout) findViewById(R.id.birth_layout);
		mAddLayout = (RelativeLayout) findViewById(R.id.add_layout);
		mSexLayout = (RelativeLayout) findViewById(R.id.sex_layout);
		mMailLayout = (RelativeLayout) findViewById(R.id.mail_layout);
		mMobileLayout = (RelativeLayout) findViewById(R.id.mobile_layout);
		mTelLayout = (RelativeLayout) findViewById(R.id.phone_layout);
		mFaxLayout = (RelativeLayout) findViewById(R.id.fax_layout);
		mMsgLayout = (RelativeLayout) findViewById(R.id.message_layout);
		mUserLayout = (RelativeLayout) findViewById(R.id.user_layout);
		mYear = (Spinner) findViewById(R.id.select_year);
		mMonth = (Spinner) findViewById(R.id.select_month);
		mDay = (Spinner) findViewById(R.id.select_day);
		mSex = (Spinner) findViewById(R.id.select_sex);
		re_Name = (EditText) findViewById(R.id.name_edit);
		re_Add = (EditText) findViewById(R.id.add_edit);
		re_Mobile = (EditText) findViewById(R.id.mobile_edit);
		re_Phone = (EditText) findViewById(R.id.phone_edit);
		re_Fax = (EditText) findViewById(R.id.fax_edit);
		re_Mail = (EditText) findViewById(R.id.mail_edit);
		re_Msg = (EditText) findViewById(R.id.message_edit);
		re_User = (EditText) findViewById(R.id.user_edit);
		name = (TextView) findViewById(R.id.name_text);
		birth = (TextView) findViewById(R.id.birth_text);
		add = (TextView) findViewById(R.id.add_text);
		sex = (TextView) findViewById(R.id.sex_text);
		mobile = (TextView) findViewById(R.id.mobile_text);
		phone = (TextView) findViewById(R.id.phone_text);
		fax = (TextView) findViewById(R.id.fax_text);
		mail = (TextView) findViewById(R.id.mail_text);
		mUserFiled = (TextView) findViewById(R.id.user_text);

		// 向服務取得問卷資料
		GetQuestionnaireEvent mFormEvent = new GetQuestionnaireEvent(_context, aid, moid, apid);
		mFormEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mFormEvent);

		mBack.setOnClickListener(this);
		mExplain.setOnClickListener(this);
		mSend.setOnClickListener(this);
	}
	//取得服務中資料
	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			if (this.getClassName(msg).equals(
					GetQuestionnaireEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					// 取到資料
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						// msg.obj is cast to a String holding the XML reply, which is turned back
						// into UTF-8 bytes for the DOM parser.
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// The text of the first guest element is kept for the explanation dialog
						// opened from the share button.
						mMessage =  ((Element) root.getElementsByTagName("guest").item(0)).getTextContent();
						
						NodeList qlist = root.getElementsByTagName("list");
						for(int i=0; i<qlist.getLength(); i++){
							Element list = (Element) qlist.item(i);
							QuestionnaireObject mTypeObject = new QuestionnaireObject();
							mTypeObject.setQuestionnaireData(list.getChildNodes());
							// Overwritten on every pass, so after the loop cid holds the value
							// from the last list element.
							cid = ((Element)list.getElementsByTagName("cid").item(0)).getFirstChild().getNodeValue();
							//判斷問卷選項
							StringBuffer html = new StringBuffer();
							// The label starts as the question name in black; a shown, required
							// row gets a red asterisk appended below.
							html.append("<font color='black'>");
							html.append(mTypeObject.name);
							html.append("</font>");
							// Counted before the lid switch. A required question with an unknown
							// lid therefore still counts, and onClick can only clear it if its
							// keyword is birthday or sex.
							if(mTypeObject.choice.equals("1") && mTypeObject.required.equals("1")){
								mRequest++;
							}
							// lid selects which fixed row of the layout this question drives. A
							// non-numeric lid throws NumberFormatException, which none of the
							// catches below handle, and a number outside 1 to 10 leaves the
							// question tied to no view.
							switch(Integer.valueOf(mTypeObject.lid)){
								case 1:
									// choice 0 means the question is not asked: its row is hidden,
									// and onClick skips it.
									if(mTypeObject.choice.equals("0")){
										mNameLayout.setVisibility(View.GONE);
									}else{
										if(mTypeObject.required.equals("1")){
											html.append("<font color='red'>");
											html.append("*");
											html.append("</font>");
										}
									}
									name.setText(Html.fromHtml(html.toString()));
									mMap.put(mTypeObject.keyword, re_Name);
									// maxlength is read only for text rows; onClick treats text
									// longer than this like an empty field.
									mTypeObject.maxlength = Integer.valueOf(((Element)list.getElementsByTagName("maxlength").item(0)).getFirstChild().getNodeValue());
									break;
								case 2:
									if(mTypeObject.choice.equals("0")){
										mBirthLayout.setVisibility(View.GONE);
									}else{
										if(mTypeObject.required.equals("1")){
											html.append("<font color='red'>");
											html.append("*");
											html.append("</font>");
										}
									}
									birth.setText(Html.fromHtml(html.toString()));
									long startDate = Long.valueOf(((Element)list.getElementsByTagName("startdate").item(0)).getFirstChild().getNodeValue());
									long endDate = Long.valueOf(((Element)list.getElementsByTagName("enddate").item(0)).getFirstChild().getNodeValue());
									// 秒數轉年份
									String start = new SimpleDateFormat("yyyy").format(new Date(startDate*1000L));
									String end = new SimpleDateFormat("yyyy").format(new Date(endDate*1000L));
									// Years run downward from start to end, so startdate must be
									// the later date: a start in 2014 and an end in 1914 give 101
									// entries, 2014 first, and an earlier start leaves the list
									// empty. The years follow the device's default time zone, and
									// the lists are fields that are never cleared, so a second lid
									// 2 element appends to them again.
									for (int year = Integer.valueOf(start); year >= Integer.valueOf(end); year--) {
										yearList.add(String.valueOf(year));
									}
									yearAdapter = new ArrayAdapter<String>(_context,
											android.R.layout.simple_spinner_item,
											yearList);
									yearAdapter
											.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									mYear.setAdapter(yearAdapter);

									mYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> parent,
												View view, int position, long id) {
											// The spinner reports only a position, so the value is
											// read back from the same list the adapter was built
											// from.
											mSelectYear = yearList.get(position);
										}

										public void onNothingSelected(AdapterView<?> parent) {
										}
									});
									// Months and days are zero-padded, so 5 becomes 05. All 31
									// days are offered whatever month is chosen.
									for (int month = 1; month <= 12; month++) {
										monthList.add(String.format("%02d", month));
									}
									monthAdapter = new ArrayAdapter<String>(_context,
											android.R.layout.simple_spinner_item,
											monthList);
									monthAdapter
											.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									mMonth.setAdapter(monthAdapter);

									mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> parent,
												View view, int position, long id) {
											mSelectMonth = monthList.get(position);
										}

										public void onNothingSelected(AdapterView<?> parent) {
										}
									});
									for (int day = 1; day <= 31; day++) {
										dayList.add(String.format("%02d", day));
									}
									dayAdapter = new ArrayAdapter<String>(_context,
											android.R.layout.simple_spinner_item,
											dayList);
									dayAdapter
											.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									mDay.setAdapter(dayAdapter);

									mDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> parent,
												View view, int position, long id) {
											mSelectDay = dayList.get(position);
										}

										public void onNothingSelected(AdapterView<?> parent) {
										}
									});
									break;
								case 3:
									if(mTypeObject.choice.equals("0")){
										mAddLayout.setVisibility(View.GONE);
									}else{
										if(mTypeObject.required.equals("1")){
											html.append("<font color='red'>");
											html.append("*");
											html.append("</font>");
										}
									}
									mMap.put(mTypeObject.keyword, re_Add);
									add.setText(Html.fromHtml(html.toString()));
									mTypeObject.maxlength = Integer.valueOf(((Element)list.getElementsByTagName("maxlength").item(0)).getFirstChild().getNodeValue());
									break;
								case 4:
									if(mTypeObject.choice.equals("0")){
										mSexLayout.setVisibility(View.GONE);
									}else{
										if(mTypeObject.required.equals("1")){
											html.append("<font color='red'>");
											html.append("*");
											html.append("</font>");
										}
									}
									sex.setText(Html.fromHtml(html.toString()));

									sexAdpter = new ArrayAdapter<String>(_context,
											android.R.layout.simple_spinner_item,
											SEX_OPTIONS);
									sexAdpter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									mSex.setAdapter(sexAdpter);
									
									mSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> parent,
												View view, int position, long id) {
											// No EditText is registered for sex; the first option
											// is sent as 0 and the second as 1.
											mSelectSex = Integer.toString(position);
										}

										public void onNothingSelected(AdapterView<?> parent) {
										}
									});
									break;
								case 5:
									if(mTypeObject.choice.equals("0")){
										mMailLayout.setVisibility(View.GONE);
									}else{
										if(mTypeObject.required.equals("1")){
											html.append("<font color='red'>");
											html.append("*");
											html.append("</font>");
										}
									}
									mMap.put(mTypeObject.keyword, re_Mail);
									mail.setText(Html.fromHtml(html.toString()));
									mTypeObject.maxlength = Integer.valueOf(((Element)list.getElementsByTagName("maxlength").item(0)).getFirstChild().getNodeValue());
									break;
								case 6:
									if(mTypeObject.choice.equals("0")){
										mMobileLayout.setVisibility(View.GONE);
									}else{
										if(mTypeObject.required.equals("1")){
											html.append("<font color='red'>");
											html.append("*");
											html.append("</font>");
										}
									}
									mMap.put(mTypeObject.keyword, re_Mobile);
									mobile.setText(Html.fromHtml(html.toString()));
									mTypeObject.maxlength = Integer.valueOf(((Element)list.getElementsByTagName("maxlength").item(0)).getFirstChild().getNodeValue());
									break;
								case 7:
									if(mTypeObject.choice.equals("0")){
										mTelLayout.setVisibility(View.GONE);
									}else{
										if(mTypeObject.required.equals("1")){
											html.append("<font color='red'>");
											html.append("*");
											html.append("</font>");
										}
									}
									mMap.put(mTypeObject.keyword, re_Phone);
									phone.setText(Html.fromHtml(html.toString()));
									mTypeObject.maxlength = Integer.valueOf(((Element)list.getElementsByTagName("maxlength").item(0)).getFirstChild().getNodeValue());
									break;
								case 8:
									if(mTypeObject.choice.equals("0")){
										mFaxLayout.setVisibility(View.GONE);
									}else{
										if(mTypeObject.required.equals("1")){
											html.append("<font color='red'>");
											html.append("*");
											html.append("</font>");
										}
									}
									mMap.put(mTypeObject.keyword, re_Fax);
									fax.setText(Html.fromHtml(html.toString()));
									mTypeObject.maxlength = Integer.valueOf(((Element)list.getElementsByTagName("maxlength").item(0)).getFirstChild().getNodeValue());
									break;
								case 9:
									if(mTypeObject.choice.equals("0")){
										mMsgLayout.setVisibility(View.GONE);
									}else{
										if(mTypeObject.required.equals("1")){
											html.append("<font color='red'>");
											html.append("*");
											html.append("</font>");
										}
									}
									// Unlike the other rows, this one sets no label TextView: the
									// question name goes into the input hint with a fixed suffix.
									re_Msg.setHint(mTypeObject.name+"(非必填)");
									mMap.put(mTypeObject.keyword, re_Msg);
									mTypeObject.maxlength = Integer.valueOf(((Element)list.getElementsByTagName("maxlength").item(0)).getFirstChild().getNodeValue());
									break;
								case 10:
									if(mTypeObject.choice.equals("0")){
										mUserLayout.setVisibility(View.GONE);
									}else{
										if(mTypeObject.required.equals("1")){
											html.append("<font color='red'>");
											html.append("*");
											html.append("</font>");
										}
									}
									mMap.put(mTypeObject.keyword, re_User);
									mUserFiled.setText(Html.fromHtml(html.toString()));
									mTypeObject.maxlength = Integer.valueOf(((Element)list.getElementsByTagName("maxlength").item(0)).getFirstChild().getNodeValue());
									break;
							}
							// Added even when lid matched no case, so onClick still visits it.
							mDataList.add(mTypeObject);
							
						}
						//圖片
						String url = ((Element) root.getElementsByTagName("icon").item(0)).getFirstChild().getNodeValue();
						// The picture spans the screen width, and its height is width/32*15 with
						// integer division: 1080 px wide gives 1080/32 = 33, times 15 = 495 px.
						// FIT_XY then stretches the image to that box.
						DisplayMetrics dm = new DisplayMetrics();
						((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
						LayoutParams params = new LayoutParams(dm.widthPixels, (dm.widthPixels/32*15));
						// Placed below the title bar; these params replace whatever layout params
						// the inflated view had.
						params.addRule(RelativeLayout.BELOW, mTitleLayout.getId());
						mPic.setPic(url);
						mPic.setLayoutParams(params);
						ImageView img = (ImageView)mPic.findViewById(R.id.pic_imageView);
						img.setScaleType(ImageView.ScaleType.FIT_XY);
					} catch (SAXException e) {
						e.printStackTrace();
						// the questionnaire could not be read: the connection error dialog offers to fetch it again
						GetQuestionnaireEvent mRetryEvent = new GetQuestionnaireEvent(_context, aid, moid, apid);
						mRetryEvent.setHandler(mHandler);
						ConnectionService.getInstance().pushErrorMsg(mRetryEvent);
					} catch (IOException e) {
						// A read or parser setup failure only prints the trace and queues no
						// retry, leaving the form as far as it was filled.
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}

			} else if (this.getClassName(msg).equals(
					AddQuestionnaireEvent.class.getName())) {
				// Only success is acted on. The dialog's single button closes the activity with
				// the same slide animation as the back button.
				if (msg.what == ConnectionEvent.SUCCESS) {
					// 新增成功
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							_context);
					alertDialog.setTitle("").setMessage("內容已成功送出")
							.setPositiveButton("回首頁",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											((Activity) _context).finish();
											((Activity) _context).overridePendingTransition(
													R.anim.push_right_in,
													R.anim.push_right_out);
										}
									}).show();
				}
			}
		}
	};
	/**
	 * Builds and shows the explanation dialog from the guest text of the fetch. Until the fetch
	 * succeeds, mMessage is still empty and the dialog shows no text.
	 */
	Handler mShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout rl = new RelativeLayout(_context);
			LayoutInflater layoutInflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.view_booking_explain, rl, true);
			TextView explain = (TextView) rl.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) rl.findViewById(R.id.close);

			final Dialog dialog = new Dialog(_context,R.style.CustomDialogTheme);
			dialog.setContentView(rl, new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			dialog.show();
			// Set after show() on a view the dialog already holds, so the text appears on the open
			// dialog.
			explain.setText(mMessage);
			close.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	};

	/**
	 * Dispatches by view id: back closes the activity, the share button opens the explanation, and
	 * send checks and submits the answers.
	 */
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (arg0.getId() == R.id.btn_share) {
			// Goes through mShowHandler, so the dialog is built when the handler's looper runs the
			// message rather than inside this click.
			mShowHandler.sendEmptyMessage(0);
		} else if (arg0.getId() == R.id.form_send) {
			// mRequest is decremented once for each required answer found and must reach exactly
			// 0. requiredCount restores it whichever way the send goes.
			int requiredCount = mRequest;
			AddQuestionnaireEvent mFormEvent = new AddQuestionnaireEvent(
					_context, aid, cid, Utility.getWMID());
			for(int a=0; a<mDataList.size(); a++){
				if(mDataList.get(a).choice.equals("0")) continue; // a question not asked is neither counted as required nor sent
				// A text answer is accepted only when its EditText exists, is non-empty and fits
				// within maxlength. Anything else falls through to the keyword checks below, where
				// a text keyword matches neither branch and is not sent.
				if(mMap.get(mDataList.get(a).keyword) != null && 
						mMap.get(mDataList.get(a).keyword).getText().length() <= mDataList.get(a).maxlength &&
						!mMap.get(mDataList.get(a).keyword).getText().toString().equals("")){
					String name;
					try {
						// Text answers are URL-encoded as UTF-8 here; the birthday and sex values
						// below are added as they are.
						name = URLEncoder.encode(mMap.get(mDataList.get(a).keyword).getText().toString(), "utf-8");
						mFormEvent.addNameValuePair(mDataList.get(a).keyword, name);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(mDataList.get(a).required.equals("1")){
						mRequest--;
					}
				} else{
					if(mDataList.get(a).keyword.equals("birthday")){
						// All three parts must be chosen; otherwise the birthday is skipped and,
						// if it is required, keeps mRequest above zero.
						if(mSelectYear.equals("") || mSelectMonth.equals("") || mSelectDay.equals("")){
							continue;
						}else{
							// Joined as year/month/day, so 1990, 05 and 07 give 1990/05/07.
							StringBuffer birth = new StringBuffer();
							birth.append(mSelectYear);
							birth.append("/");
							birth.append(mSelectMonth);
							birth.append("/");
							birth.append(mSelectDay);
							mFormEvent.addNameValuePair(mDataList.get(a).keyword, birth.toString());
							if(mDataList.get(a).required.equals("1")){
								mRequest--;
							}
						}
					} else if(mDataList.get(a).keyword.equals("sex")){
						// Added even when mSelectSex is still empty, and counted toward the
						// required total either way.
						mFormEvent.addNameValuePair(mDataList.get(a).keyword, mSelectSex);
						if(mDataList.get(a).required.equals("1")){
							mRequest--;
						}
					}
				}
			}
            mFormEvent.setHandler(mHandler);
			// With two required questions asked, mRequest starts at 2. If only one is answered the
			// loop leaves 1, so the toast is shown and no request goes out.
			if(mRequest == 0){
				ConnectionService.getInstance().addAction(mFormEvent);
				mRequest = requiredCount; // the count is needed again for the next send
			}else{
				mRequest = requiredCount;
				Toast.makeText(_context, "尚有欄位未填寫，請重新確認", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
