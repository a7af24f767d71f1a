/*
 * Maps a parsed YCUrl to an Android Intent and, depending on the LaunchType, hands it to
 * NavigationManager, starts it directly or only returns it. A link that is not a YC link becomes a
 * VIEW intent. A link whose authority is "feature" or "action" is dispatched on its first path
 * segment to an app screen, a web view, a video player, a detail screen or the browser.
 * EXTERNAL_APP is handled differently: it starts its own activity and builds no Intent, so the
 * shared launch step is skipped and null is returned.
 */
package com.belravel.gameday.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.gameday.events.DetailActivity;
import com.belravel.gameday.main.MainActivity;
import com.belravel.gameday.video.VideoPlayerActivity;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Turns a YCUrl into an Intent and may start it according to the requested LaunchType.
 */
public class YCUrlResolver {

    /**
     * Extra key holding a button caption for the built intent; only the HOME/MAIN,
     * EXTERNAL/BROWSER and WEBSITE-family branches set it.
     */
    public static final String EXTRA_LINK_LABEL = "Extra default button link label";

    public enum LaunchType {PUSH_TOP, SET_SECOND, SET_SECOND_DELAYED, REPLACE_TOP, DO_NOT_LAUNCH}

    /**
     * Launches with PUSH_TOP and discards the returned Intent.
     */
    public static void resolveUrl(YCUrl url, Context context)
    {
        resolveUrl(url, context, LaunchType.PUSH_TOP);
    }
    /**
     * Returns the built Intent, or null when no branch produced one. That happens for an unknown
     * authority or feature, MEDIA, a WEBSITE link without a url, or EXTERNAL_APP. Only a non-null
     * intent reaches the launch switch.
     */
    public static Intent resolveUrl(YCUrl url, Context context, LaunchType launch_type) {

        if(url != null)
        {
            DLog.v("YCUrl", "Resolving url in YCUrlResolver: " + url.getSourceUrl());
        }

        String authority = url.getAuthority();
        String path = url.getPath();
        String urlQuery = url.getQuery();
        ArrayList<String> validParameters = new ArrayList<String>(Arrays.asList(new String[] { "title", "path"}));
        Intent intent = null;


        // For a non-YC link a VIEW intent is built from the "url" query parameter, or from the
        // link itself when it has none, and launched like a feature's intent below.
        if(!url.isYCLink())
        {
            DLog.v("YCUrl", "Not a YCurl");
            String web_url = url.getQueryParameter("url");
            DLog.v("YCUrlResolver", "Found web url: " + web_url);
            intent = new Intent("android.intent.action.VIEW", Uri.parse(web_url != null ? web_url : url.getSourceUrl()));
        }

        else if (authority.toLowerCase(Locale.US).equals("feature") || authority.toLowerCase(Locale.US).equals("action"))
        {
            String feature = url.getFirstPathSegment();

            DLog.v("YCUrlResolver", "feature found: " + feature);

            String web_url = null;

            if(feature.equals("HOME") || feature.equals("MAIN"))
            {
                intent = new Intent(context, MainActivity.class);
                intent.putExtra(EXTRA_LINK_LABEL, "Open App");
            }

            else if(feature.equals("MEDIA") || feature.equals("MEDIA_LIST"))
            {
                // media features are not handled
            }

            else if (feature.equals("EXTERNAL") || feature.equals("BROWSER"))
            {
                web_url = url.getQueryParameter("url");
                DLog.v("YCUrlResolver", "Found web url: " + web_url);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_url));
                intent.putExtra(EXTRA_LINK_LABEL, "Open in Browser");
            }
            else if (feature.equals("WEBSITE") || feature.equals("WEB") || feature.equals("WIDE_WEBSITE"))
            {
                web_url = url.getQueryParameter("url");
                String res_major = url.getQueryParameter("resMajor");
                String title = url.getQueryParameter("title");

                DLog.v("YCUrlResolver", "Found web url: " + web_url);

                intent = null;

                // WEBSITE, WEB and WIDE_WEBSITE need a non-empty url parameter; without one,
                // intent stays null and nothing is launched.
                if((web_url != null) && (web_url.length() > 0))
                {
                    intent = new Intent(context, WebActivity.class);

                    final WebConfigOptions options = new WebConfigOptions();
                    options.url = web_url;
                    options.analyticsMajorRes = res_major;
                    options.title = title;

                    // WIDE_WEBSITE differs from WEBSITE and WEB only by these two viewport flags.
                    if(feature.equals("WIDE_WEBSITE"))
                    {
                        options.overview_mode = true;
                        options.wide_viewport = true;
                    }

                    intent.putExtra(WebActivity.EXTRA_CONFIG_OPTIONS, options);
                    intent.putExtra(EXTRA_LINK_LABEL, "View Website");
                }
            }
            else if (feature.equals("VOD"))
            {
                String vid_url = url.getQueryParameter("url");
                intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra(VideoPlayerActivity.EXTRA_URL, vid_url);
            }
            else if (feature.equals("VENUE"))
            {
                intent = new Intent(context, DetailActivity.class);

                // The id query parameter is passed through as-is, so a link without one yields a
                // null extra.
                intent.putExtra("Detail Activity Extra Id", url.getQueryParameter("id"));
            }
            else if (feature.equals("EXTERNAL_APP"))
            {
                DLog.v("YCUrl", "Resolving external app");

                final Uri external_link = Uri.parse(url.getQueryParameter("appUrl"));
                DLog.v("YCUrl", "appUrl = " + url.getQueryParameter("appUrl"));

                // The app link is first checked against installed activities, counting
                // default-category matches only. If at least one matches, the link itself is
                // started; otherwise a market details link built from the package parameter is
                // started. Both paths start here and leave intent null.
                Intent gametimeIntent = new Intent(Intent.ACTION_VIEW, external_link);
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(gametimeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean isIntentSafe = activities.size() > 0;

                if(isIntentSafe) {
                    context.startActivity(gametimeIntent);
                }
                else{
                    Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW);
                    goToGooglePlay.setData(Uri.parse("market://details?id=" + url.getQueryParameter("package")));
                    context.startActivity(goToGooglePlay);
                }
            }
        }

        if(intent != null) {

                // PUSH_TOP and REPLACE_TOP both fall to default, which adds a true flag extra and
                // starts the intent at once. The two SET_SECOND types hand it to
                // NavigationManager, the delayed one with a delay argument of 300. DO_NOT_LAUNCH
                // only returns it.
                switch(launch_type) {
                    case SET_SECOND: {
                        NavigationManager.setSecondIntent(context, intent);
                        break;
                    }
                    case SET_SECOND_DELAYED: {
                        NavigationManager.setSecondIntentDelayed(context, intent, 300);
                        break;
                    }
                    case DO_NOT_LAUNCH: {
                        // do nothing -- do not launch the activity
                        break;
                    }
                    default: {
                        intent.putExtra("Yinz Menu Activity is low level feature", true);
                        context.startActivity(intent);
                    }
                }

        }

        return intent;

    }
}
