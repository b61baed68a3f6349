/*
 * Lists places fetched from the server, can sort them by distance from the device, and opens a map
 * screen for a tapped place. Construction queues a GetMapEvent on ConnectionService and registers
 * for location updates. The XML reply arrives at mHandler, which appends one MapObject per list
 * element to moduleList and refreshes the adapter. The device position is kept in the static
 * lat1/lng1, which init and onLocationChanged write and the static getDistance reads. The sort
 * button flips isSort, which sorts moduleList through mGPSHandler and decides whether each row
 * shows its distance.
 */
package com.bellero.maker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.bellero.maker.cn.demo2.MapViewActivity;
import com.bellero.maker.connection.ConnectionService;
import com.bellero.maker.connection.event.ConnectionEvent;
import com.bellero.maker.connection.event.EventHandler;
import com.bellero.maker.connection.event.GetMapEvent;
import com.bellero.maker.object.MapObject;
import com.bellero.maker.pic.ImageLoader;
import com.bellero.maker.pic.LoadCallback;
import com.bellero.maker.pic.PicImageView;
import com.bellero.maker.tool.DistanceComparator;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Type1MapListView extends RelativeLayout implements
		View.OnClickListener, LocationListener {

	private TextView mTitle, text;
	private Button mBack;
	private Context _context;
	private ListView mMapList;
	private MapAdapter mAdapter;

	private LocationManager locationManager;
	private String provider;
	/**
	 * Identifiers passed unchanged into GetMapEvent.
	 */
	private String aid, moid, apid;
	double lat, lng;
	/**
	 * Device position shared by all instances and by getDistance; the pair -1/-1 means unknown.
	 */
	static double lat1 = -1, lng1 = -1;

	/**
	 * Rows in display order: mHandler appends to it, mGPSHandler reorders it in place, and the
	 * adapter reads it by position.
	 */
	private List<MapObject> moduleList = new ArrayList<MapObject>();

	private Button mSort;

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		RelativeLayout layout;
		PicImageView img;
		TextView name;
		TextView address;
		TextView distance;
	}

	public void setTitle(String name) {
		mTitle.setText(name);
	}

	public Type1MapListView(Context context, AttributeSet attrs, String aid,
			String moid, String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public Type1MapListView(Context context, String aid, String moid,
			String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	private void init(Context context) {
		_context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_type1_map_list, this, true);
		// The background loads asynchronously and is replaced only on LOAD_SUCCESS; otherwise the
		// layout's own background stays.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context,
					Utility.getAPPLayoutData().inside, new LoadCallback() {

						@Override
						public void result(int state, String url, Object arg) {
							if (state == LoadCallback.LOAD_SUCCESS) {
								Drawable d = new BitmapDrawable(getResources(),
										(Bitmap) arg);
								setBackgroundDrawable(d);
							}
						}
					});
		}

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mSort = (Button) findViewById(R.id.btn_share);

		mMapList = (ListView) findViewById(R.id.map_list);
		mAdapter = new MapAdapter(_context);
		// The reply is handled later through mHandler, so the list starts empty and fills in when
		// the response arrives.
		GetMapEvent mMapEvent = new GetMapEvent(_context, aid, moid, apid);
		mMapEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mMapEvent);
		mMapList.setAdapter(mAdapter);

		mBack.setOnClickListener(this);
		mSort.setOnClickListener(this);

		locationManager = (LocationManager) _context
				.getSystemService(Context.LOCATION_SERVICE);
		// 查找到服务信息
		Criteria criteria = new Criteria();
		// 寻找对应的 LocationProvider
		provider = locationManager.getBestProvider(criteria, false);
		// Updates come at most every 1000 ms with no minimum distance. The provider was chosen
		// with enabledOnly set to false, so it may be a disabled one.
		locationManager.requestLocationUpdates(provider, 1000, 0, this);

		// getLastKnownLocation may return null. The catch then falls back to -1/-1 (unknown),
		// for which getDistance gives -1 until onLocationChanged brings a position.
		Location location = locationManager.getLastKnownLocation(provider);
		try {
			lat1 = location.getLatitude();
			lng1 = location.getLongitude();
		} catch (Exception e) {
			lat1 = -1;
			lng1 = -1;
		}
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {

			// Only SUCCESS responses from GetMapEvent are parsed. Each <list> element
			// becomes one MapObject appended to moduleList.
			if (getClassName(msg).equals(GetMapEvent.class.getName())
					&& msg.what == ConnectionEvent.SUCCESS) {

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();// 创建DocumentBuilderFactory
				// Entity references are kept as nodes instead of being replaced by their text.
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db;
				Document dom = null;// 创建Document
				// A reply that fails to parse is only logged, and moduleList and the list stay as
				// they were.
				try {
					db = dbf.newDocumentBuilder();
					dom = db.parse(new InputSource(new ByteArrayInputStream(
							((String) msg.obj).getBytes("utf-8"))));
					Element root = dom.getDocumentElement();
					NodeList items = root.getElementsByTagName("list");// 返回文档中名为list的元素内容,如果有多个的话返回一个列表
					for (int i = 0; i < items.getLength(); i++) {
						Element item = (Element) items.item(i);
						MapObject mMapObject = new MapObject();
						// Each MapObject fills its own fields from the child nodes of its element.
						mMapObject.setMapContentData(item.getChildNodes());
						moduleList.add(mMapObject);
					}
					mAdapter.notifyDataSetChanged();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}

		}
	};
	/**
	 * Message 0 sorts by distance in ORDER_DISTANCE_ASC order and refreshes the list. A failing
	 * comparator is logged, and the list is shown in its current order.
	 */
	Handler mGPSHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 0) {
				try {
					Collections.sort(moduleList, new DistanceComparator(
							DistanceComparator.ORDER_DISTANCE_ASC));
				} catch (Exception e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * True while sort mode is on: rows show their distances, and rows whose distance is unknown
	 * keep requesting a re-sort.
	 */
	private boolean isSort = false;

	/**
	 * Serves moduleList directly; getItem and getItemId carry no data, so clicks are handled per
	 * row in getView.
	 */
	class MapAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;

		public MapAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return moduleList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			ViewHolder holder;
			// A recycled TextView is not a row layout, so it is replaced by a freshly inflated
			// row.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_type1_map_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView
						.findViewById(R.id.item_map_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_map_name);
				holder.address = (TextView) convertView
						.findViewById(R.id.item_map_address);
				holder.distance = (TextView) convertView
						.findViewById(R.id.item_map_distance);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.map_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(moduleList.get(pos).title);
			holder.address.setText(moduleList.get(pos).address);
			// The icon is loaded only when the place has a non-empty icon URL.
			if (moduleList.get(pos).icon != null
					&& !moduleList.get(pos).icon.equals(""))
				holder.img.setPic(moduleList.get(pos).icon);
			holder.img.setImageFitXY();

			// -1 marks the distance as not ready, both when getDistance cannot compute it and when
			// a coordinate fails to parse.
			double distance = -1;
			try {
				distance = getDistance(moduleList.get(position));
			} catch (NumberFormatException e) {
				// a coordinate that is not a number is shown like a missing one
			}
			int show_distance = (int) distance;
			if (distance == -1) {
				// While sort mode is on, a distance of -1 schedules a sort and refresh 1 s later.
				// Each row in that state adds one more delayed message.
				if (isSort)
					mGPSHandler.sendEmptyMessageDelayed(0, 1000);
				holder.distance.setText("處理中…");
			} else if (distance < 1000) {
				holder.distance.setText(Integer.toString(show_distance) + "公尺");
			} else {
				// Kilometres keep one truncated decimal: 1234.7 becomes 1234, integer division by
				// 100 gives 12, and dividing by 10 gives 1.2.
				float show_distance_float = show_distance / 100;
				show_distance_float = show_distance_float / 10;
				holder.distance.setText(Float.toString(show_distance_float)
						+ "公里");
			}

			// Distances are computed for every row but shown only in sort mode.
			if (!isSort)
				holder.distance.setVisibility(View.GONE);
			else
				holder.distance.setVisibility(View.VISIBLE);

			// At tap time the listener reads the place at this row index and passes its
			// coordinates, title, icon and memo to MapViewActivity.
			holder.layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(_context, MapViewActivity.class);
					mIntent.putExtra("lat", moduleList.get(pos).lat);
					mIntent.putExtra("lng", moduleList.get(pos).lng);
					mIntent.putExtra("title", moduleList.get(pos).title);
					mIntent.putExtra("img", moduleList.get(pos).icon);
					mIntent.putExtra("content", moduleList.get(pos).memo);
					_context.startActivity(mIntent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}

	}

	/**
	 * Returns metres from the location to the shared device position (lat1, lng1), or -1 when
	 * either stored coordinate parses to 0 or the device position is unknown (-1/-1). A
	 * coordinate string that cannot be parsed throws NumberFormatException.
	 */
	public static double getDistance(MapObject mStoreObject) {
		// distanceBetween writes the distance in metres to results[0]; the other slots have room
		// for bearings.
		float[] results = new float[3];
		// Coordinates are parsed as float and then widened, so they keep only float precision.
		double lng2 = Float.parseFloat(mStoreObject.lng);
		double lat2 = Float.parseFloat(mStoreObject.lat);
		double s = -1;
		// The device check uses ||, so only the exact pair -1/-1 counts as an unknown position.
		if (lat2 != 0 && lng2 != 0 && (lat1 != -1 || lng1 != -1)) {
			Location.distanceBetween(lat2, lng2, lat1, lng1, results);
			BelleRoLog.d("distance = " + Integer.toString((int) results[0]));
			s = results[0];
		}
		return s;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		} else if (view.getId() == R.id.btn_share) {
			// Entering sort mode sorts and refreshes at once; leaving it only hides the distances
			// and keeps the sorted order.
			if (!isSort) {
				mSort.setText("取消");
				mGPSHandler.sendEmptyMessage(0);
				isSort = true;
			} else {
				mSort.setText("排序");
				isSort = false;
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the shared position changes here; rows show the new distances the next time the
		// list binds them.
		lat1 = location.getLatitude();
		lng1 = location.getLongitude();
	}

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
