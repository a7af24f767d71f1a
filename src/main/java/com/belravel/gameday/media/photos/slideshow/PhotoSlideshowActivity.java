/*
 * Shows a swipeable slideshow of the SlideshowPhoto list passed in the launching intent, one
 * screen-wide child view per photo inside a HorizontalFlingerLayout. Each selection change updates
 * the title, share data and description, then keeps decoded bitmaps only for photos within two
 * places of the selected one, loading missing ones through ImageCache or, in canned mode, from
 * local files. A Timer-driven spinner shows a popup when the selected photo has not arrived within
 * the load timeout. A detail overlay hides itself after a delay and is toggled by taps, and saving
 * writes the current bitmap to external storage on a worker thread.
 */
package com.belravel.gameday.media.photos.slideshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belravel.common.android.activity.landscape.LandscapeEligibleActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.flinger.FlingerListener;
import com.belravel.common.android.ui.flinger.HorizontalFlingerLayout;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ImageCache.ImageCacheListener;
import com.belravel.common.android.util.ImageSaver;
import com.belravel.common.android.util.MediaFileScanner;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.gameday.media.photos.PhotoThumbsActivity.GalleryType;
import com.belravel.gameday.util.config.Config;
import com.belravel.nba.allstar.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoSlideshowActivity extends LandscapeEligibleActivity
implements FlingerListener, ImageCacheListener, OnClickListener, AnimationListener, ImageSaver{
	
	/**
	 * Intent extra keys; a caller launching the slideshow must use these same strings.
	 */
	public static final String EXTRA_TITLE = "photo slideshow activity extra title";
	public static final String EXTRA_PHOTOS = "Photo slideshow activity extra photos";
	public static final String EXTRA_START_INDEX = "phto slidehow activity extra start index";
	public static final String EXTRA_DATE = "photo slideshow activity extra date";
	public static final String EXTRA_GALLERY_ID = "photo slideshow activity extra gallery id";
	public static final String EXTRA_PLAYER_ID = "photo slideshow activity extra player id";
    public static final String EXTRA_SLIDESHOW_TYPE = "photo slideshow activity extra slideshow type";
	
	/**
	 * Half-width of the window of photos whose bitmaps are kept: the selected photo plus two on
	 * each side, five at most.
	 */
	private static final int PHOTO_RANGE = 2;
	/**
	 * Milliseconds after the views are built before the detail overlay hides itself.
	 */
	private static final int DELAY_DETAIL_HIDE = 3000;

    /**
     * Together with Config.CANNED, switches loading from ImageCache to reading imageUrl as a local
     * file path.
     */
    private static boolean CANNED_SLIDESHOW = true;
	
	private String title;
	private ArrayList<SlideshowPhoto> photos;
	private int startingIndex;
	private int selectedIndex;
	private String date;
	private HorizontalFlingerLayout frame;
	/**
	 * Both maps are keyed by the SlideshowPhoto instances in photos; SlideshowPhoto does not
	 * override equals or hashCode, so only those same instances find an entry. A missing key in
	 * imagePhotos means not yet loaded or already recycled.
	 */
	private Map<SlideshowPhoto,ImageView> imageViews;
	private Map<SlideshowPhoto,Bitmap> imagePhotos;
	private Activity self;
	private String galleryId;
	private String playerId;
	private Runnable detailRunnableHide;
	private boolean detailHidden;
	
	private View detailView;
	private View button;
	private View refreshButton;
	private View buttonTwitter;
	private View buttonFacebook;	
	private View shareButton;

    /**
     * Milliseconds the selected photo may take to load before the timeout popup appears.
     */
    private static final long LOAD_TIMEOUT = 30000L;
    private Timer spinner_timer;
    private SpinnerTimerTask timer_task;

    private GalleryType type;
		
	private Animation detailAnimationShow;
	private Animation detailAnimationHide;
	/**
	 * True from the start of a show or hide animation until onAnimationEnd, so taps in between are
	 * ignored.
	 */
	private boolean detailAnimating;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All extras are read before handing off to super.onCreate; populateViews reads photos,
		// type and startingIndex, so these must be set before any view setup.
		Intent intent = getIntent();
		photos = (ArrayList<SlideshowPhoto>)intent.getSerializableExtra(EXTRA_PHOTOS);
		title = intent.getStringExtra(EXTRA_TITLE);
		date = intent.getStringExtra(EXTRA_DATE);
		galleryId = intent.getStringExtra(EXTRA_GALLERY_ID);
		playerId = intent.getStringExtra(EXTRA_PLAYER_ID);
        type = GalleryType.fromString(intent.getStringExtra(EXTRA_SLIDESHOW_TYPE));
        DLog.v("Found gallery type to be: "+type);
		startingIndex = intent.getIntExtra(EXTRA_START_INDEX, 0);
		DLog.v("onCreate(): startingIndex retrieved as: "+startingIndex);
				
		detailRunnableHide = new Runnable(){
			@Override
			public void run() {
				hideDetailView();
			}
		};
		detailHidden = false;
		detailAnimating = false;
		
		self = this;
	
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onCreate reads only the intent, never the saved bundle, so copying selectedIndex into
		// the intent is what reopens a recreated activity at the photo that was showing.
		outState.putSerializable(EXTRA_PHOTOS,photos);
		outState.putString(EXTRA_TITLE, title);
		outState.putSerializable(EXTRA_START_INDEX, selectedIndex);
		getIntent().putExtra(EXTRA_START_INDEX, selectedIndex);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void populateTitlebar(){
		super.populateTitlebar();
		
		// The refresh button re-requests every photo that has no bitmap; see onClick.
		refreshButton = titlebar.setRightIconButton(R.drawable.icon_refresh, this, BaseConfig.RESOURCE_VERSION);
	}
	
	@Override
	protected void populateViews() {
		setContentView(R.layout.photo_slideshow_activity);
		
		button = findViewById(R.id.photo_slideshow_button);
		button.setOnClickListener(this);
		shareButton = findViewById(R.id.photo_slideshow_share_button);
		shareButton.setOnClickListener(this);
		buttonTwitter = findViewById(R.id.photo_slideshow_twitter_button);
		buttonTwitter.setOnClickListener(this);
		
		detailView = findViewById(R.id.photo_slideshow_detail_view);
        // For the cheerleader roster in portrait, the description fills the overlay, is aligned to
        // its bottom (-1 is RelativeLayout.TRUE) and becomes scrollable so long text can be read.
        if ( detailView!=null && this.type == GalleryType.CHEER_ROSTER && !isLandscapeOrientation()){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
            TextView tv = (TextView) detailView.findViewById(R.id.photo_slideshow_detail_description);
            if (tv!=null){
                tv.setLayoutParams(params);
                tv.setMovementMethod(new ScrollingMovementMethod());
            }
        }
        if (detailView!=null)
            detailView.setOnClickListener(this);
		
		frame = (HorizontalFlingerLayout)findViewById(R.id.photo_slideshow_frame);
		frame.setFlingerListener(this);
		
		// Each page is forced to the screen width so the flinger shows one photo per page.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth = display.getWidth();
		
		imageViews = new HashMap<SlideshowPhoto, ImageView>();
		imagePhotos = new HashMap<SlideshowPhoto, Bitmap>();
		
		View photoView;
		int counter = 0;
		ImageView imageView;
		
		DLog.v("Given "+photos.size()+" photo objects for this gallery");
		
		// counter is set to the list position and is what the window checks compare with
		// selectedIndex; the third photo gets counter 2.
		for(SlideshowPhoto photo : photos){
			photo.counter = counter++;
			photoView = inflate.inflate(R.layout.photo_slideshow_view, null);
			imageView = (ImageView)photoView.findViewById(R.id.photo_slideshow_view_photo);
			imageView.setMinimumWidth(screenWidth);
			imageView.setMaxWidth(screenWidth);
			photoView.setMinimumWidth(screenWidth);
			frame.addView(photoView);
			
			imageViews.put(photo,imageView);
		}
		
		// Called directly so the first photo's title, description and bitmaps are set up before
		// any fling happens.
		frame.setStartIndex(startingIndex);
		onSelectedChildChanged(startingIndex);
		
		// The overlay starts visible and hides after DELAY_DETAIL_HIDE ms unless showDetailView
		// removes this callback first.
		mainHandler.postDelayed(detailRunnableHide, DELAY_DETAIL_HIDE);
		
	}

    /**
     * Starts the load timeout for one selection. An earlier task is cancelled first so only the
     * latest selection can raise a popup; killSpinner posts a hide, and the show is posted after
     * it so the spinner ends up visible.
     */
    private void initiateSpinner(long duration, int selected)
    {
        if (timer_task!=null){
            killSpinner();
            timer_task = null;
        }
        postShowSpinner();
        // A new Timer is made each time because a cancelled java.util.Timer cannot schedule
        // further tasks.
        spinner_timer = new Timer();
        timer_task = new SpinnerTimerTask();
        timer_task.index = selected;
        spinner_timer.schedule(timer_task,duration);
    }

    /**
     * Works when nothing was scheduled too, since both fields are null-checked before cancelling.
     */
    private void killSpinner(){
        if (timer_task!=null)
            timer_task.cancel();
        if (spinner_timer!=null)
            spinner_timer.cancel();
        super.postHideSpinner();
    }

    /**
     * Fires on the Timer's thread and moves to the UI thread before showing anything. index
     * records which photo it was started for, and the popup appears only if that photo is still
     * selected, so a timeout for a photo the user swiped away from is dropped.
     */
    public class SpinnerTimerTask extends TimerTask{
        public int index = -1;
        @Override
        public void run()
        {
            self.runOnUiThread(new Runnable(){
                @Override
                public void run()
                {
                    if (index == selectedIndex){
                        Popup.popup(self,"Image Load Timeout","The image failed to load.  Try pressing refresh or go back and reload the gallery.");
                    }
                }
            });
        }
    }
	
	@Override
	public void onChildCountChanged(int currentChildCount, int childCountDifference) {}
	/**
	 * Runs on every page change and once from populateViews. The title is 1-based, so index 2 of
	 * 10 photos shows IMAGE 3 OF 10.
	 */
	@Override
	public void onSelectedChildChanged(int currentSelectedIndex) {
		selectedIndex = currentSelectedIndex;
		if ( null != titlebar )
			titlebar.setCenterTitleAndWidth("IMAGE "+(currentSelectedIndex+1)+" OF "+photos.size(), Titlebar.LABEL_WIDTH_TWO_BUTTONS);

		SlideshowPhoto photo = photos.get(currentSelectedIndex);
		setShareData(photo.social);

        // The spinner starts only when the new photo has no bitmap yet; an already loaded photo
        // clears any timeout left from the previous page.
        if (!imagePhotos.containsKey(photo))
            initiateSpinner(LOAD_TIMEOUT,currentSelectedIndex);
        else
            killSpinner();

		if (detailView!=null){
			TextView descriptionView = (TextView) detailView.findViewById(R.id.photo_slideshow_detail_description);
			if (descriptionView!=null){
				descriptionView.setText(photo.description);
			}
		}	
	
		updateScrollingPhotos(currentSelectedIndex);
	}
	
	/**
	 * Recycles first, then requests bitmaps for counters strictly between selectedIndex-3 and
	 * selectedIndex+3, the same five positions recycleDistantBitmaps keeps. With selectedIndex 5
	 * it loads counters 3 to 7; with 0 it loads 0 to 2.
	 */
	private void updateScrollingPhotos(int selectedIndex){
		
		recycleDistantBitmaps(selectedIndex);
		
		for(SlideshowPhoto photo : photos){
			Bitmap image = imagePhotos.get(photo);
			if((image == null) && (photo.counter > selectedIndex-(PHOTO_RANGE+1) && photo.counter < selectedIndex+(PHOTO_RANGE+1))){
				
                // Canned mode decodes on this thread and delivers through onImageRetreived before
                // the loop goes on; otherwise ImageCache gets this activity as listener and the
                // photo as the object handed back to onImageRetreived.
                if (Config.CANNED && CANNED_SLIDESHOW){
                    this.loadCannedPhoto(photo);
                }
                else{
				    ImageCache.retreiveImage(mainHandler,photo.imageUrl,this,photo);
                }
			}
		}
	}

	/**
	 * Each view's bitmap is cleared before recycle so no view is left drawing a recycled bitmap.
	 * Removing from imagePhotos inside the loop works because the loop walks the photos list, not
	 * the map.
	 */
	private void recycleAllBitmaps(){
		Bitmap image;
		for(SlideshowPhoto p : photos){
			image = imagePhotos.get(p);
			if (image!=null){
				imagePhotos.remove(p);
				imageViews.get(p).setImageBitmap(null);
				image.recycle();
			}
		}
	}

	/**
	 * With selectedIndex 5, any loaded photo whose counter is below 3 or above 7 is cleared from
	 * its view, dropped from the map and recycled.
	 */
	private void recycleDistantBitmaps(int selectedIndex){
		Bitmap image;
		for(SlideshowPhoto p : photos){
			image = imagePhotos.get(p);
			if (image!=null && (p.counter<selectedIndex-PHOTO_RANGE || p.counter>selectedIndex+PHOTO_RANGE)){
				imagePhotos.remove(p);
				imageViews.get(p).setImageBitmap(null);
				image.recycle();
			}
		}		
	}

	@Override
	public void onFlingerClicked() {
		onClick(button);
	}
	
	/**
	 * Shows each delivered bitmap in that photo's view and records it as loaded. A bitmap arriving
	 * after the user moved away is still kept until a later page change puts it outside the
	 * window. Only the selected photo's arrival stops the spinner.
	 */
	@Override
	public synchronized void onImageRetreived(String url, Bitmap image, Object some_object) {
		
		SlideshowPhoto photo = (SlideshowPhoto)some_object;
		ImageView imageView = imageViews.get(photo);
		imageView.setImageBitmap(image);
		
		imagePhotos.put(photo, image);

        if (photo.counter == selectedIndex)
            killSpinner();
			
	}
	
	@Override
	public void onClick(View v) {
        DLog.v("Calling onClick()");
		// Taps on the detail button or the overlay toggle it, but are ignored while an animation
		// runs so detailHidden stays in step with what is on screen.
		if(v.equals(button) || v.equals(detailView)){
            DLog.v("detected button or detailView onClick()");
            if (detailAnimating)
                return;
            DLog.v("detail currently Hidden: "+detailHidden);
			if(detailHidden)
				showDetailView();
			else
				hideDetailView();
		}
		else if(v.equals(refreshButton)){
			// Refresh asks for every photo without a bitmap, not only the five-photo window;
			// bitmaps outside the window are recycled on the next page change.
			for(SlideshowPhoto photo : photos)
				if(!imagePhotos.containsKey(photo)){
					ImageCache.retreiveImage(mainHandler,photo.imageUrl,this,photo);
				}
		}
		else if(v.equals(shareButton))
			Popup.shareOrSavePopup(this, this, this);
		else if(v.equals(buttonTwitter))
			shareOnTwitter();
			
		// Every click is also forwarded to the base class, including ones handled above.
		super.onClick(v);
	}
	
	/**
	 * The overlay stays visible while the animation runs; onAnimationEnd sets it GONE and flips
	 * detailHidden.
	 */
	private void hideDetailView(){
        if (detailView!=null){
            detailAnimationHide = AnimationUtils.loadAnimation(this, R.anim.photo_slideshow_detail_hide);
            detailAnimationHide.setAnimationListener(this);
            detailAnimating = true;
            detailView.startAnimation(detailAnimationHide);
        }
	}
	
	private void showDetailView(){
        if (detailView!=null){
            // Cancels the pending auto-hide so the overlay does not vanish just after being shown;
            // no new auto-hide is scheduled, so it stays until tapped again.
            mainHandler.removeCallbacks(detailRunnableHide);

            // Made VISIBLE before animating because a finished hide left it GONE.
            detailView.setVisibility(View.VISIBLE);
            detailAnimationShow = AnimationUtils.loadAnimation(this, R.anim.photo_slideshow_detail_show);
            detailAnimationShow.setAnimationListener(this);
            detailAnimating = true;
            detailView.startAnimation(detailAnimationShow);
        }
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Compares with the most recently loaded hide and show animations, which are reloaded on
		// each toggle.
		if(animation.equals(detailAnimationHide)){
            DLog.v("Setting detailHidden to true");
            detailView.setVisibility(View.GONE);
			detailHidden = true;
            detailAnimating = false;
		}
		else if(animation.equals(detailAnimationShow)){
            DLog.v("Setting detailHidden to false");
            detailHidden = false;
            detailAnimating = false;
        }
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
	
	@Override
	public void saveImage(){
		// For a started save, the matching postHideSpinner is at the end of saveImageSync, on the worker thread.
		super.showSpinner();

        String resStr = getResources().getString(R.string.analytics_event_minor_keepsake_save);
        AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), resStr);

		// The bitmap is compressed to PNG bytes here on the UI thread, so the worker thread never
		// touches a bitmap that a page change could recycle.
		SlideshowPhoto photo = photos.get(selectedIndex);
		final Bitmap b = imagePhotos.get(photo);
		if (b!=null){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, bos);
			final byte[] bitmapdata = bos.toByteArray();
			
			Thread saveThread = new Thread() {
			    @Override
				public void run() {
			    	saveImageSync(bitmapdata);
			    }
			};
			saveThread.start();
		}
		else {
			// No bitmap means the photo is still loading or was recycled, so the spinner is hidden
			// at once and the user is told.
			super.postHideSpinner();
			Popup.popup(this, "Unable to Save Image", "Image is still loading or is not available to be saved at this time.") ;
		}
	}
	
	/**
	 * Runs on the save thread. Only MEDIA_MOUNTED permits writing; a read-only or any other state
	 * leads to the unavailable message.
	 */
	private void saveImageSync(byte bitmapdata[])
	{
		/*
		 * Check the Availability of the Media Store
		 */
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		else 
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		
		/*
		 * Write and Save the File
		 */
		if (mExternalStorageAvailable && mExternalStorageWriteable)
		{
			File root = Environment.getExternalStorageDirectory();
			File path = new File(root, getResources().getString(R.string.media_directory_name));
			
			// The millisecond timestamp gives each save its own file name.
			String time_now = String.valueOf(System.currentTimeMillis());
			
			File pic_file = new File(path, "image" + time_now + ".jpg");
			
			try {
                // mkdirs creates the media directory on first save; its result is not checked, so
                // a missing directory shows up as a FileOutputStream failure.
                path.mkdirs();
                OutputStream fOut = new FileOutputStream(pic_file);
                // A failed write closes the stream and rethrows so the outer catch reports it.
                try {
                    fOut.write(bitmapdata);
                } catch (IOException e) {
                    fOut.close();
                    throw e;
                }
                
                fOut.close();
				
				/*
				 * Scan the File so it appears in the Gallery
				 */
				new MediaFileScanner(this, pic_file).scanFile();
				
				// Reached only after the bytes were written, the stream closed and the scan
				// started.
				Popup.popupAndPop(this,"Image saved", "Image saved successfully in your " + getResources().getString(R.string.media_directory_name) + " directory!");
	        } catch (IOException e1) {
	            // A failed write is logged and reported. The spinner is still hidden below.
	            DLog.v("ExternalStorage Error writing " + pic_file + ": " + e1.getMessage());
	            Popup.popup(this,"Unable to Save Image","The image could not be written to device storage.");
	        }
		}
		else 
		{
			DLog.v("Device storage media unavailable: state:" + state);
			Popup.popup(this,"Unable to Save Image","Device storage media is currently unavailable.  Please check your removable media card and try again.");
		}
		
		super.postHideSpinner();
	}
	
	@Override
	public void onBackPressed() {
		// Clears the shared image cache and recycles this screen's bitmaps before leaving.
		ImageCache.clearCache();
		recycleAllBitmaps();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer keeps a pending timeout from opening a popup on a destroyed
		// activity; recycling again finds nothing if onBackPressed already ran.
		if (spinner_timer!=null)
			spinner_timer.cancel();
		recycleAllBitmaps();
		super.onDestroy();
	}

	@Override
	protected int getAnalyticsMajorResource() {
        // Picks the analytics screen string resource per gallery type; a type not listed gives 0.
        switch (this.type)
        {
            case MEDIA:
                return R.string.analytics_res_major_photo_slideshow;
            case PLAYER:
                return R.string.analytics_res_major_player_slideshow;
            case CHEER_GALLERY:
                return R.string.analytics_res_major_cheerleader_gallery;
            case CHEER_ROSTER:
                return R.string.analytics_res_major_cheerleader_roster;
            case INSTAGRAM:
                return R.string.analytics_res_major_photo_instagram;
            default:
                return 0;
        }
    }

	@Override
	protected String getAnalyticsMinorString() {
        // Only media galleries and player slideshows have an identifier to report; every other
        // type reports an empty string.
        switch (this.type)
        {
            case MEDIA:
                return galleryId;
            case PLAYER:
                return playerId;
            case CHEER_GALLERY:
                return "";
            case CHEER_ROSTER:
                return "";
            case INSTAGRAM:
                return "";
            default:
                return "";
        }
	}

    /**
     * In canned mode imageUrl is a local file path. If the file cannot be opened, the error is
     * logged and no bitmap is delivered, so the spinner runs until the timeout popup.
     */
    private void loadCannedPhoto(SlideshowPhoto photo)
    {
        File photo_file = new File(photo.imageUrl);
        InputStream ins = null;
        try{
                ins = new FileInputStream(photo_file);
        } catch (FileNotFoundException e){
                DLog.e("Unable to load canned photo from ("+photo.imageUrl+")",e);
        } catch (SecurityException e){
                DLog.e("Unable to load canned photo from ("+photo.imageUrl+")",e);
        }
        finally{
            // Decoding runs only when the stream opened, and the result goes through
            // onImageRetreived just like a downloaded image.
            if (ins!=null){
                Bitmap bmp = BitmapFactory.decodeStream(ins);
                onImageRetreived(photo.imageUrl,bmp,photo);
                try{
                    ins.close();
                } catch(IOException e) {}
            }
        }
    }
	
}
