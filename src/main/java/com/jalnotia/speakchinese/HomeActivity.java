/*
 * Runs the app's main screen: a toolbar with a slide-out menu whose items either swap the fragment
 * in the main container or launch outside actions, plus app-wide services started on creation.
 * Each menu click first toggles the menu through the helper, then a Timer task performs the action
 * after Def.DUR; fragment swaps go through a main-thread Handler that reads the shared
 * typeChangeFragment value the task has just set. onCreate sets up language, layout, menu, the
 * first fragment, reminder alarms, the image loader and a static text-to-speech engine that the
 * static speakLocale methods use from anywhere. Each onStart tries to download a database file
 * when the device is online and storage is found.
 */
package com.jalnotia.speakchinese;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.jalnotia.speakchinese.awabeapp.JalnotiaAppActivity;
import com.jalnotia.speakchinese.base.BaseActionBarActivity;
import com.jalnotia.speakchinese.common.DefMessage;
import com.jalnotia.speakchinese.common.Def;
import com.jalnotia.speakchinese.common.Util;
import com.jalnotia.speakchinese.common.UtilFunction;
import com.jalnotia.speakchinese.common.UtilLanguage;
import com.jalnotia.speakchinese.common.UtilStorage;
import com.jalnotia.speakchinese.fragment.ConversationHomeFragment;
import com.jalnotia.speakchinese.fragment.FavoriteFragment;
import com.jalnotia.speakchinese.fragment.ListeningFragment;
import com.jalnotia.speakchinese.fragment.SettingFragment;
import com.jalnotia.speakchinese.menu.MaterialMenuDrawable;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import other.extras.toolbar.BaseActivityHelper;
import other.extras.toolbar.MaterialMenuIconToolbar;

/**
 * Implements View.OnClickListener so one onClick handles all menu ids registered in onCreate.
 */
