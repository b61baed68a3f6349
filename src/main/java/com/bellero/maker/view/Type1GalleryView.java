/*
 * Shows a full-screen gallery of picture URLs that can be swiped without end, with a top title
 * popup and a bottom control popup, inside an Activity that its Context is cast to. A pager
 * adapter reuses three PicImageView pages and maps each pager position onto them, and onto the
 * picture list, by remainder. A single tap toggles the two popups after a 300 ms wait, and a
 * double tap opens the tapped bitmap in another activity. The popups first appear 100 ms after
 * construction and are hidden again 5 s after that show or after any page change. The play control
 * drives a handler that advances the pager every 3 s while the autoPlay flag is set.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.bellero.maker.cn.demo2.ImageViewTestActivity;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.tool.BelleRoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Type1GalleryView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Vertical offset in pixels for the top popup: 44 dp scaled by screen density and rounded, so
	 * density 2.0 gives 88 and density 1.5 gives 66.
	 */
	int dpInt;

	static final int NORMAL_TYPE = 0;
	static final int VIEW_TYPE = 1;
	private ViewPager mPager;
	private TextView mTitle;
	private ImageView mBack, mPlay, mPre, mNext;
	private Button mBackBtn;
	private ArrayList<String> mTitleList;
	private ArrayList<String> mList;
	private MyPagerAdapter mAdapter;

	private boolean autoPlay;
	/**
	 * Pager position that the controls and auto-play step from. It is never wrapped, so it can
	 * grow past the list sizes, and readers reduce it by remainder where they index a list.
	 */
	private int index;
	private AutoPlayHandler autoPlayHandler;
	private Message message;
	/**
	 * The three page views that the adapter hands out in turn; the tap listeners capture their
	 * slot in this list.
	 */
	private List<PicImageView> mListViews = new ArrayList<PicImageView>();
	Context _context;
	private int textIndex;

	/**
	 * Jumps the pager and the title to position, which must be a valid index into the title list
	 * because it is used here without remainder.
	 */
	public void setCurrentImage(int position) {
		textIndex = position;
		index = position;
		mPager.setCurrentItem(index);
		mTitle.setText(mTitleList.get(position));
	}

	public Type1GalleryView(Context context, AttributeSet attrs,
			ArrayList<String> galleryList, ArrayList<String> titleList) {
		super(context, attrs);
		_context = context;
		mList = galleryList;
		mTitleList = titleList;
		init(_context);
	}

	public Type1GalleryView(Context context, ArrayList<String> galleryList,
			ArrayList<String> titleList) {
		super(context);
		_context = context;
		mList = galleryList;
		mTitleList = titleList;
		init(_context);
	}

	private void init(Context context) {
		_context = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attach set to true makes this view the parent, so the findViewById calls
		// below search the inflated gallery.
		mInflater.inflate(R.layout.view_type1_gallery, this, true);
		mPager = (ViewPager) findViewById(R.id.image_viewer);
		mBackBtn = (Button) findViewById(R.id.btn_back);

		View menuWindowViewUp = mInflater.inflate(
				R.layout.view_type1_gallery_popmenu_up, null);
		View menuWindowViewDown = mInflater.inflate(
				R.layout.view_type1_gallery_popmenu_down, null);
		// Both popups span the full width and are always shown and dismissed as a pair by the
		// handlers below.
		menuWindowUp = new PopupWindow(menuWindowViewUp,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menuWindowDown = new PopupWindow(menuWindowViewDown,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menuWindowDown.setAnimationStyle(android.R.style.Animation_Dialog);
		menuWindowUp.setAnimationStyle(android.R.style.Animation_Dialog);
		menuWindowUp.setOutsideTouchable(true);
		menuWindowDown.setOutsideTouchable(true);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) _context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		float scale = _context.getResources().getDisplayMetrics().density;
		dpInt = (int) (44 * scale + 0.5f);

		mTitle = (TextView) menuWindowViewUp.findViewById(R.id.image_title);

		mBack = (ImageView) menuWindowViewDown
				.findViewById(R.id.image_control_close);
		mPlay = (ImageView) menuWindowViewDown
				.findViewById(R.id.image_control_play);
		mPre = (ImageView) menuWindowViewDown
				.findViewById(R.id.image_control_pre);
		mNext = (ImageView) menuWindowViewDown
				.findViewById(R.id.image_control_next);
		mBack.setOnClickListener(this);

		mPlay.setOnClickListener(this);
		mPre.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);

		mAdapter = new MyPagerAdapter();
		mPager.setAdapter(mAdapter);
		// Three views are reused for every position: position p uses view p % 3, so position 7
		// uses view 1.
		for (int i = 0; i < 3; i++) {
			final PicImageView img = new PicImageView(_context);
			final int pos = i;
			mListViews.add(img);
			mListViews.get(i).setOnTouchListener(new OnTouchListener() {
				// Time of the last lone press on this page; zero means no single tap is pending.
				long before_click = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						long click_time = System.currentTimeMillis();
						BelleRoLog.e("click_time = " + click_time);
						// A second press within 300 ms cancels the pending single-tap toggle and
						// opens the bitmap. Otherwise this press posts the toggle for 300 ms
						// later, so a single tap only takes effect after that wait.
						if (click_time - before_click < 300) { // double click
							clickHandler.removeMessages(NORMAL_TYPE);
							Intent mIntent = new Intent(_context,
									ImageViewTestActivity.class);
							mIntent.putExtra("bitmap", mListViews.get(pos)
									.getBitmap());
							_context.startActivity(mIntent);
							// Resetting the time makes a third quick press start a new tap instead
							// of counting as another double tap.
							before_click = 0;
						} else {
							before_click = System.currentTimeMillis();
							clickHandler.sendEmptyMessageDelayed(NORMAL_TYPE,
									300);
						}
					}
					// Returning false leaves the touch unconsumed, so the pager still receives it
					// and can handle swipes.
					return false;
				}
			});
		}
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each page change restarts the 5 s countdown that hides the popups.
				restartTimer();
				index = position;
				// The title follows the page by remainder; with 4 titles, position 9 shows title
				// 1.
				mTitle.setText(mTitleList.get(position % mTitleList.size()));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The one-off timer runs on its own thread and only sends a message to showHandler, which
		// handles it on the thread this view was built on.
		timer = new Timer();
		timer.schedule(new initPopupWindow(), 100);
	}

	/**
	 * Toggles the popup pair on each NORMAL_TYPE message. Hiding them also cancels the hide
	 * countdown, while showing them from here does not start one.
	 */
	Handler clickHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			BelleRoLog.e("HANDLER: ");
			switch (msg.what) {
			case NORMAL_TYPE:
				BelleRoLog.e("NORMAL_TYPE");
				if (!menuWindowUp.isShowing()) {
					Rect rect = new Rect();
					((Activity) _context).getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(rect);
					// The top popup sits below the top edge of the visible frame, pushed down by
					// dpInt.
					menuWindowUp.showAtLocation(Type1GalleryView.this,
							Gravity.TOP | Gravity.LEFT, 0, rect.top + dpInt);// 设置layout在PopupWindow中显示的位置
					menuWindowDown.showAtLocation(Type1GalleryView.this,
							Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
				} else {
					menuWindowUp.dismiss(); // 关闭
					menuWindowDown.dismiss();// 关闭
					stopTimer();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts loopFunc to hideHandler after mTimerTime (5000 ms). hideHandler overrides
	 * dispatchMessage without running the callback, so the delivery dismisses the popups instead
	 * of running loopFunc.
	 */
	public void startTimer() {
		hideHandler.postDelayed(loopFunc, mTimerTime);
		
		
	}

	/**
	 * Removes only the loopFunc post, which cancels a pending hide; with nothing pending it does
	 * nothing.
	 */
	public void stopTimer() {
		hideHandler.removeCallbacks(loopFunc);
	}

	/**
	 * Stopping first drops any pending hide, so the 5 s count starts again from now.
	 */
	public void restartTimer() {
		stopTimer();
		startTimer();
	}

	/**
	 * Receives the loopFunc posts made by startTimer. Because dispatchMessage is overridden, every
	 * delivery hides both popups if the top one is showing, whatever callback it carries.
	 */
	private Handler hideHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (menuWindowUp.isShowing()) {
				menuWindowUp.dismiss(); // 关闭
				menuWindowDown.dismiss();// 关闭
			}
		};
	};

	private Runnable loopFunc = new Runnable() {
		@Override
		public void run() {
			showHandler.sendEmptyMessage(0);
		}
	};
	/**
	 * Delay in ms before a shown popup pair is hidden; it is read again at each startTimer call.
	 */
	private int mTimerTime = 5000;
	private Timer timer;
	private PopupWindow menuWindowUp;
	private PopupWindow menuWindowDown;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mCtrlLayout;
	/**
	 * Shows the popups if they are hidden and then starts the hide countdown; its message comes
	 * from the timer thread of initPopupWindow.
	 */
	Handler showHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!menuWindowUp.isShowing()) {
				Rect rect = new Rect();
				((Activity) _context).getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(rect);
				menuWindowUp.showAtLocation(Type1GalleryView.this,
						Gravity.TOP | Gravity.LEFT, 0, rect.top + dpInt);// 设置layout在PopupWindow中显示的位置
				menuWindowDown.showAtLocation(Type1GalleryView.this,
						Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
			}
			startTimer();
		}
	};

	/**
	 * Each message either advances one page and schedules the next step in 3 s, or, once autoPlay
	 * is false, reapplies the current index and ends the chain.
	 */
	class AutoPlayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (autoPlay) {

				index++;
				mPager.setCurrentItem(index);
				// Using what 0 lets autoPlay() cancel a pending step with removeMessages(0).
				message = autoPlayHandler.obtainMessage(0);

				sendMessageDelayed(message, 3000L);
			} else {

				mPager.setCurrentItem(index);
			}

		}
	}

	/**
	 * A new handler is made on each toggle, after the old one's pending step is dropped. Turning
	 * play on delays the first advance by 2 s; turning it off re-posts the current index at once.
	 */
	private void autoPlay() {
		if (autoPlayHandler != null)
			autoPlayHandler.removeMessages(0);
		autoPlayHandler = new AutoPlayHandler();
		message = new Message();
		if (autoPlay) {
			autoPlayHandler.sendMessageDelayed(message, 2000L);
		} else {
			autoPlayHandler.sendMessageDelayed(message, 0);
		}

	}

	/**
	 * Reports Integer.MAX_VALUE pages so that swiping never reaches an end; the view and the
	 * picture for a page both come from its position by remainder.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {

			if (position >= mListViews.size()) {
				position = position % mListViews.size();
			}
			if (position < 0) {
				position = -position;
			}

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// addView throws when the reused view still has a parent; the exception is swallowed,
			// so an attached view stays in place and is still returned.
			try {
				((ViewPager) collection).addView(
						mListViews.get(position % mListViews.size()), 0);
			} catch (Exception e) {
			}

			// With 5 pictures, position 7 puts picture 2 into view 1.
			mListViews.get(position % mListViews.size())
					.setPic(mList.get(position % mList.size()));
			return mListViews.get(position % mListViews.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is the
			// match.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * Close and back both dismiss the popups before finishing the activity with a slide-out
	 * transition.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_control_close) {
			if (menuWindowUp.isShowing()) {
				menuWindowUp.dismiss(); // 关闭
				menuWindowDown.dismiss();// 关闭
			}
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.image_control_play) {
			// Turning play on while the popups are up also hides them and cancels their countdown;
			// autoPlay() then starts or ends the chain.
			autoPlay = !autoPlay;
			if (menuWindowUp.isShowing() && autoPlay) {
				menuWindowUp.dismiss(); // 关闭
				menuWindowDown.dismiss();// 关闭
				stopTimer();
			}
			autoPlay();
		} else if (v.getId() == R.id.image_control_pre) {
			// Previous stops at 0, but next has no upper bound; with 3 titles, index 4 shows title
			// 1.
			if (index > 0) {
				index--;
			}
			mPager.setCurrentItem(index);
			mTitle.setText(mTitleList.get(index % mTitleList.size()));
		} else if (v.getId() == R.id.image_control_next) {
			index++;
			mPager.setCurrentItem(index);
			mTitle.setText(mTitleList.get(index % mTitleList.size()));
		} else if (v.getId() == R.id.btn_back) {
			if (menuWindowUp.isShowing()) {
				menuWindowUp.dismiss(); // 关闭
				menuWindowDown.dismiss();// 关闭
			}
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

	}

	/**
	 * Shows the popups once, 100 ms after init, through showHandler.
	 */
	private class initPopupWindow extends TimerTask {

		@Override
		public void run() {
			showHandler.sendEmptyMessage(0);
			// the timer has no other task, so its thread ends here
			timer.cancel();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Losing focus cancels the pending hide, so popups that are showing stay up until they are
		// toggled.
		if (!hasWindowFocus) {
			stopTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The gallery's window is gone (closed or recreated): the slideshow stops posting and the
		// popups close with it.
		autoPlay = false;
		menuWindowUp.dismiss();
		menuWindowDown.dismiss();
	}
}
