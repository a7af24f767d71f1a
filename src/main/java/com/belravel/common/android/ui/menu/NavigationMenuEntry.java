/*
 * Holds one navigation menu item and the settings that go with it, read from an XML Node. The Node
 * constructor reads attributes and child elements into public fields. Unknown entry and badge
 * types fall back to HOME and OTHER. The numeric position is parsed from the id string and becomes
 * 0 when the id isn't a number. The other constructor builds an entry by hand and sets only the
 * type, the id and several text fields.
 */
package com.belravel.common.android.ui.menu;

import com.belravel.common.android.xml.Node;

public class NavigationMenuEntry {

    public EntryType type;
    /**
     * Filled from same-named child elements in the Node constructor; the hand-built constructor
     * leaves those it doesn't set to null.
     */
    public String id, name, url, alt_name, analyticsMajor, analyticsMinor, icon_uri,
            raw_resource_uri, image_uri, web_config_url, app_launch_app_name, app_launch_package_name, app_launch_class_name,
            app_launch_message, app_launch_download_button_text, app_launch_cancel_button_text, sponsor_logo, loading_id;
    public boolean high_memory, web_icon, app_launch_test, has_badge;
    /**
     * Numeric form of id, e.g. "301" gives 301.
     */
    public int position;
    public BadgeType badge_type;
    public boolean duplicate_type, include_live_media;

    @Deprecated
    public String param_string;

    private static final String ATTR_NAME = "Name";
    private static final String ATTR_TYPE = "Type";

    public enum BadgeType {
        SESSIONM,
        OTHER
    };

    public enum EntryType {

        APPLICATION_SETTINGS,
        MEDIA,
        VIDEO_LIST,
        LIVE_MEDIA,
        LIVE_VIDEO,
        NBA_VIDEO,
        LIVE_CAMERAS,
        GAMETRACKER,
        STATISTICS,
        SCHEDULE,
        RADIO,
        RADIO_PAGE,
        SCORES,
        FANTASY,
        HOME,
        SPONSOR,
        STANDINGS,
        JUMBOTRON,
        BLANK,
        TICKETS,
        TWITTER,
        CAPS_FANTASY,
        HOCKEY_IQ,
        TEAM,
        WEBSITE,
        WIDE_WEBSITE,
        BROWSER,
        SUBMENU,
        WEB_SUBMENU,
        LEAGUE,
        CHEER,
        CHEER_CAL,
        LOCATOR,
        WEB_LOCATOR,
        VENUE_HOME,
        CALENDAR,
        EVENT_CAL,
        BYPASS,
        BYPASS_LAND,
        CHECKIN,
        VENUE_CHECKIN,
        MSG_CNTR,
        NOTIFY,
        SPYDERLYNK,
        WIFARER,
        LEMON,
        BOXSCORE,
        LEAGUE_SCHEDULE,
        PARKING_FOOD,
        KEEPSAKE,
        FEEDBACK,
        YC_LOYALTY,
        AUDIO_DL,
        SOCIAL_HUB,
        DIVIDER,
        INSTAGRAM,
        WALLPAPERS,
        SUBSCRIBE,
        DRAFT,
        APP_DL_LAUNCH,
        YC_URL,
        GOODSNITCH,
        WHERE_TO_WATCH,
        TWITTER_CONTEST,
        GARDEN366,
        APPETIZE,
        EXPERIENCE,
        GIMBAL_MESSAGES,
        STH_HUB,
        MSG_CHASE_EXCLUSIVE,
        LIGHT_IT_UP,
        GENERIC_ASK,
        TM_MGR,
        FF_LOYALTY,
        GOOGLE_MAPS_LOCATOR,
        AURASMA,
        SNAPBATCH,
        PIXEL_DASH;

