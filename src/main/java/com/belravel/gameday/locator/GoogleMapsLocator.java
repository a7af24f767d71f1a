/*
 * Shows a map centred on a latitude and longitude, with a title, all taken from the launching
 * intent's extras. onCreate stores these extras before the superclass setup runs. populateViews
 * inflates the layout and takes the map from its fragment. Each time the activity resumes,
 * onResume checks Google Play services, then either shows the services error dialog or moves the
 * camera through setupMap. A background task can also query the Places nearby-search endpoint
 * around the same point and collect the names of the results.
 */
package com.belravel.gameday.locator;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMapsLocator extends YinzUniversalActivity  {

	/**
	 * Request code passed to the Play services error dialog and matched again in onActivityResult.
	 */
	private final int PLAY_SERVICES_REQUEST = 0;
	private GoogleMap map;
	public static final String EXTRA_LAT = "Google Maps Locator activity extra latitude";
	public static final String EXTRA_LNG = "Google Maps Locator Activity extra longitude";
	public static final String EXTRA_TITLE = "Google Maps Locator activity extra title";
	private float lat;
	private float lng;
	private String title;
	private String browserApiKey;
	
	@Override
	public void onCreate(Bundle data)
	{
		Intent i = getIntent();
		title = i.getStringExtra(EXTRA_TITLE);
		// Missing extras default to 0, so an intent without coordinates centres the map at 0,0.
		lat = i.getFloatExtra(EXTRA_LAT,0);
		lng = i.getFloatExtra(EXTRA_LNG,0);
		getActionBar().setTitle(title);
		// The extras are read before super.onCreate, so lat, lng and title are already set when
		// the superclass setup begins.
		super.onCreate(data);
	}

	@Override
	protected void populateViews()
	{
		super.populateViews();
		setContentView(R.layout.google_maps_locator_activity);
		// The map reference can be null here; setupMap checks it before moving the camera.
		map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.google_maps_locator_map)).getMap();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		int avail = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(avail != ConnectionResult.SUCCESS)
		{
			DLog.v("Google Play services is unavailable!");
			// getErrorDialog can return null for error codes it has no dialog for, hence the null
			// check before show().
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(avail, (android.app.Activity) this, PLAY_SERVICES_REQUEST);
			if (errorDialog != null)
				errorDialog.show();
		}else{
			setupMap();
		}
	}

	private void setupMap() {
		if(map != null)
		{
			DLog.v("Map != null");
			// Zoom 18 gives a close, street-level view of the single point; no marker is added.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 18));
		}else{
			DLog.v("UNABLE TO LOAD MAP");
		}		
	}
	
	private String getPlacesUrl()
	{
		// Results are ranked by distance from the same lat,lng the camera uses and filtered by the
		// keyword; browserApiKey is appended exactly as it stands.
		return "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="+lat+","+lng+"&rankby=distance&keyword=MSG&key="+browserApiKey;
	}
	
	private class GetPlacesDataThread extends AsyncTask<Void,Void,List<String>>
	{

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> ret = new ArrayList<String>();
			try
			{
				Connection c = ConnectionFactory.getConnection(getPlacesUrl(), ConnectionFactory.RequestMethod.GET, null, null, null, false, true, false);
				if(c.dataValid)
				{
					JSONObject json = new JSONObject(new String(c.data));
					JSONArray arr = json.getJSONArray("results");
					for(int i=0;i<arr.length();i++)
					{
						JSONObject result = (JSONObject) arr.getJSONObject(i);
						ret.add(result.getString("name"));
					}
				}
			}catch(Exception e)
			{
				DLog.e("Error retrieving places data", e);
			}
			DLog.v(ret.toString());
			return ret;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PLAY_SERVICES_REQUEST) {
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS)
			{
				setupMap();
			}
		}

	}
	
	@Override
	public int getAnalyticsMajorResource(){
		// Analytics resource reported for this screen.
		return R.string.analytics_res_major_venue_floor_map;
	}

}
