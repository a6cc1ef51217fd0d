/*
 * Runs the browser screen. onCreate sets up the window, default font, crash handler, analytics and
 * key-store helpers, requests an orientation, builds the ViewHolder, then picks a server entry
 * from resource arrays and passes control to startAppScreenAndBgm. That method re-posts itself
 * every 50 ms until the device reports the orientation stored by setAppOrientation, then prepares
 * background music and shows the splash or loading screen before calling goHome.
 * checkConfigurationOrientation and hasDoOnCreateStage tie the orientation logic to these startup
 * stages. Public getters expose the main-thread handler, the two runnables, the media player, the
 * mute flag and the pending file-chooser callbacks that onActivityResult completes.
 */
package com.dradazo.gbrowser.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dradazo.gbrowser.R;
import com.dradazo.gbrowser.Utils.FCMService;
import com.dradazo.gbrowser.Utils.JsonUtil;
import com.dradazo.gbrowser.Utils.TopExceptionHandler;
import com.dradazo.gbrowser.Utils.cryptor.KeyStoreSpUtil;
import com.dradazo.gbrowser.Utils.cryptor.KeyStoreUtil;
import com.dradazo.gbrowser.Utils.webview.ViewHolder;
import com.dradazo.gbrowser.misc.AndroidBug5497Workaround;
import com.dradazo.gbrowser.models.ProjectInfo;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class GbrowserActivity extends BaseActivity {
    private static final String TAG = GbrowserActivity.class.getSimpleName();
    /**
     * Milliseconds the splash screen stays visible when the caveat flag is 1; the other branch
     * waits a fixed 1000 ms instead.
     */
    private static final int SPLASH_TIME_OUT = 3000;

    /**
     * Request codes matched in onActivityResult: the first completes the single-Uri callback, the
     * second the Uri-array callback.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 5173;
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 5174;

    private MediaPlayer mPlayer;
    /**
     * Count of tracks finished in "all" mode, used modulo the four entries below; after 5
     * completions the index is 5 % 4 = 1, so music_2 plays next.
     */
    private int mPlayerCount = 0;
    private final int[] musicResIDs = {
            R.raw.music_1,
            R.raw.music_2,
            R.raw.music_3,
            R.raw.music_4
    };

    private ProjectInfo projectInfo;
    private ViewHolder viewHolder;
    private OrientationEventListener mOrientationListener;
    private Runnable loadUrlTimeoutR; // runnable to check if load timeout
    private Runnable invisibleLoadingScreenR;
    /**
     * Orientation value that startAppScreenAndBgm waits for; written by setAppOrientation for the
     * landscape, portrait and first-stage unspecified cases.
     */
    private int checkConfigurationOrientation;
    private boolean isMuteVolume = false;
    /**
     * Becomes true only inside invisibleLoadingScreenR; in "unspecified" mode it switches
     * setAppOrientation from forced portrait to a free orientation.
     */
    private boolean hasDoOnCreateStage = false;

    /**
     * Pending chooser callbacks, each delivered at most once and then cleared in onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;

    private FirebaseAnalytics mFirebaseAnalytics;
    private KeyStoreSpUtil keyStoreSpUtil;
    private KeyStoreUtil keyStoreUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from sleeping while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.d(TAG, "onCreate");

        // Set default font style
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Roboto-RobotoRegular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                )).build());

        // Set customized uncaughtException
        Thread.setDefaultUncaughtExceptionHandler(
                new TopExceptionHandler(this));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        keyStoreSpUtil = new KeyStoreSpUtil(getApplicationContext());

        // KeyStoreUtil is handed the same KeyStoreSpUtil instance, so the two must be created in
        // this order.
        keyStoreUtil = new KeyStoreUtil(getApplicationContext(), keyStoreSpUtil);

        // setAppOrientation must run before queryProjectInfo, because startAppScreenAndBgm
        // compares against checkConfigurationOrientation, and initVars must run before it too,
        // because the posted runnables use ctx.
        setSystemUISetting();

        // set screen
        setContentView(R.layout.main_activity);

        AndroidBug5497Workaround.assistActivity(this);

        // set screen orientation based on the orientation string and the orientation of smartphone
        setAppOrientation();

        // init variables
        initVars();

        // bind views to local memory of the objects
        bindViews();

        // query resource url, port
        if (projectInfo == null) {
            // projectInfo is null on a fresh instance, so this runs on every creation.
            queryProjectInfo(false);
        }

        // check if notification is disabled
        if (!isNotificationEnabled(this)) {
            // Opens the notification settings screen in a new task; creation continues regardless.
            gotoSet();
        }

        // request token from firebase
        FCMService.requestToken(getApplicationContext());
        Log.d(TAG, "裝置Token requested");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if( viewHolder != null ) {
            // Collapses the floating button's sub-items when the configuration changes.
            viewHolder.getFab().closeFabSubItems();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();

        if( viewHolder != null ) {
            // The no-argument Handler uses the calling thread's looper, here the main one, so the
            // collapse runs 100 ms later on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewHolder.getFab().closeFabSubItems();
                }
            }, 100);
        }
        // MediaPlayer
        if (mPlayer != null && isNotAppMuteVolume()) {
            mPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");

        if (mPlayer != null) {
            mPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web history of the last WebView; only when nothing is left does it
        // leave the activity.
        if( viewHolder != null
                && viewHolder.canGoBack()) {
            viewHolder.goBack(viewHolder.getLastWebView());
        } else {
            // click back button
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disable orientation listener
        mOrientationListener.disable();

        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-applies immersive mode whenever focus returns, for example after a dialog or the
            // settings screen closes.
            hideSystemUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Returns early when no single-Uri request is pending.
            if (null == mUploadMessage) return;
            // A cancelled pick or missing data yields null, which WebView treats as no file
            // chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so a later result cannot reach the already-answered callback.
            mUploadMessage = null;

        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            if (null == mUploadMessage5) return;
            // parseResult returns null for a cancelled result, so the same cancel path applies to
            // the array callback.
            mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mUploadMessage5 = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept inflation so the Calligraphy default
        // font reaches every inflated view.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void initVars() {
        // The base sets ctx, handler, the queues and the fragment tracking before the runnables
        // below are built.
        super.initVars();

        Log.d(TAG, "initVars");

        // Stops the current load, resets the progress bar and shows the connection-failed dialog;
        // other code schedules it through getLoadUrlTimeoutR.
        loadUrlTimeoutR = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "loadUrlTimeoutR is triggered");
                if( viewHolder != null ) {
                    viewHolder.getWebView().stopLoading();

                    viewHolder.getLoadingProgressBar().setProgress(0);
                    viewHolder.showConnectFailedDialog();
                }
            }
        };

        invisibleLoadingScreenR = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "invisibleLoadingScreenR is triggered");
                // Hides the loading screen, then marks the first stage done so the
                // setAppOrientation call below can release the initial portrait lock.
                FrameLayout loadingScreenLayout = findViewById(R.id.loading_screen);
                loadingScreenLayout.setVisibility(View.GONE);
                hasDoOnCreateStage = true;

                // set the orientation again now that the first stage is done
                setAppOrientation();

                if( viewHolder != null ) {
                    // The update dialog is offered only after the loading screen is gone.
                    viewHolder.showUpdateVersionDialog();
                }
            }
        };
    }

    /**
     * Bind views to local memory objects.
     */
    private void bindViews() {
        viewHolder = new ViewHolder(this);
    }

    /**
     * Builds one JSON row from resources, choosing the url and port at the same index, converts it
     * with JsonUtil and starts the splash stage. If the two arrays differ in length, or a JSON or
     * digest exception occurs, the row stays empty or partly filled, yet conversion and startup
     * still run.
     */
    public void queryProjectInfo(boolean asyncFinish) {
        JSONObject rowInfo = new JSONObject();
        try {
            Context c = getApplicationContext();
            String[] urls = c.getResources().getStringArray(R.array.url);
            String[] ports = c.getResources().getStringArray(R.array.port);
            String cs_url = c.getResources().getString(R.string.customer_service_url);

            // every 10 min change url and port
            if( urls.length == ports.length ) {
                // Integer division by 600 puts every call within one ten-minute window in the same
                // bucket: current_time 1234 and 1799 both give "2", while 1800 gives "3".
                long current_time = System.currentTimeMillis()/1000;
                String ts = Long.toString(current_time / (60 * 10));

                MessageDigest md = MessageDigest.getInstance("SHA-1");
                // SHA-1 of the bucket string spreads consecutive buckets across indexes while
                // keeping each bucket's choice stable.
                byte[] hash = md.digest(ts.getBytes());

                // Masking with 0x0FF turns the signed first byte into 0..255 before the modulo; a
                // byte of -56 becomes 200, and with 3 urls 200 % 3 = 2.
                int index = (hash[0] & 0x0FF) % urls.length;
                Log.d("randomIndex", String.format("index: %d, value: %s", index, urls[index]));
                rowInfo.put("projectname", "");
                rowInfo.put("website", urls[index]);
                rowInfo.put("url", urls[index]);
                rowInfo.put("port", ports[index]);
                rowInfo.put("customer_service_url", cs_url);
                // Timeout and style are fixed strings; customized_style is itself a JSON document
                // stored as text.
                rowInfo.put("timeout", "300");
                rowInfo.put("customized_style", "{\"direction\" : \"portrait\"}");
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Log.d("queryProjectInfo", "SAMPLEAPP");
        Log.d("queryProjectInfo", rowInfo.toString());
        projectInfo = JsonUtil.convertProjectInfo(rowInfo);

        // Continues startup even if the row could not be filled.
        startAppScreenAndBgm();
    }

    /**
     * set screen orientation based on the orientation string and the orientation of smartphone
     */
    public void setAppOrientation() {
        Context c = getApplicationContext();
        // The direction comes from a string resource, not from the customized_style written into
        // the project row.
        String direction = c.getResources().getString(R.string.screen_orientation);
        int requestedOrientation;
        switch (direction) {
            case "landscape":
                checkConfigurationOrientation = Configuration.ORIENTATION_LANDSCAPE;
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case "portrait":
                checkConfigurationOrientation = Configuration.ORIENTATION_PORTRAIT;
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case "unspecified":
                // Before invisibleLoadingScreenR runs, "unspecified" forces portrait; on the later
                // call only the requested orientation is freed, and checkConfigurationOrientation
                // keeps its portrait value.
                if (!hasDoOnCreateStage) {
                    // the first time to open app will run this part
                    checkConfigurationOrientation = Configuration.ORIENTATION_PORTRAIT;
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                }
                break;
            default:
                // Unrecognised strings request no orientation and leave
                // checkConfigurationOrientation as it was.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
        }

        setRequestedOrientation(requestedOrientation);

        // The listener is built once; later calls only change the requested orientation.
        if (mOrientationListener == null) {
            mOrientationListener =
                    new OrientationEventListener(
                            this, SensorManager.SENSOR_DELAY_NORMAL) {
                        @Override
                        public void onOrientationChanged(int orientation) {
                            // ORIENTATION_UNKNOWN is reported when the device lies flat; any real
                            // reading repositions the floating button.
                            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
                            if (viewHolder != null) {
                                viewHolder.resetFabXY();
                            }
                        }
                    };
            // canDetectOrientation is false when the device has no suitable sensor, so the
            // listener stays off.
            if (mOrientationListener.canDetectOrientation()) {
                Log.v(TAG, "Can detect orientation");
                mOrientationListener.enable();
            } else {
                Log.v(TAG, "Cannot detect orientation");
                mOrientationListener.disable();
            }
        }
    }

    /**
     * Set system UI to transparent style or to immersive mode.
     */
    private void setSystemUISetting() {
        Window window = this.getWindow();
        View decorView = window.getDecorView();

        // set immersive mode for navigation bar when it appears and disappears
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared fullscreen flag means the bars reappeared, for example after a swipe;
                // immersive mode is reapplied 2.5 s later.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideSystemUI();
                        }
                    }, 2500);
                }
            }
        });

        // From Lollipop the bars get their own background of black with alpha 100 out of 255,
        // about 39% opaque; KitKat only has the translucent flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.argb(100, 0, 0, 0));
            window.setNavigationBarColor(Color.argb(100, 0, 0, 0));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * set system UI to be invisible in the app
     */
    private void hideSystemUI() {
        // Enables regular immersive mode.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Releases any previous player, then maps the music string: "all" cycles the tracks, "music_1"
     * to "music_5" loops one, and an empty string leaves no player.
     */
    private void setBackgroundMusic() {
        Log.i(TAG, "***** CustomizedAppMusic: " + projectInfo.getCustomizedAppMusic());

        // let media player be null if it had been created
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        // An empty value skips everything below, including the volume-button change.
        if (!projectInfo.getCustomizedAppMusic().equals("")) {
            switch (projectInfo.getCustomizedAppMusic()) {
                case "all":
                    setAllLoopMediaPlayer();
                    break;
                case "music_1":
                    setSingleLoopMediaPlayer(R.raw.music_1);
                    break;
                case "music_2":
                    setSingleLoopMediaPlayer(R.raw.music_2);
                    break;
                case "music_3":
                    setSingleLoopMediaPlayer(R.raw.music_3);
                    break;
                case "music_4":
                    setSingleLoopMediaPlayer(R.raw.music_4);
                    break;
                case "music_5":
                    setSingleLoopMediaPlayer(R.raw.music_5);
                    break;
                default:
            }

            // A non-empty name that matched no case leaves mPlayer null, so the volume sub-item is
            // hidden.
            if (viewHolder != null && mPlayer == null) {
                viewHolder.getFab().setSubItemsShow(viewHolder.getFabVolume(), false);
            }
        }
    }

    /**
     * When there is only one music default setting, this player will loop this music.
     * @param musicResID: resource id of music
     */
    private void setSingleLoopMediaPlayer(int musicResID) {
        // MediaPlayer.create returns an already prepared player, so only looping needs setting;
        // starting happens in onResume.
        mPlayer = MediaPlayer.create(this, musicResID);
        mPlayer.setLooping(true);
    }

    /**
     * When there are more than one music default setting, this player will loop all musics one by one.
     */
    private void setAllLoopMediaPlayer() {
        // Each completion increments the counter, releases the finished player, creates the next
        // track and starts it, giving music_1, music_2, music_3, music_4, music_1 and so on.
        mPlayer = MediaPlayer.create(this, musicResIDs[mPlayerCount % musicResIDs.length]);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayerCount++;
                // At this point mPlayer still refers to the finished player, because the field is
                // only replaced inside the following call.
                mPlayer.release();
                setAllLoopMediaPlayer();
                mPlayer.start();
            }
        });
    }

    private void startAppScreenAndBgm() {
        /*
            Proceed only once the screen has the expected orientation;
            otherwise check again after 50 ms.
             */
        if (checkConfigurationOrientation == getResources().getConfiguration().orientation) {

            // Only prepares the player; onResume starts it when not muted.
            setBackgroundMusic();

            FrameLayout splashScreenLayout = findViewById(R.id.splash_screen);
            ImageView loadingScreenLayout = findViewById(R.id.loading_image_view);
            Log.i(TAG, "***** CustomizedAppCaveat: " + projectInfo.getCustomizedAppCaveat());

            // With caveat 1 the splash background shows for SPLASH_TIME_OUT ms before being
            // hidden; otherwise the splash is hidden at once and the loading background and goHome
            // follow after 1000 ms.
            if (projectInfo.getCustomizedAppCaveat() == 1) {
                // set background to splash screen
                splashScreenLayout.setBackground(
                        ContextCompat.getDrawable(this, R.drawable.splash_screen_background));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Close splashScreenLayout");
                        // INVISIBLE keeps the layout's space, unlike GONE used for the loading
                        // screen.
                        splashScreenLayout.setVisibility(View.INVISIBLE);

                        // set background to loading screen
                        loadingScreenLayout.setBackground(
                                ContextCompat.getDrawable(ctx, R.drawable.loading_screen_background));
                        viewHolder.goHome();
                    }
                }, SPLASH_TIME_OUT);

            } else {
                Log.d(TAG, "Close splashScreenLayout");
                splashScreenLayout.setVisibility(View.INVISIBLE);

                // set background to loading screen
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingScreenLayout.setBackground(
                                ContextCompat.getDrawable(ctx, R.drawable.loading_screen_background));
                        viewHolder.goHome();
                    }
                }, 1000);
            }
        } else {
            // Retries every 50 ms with no limit until the configuration reports the expected
            // orientation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAppScreenAndBgm();
                }
            }, 50);
        }
    }

    public Context getCtx() {
        return ctx;
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    public boolean isHasDoOnCreateStage() {
        return hasDoOnCreateStage;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Null until initVars has run.
     */
    public Runnable getLoadUrlTimeoutR() {
        return loadUrlTimeoutR;
    }

    public Runnable getInvisibleLoadingScreenR() {
        return invisibleLoadingScreenR;
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    public MediaPlayer getAppMediaPlayer() {
        return mPlayer;
    }

    /**
     * Replaces the field without releasing the player it held.
     */
    public void setAppMediaPlayer(MediaPlayer mPlayer) {
        this.mPlayer = mPlayer;
    }

    /**
     * Inverted mute flag, read in onResume before restarting music.
     */
    public boolean isNotAppMuteVolume() {
        return !isMuteVolume;
    }

    public void setMuteVolume(boolean muteVolume) {
        isMuteVolume = muteVolume;
    }

    public ValueCallback<Uri> getmUploadMessage() {
        return mUploadMessage;
    }

    public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
        this.mUploadMessage = mUploadMessage;
    }

    public ValueCallback<Uri[]> getmUploadMessage5() {
        return mUploadMessage5;
    }

    public void setmUploadMessage5(ValueCallback<Uri[]> mUploadMessage5) {
        this.mUploadMessage5 = mUploadMessage5;
    }

    public FirebaseAnalytics getFireBaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * Static, so it returns this class's TAG, which hides BaseActivity's TAG of the same name.
     */
    public static String getTAG() {
        return TAG;
    }

    public KeyStoreUtil getKeyStoreUtil() {
        return keyStoreUtil;
    }

    public KeyStoreSpUtil getKeyStoreSpUtil() {
        return keyStoreSpUtil;
    }

    // 判斷是否開啟推播
    private boolean isNotificationEnabled(Context context) {
        try {
            // Any exception is treated as notifications disabled, which sends the user to
            // settings.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 如果沒有開啟推播 帶去開啟推播
    private void gotoSet() {
        Intent localIntent = new Intent();
        // Android O and later use the official package extra; 5.0 to 7.1 use the "app_package" and
        // "app_uid" extras; older versions open the app details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra("app_package", getPackageName());
            localIntent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // NEW_TASK lets the settings screen open from any context, outside this activity's task.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(localIntent);
    }
}
