/*
 * Builds the application settings screen: stored preferences (auto-refresh period, article text
 * size, beacon switch) are loaded, a list of row descriptors is assembled, and one inflated view
 * per row is added to a vertical frame. Spinner choices are written at once to SharedPreferences
 * and to static fields read elsewhere in the app. Notification checkboxes go through onClick to
 * handlers that call BetterC2DMManager, whose results come back through the RegistrationListener
 * callbacks; these hide the spinner, clear the pending flag, and then either start the next step
 * or restore checkbox state. Turning notifications off takes two steps: every tag is set false,
 * and only a successful settings update then starts the opt-out.
 */
package com.belravel.gameday.settings.application;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FontService;
import com.belravel.common.android.util.KeyValuePair;
import com.belravel.common.android.util.Popup;
import com.belravel.gameday.gcm.BetterC2DMManager;
import com.belravel.gameday.gcm.NotificationTag;
import com.belravel.gameday.gcm.NotificationTags;
import com.belravel.gameday.gimbal.GimbalManager;
import com.belravel.gameday.media.news.NewsActivity;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ApplicationSettingsActivity extends YinzUniversalActivity implements BetterC2DMManager.RegistrationListener
{
	/**
	 * Preference file name and keys; the string values are the stored keys, so renaming them drops
	 * previously saved settings.
	 */
	public static final String APP_SETTINGS_PREF_FILENAME = "Application Settings Preferences Filename";
	public static final String PREFERENCE_AUTOREFRESH_PERIOD = "Application Settings Preference Auto Refresh";


	public final static String PREFERENCE_ARTICLE_TEXT_SIZE = "Application Settings Preference Article Text Size";


	public static final String PREFERENCE_ENABLE_SONIC = "Application Settings Preference Enable Sonic Notify";
	public static final String PREFERENCE_BEACONS_ENABLED = "Application Settings Preference Beacons Enabled";

	public static String PRIVACY_URL;
	
	/**
	 * Intent extra read in onCreate; when true, the screen opts in as soon as it is created.
	 */
	public final static String EXTRA_FROM_POPUP = "Notifications enabled from popup";
	public final static String EXTRA_TEST_TAG = "Notifications include test tag";
	
	private static final int REQUEST_AUTOREFRESH = 0,
							 REQUEST_ARTICLE_TEXT_SIZE = 1,
			  				 REQUEST_ZOS_SERVICE = 2,
			 				 REQUEST_HOME_LIST = 3;
	
	/**
	 * Row descriptors in display order, built by setupList and read in that order by populateList.
	 */
	private ArrayList<ApplicationSettingsActivity.ApplicationSettingsRow> array;
	private boolean pushEnableddFromPopup = false;
	
	private View rootView, buttonLeft, buttonRight;
	private LinearLayout listFrame;
	
	private Spinner refreshSpinner;
	private long updatePeriod;
	/**
	 * Filled by getRefreshArray; positionOfRefreshValue searches this list, so it must be built
	 * first.
	 */
	private ArrayList<KeyValuePair<Long>> refreshRates;

	private Spinner textSizeSpinner;
	private int articleTextSize;
	private ArrayList<KeyValuePair<Integer>> textSizes;


	private CheckBox enabled, disabled, beaconEnabled, beaconDisabled;
	/**
	 * Checkboxes changed by the last single-tag request; onSettingsUpdateError re-checks box_old
	 * and unchecks box_new to undo that change.
	 */
	private CheckBox[] box_new, box_old;
	/**
	 * On and off boxes for each visible tag, added in pairs and tagged with their NotificationTag
	 * so checkBoxForId can find them by tag_id.
	 */
	private ArrayList<CheckBox> enableBoxes, disableBoxes;
	/**
	 * True while an opt-in or bulk disable is in progress; notification clicks are ignored until a
	 * callback clears it.
	 */
	private boolean pending;
	private boolean disabling = false;
	private NotificationTags tag_data;
	private boolean testing = false;
	/**
	 * Static, so the value loaded in populateViews is shared by every instance of this screen.
	 */
	private static boolean beaconsEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Read before super.onCreate; enabled and disabled are assigned in populateList, so they
		// must exist by the time super.onCreate returns for the block below to work.
		pushEnableddFromPopup = this.getIntent().getBooleanExtra(EXTRA_FROM_POPUP, false);

		super.onCreate(savedInstanceState);
		if (pushEnableddFromPopup) {
			// Cleared so the opt-in from the popup runs once per creation.
			pushEnableddFromPopup = false;
			enableNotifications();
			enabled.setChecked(true);
			disabled.setChecked(false);
		}
	}
	
	@Override
	protected void populateViews()
	{
		// Mode 0 is Context.MODE_PRIVATE; the defaults are a 16-point text size,
		// AutoupdateManager.DEFAULT_PERIOD and GimbalManager.GIMBAL_ENABLED.
		SharedPreferences prefs = super.getSharedPreferences(ApplicationSettingsActivity.APP_SETTINGS_PREF_FILENAME, 0);
		updatePeriod = prefs.getLong(ApplicationSettingsActivity.PREFERENCE_AUTOREFRESH_PERIOD, AutoupdateManager.DEFAULT_PERIOD);
		DLog.v("Update period from prefs: " + updatePeriod);
		articleTextSize = prefs.getInt(ApplicationSettingsActivity.PREFERENCE_ARTICLE_TEXT_SIZE, 16);
		beaconsEnabled = prefs.getBoolean(ApplicationSettingsActivity.PREFERENCE_BEACONS_ENABLED, GimbalManager.GIMBAL_ENABLED);


		// Recreated here so that rebuilding the list does not keep boxes from an earlier layout.
		this.disableBoxes = new ArrayList<CheckBox>();
		this.enableBoxes = new ArrayList<CheckBox>();

		// Must be fetched before setupList, which adds notification rows only when this data is
		// non-empty.
		tag_data = BetterC2DMManager.getTagData();
		this.setContentView(R.layout.settings_activity);

		rootView = this.findViewById(R.id.root);

		buttonLeft = this.findViewById(R.id.settings_button_left);
    	buttonLeft.setVisibility(View.GONE);


		buttonRight = this.findViewById(R.id.settings_button_right);
    	buttonRight.setVisibility(View.GONE);
		
    	// The version label shows the package's versionName; if the lookup fails, the error is
    	// logged and the label keeps its layout text.
    	try {
    		TextView appVersionView = (TextView)this.findViewById(R.id.app_version);
			appVersionView.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			DLog.e("Error getting package version", e);
		}
		listFrame = (LinearLayout)this.findViewById(R.id.table_list_frame);

		// setupList fills array, and populateList reads it, so the order matters.
		setupList();
		populateList();
	}
	
	private void setupList(){
		// Fixed rows come first: a section header (the one-argument constructor gives HEADER) and
		// the two spinner rows.
		this.array = new ArrayList<ApplicationSettingsActivity.ApplicationSettingsRow>(Arrays.asList(new ApplicationSettingsRow[]{
			new ApplicationSettingsRow("APPLICATION"),
			new ApplicationSettingsRow("Auto-Refreshing", ApplicationSettingsRow.Type.AUTOREFRESH),
			new ApplicationSettingsRow("Article Text Size", ApplicationSettingsRow.Type.ARTICLE_TEXT_SIZE),
		}));
		// tag_data is null while push is off in the config (BetterC2DMManager.init never ran).
		if (this.tag_data != null && this.tag_data.size()>0) {
			this.array.add(new ApplicationSettingsRow("NOTIFICATIONS"));
			this.array.add(new ApplicationSettingsRow("Enable Notifications",ApplicationSettingsRow.Type.NOTIFICATION_ENABLE));
			for (NotificationTag t : tag_data) {
				// Hidden tags get no row, so no boxes exist for them in enableBoxes or
				// disableBoxes.
				if (!t.hidden) {
					this.array.add(new ApplicationSettingsRow(t));
				}
			}
		}
		
		// Beacon rows appear only when the Gimbal feature flag is on.
		if (GimbalManager.GIMBAL_ENABLED) {
			this.array.add(new ApplicationSettingsRow("BEACON COMMUNICATIONS"));
			this.array.add(new ApplicationSettingsRow("Enable Beacon Communications",ApplicationSettingsRow.Type.BEACON_ENABLE));

		}
		
	}

	private void populateList()
	{
		// Cleared first so that a repeated call does not add the rows twice.
		this.listFrame.removeAllViews();		
		for (ApplicationSettingsRow spif_obj : array) {
			View v = null;
			// Row types without a case here leave v null and are skipped by the check at the end
			// of the loop.
			switch (spif_obj.type)
			{
				case HEADER:
					v = getHeaderRow(spif_obj);
					break;
				case ARTICLE_TEXT_SIZE:
					v = getChoiceSettingRow(spif_obj);
					this.textSizeSpinner = (Spinner)v.findViewById(R.id.setting_spinner);
					AdapterView.OnItemSelectedListener text = new AdapterView.OnItemSelectedListener() {
			            @Override
			            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
							// The selected KeyValuePair carries the point size as its value; it is
							// saved at once through setArticleTextSize.
							KeyValuePair<Integer> seelcted = (KeyValuePair<Integer>)textSizeSpinner.getSelectedItem();
							DLog.v("Called TEXT SIZE  onItemSelected: seelcted item: pair key: " + seelcted.getKey() + " value: " + seelcted.getValue());
							ApplicationSettingsActivity.this.setArticleTextSize(seelcted.getValue());
			            }
			            @Override
			            public void onNothingSelected(AdapterView<?> parentView) {}
					};
					// The adapter is set and textSizes is built before setSelection looks up the
					// stored size; the listener is attached last.
					this.setAdapterArray(getTextSizeArray(),textSizeSpinner);
					textSizeSpinner.setSelection(positionOfTextSizeValue(articleTextSize));
					textSizeSpinner.setOnItemSelectedListener(text);
					break;
				case AUTOREFRESH:
					v = getChoiceSettingRow(spif_obj);
					refreshSpinner = (Spinner)v.findViewById(R.id.setting_spinner);
					AdapterView.OnItemSelectedListener ref = new AdapterView.OnItemSelectedListener() {
			            @Override
			            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
							// The selected pair's value is the period in milliseconds; 0 stands
							// for the "Off" entry.
							KeyValuePair<Long> seelcted = (KeyValuePair<Long>)refreshSpinner.getSelectedItem();
							DLog.v("Called AUTOREFRESH onItemSelected: seelcted item: pair key: " + seelcted.getKey() + " value: " + seelcted.getValue());
							ApplicationSettingsActivity.this.setAutorefreshPeriod(seelcted.getValue());
			            }
			            @Override
			            public void onNothingSelected(AdapterView<?> parentView) {}
					};
					this.setAdapterArray(getRefreshArray(),refreshSpinner);
					// A stored period that is not in the list falls back to position 0; for
					// example, 45000 matches no entry and selects "Off".
					refreshSpinner.setSelection(positionOfRefreshValue(updatePeriod));
					refreshSpinner.setOnItemSelectedListener(ref);
					break;				
				// Gets only the labelled choice layout, with no adapter or listener.
				case HOME_PLAYS_LIST:
					v = getChoiceSettingRow(spif_obj);
					break;
				case NOTIFICATION_ENABLE:
					v = getEnableSettingRow(spif_obj);
					enabled = (CheckBox)v.findViewById(R.id.setting_enabled_checkbox);
					enabled.setTypeface(FontService.primaryRegular(), 0);
					disabled = (CheckBox)v.findViewById(R.id.setting_disabled_checkbox);
					disabled.setTypeface(FontService.primaryRegular(), 0);
					
					// The activity handles clicks; onClick sends these boxes to
					// onNotificationSettingClick because they carry no "BEACON" tag.
					enabled.setOnClickListener(this);
					disabled.setOnClickListener(this);
					// The master pair reflects BetterC2DMManager.HAS_OPTED_IN at the time the list
					// is built.
					enabled.setChecked(BetterC2DMManager.HAS_OPTED_IN);
					disabled.setChecked(!BetterC2DMManager.HAS_OPTED_IN);
					break;
				case NOTIFICATION_SETTING:
					v = getEnableSettingRow(spif_obj);
					NotificationTag t = spif_obj.tag;
					CheckBox on = (CheckBox)v.findViewById(R.id.setting_enabled_checkbox);
					on.setTypeface(FontService.primaryRegular(), 0);
					CheckBox off = (CheckBox)v.findViewById(R.id.setting_disabled_checkbox);
					off.setTypeface(FontService.primaryRegular(), 0);
					TextView tv = (TextView)v.findViewById(R.id.setting_label);
					tv.setText(t.description);
					
					on.setOnClickListener(this);
					on.setChecked(t.enabled);
					// The NotificationTag stored on each box is what the click handlers and
					// checkBoxForId read back.
					on.setTag(t);
					off.setChecked(!t.enabled);
					off.setOnClickListener(this);
					off.setTag(t);
					// The on and off boxes are added together, so each tag has one entry in each
					// list.
					enableBoxes.add(on);
					disableBoxes.add(off);
					break;
					
				case BEACON_ENABLE:
					v = getEnableSettingRow(spif_obj);
					// The "BEACON" string tag on the row and its boxes is what onClick checks to
					// route to onBeaconSettingClick.
					v.setTag("BEACON");

					beaconEnabled = (CheckBox)v.findViewById(R.id.setting_enabled_checkbox);
					beaconEnabled.setTag("BEACON");
					beaconEnabled.setTypeface(FontService.primaryRegular(), 0);
					// Exactly one of the two boxes starts checked, depending on the loaded beacon
					// setting.
					if (beaconsEnabled) {
						beaconEnabled.setChecked(true);
					}
					beaconDisabled = (CheckBox)v.findViewById(R.id.setting_disabled_checkbox);
					beaconDisabled.setTypeface(FontService.primaryRegular(), 0);
					beaconDisabled.setTag("BEACON");
					if (!beaconsEnabled)
						beaconDisabled.setChecked(true);
					
					beaconEnabled.setOnClickListener(this);
					beaconDisabled.setOnClickListener(this);

					break;
			}
			
			if (v != null) {
				listFrame.addView(v);				
			}
		}
	}
	
	/**
	 * Uses separate layouts for the closed spinner and for its dropdown items.
	 */
	private <T> void setAdapterArray(ArrayList<T> arr, Spinner spinner) {
		ArrayAdapter<T> adapter = new ArrayAdapter<T>(this, R.layout.settings_spinner, arr);
        adapter.setDropDownViewResource(R.layout.settings_spinner_item);
		spinner.setAdapter(adapter);
	}
	
	/**
	 * Replaces the textSizes field on each call; the values are point sizes and the keys are
	 * labels from getArticleTextSizeString.
	 */
	private ArrayList<KeyValuePair<Integer>> getTextSizeArray(){
		this.textSizes = new ArrayList<KeyValuePair<Integer>>();
		textSizes.add(new KeyValuePair<Integer>(getArticleTextSizeString(12), 12));
		textSizes.add(new KeyValuePair<Integer>(getArticleTextSizeString(16), 16));
		textSizes.add(new KeyValuePair<Integer>(getArticleTextSizeString(18), 18));
		textSizes.add(new KeyValuePair<Integer>(getArticleTextSizeString(20), 20));
		textSizes.add(new KeyValuePair<Integer>(getArticleTextSizeString(24), 24));
		return textSizes;
	}
	
	/**
	 * Linear search by value; a size that is not listed, such as 14, returns 0, which selects
	 * "Extra Small".
	 */
	private int positionOfTextSizeValue(int size) {
		for (int i=0;i<textSizes.size();i++){
			KeyValuePair<Integer> pair = textSizes.get(i);
			if (pair.getValue() == size){
				return i; 
			}
		}
		return 0;
	}
	
	/**
	 * Values are in milliseconds, and 0 means auto-refresh is off.
	 */
	private ArrayList<KeyValuePair<Long>> getRefreshArray(){
		this.refreshRates = new ArrayList<KeyValuePair<Long>>();
		refreshRates.add(new KeyValuePair<Long>(getTimeString(0), 0L));
		refreshRates.add(new KeyValuePair<Long>(getTimeString(15000L), 15000L));
		refreshRates.add(new KeyValuePair<Long>(getTimeString(30000L), 30000L));
		refreshRates.add(new KeyValuePair<Long>(getTimeString(60000L), 60000L));
		return refreshRates;
	}
	
	/**
	 * pair.getValue() is unboxed for the == test, so values are compared as numbers; 30000 returns
	 * 2.
	 */
	private int positionOfRefreshValue(long value) {
		for (int i=0;i<refreshRates.size();i++){
			KeyValuePair<Long> pair = refreshRates.get(i);
			if (pair.getValue() == value){
				return i; 
			}
		}
		return 0;
	}

	/**
	 * Rows are inflated with no parent and labelled from the descriptor's header; the three row
	 * builders differ only in layout and label id.
	 */
	private View getChoiceSettingRow(ApplicationSettingsRow spif_obj)
	{
		View convertView = inflate.inflate(R.layout.settings_item_choice, null);
		format.formatTextView(convertView, R.id.setting_label, spif_obj.header);
		return convertView;
	}
	
	private View getEnableSettingRow(ApplicationSettingsRow spif_obj)
	{
		View convertView = inflate.inflate(R.layout.settings_item_enable, null);
		format.formatTextView(convertView, R.id.setting_label, spif_obj.header);
		return convertView;
	}
	
	private View getHeaderRow(ApplicationSettingsRow spif_obj)
	{
		View convertView = inflate.inflate(R.layout.table_header_row, null);
    	format.formatTextView(convertView, R.id.table_header_row_text, spif_obj.header);
		return convertView;
	}

	/**
	 * Setting AutoupdateManager.AUTOUPDATE_PERIOD applies the period in this process right away;
	 * commit writes the preference before returning.
	 */
	private void setAutorefreshPeriod(long period){
		updatePeriod = period;
		AutoupdateManager.AUTOUPDATE_PERIOD = updatePeriod;
		SharedPreferences prefs = this.getSharedPreferences(ApplicationSettingsActivity.APP_SETTINGS_PREF_FILENAME, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(ApplicationSettingsActivity.PREFERENCE_AUTOREFRESH_PERIOD, updatePeriod);
		edit.commit();
	}


	/**
	 * Updates NewsActivity.ARTICLE_TEXT_SIZE for this process and stores the size with a
	 * synchronous commit.
	 */
	private void setArticleTextSize(int size){
		articleTextSize = size;
		NewsActivity.ARTICLE_TEXT_SIZE = articleTextSize;
		SharedPreferences prefs = this.getSharedPreferences(ApplicationSettingsActivity.APP_SETTINGS_PREF_FILENAME, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREFERENCE_ARTICLE_TEXT_SIZE, articleTextSize);
		edit.commit();
	}
	
	// assumes milliseconds; doesn't go beyond hours
	private static String getTimeString(long milliseconds){
		String s = "";
		// Integer division truncates: 15000 gives "15 sec", 90000 gives 90 seconds and then "1
		// min", and 7200000 gives 7200, then 120, then "2 hours".
		long n = milliseconds / 1000L; 
		if (n == 0) s = "Off";
		else if (n == 1) s = n + " sec";
		else if (n < 60) s = n + " sec"; 
		else {
			n = n / 60;
			if (n == 1) s = n + " min";
			else if (n < 60) s = n + " min";
			else {
				n = n / 60;
				s = n > 1 ? n + " hours" : n + " hour";
			}
		}
		return s;
	}
		
	/**
	 * Maps the five offered sizes to labels; any other size gives an empty label.
	 */
	private static String getArticleTextSizeString(int size){
		String s = "";
		switch(size){
			case 12: s = "Extra Small"; break;
			case 16: s = "Small"; break;
			case 18: s = "Medium"; break;
			case 20: s = "Large"; break;
			case 24: s = "Extra Large"; break;
			default: break;
		}
		return s;
	}

    /**
     * onClick()
     * 
     * Routes clicks to the beacon or the notification settings handler.
     */
	@Override
	public void onClick(View v) {
		// Only beacon views carry the string "BEACON"; every other view, including boxes tagged
		// with a NotificationTag, goes to the notification handler.
		if (v.getTag() != null && v.getTag().equals("BEACON")) {
			onBeaconSettingClick(v);
		} else {
			onNotificationSettingClick(v);
		}
	}
	
	/**
	 * Any view other than beaconEnabled is treated as the off choice; both branches store the
	 * setting with a synchronous commit.
	 */
	public void onBeaconSettingClick(View v) {
		if (v.equals(beaconEnabled)){
			beaconDisabled.setChecked(false);
			beaconEnabled.setChecked(true);
			beaconsEnabled = true;
			SharedPreferences prefs = getSharedPreferences(ApplicationSettingsActivity.APP_SETTINGS_PREF_FILENAME, 0);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(PREFERENCE_BEACONS_ENABLED, true);
			edit.commit();
			
			// Re-initializes beacon handling when the feature flag is on, so enabling takes effect
			// without a restart.
			if (GimbalManager.GIMBAL_ENABLED) {
				GimbalManager.init(this);
			}
		} else {
			beaconDisabled.setChecked(true);
			beaconEnabled.setChecked(false);
			
			// The connector is null until GimbalManager.init has run in this process.
			if (GimbalManager.contextCoreConnector != null) {
				GimbalManager.contextCoreConnector.removeContentListener(GimbalManager.contentListener);
			}
			beaconsEnabled = false;
			SharedPreferences prefs = getSharedPreferences(ApplicationSettingsActivity.APP_SETTINGS_PREF_FILENAME, 0);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(PREFERENCE_BEACONS_ENABLED, false);
			edit.commit();
		}
	}

	public void onNotificationSettingClick(View v) {
		// While an opt-in or bulk disable is in progress, clicks start no new request.
		if (pending) {
			return;
		}
		
		// enable notifications at a general level
		if (v.equals(enabled)){ 
			disabled.setChecked(false);
			// CompoundButton toggles its own state before onClick runs, so a checked box here
			// means this click turned it on; an unchecked one means an already-checked box was
			// clicked and is checked again, so the pair acts like radio buttons.
			if (enabled.isChecked()) {
				DLog.v("enabling");
				enabled.setChecked(true);
				enableNotifications();
			}
			else { 
				enabled.setChecked(true);
				DLog.v("enabled was already checked do nothing");
			}
		}
		
		// disable notifications at a general level
		else if (v.equals(disabled)){
			enabled.setChecked(false);
			// Same toggle rule as above: checked now means the user has just chosen to disable.
			if (disabled.isChecked()) {
				DLog.v("disabling");
				disabled.setChecked(true);
				disableNotifications();
			}
			else {
				disabled.setChecked(true);
				DLog.v("disabled is already checked do nothing");
			}
		} 
		
		// turn individual settings on
		else if (enableBoxes.contains(v)) 
		{ 
			// The clicked on-box carries its NotificationTag, and the matching off-box is found
			// through that tag's tag_id.
			CheckBox on = (CheckBox)v;
			NotificationTag t = (NotificationTag)v.getTag();
			CheckBox off = checkBoxForId(disableBoxes, t.tag_id);
			off.setChecked(false);
			if (on.isChecked()) {
				// Tag changes need an active opt-in; the pair is restored and the method returns
				// before any request is sent.
				if (disabled.isChecked()) {
					Popup.popup(this, "Not Yet Registered", "You must first opt-in to the notification service under \"Enable Service\" before you can set your message settings.");
					on.setChecked(false);
					off.setChecked(true);
					return;
				} 
				else {
					on.setChecked(true);
					// Records the boxes this request changed, so onSettingsUpdateError can restore
					// them if it fails.
					box_new = new CheckBox[]{on};
					box_old = new CheckBox[]{off};
					// A non-empty exclusive_id names a tag that cannot be on together with this
					// one. For example, if tag A excludes B and B is on, one update sends [A true,
					// B false] and records both pairs for restoring.
					if (t.exclusive_id.length() > 0) {
						CheckBox x_on = checkBoxForId(enableBoxes, t.exclusive_id);
						NotificationTag t_flipFlop = (NotificationTag)x_on.getTag();
						CheckBox x_off = checkBoxForId(disableBoxes, t.exclusive_id);
						t_flipFlop = (NotificationTag)x_off.getTag();
						if (x_on.isChecked()) {
							x_off.setChecked(true);
							x_on.setChecked(false);
							
							// turn this tag on and its exclusive counterpart off in a single update
							box_new = new CheckBox[]{on, x_off};
							box_old = new CheckBox[]{off, x_on};
							changeSettingStatus(new String[]{t.tag_id, t.exclusive_id},new boolean[]{true, false});
							DLog.v("turning off exclusive for: " + t.exclusive_id);
						} else {
							// The excluded tag is already off, so only this tag is sent, and
							// box_new and box_old keep just this pair.
							DLog.v(t.exclusive_id + " already off, do nothing");
							x_off.setChecked(true);
							x_on.setChecked(false);
							changeSettingStatus(t.tag_id, true);
						}
						return;
					} else {
						changeSettingStatus(t.tag_id, true);
					}
				}
			} else {
				DLog.v(t.description + " already on, do nothing");
				on.setChecked(true);
			}
		} 
		
		// turn individual settings off
		else if (disableBoxes.contains(v))
		{
			// Mirror of the path above: the clicked off-box and its on partner are found through
			// the shared tag_id.
			CheckBox off = (CheckBox)v;
			NotificationTag t = (NotificationTag)v.getTag();
			CheckBox on = checkBoxForId(enableBoxes, t.tag_id);
			on.setChecked(false);
			if (off.isChecked()) {
				if (disabled.isChecked()) {
					Popup.popup(this, "Not Yet Registered", "You must first opt-in to the notification service under \"Enable Service\" before you can set your message settings.");
					off.setChecked(false);
					on.setChecked(true);
					return;
				} 
				else {	
					off.setChecked(true);
					box_new = new CheckBox[]{off};
					box_old = new CheckBox[]{on};
					changeSettingStatus(t.tag_id, false);
					DLog.v("turning off: " + t.description);
				}
			} else {
				DLog.v(t.description + " already off, do nothing");
				off.setChecked(true);
			}
		}
    }
	
	/**
	 * Returns the first box in the list whose NotificationTag has the same tag_id; only tag boxes
	 * are added to these lists, so the cast holds.
	 */
	private CheckBox checkBoxForId(ArrayList<CheckBox> boxes, String id){
		for (CheckBox box : boxes){
			NotificationTag box_tag = (NotificationTag)box.getTag();
			if (box_tag.tag_id.equals(id)){
				return box;
			}
		}
		return new CheckBox(this); // just to keep from returning null
	}
	
	/**
	 * The flag is set before the request; onRegistrationSuccess or onRegistrationError clears it.
	 */
	private void enableNotifications() {
		pending = true;
		changeNotificationStatus(true);
	}
	
	private void disableNotifications() {
		pending = true;
		disabling = true; // signals that opt-out should follow a successful settings update
		// Includes hidden tags too; for example, three tags produce two arrays of length 3, all
		// false. box_new and box_old are left unchanged.
		String[] tags = new String[tag_data.size()];
		boolean[] values = new boolean[tag_data.size()];
		for (int i=0;i<tag_data.size();i++){
			NotificationTag t = tag_data.get(i);
			tags[i] = t.tag_id;
			values[i] = false;
		}
		changeSettingStatus(tags, values, true);
	}
	
	/**
	 * The shorter overloads always show the spinner; each request's callback hides it again.
	 */
	private void changeNotificationStatus(boolean enabling, boolean showSpinner) {
		if (showSpinner) postShowSpinner();
		BetterC2DMManager.optIn(enabling,this);		
	}
	
	private void changeNotificationStatus(boolean enabling) {
		changeNotificationStatus(enabling, true);
	}
	
	private void changeSettingStatus(String tag, boolean enabled, boolean showSpinner) {
		if (showSpinner) postShowSpinner();
		BetterC2DMManager.updateSetting(tag, enabled,this);
	}
	
	private void changeSettingStatus(String tag, boolean enabled) {
		changeSettingStatus(tag, enabled, true);
	}
	
	/**
	 * Sends several tag values in one update, with tags[i] paired to values[i].
	 */
	private void changeSettingStatus(String[] tags, boolean[] values, boolean showSpinner) {
		if (showSpinner) postShowSpinner();
		BetterC2DMManager.updateSetting(tags, values,this);
	}
	
	private void changeSettingStatus(String[] tags, boolean[] values) {
		changeSettingStatus(tags, values, true);
	}
	
	/**
	 * 
	 * Common Push Interface implementation
	 *
	 */

	@Override
	public void onRegistrationSuccess(BetterC2DMManager.C2DMCode code) {
		// Both outcomes hide the spinner and clear pending before any dialog is shown.
		postHideSpinner();
		pending = false;
		switch (code) {
		case REGISTRATION_SUCCESS:
			showTagsDialog();
			break;
		case UNREGISTRATION_SUCCESS:
			Popup.popup(this, "Unregistered Device", "You are no longer registered to receive push notifications.");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The default tag values are applied on the UI thread because setDefaultTags changes
	 * checkboxes.
	 */
	private void showTagsDialog(){
		Popup.popup(this, "Registration Successful", "You are now registered to receive push notifications! Please select your desired message types.");
		this.runOnUiThread(new Runnable(){
			public void run(){
				ApplicationSettingsActivity.this.setDefaultTags();
			}
		});
	}
	
	/**
	 * Sends each tag's enabled_by_default value and sets the boxes to match. Nulling box_new and
	 * box_old means a failure of this update restores nothing, and the update runs without showing
	 * the spinner.
	 */
	private void setDefaultTags(){
		String[] tags = new String[tag_data.size()];
		boolean[] values = new boolean[tag_data.size()];
		for (int i=0;i<tag_data.size();i++){
			NotificationTag t = tag_data.get(i);
			tags[i] = t.tag_id;
			values[i] = t.enabled_by_default;
			
			// update boxes
			CheckBox on = checkBoxForId(enableBoxes, t.tag_id);
			CheckBox off = checkBoxForId(disableBoxes, t.tag_id);
			off.setChecked(!t.enabled_by_default);
			on.setChecked(t.enabled_by_default);
		}
		box_new = null;
		box_old = null;
		changeSettingStatus(tags, values, false);
	}

	/**
	 * 
	 * Common Push Interface implementation
	 *
	 */
	@Override
	public void onRegistrationError(BetterC2DMManager.C2DMCode code) {
		postHideSpinner();
		pending = false;
		switch (code) {
		case REGISTRATION_ERROR_GENERAL:
			Popup.popup(this, "Registration Error", "There was a problem registering your device.  Please check your network connection and try again.");
			break;
		case UNREGISTRATION_ERROR_GENERAL:
			Popup.popup(this, "Unregistration Error", "There was a problem unregistering your device.  Please check your network connection and try again.");
			break;
		case REGISTRATION_ERROR_DEVICE_ID:
			Popup.popup(this, "Registration Error", "Your device is not currently supported for push notifications.  So that we can attempt to support your device in the future, please contact support@app-support.example and specify your device model and OS version.");
			break;
		default:
			break;
		}
		// Resets the master pair from HAS_OPTED_IN, which undoes the click that started the failed
		// request.
		this.runOnUiThread(new Runnable() {
			public void run() {
				enabled.setChecked(BetterC2DMManager.HAS_OPTED_IN);
				disabled.setChecked(!BetterC2DMManager.HAS_OPTED_IN);
			}
		});
	}
	
	@Override
	public void onSettingsUpdateSuccess() {
		// pending is cleared first; the chained opt-out shows the spinner again, and its result
		// arrives through the registration callbacks.
		postHideSpinner();
		pending = false;

		// if disabling was triggered, finish by opting out
		if (disabling) {
			disabling = false;
			changeNotificationStatus(false);
		}
	}
	@Override
	public void onSettingsUpdateError() {
		// A failed bulk disable never reaches the opt-out, so it is reported as an unregistration
		// error, which also resets the master pair.
		postHideSpinner();
		pending = false;

		// if disabling was triggered, report the failed unregistration
		if (disabling) {
			disabling = false;
			onRegistrationError(BetterC2DMManager.C2DMCode.UNREGISTRATION_ERROR_GENERAL);
		} else {
			Popup.popup(this, "Problem Updating Settings", "There was a problem updating your push settings.  Please check your network connection and try again.");
			
			// revert settings
			this.runOnUiThread(new Runnable(){
				public void run(){
					// Both arrays are null before the first single-tag change and after a
					// default-tag update, so there is nothing to revert then.
					if (box_old == null || box_new == null) {
						return;
					}
					// For example, after turning tag A on, box_old holds A's off-box and box_new
					// holds A's on-box, so A is shown as off again.
					for (int i=0;i<box_old.length;i++) {
						box_old[i].setChecked(true);
					}
					for (int i=0;i<box_new.length;i++) {
						box_new[i].setChecked(false);
					}
				}
			});
		}
	}
	
	/**
	 * Describes one row for populateList: a label, a Type that selects the layout and wiring, and
	 * for per-tag rows the NotificationTag.
	 */
	public static class ApplicationSettingsRow
	{ 
		public String header, value;
		public Type type;
		public NotificationTag tag; // for notification settings
		
		public ApplicationSettingsRow(String header) {
			this.header = header;
			this.type = ApplicationSettingsRow.Type.HEADER;
		}
		
		public ApplicationSettingsRow(String h, Type t) {
			this.header = h;
			this.type = t;
		}
		
		/**
		 * Per-tag rows use the tag's description as their label.
		 */
		public ApplicationSettingsRow(NotificationTag t) {
			this.header = t.description;
			this.tag = t;
			this.type = ApplicationSettingsRow.Type.NOTIFICATION_SETTING;
		}
		
		/**
		 * populateList has no case for ZOS_SERVICE or SONIC_NOTIFY, so rows of those types produce
		 * no view.
		 */
		public enum Type
		{
			HEADER,
			ARTICLE_TEXT_SIZE,
			AUTOREFRESH,
			HOME_PLAYS_LIST,
			ZOS_SERVICE,
			SONIC_NOTIFY,
			NOTIFICATION_ENABLE,
			NOTIFICATION_SETTING,
			BEACON_ENABLE
		}
	}

	@Override
	public int getAnalyticsMajorResource() {
		// Supplies the analytics resource id for this screen to the base activity.
		return R.string.analytics_res_major_settings_app;
	}

}
