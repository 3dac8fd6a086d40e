package com.valroto.planetoftheapeslivewallpaper;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int play_order=0x7f080004;
        public static final int play_order_values=0x7f080005;
        public static final int sceneValues=0x7f080001;
        public static final int scenes=0x7f080000;
        public static final int transition_time=0x7f080002;
        public static final int transition_time_values=0x7f080003;
    }
    public static final class attr {
        public static final int dragView=0x7f010005;
        public static final int fadeColor=0x7f010003;
        public static final int flingVelocity=0x7f010004;
        public static final int overlay=0x7f010006;
        public static final int panelHeight=0x7f010000;
        public static final int paralaxOffset=0x7f010002;
        public static final int shadowHeight=0x7f010001;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f070000;
        public static final int ga_reportUncaughtExceptions=0x7f070001;
    }
    public static final class color {
        public static final int button_color=0x7f090001;
        public static final int button_color_highlight=0x7f090002;
        public static final int transparent=0x7f090000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0000;
        public static final int activity_vertical_margin=0x7f0a0001;
        public static final int button_spacing=0x7f0a0002;
        public static final int footer_spacing=0x7f0a0003;
        public static final int layout_horizontal_margin=0x7f0a0004;
    }
    public static final class drawable {
        public static final int above_shadow=0x7f020000;
        public static final int ape_4=0x7f020001;
        public static final int ape_4_lightening=0x7f020002;
        public static final int ape_caesar=0x7f020003;
        public static final int ape_caesar_lightening=0x7f020004;
        public static final int ape_koba=0x7f020005;
        public static final int ape_koba_lightening=0x7f020006;
        public static final int ape_rocket=0x7f020007;
        public static final int ape_rocket_lightening=0x7f020008;
        public static final int app_icon=0x7f020009;
        public static final int below_shadow=0x7f02000a;
        public static final int btn_menu=0x7f02000b;
        public static final int button_text_color=0x7f02000c;
        public static final int home=0x7f02000d;
        public static final int ic_launcher=0x7f02000e;
        public static final int icon_cloudmessage=0x7f02000f;
        public static final int icon_wallpaper=0x7f020010;
        public static final int incinemas=0x7f020011;
        public static final int logo_chernin=0x7f020012;
        public static final int logo_fox=0x7f020013;
        public static final int menu_bg=0x7f020014;
        public static final int menu_bg_dark=0x7f020015;
        public static final int settings_icon_light=0x7f020016;
        public static final int titletreatment=0x7f020017;
        public static final int titletreatment_isol=0x7f020018;
        public static final int wallpaper_icon=0x7f020019;
    }
    public static final class id {
        public static final int background=0x7f0b000d;
        public static final int backgroundfill=0x7f0b0008;
        public static final int bookticketsbutton=0x7f0b000a;
        public static final int buttons=0x7f0b0009;
        public static final int buynowbutton=0x7f0b000b;
        public static final int container=0x7f0b0004;
        public static final int credits=0x7f0b0006;
        public static final int inCinemas=0x7f0b000e;
        public static final int logos=0x7f0b000f;
        public static final int logos2=0x7f0b0010;
        public static final int progressBar=0x7f0b0012;
        public static final int scrollView1=0x7f0b0002;
        public static final int settings=0x7f0b0011;
        public static final int slideCover=0x7f0b000c;
        public static final int slideHandle=0x7f0b0007;
        public static final int slidingLayout=0x7f0b0005;
        public static final int synopsis=0x7f0b0003;
        public static final int synopsisTitle=0x7f0b0001;
        public static final int titleTreatment=0x7f0b0000;
        public static final int webView=0x7f0b0013;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_ownit=0x7f030002;
    }
    public static final class string {
        public static final int analytics_catgeory=0x7f050002;
        public static final int analytics_event_booktickets=0x7f05001e;
        public static final int analytics_event_buy=0x7f050009;
        public static final int analytics_event_dvd=0x7f05001d;
        public static final int analytics_event_install=0x7f050005;
        public static final int analytics_event_share=0x7f050008;
        public static final int analytics_event_start=0x7f050004;
        public static final int analytics_event_trailer=0x7f050007;
        public static final int analytics_event_website=0x7f050006;
        public static final int analytics_label=0x7f050003;
        public static final int app_name=0x7f050000;
        public static final int app_wallpaper_name=0x7f050023;
        public static final int background_scroll=0x7f050036;
        public static final int book_tickets_url=0x7f05002e;
        public static final int button_about=0x7f050027;
        public static final int button_book=0x7f05002a;
        public static final int button_buynow=0x7f05002b;
        public static final int button_set_wallpaper=0x7f050028;
        public static final int button_share=0x7f05002c;
        public static final int button_view_trailer=0x7f050029;
        public static final int buy_url=0x7f05002f;
        public static final int choose_scene=0x7f050015;
        public static final int choose_speed=0x7f050037;
        public static final int choose_speed_summary=0x7f050038;
        public static final int cloud_app_name=0x7f050020;
        public static final int copyright=0x7f050024;
        public static final int enable_notification=0x7f05001b;
        public static final int enable_notification_summary=0x7f05001c;
        public static final int fail_wallpaper_toast=0x7f05000d;
        public static final int failed_to_start_setup=0x7f050012;
        public static final int failed_to_store_images=0x7f050013;
        public static final int film_access_key=0x7f050021;
        public static final int film_id=0x7f050022;
        public static final int font_file=0x7f05001f;
        public static final int ga_trackingId=0x7f050001;
        public static final int in_cinemas=0x7f050025;
        public static final int notification_title=0x7f05001a;
        public static final int pref_play_order=0x7f050019;
        public static final int pref_transition=0x7f050017;
        public static final int pref_transition_time=0x7f050018;
        public static final int pref_wall=0x7f050016;
        public static final int prefs_terms=0x7f050035;
        public static final int prefs_terms_title=0x7f050033;
        public static final int scene=0x7f050014;
        public static final int set_wallpaper_toast=0x7f05000b;
        public static final int set_wallpaper_toast_auto=0x7f05000c;
        public static final int share_subject=0x7f05000f;
        public static final int share_text=0x7f050010;
        public static final int share_title=0x7f05000e;
        public static final int share_url=0x7f050011;
        public static final int synopsis=0x7f050032;
        public static final int synopsis_title=0x7f050031;
        public static final int terms_url=0x7f050034;
        public static final int title_synopsis=0x7f050026;
        public static final int trailer_url=0x7f05002d;
        public static final int wallpaper_description=0x7f05000a;
        public static final int website_url=0x7f050030;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int ApeTheme=0x7f060002;
        public static final int XButtonFont=0x7f060003;
        public static final int XButtonFont_active=0x7f060005;
        public static final int XButtonFont_ondark=0x7f060004;
        public static final int CopyText=0x7f060007;
        public static final int SynopsisText=0x7f060008;
        public static final int TextFont=0x7f060006;
        public static final int TitleText=0x7f060009;
        public static final int Divider=0x7f06000a;
    }
    public static final class styleable {
        public static final int[] SlidingPanelLayout={ 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006 };

        /**
          <p>This symbol is the offset where the {@link com.valroto.planetoftheapeslivewallpaper.R.attr#dragView}
  attribute's value can be found in the {@link #SlidingPanelLayout} array.


  @attr name com.valroto.planetoftheapeslivewallpaper:dragView
        */
        public static final int SlidingPanelLayout_dragView = 5;

        /**
          <p>This symbol is the offset where the {@link com.valroto.planetoftheapeslivewallpaper.R.attr#fadeColor}
  attribute's value can be found in the {@link #SlidingPanelLayout} array.


  @attr name com.valroto.planetoftheapeslivewallpaper:fadeColor
        */
        public static final int SlidingPanelLayout_fadeColor = 3;

        /**
          <p>This symbol is the offset where the {@link com.valroto.planetoftheapeslivewallpaper.R.attr#flingVelocity}
  attribute's value can be found in the {@link #SlidingPanelLayout} array.


  @attr name com.valroto.planetoftheapeslivewallpaper:flingVelocity
        */
        public static final int SlidingPanelLayout_flingVelocity = 4;

        /**
          <p>This symbol is the offset where the {@link com.valroto.planetoftheapeslivewallpaper.R.attr#overlay}
  attribute's value can be found in the {@link #SlidingPanelLayout} array.


  @attr name com.valroto.planetoftheapeslivewallpaper:overlay
        */
        public static final int SlidingPanelLayout_overlay = 6;

        /**
          <p>This symbol is the offset where the {@link com.valroto.planetoftheapeslivewallpaper.R.attr#panelHeight}
  attribute's value can be found in the {@link #SlidingPanelLayout} array.


  @attr name com.valroto.planetoftheapeslivewallpaper:panelHeight
        */
        public static final int SlidingPanelLayout_panelHeight = 0;

        /**
          <p>This symbol is the offset where the {@link com.valroto.planetoftheapeslivewallpaper.R.attr#paralaxOffset}
  attribute's value can be found in the {@link #SlidingPanelLayout} array.


  @attr name com.valroto.planetoftheapeslivewallpaper:paralaxOffset
        */
        public static final int SlidingPanelLayout_paralaxOffset = 2;

        /**
          <p>This symbol is the offset where the {@link com.valroto.planetoftheapeslivewallpaper.R.attr#shadowHeight}
  attribute's value can be found in the {@link #SlidingPanelLayout} array.


  @attr name com.valroto.planetoftheapeslivewallpaper:shadowHeight
        */
        public static final int SlidingPanelLayout_shadowHeight = 1;
    }
    public static final class xml {
        public static final int prefs=0x7f040000;
        public static final int transition_prefs=0x7f040001;
        public static final int wallpaper=0x7f040002;
        public static final int wallpaper_settings=0x7f040003;
    }
}