        /**
         * A string that names no constant exactly, including one with a case difference such as
         * "Home", maps to HOME.
         */
        public static EntryType fromString(String s) {
            EntryType entry_type;

            try {
                entry_type = EntryType.valueOf(s);
            } catch (IllegalArgumentException e) {
                entry_type = EntryType.HOME;
            }
            return entry_type;
        }
    };

    /**
     * Only these text fields start as empty strings; the app-launch, web-config, sponsor and
     * loading fields stay null, and position is 0.
     */
    public NavigationMenuEntry(EntryType type, String id) {
        this.type = type;
        this.id = id;
        name = "";
        url = "";
        alt_name = "";
        analyticsMajor = "";
        analyticsMinor = "";
        icon_uri = "";
        raw_resource_uri = "";
        image_uri = "";
    }

    public NavigationMenuEntry(Node entry_node, String id) {
        name = entry_node.getAttributeWithName(ATTR_NAME);
        type = EntryType.fromString(entry_node.getAttributeWithName(ATTR_TYPE));
        high_memory = entry_node.getBooleanAttributeWithName("HighMemory");
        url = entry_node.getTextForChild("Url");

        // AltTitle takes priority when both AltTitle and AltName are present.
        if (entry_node.hasChildWithName("AltTitle")) {
            alt_name = entry_node.getTextForChild("AltTitle");
        } else if (entry_node.hasChildWithName("AltName")){
            alt_name = entry_node.getTextForChild("AltName");
        } else {
            alt_name = "";
        }
        analyticsMajor = entry_node.getTextForChild("AnalyticsMajorResource");
        analyticsMinor = entry_node.getTextForChild("AnalyticsMinorResource");
        icon_uri = entry_node.getTextForChild("Icon");
        // Reads the WebLoaded flag from the Icon child element itself, not from its text.
        web_icon = entry_node.getChildWithName("Icon").getBooleanAttributeWithName("WebLoaded");
        raw_resource_uri = entry_node.getTextForChild("Config");
        web_config_url = entry_node.getTextForChild("WebConfig");
        app_launch_app_name = entry_node.getTextForChild("AppLaunchAppName");
        app_launch_package_name = entry_node.getTextForChild("AppLaunchPackageName");
        app_launch_class_name = entry_node.getTextForChild("AppLaunchClassName");
        app_launch_message = entry_node.getTextForChild("AppLaunchMessage");
        app_launch_download_button_text = entry_node.getTextForChild("AppLaunchDownloadButton");
        app_launch_cancel_button_text = entry_node.getTextForChild("AppLaunchCancelButton");
        app_launch_test = entry_node.getBooleanChildWithName("AppLaunchTest");
        sponsor_logo = entry_node.getTextForChild("SponsorImage");
        image_uri = entry_node.getTextForChild("Image");
        loading_id = entry_node.getTextForChild("LoadingId");

        // Without a Badge element, has_badge stays false and badge_type stays null.
        if (entry_node.hasChildWithName("Badge")) {
            Node badge_node = entry_node.getChildWithName("Badge");
            has_badge = badge_node.getBooleanAttributeWithName("Enabled");
            // Like EntryType, a fallback applies here. Any Type other than exactly SESSIONM or
            // OTHER, or a missing Type, becomes OTHER.
            try {
                badge_type = BadgeType.valueOf(badge_node.getAttributeWithName("Type"));
            } catch (IllegalArgumentException e) {
                badge_type = BadgeType.OTHER;
            }
        }

        this.id = id;

        try {
            // A non-numeric id such as "home" leaves position at 0 and prints the stack trace;
            // parsing continues.
            position = Integer.valueOf(id);
        } catch (NumberFormatException e) {
            position = 0;
            e.printStackTrace();
        }

        duplicate_type = entry_node.getBooleanAttributeWithName("DuplicateType");
        param_string = entry_node.getTextForChild("ParamString");
        // Read as a child element, while DuplicateType above is an attribute.
        include_live_media = entry_node.getBooleanChildWithName("IncludeLiveMedia");
    }
}
