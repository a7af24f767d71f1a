/*
 * Shows one news article, identified by an id from the Intent, loaded as an XML node through a
 * SupportDataLoader and parsed into NewsData. initLoaders builds the loader and its callbacks and
 * dispatchLoaders starts the load; the load callback stores the parsed data, and the populate
 * callback fills the header, body, image and share data from it. The parsed data and id are saved
 * in instance state, and loadRequired is true only while data is null. The web button opens either
 * a deep link into another app, with a store listing as fallback, or a WebActivity on the story
 * URL.
 */
package com.belravel.gameday.media.news;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.fragment.support.SupportDataLoader;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ImageFormatter;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.xml.Node;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends YinzUniversalActivity implements View.OnClickListener {
	
	//Extras
	public static final String EXTRA_ID = "news article extra article id";

	// Config change save items
	public static final String SAVE_INSTANCE_NEWS_DATA = "News Activity news article data";
	/**
	 * Bundle keys under which onSaveInstanceState stores the parsed article and its id, read back
	 * in onCreate.
	 */
	public static final String SAVE_INSTANCE_ARTICLE_ID = "News Activity news article id";
	
	public static final String CONFIG_CHANGE_NEWS_IMAGE = "News Activity news image bitmap";
	
	private NewsData data;

	
	private String articleId;
	
	
	/**
	 * Bitmap kept once fetched, so a later populate call shows it without going back to the image
	 * cache.
	 */
	private Bitmap newsImage;
	
	private SupportDataLoader newsLoader;
	private SupportDataLoader.LoadFunctionWrapper newsWrapper;
		
	private View shareButton, webButton, buttonFacebook, buttonFacebook_icon2, buttonFacebook_icon, buttonFacebook2, buttonTwitter, buttonTwitter_icon2, buttonTwitter_icon, buttonTwitter2;
	
	private WebView htmlView;
	

        /**
         * Statics shared by every instance: populate sizes the date, time and author lines with
         * DEFAULT_ARTICLE_TEXT_SIZE, and the body, disclaimer and title (plus 16) with
         * ARTICLE_TEXT_SIZE, which starts at -1.
         */
        public static final int DEFAULT_ARTICLE_TEXT_SIZE = 16;
        public static int ARTICLE_TEXT_SIZE = -1;
        public static boolean OLD_SHARE_BUTTONS = false;
        
	
        /**
         * Must be filled before getCannedLoadingId is called, since that method indexes it
         * directly.
         */
        public static ArrayList<Integer> canned_articles;
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
            
		Intent intent = getIntent();
		articleId = intent.getStringExtra(EXTRA_ID);
                
		// Saved state overrides the Intent id, and restored data means loadRequired reports no
		// load is needed.
		if(savedInstanceState != null) {
			data = (NewsData) savedInstanceState.getSerializable(SAVE_INSTANCE_NEWS_DATA);
			articleId = savedInstanceState.getString(SAVE_INSTANCE_ARTICLE_ID);
		}
		
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		DLog.v("Calling Saving intances state for NewsActivity");
		
		// data is still null if the load has not finished, so only the id is saved then.
		if(data != null) {
			outState.putSerializable(SAVE_INSTANCE_NEWS_DATA, data);
		}
		outState.putString(SAVE_INSTANCE_ARTICLE_ID, articleId);
		super.onSaveInstanceState(outState);
	} 

	@Override
	protected void initLoaders() {
		// The loader gets a null URL plus the news loading path resource and the current article
		// id; loadRequired becomes false as soon as data exists, for example after a restore.
		newsLoader = new SupportDataLoader(0, this) {

			@Override
			protected String getLoadingUrl() {
                return null;
			}
                        @Override
                        protected int getLoadingPath() {
                            return R.string.LOADING_PATH_NEWS;
                        }
                        @Override
                        protected String getLoadingId() {
                            return articleId;
                        }
                        @Override
			protected boolean loadRequired() {
				return data == null;
			}
		};
		
		// populate reads data directly, so it relies on loadCallback or restored state having set
		// it first; JSON results are ignored.
		newsWrapper = new SupportDataLoader.LoadFunctionWrapper() {
			
			@Override
			public void populateCallback() {
				populate();
			}
			
			@Override
			public void loadCallback(Node node) {
				loadWithNode(node);
			}

			@Override
			public void loadJSONCallback(String result) {
                            
			}
		};
	}
	
	@Override
	protected void dispatchLoaders() {
		// The superclass is told a load is starting before the news load is dispatched.
		super.onLoadBegin();
		newsLoader.dispatchLoad(newsWrapper, true);
	}
        
        protected int getLoadingPath() {
            return R.string.LOADING_PATH_NEWS;
        }
        protected String getLoadingId() {
            return articleId;
        }
        /**
         * Article ids are 1-based: id "3" reads canned_articles index 2, and a non-numeric id
         * falls back to index 0.
         */
        protected int getCannedLoadingId() {
            int article;
            try {
                article = Integer.parseInt(articleId)-1;
            }  catch(NumberFormatException nfe){
                DLog.v("Caught NFE parsing article id");
                article = 0;
            }
            
            return canned_articles.get(article);
        }
        
    protected void loadWithNode(Node node) {
    	data = new NewsData(node);
    }
    
    
    @Override
	protected void populateViews() {
		setContentView(R.layout.news_activity);
		
		webButton = findViewById(R.id.news_web_button);
		webButton.setOnClickListener(this);
		shareButton = findViewById(R.id.news_share_button);
		shareButton.setOnClickListener(this);
		buttonTwitter = findViewById(R.id.news_twitter_button);
		buttonTwitter.setOnClickListener(this);
	}
	
	protected void populate() {
		
		// set respective text views
                DLog.v("Setting article text size to: " + ARTICLE_TEXT_SIZE);
                
		format.formatTextView(this, R.id.news_date, data.date, true).setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ARTICLE_TEXT_SIZE);
		format.formatTextView(this, R.id.news_time, data.time, true).setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ARTICLE_TEXT_SIZE);
		format.formatTextView(this, R.id.news_author, data.author, true).setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ARTICLE_TEXT_SIZE);
		
		// The separator dot shows only when both date and time are non-empty; both must be
		// non-null here.
		format.setViewVisibility(this, R.id.time_date_dot, (data.date.length() > 0 && data.time.length() > 0) ? View.VISIBLE : View.GONE);
		
		format.formatTextView(this, R.id.news_title, data.headline).setTextSize(TypedValue.COMPLEX_UNIT_DIP, ARTICLE_TEXT_SIZE+16);
		
		// The web button is shown only for game-time articles.
		if (data.isGameTime) {
			webButton.setVisibility(View.VISIBLE);
		} else {
			webButton.setVisibility(View.GONE);
		}
		// Style head injected into the story HTML so the web view uses the bundled font on a white
		// background.
		String head = "<head><style>@font-face {font-family: 'AppFont';  src: url('file:///android_asset/fonts/Maven%20Pro%20Regular.otf') format('opentype');}body {font-family: 'AppFont'; background-color: white; color: black; }</style></head>";
		
		if(data.storyHtml != null && !"".equals(data.storyHtml)){
			
			String html_tag = "<html>";
			
			// Puts the style head right after an existing html tag, or at the very start when
			// there is none. Example: "<p>Hi</p>" has no tag, so insert_index is 0 and the result
			// is "<html>" + head + "<p>Hi</p>". The result is written back into data.storyHtml.
			int insert_index = data.storyHtml.indexOf(html_tag);
			insert_index = insert_index < 0 ? 0 : insert_index + html_tag.length();
			data.storyHtml = html_tag+head+data.storyHtml.substring(insert_index);
			
			htmlView = (WebView) findViewById(R.id.news_content_html);
			htmlView.getSettings().setJavaScriptEnabled(true);
                        htmlView.getSettings().setDefaultFontSize(ARTICLE_TEXT_SIZE);
			htmlView.loadDataWithBaseURL(data.baseUrl, data.storyHtml, "text/html", "utf-8", null);
			htmlView.setVisibility(View.VISIBLE);
			
			// The same content is loaded and shown again 500 ms later through mainHandler.
			Runnable load = new Runnable() {

				@Override
				public void run() {
					htmlView.loadDataWithBaseURL(data.baseUrl, data.storyHtml, "text/html", "utf-8", null);
					htmlView.setVisibility(View.VISIBLE);
				}
			};
			
			mainHandler.postDelayed(load, 500);

		} else {

			// Without HTML the plain story text goes into the TextView, which is then set again
			// directly with the same text and size.
			format.formatTextView(this, R.id.news_content, data.story, true).setTextSize(TypedValue.COMPLEX_UNIT_DIP, ARTICLE_TEXT_SIZE);
                        TextView tv = (TextView)this.findViewById(R.id.news_content);
                        tv.setText(data.story);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ARTICLE_TEXT_SIZE);
		}
		
		// The disclaimer view is filled only when there is non-empty disclaimer text.
		if(data.disclaimer != null && !"".equals(data.disclaimer)){
			format.formatTextView(this, R.id.news_disclaimer, data.disclaimer, true).setTextSize(TypedValue.COMPLEX_UNIT_DIP, ARTICLE_TEXT_SIZE);
		}
		
		// A bitmap kept from earlier is shown directly; otherwise a cache hit is applied at once,
		// and only a miss starts an async fetch whose callback stores and sizes the image.
		final ImageView imageView = format.formatImageView(this, R.id.news_image, newsImage, true);
		if(newsImage == null) {
			if(ImageCache.containsImageForUrl(data.imageUrl)) {
				newsImage = ImageCache.cachedImageForUrl(data.imageUrl);
                                ImageFormatter.setFullWidthImage(newsImage, imageView, this);
			} else {
				ImageCache.retreiveImage(mainHandler, data.imageUrl, new ImageCache.ImageCacheListener() {

					@Override
					public void onImageRetreived(String url, Bitmap image, Object detail) {
						newsImage = image;
                                                ImageFormatter.setFullWidthImage(newsImage, imageView, NewsActivity.this);
					}
					
				}, null);
			}
		}		
		
		setActionBarTitle(data.headline);
		setShareData(data.social);
		
		// remove spinner when done
		postHideSpinner();
	}
	
	@Override
    public void onClick(View v) {
		// Taps on the web button do nothing until data has loaded.
		if (v.equals(webButton)) {
			if (data != null) {
				if (data.isGameTime) {
					// GameTime app deep link
					Uri uri = Uri.parse("gametime://com.nbadigital.gametime/navigation/allstar");
					Intent gametimeIntent = new Intent(Intent.ACTION_VIEW, uri);

					boolean isIntentSafe = false;

					// check if package manager can resolve intent
					// else package manager query will return 0 list size if no app exists for it
					PackageManager packageManager = getPackageManager();
					// An empty list means no installed app handles the deep link, so the store
					// listing is opened instead.
					List<ResolveInfo> activities = packageManager.queryIntentActivities(gametimeIntent, PackageManager.MATCH_DEFAULT_ONLY);
					if (activities.size() > 0) {
						isIntentSafe = true;
					}

					if (isIntentSafe) {
						startActivity(gametimeIntent);
					} else {
						// direct the user to the play enabled gametime app
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.nbadigital.gametimelite"));
						startActivity(intent);
					}
				} else {

					// For other articles the story URL opens in WebActivity, with title and
					// analytics ids passed in WebConfigOptions.
					Intent webIntent = new Intent(this, WebActivity.class);
					WebConfigOptions options = new WebConfigOptions();

					options.title = data.headline;
					options.url = data.storyUrl;
                                        options.analyticsMajorRes = this.getResources().getString(R.string.analytics_res_major_web_news);
                                        options.analyticsMinorRes = data.id;

					webIntent.putExtra(WebActivity.EXTRA_CONFIG_OPTIONS, options);

					startActivity(webIntent);
				}
			}
		}
		else if (v.equals(shareButton))
			Popup.sharePopup(this, this);
		else if (v.equals(buttonTwitter))
			shareOnTwitter();

		// The superclass also receives every click.
		super.onClick(v);
	}
	

    @Override
    public int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_news;
    }
    
    @Override
    public String getAnalyticsMinorString() {
        return articleId;
    }
	


}
