/*
 * Shows a gallery's photos as a grid of thumbnails, four per row, split into pages of at most
 * sixteen with titlebar arrows to step between pages. The gallery type, read from intent extras in
 * onCreate, steers the loading path, loading id and analytics values handed to the LoadingActivity
 * base. The loaded node becomes PhotoData, which populate splits into pages before building rows
 * for the current page. Thumbnails without a bitmap are fetched through ImageCache, or read from
 * local files in canned mode, and each result reaches its ImageView through the photo-to-view map.
 * Tapping a thumbnail opens the slideshow with the current page's photos.
 */
package com.belravel.gameday.media.photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.xml.Node;
import com.belravel.gameday.media.photos.data.Photo;
import com.belravel.gameday.media.photos.data.PhotoData;
import com.belravel.gameday.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.gameday.media.photos.slideshow.SlideshowPhoto;
import com.belravel.gameday.util.config.Config;
import com.belravel.nba.allstar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoThumbsActivity extends LoadingActivity implements View.OnClickListener, ImageCache.ImageCacheListener {

	public static final String EXTRA_GALLERY_ID = "Photo thumbs activity extra gallery id";
	public static final String EXTRA_DATE = "Photo thumbs activity extra date";
	public static final String EXTRA_PLAYER_ID = "Photo thumbs activity extra player id";
	public static final String EXTRA_NAME = "Photo thumbs activity extra name";
	public static final String EXTRA_GALLERY_TYPE = "Photo thumbs activity extra gallery type";

	public static enum GalleryType {
		MEDIA, PLAYER, CHEER_GALLERY, CHEER_ROSTER, INSTAGRAM;

		/**
		 * Any string other than the first four names yields CHEER_ROSTER. A null src throws
		 * NullPointerException, because equalsIgnoreCase is called on it.
		 */
		public static GalleryType fromString(String src) {
			return src.equalsIgnoreCase("MEDIA") ? MEDIA 
					: src.equalsIgnoreCase("PLAYER") ? PLAYER
							: src.equalsIgnoreCase("INSTAGRAM") ? INSTAGRAM
									: src.equalsIgnoreCase("CHEER_GALLERY") ? CHEER_GALLERY
											: CHEER_ROSTER;
		}
	}

	/**
	 * Together with Config.CANNED, this chooses local file decoding over ImageCache for missing
	 * thumbnails.
	 */
	private static boolean CANNED_THUMBS = true;
	private int gallery_photo_count;
	/**
	 * Sixteen thumbnails per page is four rows of four.
	 */
	public static int PAGE_MAX_THUMB_COUNT = 16;
	private PhotoData data;

	private View pageLeft, pageRight;

	private int page_count = 1;
	private int current_page = 1;

	private GalleryType gallery_type;

	private String galleryId;

	private String date;
	private String playerId;

	private ArrayList<ArrayList<Photo>> photos_for_page;
	private ArrayList<Photo> showing_photos;

	private ViewGroup rowsFrame;

	/**
	 * Reset by populateRows, so each photo's counter is its position within the page being shown.
	 */
	private int counter = 0;

	/**
	 * Lets an asynchronous image result find the view showing its photo. The map is rebuilt only
	 * in populate, so entries from pages shown earlier stay in it.
	 */
	private Map<Photo, ImageView> photoToView;

	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		galleryId = intent.getStringExtra(EXTRA_GALLERY_ID);
		date = intent.getStringExtra(EXTRA_DATE);
		playerId = intent.getStringExtra(EXTRA_PLAYER_ID);
		name = intent.getStringExtra(EXTRA_NAME);
		// Fields are set before the base onCreate runs, so the overrides that switch on
		// gallery_type have a value if they are called from there.
		gallery_type = GalleryType.fromString(intent.getStringExtra(EXTRA_GALLERY_TYPE));

		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLoadingPath() 
	{
		// MEDIA, CHEER_GALLERY and CHEER_ROSTER keep this default path.
		int path = R.string.LOADING_PATH_PHOTOS;

		switch (gallery_type)
		{
			case PLAYER:
				path = R.string.LOADING_PATH_PLAYER_PHOTOS;
				break;
				
			case INSTAGRAM:
				path = R.string.LOADING_PATH_INSTAGRAM;
				break;
				
			case MEDIA:
				
				break;
			case CHEER_GALLERY:
				
				break;
				
			case CHEER_ROSTER:
				break;
		}

		return path;
	}

	@Override
	protected String getLoadingId() {
		// Only PLAYER and MEDIA supply an id. Every other type returns null.
		String loadingId = null;

		switch (gallery_type)
		{
			case PLAYER:
				loadingId = playerId;
				break;
			case MEDIA:
				loadingId = galleryId;
				break;
				
			case INSTAGRAM:
	
				break;
				
			case CHEER_GALLERY:
				
				break;
				
			case CHEER_ROSTER:
				
				break;
		}
		
		return loadingId;
	}

	@Override
	protected void loadWithNode(Node node) {
		data = new PhotoData(node);
		// PhotoData is used as the photo list itself: it is passed to divvyUpPhotos and shown
		// directly on a single page.
		gallery_photo_count = data.size();
	}

	@Override
	protected boolean usesRefreshButton() {
		return true;
	}

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();

		View splitArrows = inflate.inflate(R.layout.titlebar_split_arrows, null);
		titlebar.setLeftView(splitArrows);

		pageLeft = splitArrows.findViewById(R.id.titlebar_arrows_left);
		// Both arrows stay hidden unless populate finds more than one page.
		pageLeft.setVisibility(View.INVISIBLE);

		pageRight = splitArrows.findViewById(R.id.titlebar_arrows_right);
		pageRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.photo_thumbs_activity);

		rowsFrame = (ViewGroup)findViewById(R.id.photo_thumbs_frame);
	}

	@Override
	protected void populate() {
		photoToView = new HashMap<Photo, ImageView>();

		page_count = 1;
		if (this.gallery_photo_count > PAGE_MAX_THUMB_COUNT) {
			// Rounds up. For example, 35 photos gives 35 / 16 = 2 with remainder 3, so 3 pages.
			page_count = gallery_photo_count / PAGE_MAX_THUMB_COUNT;
			if (gallery_photo_count % PAGE_MAX_THUMB_COUNT != 0) { page_count += 1; }
			// Keeps the current page in range when a refresh returns fewer photos than before.
			if (current_page > page_count) { current_page = page_count; }

			this.photos_for_page = divvyUpPhotos(data, page_count, PAGE_MAX_THUMB_COUNT);

			showing_photos = photos_for_page.get(current_page - 1);
			titlebar.setCenterTitle("Group " + current_page + " of " + page_count);
		}

		else{
			// Single page: the whole list is shown and the titlebar carries the gallery title
			// instead of a page counter.
			current_page = 1;
			showing_photos = data;
			titlebar.setCenterTitleAndWidth(data.title, Titlebar.LABEL_WIDTH_ONE_BUTTON);
		}

		populateRows(showing_photos);

		// Arrow listeners are attached only when there is something to page through.
		if (page_count > 1) {
			pageLeft.setVisibility(View.VISIBLE);
			pageRight.setVisibility(View.VISIBLE);

			pageLeft.setOnClickListener(this);
			pageRight.setOnClickListener(this);
		}
	}

	/**
	 * j runs across all pages, and the inner loop stops each time j reaches a multiple of the page
	 * size. With 35 photos the pages hold 16, 16 and 3. Any page beyond the photos needed ends up
	 * empty.
	 */
	private ArrayList<ArrayList<Photo>> divvyUpPhotos(ArrayList<Photo> photos, int page_count, int max_thumbs_per_page) {
		ArrayList<ArrayList<Photo>> photos_for_page = new ArrayList<ArrayList<Photo>>(page_count);

		int j = 0;
		for (int i = 0; i < page_count; i++) {
			ArrayList<Photo> arr = new ArrayList<Photo>(max_thumbs_per_page);
			while (j < photos.size()) {
				arr.add(photos.get(j++));
				if (j % max_thumbs_per_page == 0) {
					break;
				}
			}
			photos_for_page.add(arr);
		}

		return photos_for_page;
	}

	private void populateRows(ArrayList<Photo> photos) {
		// Clears the previous page's rows and restarts the per-page counter before rebuilding.
		rowsFrame.removeAllViews();
		counter = 0;

		int start_index = 0;
		while (start_index < photos.size()) {

			rowsFrame.addView(getThumbsRow(photos, start_index, photoToView));
			// Each row takes the next four photos. With 10 photos, rows start at 0, 4 and 8, and
			// the last row holds two.
			start_index += 4;
		}
	}

	private View getThumbsRow(ArrayList<Photo> photos, int startIndex, Map<Photo, ImageView> photoToView) {
		View row = inflate.inflate(R.layout.photo_thumbs_row, null);

		int[] ids = { R.id.photo_thumbs_row_thumb_0, R.id.photo_thumbs_row_thumb_1, R.id.photo_thumbs_row_thumb_2, R.id.photo_thumbs_row_thumb_3 };

		for (int offset = 0; offset < 4; offset++) {
			int ImageViewId = ids[offset];

			// Slots past the end of the list stay as inflated, so a short final row has unfilled
			// positions.
			if (startIndex + offset < photos.size()) {
				Photo photo = photos.get(startIndex + offset);
				photo.counter = counter;
				counter++;

				ImageView view = format.formatImageView(row, ImageViewId, photo.thumb);
				view.setOnClickListener(this);

				photoToView.put(photo, view);
				view.setTag(photo);

				// A bitmap fetched earlier stays on the photo, so revisiting a page reuses it
				// without another fetch.
				if (photo.thumb == null) {
					if(Config.CANNED && CANNED_THUMBS){
						loadCannedThumb(photo);
					}else{
						// The photo is passed as the callback object, and onImageRetreived uses it
						// to find the view.
						ImageCache.retreiveImage(mainHandler, photo.thumbUrl, this, photo);
					}
				}
			}
		}

		return row;
	}

	@Override
	public void onClick(View view) {

		if (view.equals(pageLeft)) {

			// The arrows do nothing at the first and last pages.
			if (current_page == 1) {
				return;
			}

			decrementPage();
			titlebar.setCenterTitle("Group " + current_page + " of " +  page_count);

		} else if (view.equals(pageRight)) {

			if (current_page == page_count) {
				return;
			}

			incrementPage();
			titlebar.setCenterTitle("Group " + current_page + " of " +  page_count);

		} else if (view.getTag() instanceof Photo) {

			Photo photo = (Photo) view.getTag();

			ArrayList<SlideshowPhoto> slideshowPhotos = new ArrayList<SlideshowPhoto>();
			// The slideshow gets only the current page's photos, and its start index is the tapped
			// photo's position within that page.
			for (Photo p: showing_photos) {
				slideshowPhotos.add(new SlideshowPhoto(p));
			}

			Intent intent = new Intent(this, PhotoSlideshowActivity.class);
			intent.putExtra("Photo slideshow activity extra photos", slideshowPhotos);
			intent.putExtra("photo slideshow activity extra title", data.title);
			intent.putExtra("phto slidehow activity extra start index", showing_photos.indexOf(photo));
			intent.putExtra("photo slideshow activity extra date", date != null ? date : "");

			if(playerId != null){
				intent.putExtra("photo slideshow activity extra player id", playerId);
			}
			if(galleryId != null){
				intent.putExtra("photo slideshow activity extra gallery id", galleryId);
			}
			intent.putExtra("photo slideshow activity extra slideshow type", gallery_type.toString());

			super.startActivity(intent);
		}

		// Runs for every click, including arrow clicks that did not return early.
		super.onClick(view);
	}

	private void decrementPage() {
		current_page--;
		showing_photos = photos_for_page.get(current_page - 1);

		// Rows are rebuilt on the UI thread with the newly selected page.
		runOnUiThread(new Runnable(){public void run() {populateRows(showing_photos);}});
	}

	private void incrementPage() {
		current_page++;
		showing_photos = photos_for_page.get(current_page - 1);

		runOnUiThread(new Runnable(){public void run() {populateRows(showing_photos);}});
	}

	@Override
	public synchronized void onImageRetreived(String url, Bitmap image, Object object) {
		Photo photo = (Photo) object;
		// Storing the bitmap on the photo lets later rebuilds skip the fetch. The view is updated
		// only if the photo was mapped.
		photo.thumb = image;

		if (photoToView.containsKey(photo)) {
			format.formatImageView(photoToView.get(photo), photo.thumb);
		}
	}

	private void loadCannedThumb(Photo photo){
		// thumbUrl is treated as a local file path in canned mode.
		File file = new File(photo.thumbUrl);
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			if(in != null){
				Bitmap bmp = BitmapFactory.decodeStream(in);
				// The decoded bitmap goes through the same callback as a network fetch,
				// synchronously.
				onImageRetreived(photo.thumbUrl, bmp, photo);
			}
		}
		catch(FileNotFoundException e)
		{
		}
		catch(SecurityException e)
		{
		}
		finally
		{
			if(in != null){
				try{ in.close(); }
				catch(IOException e){}
			}
		}	
	}
	
	@Override
	public void onBackPressed() {
		// Empties the shared image cache before leaving the screen.
		ImageCache.clearCache();
		super.onBackPressed();
	}

	@Override
	public boolean shouldAutoupdate() {
		return false;
	}
	
	@Override
	protected int getAnalyticsMajorResource()
	{
		int major = R.string.analytics_res_major_photo_thumbs;
		
		// PLAYER galleries report under the player resource with playerId. Every other type uses
		// the gallery resource and galleryId.
		if (this.gallery_type == GalleryType.PLAYER)
		{
			major = R.string.analytics_res_major_player_photo_thumbs;
		}
		
		return major;
	}
	
	@Override
	protected String getAnalyticsMinorString()
	{
		String minor = galleryId;
		
		if (this.gallery_type == GalleryType.PLAYER)
		{
			minor = playerId;
		}
		
		return minor;
	}
}
