/*
 * Shows one place on a Google map. The intent's "lat" and "lng" strings set a destination marker
 * and a zoom-16 camera, and tapping that marker's info window opens MapDetailActivity with the
 * place's title, picture path and text. Meanwhile the activity listens for the device location
 * through LocationManager, storing each fix in myLat/myLng and dropping a start marker there. The
 * share button opens a maps directions URL to the destination, starting from the last fix if one
 * has arrived.
 */
package com.bellero.maker.cn.demo2;

import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bellero.maker.connection.ConnectionService;

public class MapViewActivity extends FragmentActivity implements View.OnClickListener, LocationListener {

    /**
     * Destination coordinates parsed in onCreate; the share button reads them as well.
     */
    double lat;
    double lng;
    private TextView mTitle;
    private Button mShare;
    private Button mBack;

    private GoogleMap mMap;
    private String mLat;
    private String mLng;
    private String mapName = "";
    private String imgPath = "";
    private String content = "";
    /**
     * The pair -1/-1 means "no fix yet" and is tested in onClick; onLocationChanged overwrites
     * both values.
     */
    double myLat = -1;
    double myLng = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_type1_mapview);
        mMap = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();

        mTitle = (TextView) findViewById(R.id.module_2_title_name);
        mBack = (Button) findViewById(R.id.btn_back);
        mShare = (Button) findViewById(R.id.btn_share);

        // Each extra is copied only when present, so a missing "title", "img" or "content" keeps
        // its "" default.
        if(getIntent().getStringExtra("lat") != null)
        	mLat = getIntent().getStringExtra("lat");
        if(getIntent().getStringExtra("lng") != null)
        	mLng = getIntent().getStringExtra("lng");
        
        if(getIntent().getStringExtra("title") != null)
        	mapName = getIntent().getStringExtra("title");
        if(getIntent().getStringExtra("img") != null)
        	imgPath = getIntent().getStringExtra("img");
        if(getIntent().getStringExtra("content") != null)
        	content = getIntent().getStringExtra("content");
        
        if(mapName!=null)
        	mTitle.setText(getIntent().getStringExtra("title"));
        
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        
        // Updates are requested at most every 1000 ms with no minimum distance. Passing false to
        // getBestProvider lets it pick a provider that is not currently enabled.
        locationManager.requestLocationUpdates(locationManager.getBestProvider(new Criteria(), false), 1000, 0, this);
        
        // The strings go through Float, so the double fields carry float precision. For example,
        // "25.03" becomes about 25.0300006866, and that value is what the share URL prints.
        lng = Float.parseFloat(mLng);
    	lat = Float.parseFloat(mLat);

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        Marker marker = mMap
                .addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .title(""));
        // The built-in my-location layer stays off; the device position is shown only by the
        // markers that onLocationChanged adds.
        mMap.setMyLocationEnabled(false);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
        // Set before showInfoWindow so the window opened below is built by this adapter.
        mMap.setInfoWindowAdapter(new EventInfoWindowAdapter());
        marker.showInfoWindow();
        // The extras use the keys MapDetailActivity reads; the picture path received as "img" is
        // sent on as "path".
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
        		Intent mIntent1 = new Intent();
        		mIntent1.setClass(MapViewActivity.this,
        				MapDetailActivity.class);
        		mIntent1.putExtra("path", imgPath);
        		mIntent1.putExtra("title", mapName);
        		mIntent1.putExtra("content", content);
        		startActivity(mIntent1);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
            }
        });
        mBack.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }
    @Override
	 protected void onResume() {
	     ConnectionService.getInstance().setErrorMsg(this);
		 super.onResume();
	 }

    /** Supplies the info window contents showing the map name. */
    private class EventInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Returning null keeps the map's default window frame and makes the map call
         * getInfoContents for the inside.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
        	// Inflated anew for each window. It shows mapName for any marker, including the start
        	// markers added in onLocationChanged.
        	View mWindow = getLayoutInflater().inflate(R.layout.view_map_content, null);
        	TextView name = ((TextView) mWindow.findViewById(R.id.map_name));
            name.setText(mapName);
            return mWindow;
        }
    }

    
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
		} else
			if(v.getId() == R.id.btn_share){
				// Only the exact -1/-1 pair gets the destination-only URL; otherwise the last fix
				// becomes saddr. For example, a fix at 45.0, 7.6 with destination 45.5, 7.25 gives
				// saddr=45.0%207.6&daddr=45.5%207.25, where %20 is an encoded space between
				// latitude and longitude.
				if(myLat==-1 && myLng==-1)
				{
				    Uri uri = Uri.parse("http://maps.google.com/maps?f=d&daddr=" + String.valueOf(lat) + "%20" + String.valueOf(lng) + "&hl=en");
				    Intent it = new Intent(Intent.ACTION_VIEW, uri);
				    startActivity(it);
				}
				else
				{
				 Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr=" + String.valueOf(myLat) + "%20" + String.valueOf(myLng) +"&daddr=" + String.valueOf(lat) + "%20" + String.valueOf(lng) + "&hl=en");
			    Intent it = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(it);
				}
				
			}
	}
	@Override
	public void onLocationChanged(Location location) {
		// Each new fix adds another azure marker, and earlier ones stay on the map.
		myLat = location.getLatitude();
		myLng = location.getLongitude();
		
		LatLng locationCoords = new LatLng(myLat, myLng);
        mMap.addMarker(new MarkerOptions()
                .position(locationCoords)
                .title("Start")
                .snippet("Inizio del percorso")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

	}
	/**
	 * Provider changes are ignored, and the last stored fix keeps being used.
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