public class HomeActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Static so speakLocale works without an instance; it is set only from the engine's onInit
     * callback, and is true only after a SUCCESS status.
     */
    static boolean isTTSInitialized;
    /**
     * One engine shared by every instance; initializeTTS replaces it and shutdownTTS sets it to
     * null, so every reader checks it for null first.
     */
    static TextToSpeech tts;
    /**
     * Built in setUpMenu and bound to the window's decor view and the toolbar icon; the navigation
     * icon and every menu item call changeStatus(getState()) on it.
     */
    protected BaseActivityHelper helper;
    private MaterialMenuIconToolbar materialMenu;
    Toolbar toolbar;
    /**
     * Written by Timer tasks in onClick and read by handerChangeFragment when its message is
     * handled.
     */
    int typeChangeFragment = Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL1;//1.cuoc tro chuyen co ban
    /**
     * Created while the activity is constructed on the main thread, so with no explicit Looper it
     * delivers on the main looper; this lets Timer threads request a fragment swap that must
     * happen on the UI thread. The message content is ignored and the target comes from
     * typeChangeFragment, so a task sets the field first, then sends message 0.
     */
    Handler handerChangeFragment = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A type matching no case leaves the current fragment in place. Returning false lets
            // Handler.handleMessage also run, which this anonymous Handler does not override.
            switch (getTypeChangeFragment()) {
                case Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL1:
                    changeFragment(ConversationHomeFragment.newInstance(1));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL2:
                    changeFragment(ConversationHomeFragment.newInstance(2));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL3:
                    changeFragment(ConversationHomeFragment.newInstance(3));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_LISTENING_LEVEL1:
                    changeFragment(ListeningFragment.newInstance(1));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_LISTENING_LEVEL2:
                    changeFragment(ListeningFragment.newInstance(2));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_LISTENING_LEVEL3:
                    changeFragment(ListeningFragment.newInstance(3));
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_FAVORITE:
                    changeFragment(new FavoriteFragment());
                    break;
                case Def.TYPE_CHANGE_FRAGMENT_SETTING:
                    changeFragment(new SettingFragment());
                    break;
            }
            return false;
        }
    });

    public int getTypeChangeFragment() {
        return typeChangeFragment;
    }

    public void setTypeChangeFragment(int typeChangeFragment) {
        this.typeChangeFragment = typeChangeFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
        // Hardware volume keys then adjust the media stream, which text-to-speech plays on by
        // default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_home);

        // Must be found before setUpHeader, which hands it to setSupportActionBar; until this line
        // the field is null.
        toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.menu_app_jalnotia).setOnClickListener(this);
        findViewById(R.id.menu_level1).setOnClickListener(this);
        findViewById(R.id.menu_fav).setOnClickListener(this);
        findViewById(R.id.menu_rating).setOnClickListener(this);
        findViewById(R.id.menu_mail).setOnClickListener(this);
        findViewById(R.id.menu_setting).setOnClickListener(this);
        findViewById(R.id.ln_menu_header).setOnClickListener(this);
        findViewById(R.id.menu_share).setOnClickListener(this);
        findViewById(R.id.menu_level2).setOnClickListener(this);
        findViewById(R.id.menu_level3).setOnClickListener(this);
        findViewById(R.id.menu_listening_l1).setOnClickListener(this);
        findViewById(R.id.menu_listening_l2).setOnClickListener(this);
        findViewById(R.id.menu_listening_l3).setOnClickListener(this);

        // setUpMenu creates the helper that the navigation icon and menu clicks depend on.
        setUpHeader();
        setUpMenu();
        initFragment();
        Util.setAlarmLearnDaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
        Util.setAlarmLearnWordFav(this);//Hẹn giờ thông báo cho từ reviel
        initImageLoader(this);
        initializeTTS(this);
    }

    private void initFragment() {
        // An EXTRA_PHRASE_ENTRY_POS extra opens favorites at that position; when it is absent, the
        // default -1 selects the plain conversation home. A caller passing -1 explicitly gets the
        // same result.
        int posOpen = getIntent().getIntExtra(DefMessage.EXTRA_PHRASE_ENTRY_POS, -1);
        if (posOpen == -1) {
            changeFragment(new ConversationHomeFragment());
        } else {
            changeFragment(FavoriteFragment.newInstance(posOpen));
        }
    }

    private void setUpHeader() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle call each menu item makes before its delayed action.
                helper.changeStatus(helper.getState());
            }
        });

        findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilFunction.startComboTranslate(HomeActivity.this);
            }
        });
    }

    private void setUpMenu() {
        materialMenu = new MaterialMenuIconToolbar(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN) {
            @Override
            public int getToolbarViewId() {
                return R.id.toolbar;
            }
        };
        materialMenu.setNeverDrawTouch(false);
        helper = new BaseActivityHelper();
        helper.init(getWindow().getDecorView(), materialMenu);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        View view = findViewById(R.id.menu);
        // The cast requires the menu view to sit in a RelativeLayout; other parent params would
        // throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Landscape is tested first, so a tablet in landscape gets 55%. Example: a portrait phone
        // 1080 px wide gets (int)(1080 * 0.77) = 831 px, the cast dropping the fraction.
        if (UtilFunction.isLandScape(this))
            params.width = (int) (displayMetrics.widthPixels * 0.55);
        else if (UtilFunction.isTablet(this))
            params.width = (int) (displayMetrics.widthPixels * 0.66);
        else
            params.width = (int) (displayMetrics.widthPixels * 0.77);
        view.setLayoutParams(params);
    }

    private void changeFragment(Fragment fragmentNew) {

        // Replace removes whatever fragment is in main_fragment; commit is scheduled rather than
        // immediate, and with no addToBackStack call the Back key does not return to the previous
        // fragment.
        getFragmentManager().beginTransaction().replace(R.id.main_fragment, fragmentNew, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    @Override
    public void onClick(View v) {
        // Every case first toggles the menu, then defers its action by Def.DUR milliseconds on a
        // new Timer whose task runs on that Timer's background thread. Ids registered in onCreate
        // with no case here, such as ln_menu_header, do nothing.
        switch (v.getId()) {
            case R.id.menu_app_jalnotia:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(HomeActivity.this, JalnotiaAppActivity.class);
                        startActivity(intent);
                    }
                }, Def.DUR);
                break;
            case R.id.menu_fav:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Field first, then message: the handler reads the field only when the
                        // message runs.
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_FAVORITE);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, Def.DUR);
                break;
            case R.id.menu_level1:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL1);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, Def.DUR);
                break;
            case R.id.menu_level2:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL2);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, Def.DUR);
                break;
            case R.id.menu_level3:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE_LEVEL3);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, Def.DUR);
                break;
            case R.id.menu_listening_l1:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_LISTENING_LEVEL1);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, Def.DUR);
                break;
            case R.id.menu_listening_l2:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_LISTENING_LEVEL2);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, Def.DUR);
                break;
            case R.id.menu_listening_l3:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_LISTENING_LEVEL3);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, Def.DUR);
                break;
            case R.id.menu_setting:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_SETTING);
                        handerChangeFragment.sendEmptyMessage(0);
                    }
                }, Def.DUR);
                break;
            case R.id.menu_rating:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        UtilFunction.gotoAppMarket(HomeActivity.this, getPackageName());
                    }
                }, Def.DUR);
                break;
            case R.id.menu_mail:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        UtilFunction.sendFeedback(HomeActivity.this, getString(R.string.app_name), getString(R.string.email_deverloper));
                    }
                }, Def.DUR);
                break;
            case R.id.menu_share:
                helper.changeStatus(helper.getState());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        UtilFunction.share(HomeActivity.this, getString(R.string.app_name), getString(R.string.app_des));
                    }
                }, Def.DUR);
                break;
        }
    }

    /**
     * Static handle to the library singleton, filled by initImageLoader for use by other classes.
     */
    public static ImageLoader imageloader;

    public static void initImageLoader(Context context) {
        // Defaults for every display: clear the view before loading, wait 50 ms, fade in over 500
        // ms, cache in memory and on disk, decode at ARGB_8888 (4 bytes per pixel) and ignore EXIF
        // orientation. The Handler is bound to the calling thread, so this method is called from
        // the main thread.
        DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(500)).delayBeforeLoading(50).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888).handler(new Handler()).build();
        // Two loader threads below normal priority take tasks in FIFO order; the memory cache is
        // an LRU sized 1024 * 1024 = 1,048,576 bytes and keeps one size per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(2).threadPriority(Thread.NORM_PRIORITY - 1).tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(1024 * 1024)).memoryCacheSize(1024 * 1024).memoryCacheSizePercentage(13).imageDownloader(new BaseImageDownloader(context)).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
        imageloader = ImageLoader.getInstance();
    }


    /**
     * The engine starts asynchronously; isTTSInitialized stays false until onInit reports SUCCESS,
     * and speech requests made before then do nothing. An engine left by an earlier instance, as
     * after a rotation, is shut down first.
     */
    public void initializeTTS(Context context) {
        shutdownTTS();
        try {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        isTTSInitialized = true;
                        Log.d("TTS", "isTTSInitialized = true;");
                    } else {
                        isTTSInitialized = false;
                        Log.d("TTS", "isTTSInitialized = false;");
                    }
                }
            });
        } catch (Exception e) {
            Log.e("TTS", "initializeTTS : " + e.toString());
        }
    }

    /**
     * Speaks at 0.6 times the normal rate of 1.0. QUEUE_FLUSH drops any utterance still playing or
     * queued, so a new word cuts off the last one.
     */
    public static void speakLocale(String word) {
        if (isTTSInitialized && tts != null)
            try {
                // isLanguageAvailable returns 0 or more when some level of Chinese support exists
                // and a negative code for missing data or no support; in that case the engine
                // keeps its current language and still speaks.
                if (tts.isLanguageAvailable(Locale.CHINESE) >= 0)
                    tts.setLanguage(Locale.CHINESE);
                tts.setSpeechRate(0.6f);
                tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            } catch (Exception e) {
                Log.e("TTS", "speakLocale: " + e.toString());
            }
    }

    /**
     * Same as the one-argument form with a caller-chosen rate, where 1.0 is normal; the rate stays
     * set on the shared engine until the next speak call sets it again.
     */
    public static void speakLocale(String word, float rate) {
        if (isTTSInitialized && tts != null)
            try {
                if (tts.isLanguageAvailable(Locale.CHINESE) >= 0)
                    tts.setLanguage(Locale.CHINESE);
                tts.setSpeechRate(rate);
                tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            } catch (Exception e) {
                Log.e("TTS", "speakLocale: " + e.toString());
            }
    }

    public static void shutdownTTS() {
        if (tts != null) {
            // Exceptions from shutdown are swallowed so that tts is cleared in every case.
            try {
                tts.shutdown();
            } catch (Exception e) {
            }
            tts = null;
        }
    }

    /**
     * Stopping the shared engine here also affects speakLocale callers elsewhere, which then do
     * nothing until initializeTTS runs again.
     */
    @Override
    public void finish() {
        shutdownTTS();
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from other activities, so a download can begin
        // each time.
        getJalnotiaAppDB();
    }

    private void getJalnotiaAppDB() {
        // Needs at least 2 MB of free space
        File filePath = UtilStorage.getStorageDirByMinFreeSpace(this
                , "com.jalnotia", 2 * 1024 * 1024L, true);

        // Skips silently when offline or when no directory with enough free space is found.
        if (UtilFunction.isOnline(this) && filePath != null) {
            String destinationDirPath = filePath.getAbsolutePath();
            if (destinationDirPath != null) {
                // The URL and file name come from string resources, and the file is written into
                // the chosen directory. The tag names this request for the library's tag-based
                // calls, such as cancelling by tag.
                AndroidNetworking.download(getResources().getString(R.string.url_database_jalnotia_app),
                        destinationDirPath, getResources().getString(R.string.sdcard_jalnotia_db_new))
                        .setTag("downloadJalnotiaApp")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long bytesDownloaded, long totalBytes) {
                            }
                        })
                        .startDownload(new DownloadListener() {
                            // The app list is refreshed only after a completed download; progress
                            // reports and errors are ignored.
                            @Override
                            public void onDownloadComplete() {
                                getAppList();
                            }

                            @Override
                            public void onError(ANError error) {
                            }
                        });
            }
        }
    }

}
