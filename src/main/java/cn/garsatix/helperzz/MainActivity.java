/*
 * Main screen of a sleep-sound player. It keeps a map of sound items, each either built in, found
 * as a file in the save folder, or downloadable from a server path. Picking a sound either tells
 * SoundService to play the file or starts DownloadSevice to fetch it, with a spinner dialog shown
 * meanwhile. A sleep timer chosen from a popup is sent to SoundService, and the round progress bar
 * shows the minutes left, finishing the activity when they reach zero. onCreate has to set the
 * save path and currentSound before loadSounds, and the chosen sound's ordinal is saved to
 * preferences on pause.
 */
package cn.garsatix.helperzz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garsatix.helperzz.activity.StartActivity;

import com.mineto.adsync.AdManager;
import com.mineto.adwindow.AdCallback;
import com.mineto.adwindow.AdController;
import com.mineto.adwindow.UpdateWindowService;
import com.example.roundprogressbar.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The indicator used in onCreate and onResume is inherited from StartActivity, which these
 * overrides supply with page images, a shortcut intent and an icon.
 */
public class MainActivity extends StartActivity {
    /**
     * Holds the timer's minute total and minutes left, which setTimer writes and updateProgress
     * and onResume read.
     */
    MyApplication app;
    /**
     * Set by pauseSound and cleared by resumeSound or the next playSound, which then redraws the
     * progress from the minutes left.
     */
    private boolean wasPaused = false;
    /**
     * Result of the last checkNetwork call; onResume retries playSound while it is false.
     */
    private boolean networkOk = true;

    /**
     * Static, and replaced by a new DownloadHandler each time onCreate runs.
     */
    public static Handler handler;
    private BroadcastReceiver minuteReceiver;

    /**
     * Restored from the "MUSIC" preference in onCreate and written back in onPause.
     */
    SoundType currentSound;
    /**
     * Keyed by lowercase base names such as "sea", which are the sound file names without ".ogg".
     */
    Map<String, SoundItem> sounds;

    private String currentTitle;

    ProgressDialog progressDialog;

    /**
     * Turns minutes left into a percentage of the timer total with integer math, e.g. 12 of 30
     * gives 12*100/30 = 40. The total must be non-zero. A result of 0 shows END, closes the dialog
     * and finishes the activity.
     */
    void updateProgress(int min) {
        int progress = min * 100 / app.getMinuteTotal();
        progressBar.setProgress(progress);
        Log.d("freshProgress", "@@@progress" + progress);
        if (progress > 0) {
            progressBar.setText(min + "min");
        } else {
            progressBar.setText("END");
            dismissProgressDialog();
            finish();
        }
        progressBar.invalidate();
    }

    /**
     * Reuses one dialog object and shows it as a non-cancelable spinner titled with the app name.
     */
    private void showProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }

        // Dismissing a dialog that is already showing lets it be reconfigured and shown afresh
        // instead of stacking a second show.
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        progressDialog.setTitle(context.getResources().getString(R.string.app_name));
        progressDialog.setIcon(R.drawable.launcher);
        progressDialog.setMessage(context.getResources().getString(R.string.loading_sounds));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        
        progressDialog.setCanceledOnTouchOutside(false);
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The dialog window is 80% opaque and dims what lies behind it only slightly.
        wl.alpha = 0.8f;
        wl.dimAmount = 0.1f;
        window.setAttributes(wl);
        progressDialog.show();
    }

    SharedPreferences prefs;

    /**
     * Maps the type to its file base name and title, then either plays the file or asks for a
     * download at most once. If the sound had been paused, the progress is first redrawn from the
     * minutes left and the bar is tagged "resume", so the next playback counts as resumed.
     */
    void playSound(SoundType type) {
        if (wasPaused) {
            wasPaused = false;
            updateProgress(app.getMinuteLeft());
            progressBar.setTag("resume");
        }

        currentSound = type;
        String name = "forest";
        switch (type) {
        case FOREST:
            currentTitle = getString(R.string.sountype_trees);
            name = "forest";
            break;
        case BONFIRE:
            currentTitle = getString(R.string.sountype_bonfire);
            name = "bonfire";
            break;
        case BIRD:
            currentTitle = getString(R.string.sountype_bird);
            name = "bird";
            break;
        case SEA:
            currentTitle = getString(R.string.sountype_sea);
            name = "sea";
            break;
        case WATERFALL:
            currentTitle = getString(R.string.sountype_waterfall);
            name = "waterfall";
            break;
        case RIVER:
            currentTitle = getString(R.string.sountype_stream);
            name = "river";
            break;
        }

        // available marks a sound whose file is at hand: the built-in forest, or a file found in
        // the save folder. Play is sent only when the service's current file name doesn't already
        // contain this name, so picking the current sound doesn't restart it.
        if (sounds.get(name).available) {
            Log.d("MainActivity", "文件已经download");
            if (!SoundService.fileName.contains(name)) {
                sendSoundAction("com.yang.sleep.play", name + ".ogg");
            }
        } else {
            // downloadRequested is set as soon as the download service is started, not when it
            // finishes. Repeated taps therefore send at most one request per sound in this session.
            if (!sounds.get(name).downloadRequested) {
                // checkNetwork shows an alert when offline, and the false result is kept so
                // onResume can retry this sound.
                networkOk = checkNetwork();
                if (networkOk) {
                    showProgressDialog(this);
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(MainActivity.this, DownloadSevice.class);
                    serviceIntent.putExtra("filename", name + ".ogg");
                    // The item's download link is the path from the sound list, e.g.
                    // "/sound/sea.ogg", which is appended to serverUrl.
                    serviceIntent.putExtra("url", serverUrl + sounds.get(name).getDownloadLink());
                    startService(serviceIntent);
                    sounds.get(name).setDownloadRequested(true);
                }
            }
        }
    }

    /**
     * The file name travels in the "title" extra, and SoundService takes the command from the
     * action string.
     */
    void sendSoundAction(String action, String filename) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("title", filename);
        intent.setClass(MainActivity.this, SoundService.class);
        startService(intent);
    }

    // timer
    PopupWindow timerPopup;
    /**
     * Built lazily and cached by getSharePopup.
     */
    PopupWindow sharePopup;
    TextView popupTitle;
    private AdController adWindow;

    ImageView shutdownIcon;
    private RelativeLayout shutdownButton, shutdownButton2, playButton, shareButton, skipButton, menuButton;

    TextView playLabel;
    ImageView playIcon;

    RoundProgressBar progressBar;

    /**
     * Sets both the minutes left and the total to the chosen value, so the bar restarts at 100%.
     * The first call sends the timer action and later calls send the time-change action. Both
     * carry the total through sendTimerAction, so the minutes have to be stored before sending.
     */
    void setTimer(int mins) {
        Log.d("MainActivity", "开始定时");
        app.setMinuteLeft(mins);
        app.setMinuteTotal(mins);
        timerChanging = false;
        if (!timerStarted) {
            sendTimerAction("com.yang.sleep.timer");
            timerStarted = true;
        } else {
            sendTimerAction("com.yang.sleep.timechange");
            timerStarted = true;
        }

        // Choosing a duration closes the timer popup, and a failed dismiss is ignored.
        if (timerPopup != null && timerPopup.isShowing()) {
            try {
                timerPopup.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Default base for download links, replaced by loadServerUrl when the remote config has a
     * value.
     */
    private String serverUrl = "http://files.example";
    /**
     * Set once a non-empty server URL has been read; while it is false, loadServerUrl looks the
     * value up again.
     */
    private static boolean serverUrlLoaded = false;
    /**
     * Chooses between the timer and time-change actions in setTimer.
     */
    boolean timerStarted = false;
    boolean timerChanging = false;
    boolean stopped = false;
    boolean turnShutdownOn = true;
    boolean playing = true;

    // Runs the command through su and returns the process output stream
    public static DataInputStream runAsRoot(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec("su");
        DataOutputStream os = new DataOutputStream(process.getOutputStream());
        DataInputStream osRes = new DataInputStream(process.getInputStream());

        os.writeBytes(command + "\n");
        os.flush();
        os.writeBytes("exit\n");
        os.flush();
        os.close();
        process.waitFor();

        return osRes;
    }

    // Returns 10 when no sound type matches
    private int indexOfSound(String sound) {

        // Matches enum names without regard to case, so "sea" finds SEA, and the result is that
        // constant's position in values().
        SoundType[] soundTypes = SoundType.values();
        for (int i = 0; i < soundTypes.length; i++) {
            if (soundTypes[i].name().equalsIgnoreCase(sound)) {
                return i;
            }
        }
        return 10;
    }

    /**
     * Reads the "list" array into maps with "title" and "download_link" keys. The list is created
     * before parsing, so on any error the stack trace is printed and the entries added so far are
     * returned, never null.
     */
    private ArrayList parseSoundList(String soundListJson) {
        ArrayList soundList = null;
        try {
            soundList = new ArrayList();
            // The org.json tokenizer accepts unquoted keys and values, so title:bird in the
            // built-in list reads as the string "bird".
            JSONObject jObj = new JSONObject(soundListJson);
            JSONArray jArray = jObj.getJSONArray("list");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jo = jArray.getJSONObject(i);
                Map innerMap = new HashMap();
                innerMap.put("title", jo.getString("title"));
                innerMap.put("download_link", jo.getString("download_link"));
                soundList.add(innerMap);
            }
            return soundList;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return soundList;
    }

    /**
     * Runs "reboot -p" through su to power the device off. Errors are printed and otherwise
     * ignored.
     */
    public static void shutdown() {
        try {
            runAsRoot("reboot -p").close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the config key by the locale's country: CN, which is also the fallback if the locale
     * can't be read, uses SERVER_URL, and every other country uses SERVER_URL_HK. A null or empty
     * value keeps the default and leaves the flag false.
     */
    final void loadServerUrl() {
        if (!serverUrlLoaded) {
            String country = "CN";
            try {
                country = getResources().getConfiguration().locale.getCountry();
            } catch (Exception e) {
            }

            if ("CN".equals(country)) {
                String text = AdManager.getInstance(this).getItemText(MainActivity.this, "SERVER_URL");
                if (text != null && !text.equals("")) {
                    serverUrl = text;
                    serverUrlLoaded = true;
                }
            } else {
                String text = AdManager.getInstance(this).getItemText(MainActivity.this, "SERVER_URL_HK");
                if (text != null && !text.equals("")) {
                    serverUrl = text;
                    serverUrlLoaded = true;
                }
            }
        }
    }

    /**
     * Shows the shutdown icon that matches the "autoShutdown" preference and sets the play label
     * from the bar's tag. It then wires the button listeners and creates and shows the ad window.
     */
    final void setupViews() {
        if (prefs.getBoolean("autoShutdown", false)) {
            shutdownIcon.setImageResource(R.drawable.shutdown2_icon);
        } else {
            shutdownIcon.setImageResource(R.drawable.shutdown1_icon);
        }
        shutdownButton.setOnClickListener(new AutoShutdownClickListener(this));
        shutdownButton2.setOnClickListener(new ShowClickListener(this));

        if ("pause".equals(progressBar.getTag())) {
            playLabel.setText(getResources().getString(R.string.resume));
            playIcon.setImageResource(R.drawable.menu_resume);
        } else {
            playLabel.setText(getResources().getString(R.string.pause));
            playIcon.setImageResource(R.drawable.menu_pause);
        }

        playButton.setOnClickListener(new PlayPauseClickListener(this));

        skipButton.setOnClickListener(new NoOpClickListener(this));

        menuButton.setOnClickListener(new PopupClickListener(this));

        shareButton.setOnClickListener(new ActionClickListener(this));
        // shareButton is the ad_window layout found in onCreate, so the ad controller below works
        // on the same view.
        shareButton.setOnTouchListener(new UrlTouchListener(this));

        adWindow = new AdController("ad_config", R.id.ad_window, (TextView) findViewById(R.id.ad_count),
                AdCallback.DONT_SHOW_AFTER_COMPLETED, findViewById(R.id.ad_window), this, R.drawable.launcher, true);
        adWindow.show();

    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private void registerMinuteReceiver() {
        minuteReceiver = new MinuteLeftReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("minute.left");
        registerReceiver(minuteReceiver, filter);
    }

    /**
     * Forest is always available as a built-in sound. Files in the save folder come next and can
     * replace entries, forest included. If fewer than six entries exist, each listed name not yet
     * present is added with its download link. For example, forest plus bird.ogg on disk gives 2
     * entries, so bonfire, sea, river and waterfall are added as downloadable while bird stays
     * available. selectSound then acts on the stored choice.
     */
    private void loadSounds() {
        sounds = new HashMap();
        SoundItem sound = new SoundItem("forest");

        sound.setAvailable(true);
        sound.setIndex(indexOfSound("forest"));
        sounds.put("forest", sound);

        // The server URL is looked up here, and download requests later prefix it to each item's
        // link.
        loadServerUrl();

        loadDownloadedSounds();
        // Six is forest plus the five listed names; once the map holds that many, the built-in
        // list is not parsed.
        if (sounds != null && sounds.size() >= 6) {

        } else {
            String soundListJson = "{" + "list:" + "["
                    + "{title:bird,download_link:\"/sound/bird.ogg\"}," + "{title:bonfire,download_link:\"/sound/bonfire.ogg\"},"
                    + "{title:sea,download_link:\"/sound/sea.ogg\"},"
                    + "{title:river,download_link:\"/sound/river.ogg\"},"
                    + "{title:waterfall,download_link:\"/sound/waterfall.ogg\"}" + "]" + "}";

            ArrayList soundList = parseSoundList(soundListJson);

            for (int i = 0; i < soundList.size(); i++) {
                String name = (String) ((Map) soundList.get(i)).get("title");
                if (!sounds.containsKey(name)) {
                    SoundItem item = new SoundItem(name);
                    int idx = indexOfSound(name);
                    System.out.println("index:" + idx);
                    item.setIndex(idx);
                    item.setDownloadLink((String) ((Map) soundList.get(i)).get("download_link"));
                    sounds.put(name, item);
                }
            }
        }
        selectSound();
    }

    /**
     * Every file in the save folder becomes an available sound named by its file name minus the
     * last four characters, e.g. "sea.ogg" becomes "sea". A missing folder makes list() return
     * null and adds nothing. The index is set only when the name matches a SoundType.
     */
    private void loadDownloadedSounds() {
        File dir = new File(SoundService.savePath);
        String[] filenames = dir.list();
        if (filenames != null) {
            for (int i = 0; i < filenames.length; i++) {
                String path = filenames[i];
                String name = path.substring(0, path.length() - ".ogg".length());
                SoundItem item = new SoundItem(name);
                item.setAvailable(true);
                int index = indexOfSound(name);
                if (index != 10) {
                    item.setIndex(index);
                }
                sounds.put(name, item);
            }
        }
    }

    /**
     * Sends stop for the service's current file and tags the bar "pause", the tag that setupViews
     * and onResume check. It also closes the timer popup if it is open.
     */
    final void pauseSound() {
        wasPaused = true;
        sendSoundAction("com.yang.sleep.stop", SoundService.fileName);
        progressBar.setText(getString(R.string.pause));
        progressBar.setTag("pause");
        progressBar.invalidate();

        if (timerPopup != null && timerPopup.isShowing()) {
            try {
                timerPopup.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends play for the service's current file, redraws the progress from the minutes left and
     * tags the bar "resume".
     */
    final void resumeSound() {
        wasPaused = false;
        sendSoundAction("com.yang.sleep.play", SoundService.fileName);
        updateProgress(app.getMinuteLeft());
        progressBar.setTag("resume");
    }

    /**
     * Uses the same name and title mapping as playSound, but writes SoundService.fileName first,
     * even when the file still has to be downloaded. An available file starts SoundService with an
     * intent that has no action or extras; otherwise a download is requested once, as in
     * playSound.
     */
    final void selectSound() {
        String name = "forest";
        switch (currentSound) {
        case FOREST:
            currentTitle = getString(R.string.sountype_trees);
            name = "forest";
            break;
        case BONFIRE:
            currentTitle = getString(R.string.sountype_bonfire);
            name = "bonfire";
            break;
        case BIRD:
            currentTitle = getString(R.string.sountype_bird);
            name = "bird";
            break;

        case SEA:
            currentTitle = getString(R.string.sountype_sea);
            name = "sea";
            break;

        case WATERFALL:
            currentTitle = getString(R.string.sountype_waterfall);
            name = "waterfall";
            break;

        case RIVER:
            currentTitle = getString(R.string.sountype_stream);
            name = "river";
            break;
        }
        SoundService.fileName = name + ".ogg";
        if (sounds.get(name).available) {
            Log.d("MainActivity", "文件已经download");
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, SoundService.class);
            startService(intent);
        } else {
            if (!sounds.get(name).downloadRequested) {
                networkOk = checkNetwork();
                if (networkOk) {
                    showProgressDialog(this);
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(MainActivity.this, DownloadSevice.class);
                    serviceIntent.putExtra("filename", name + ".ogg");
                    serviceIntent.putExtra("url", serverUrl + sounds.get(name).getDownloadLink());
                    startService(serviceIntent);
                    sounds.get(name).setDownloadRequested(true);
                }
            }
        }
    }

    /**
     * Checks only the active network, unlike DownloadSevice, which accepts any connected network.
     * When offline it shows an alert whose button is handled by NetworkDialogListener and returns
     * false.
     */
    private boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.dialogTitle));
            builder.setMessage(getText(R.string.dialog_error_message));

            builder.setPositiveButton(getResources().getString(R.string.confirm), new NetworkDialogListener(this));
            builder.create().show();

            return false;
        }
        return true;
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs in onCreate before loadSounds.
     */
    private void createHandler() {
        handler = new DownloadHandler(this);
    }

    /**
     * Sends the stored total minutes in the "time" extra, whichever action is given.
     */
    public void sendTimerAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("time", app.getMinuteTotal());
        intent.setClass(MainActivity.this, SoundService.class);
        startService(intent);
    }

    /**
     * onResume selects the indicator page by currentSound's ordinal.
     */
    @Override
    protected int[] getImageIds() {
        return new int[] { R.drawable.screen_1, R.drawable.screen_2, R.drawable.screen_3, R.drawable.screen_4,
                R.drawable.screen_5, R.drawable.screen_6 };
    }

    @Override
    protected Intent getShortcutIntent() {
        return null;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.launcher;
    }

    /**
     * Built once and then cached. true makes the popup focusable. There are four rows: 15, 30
     * and 60 minutes, and pause.
     */
    public PopupWindow getTimerPopup() {
        if (timerPopup != null) {
            return timerPopup;
        }
        LinearLayout timerPopupContent = new LinearLayout(this);
        timerPopupContent.setOrientation(LinearLayout.VERTICAL);
        timerPopup = new PopupWindow(timerPopupContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ViewGroup item1 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.menu_item, null);
        timerPopupContent.addView(item1);
        ImageView image = (ImageView) item1.findViewById(R.id.image);
        image.setImageResource(R.drawable.menu_timer);
        TextView text = (TextView) item1.findViewById(R.id.text);
        text.setText("15min");
        item1.setOnClickListener(new SetTimer15ClickListener(this));

        ViewGroup item2 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.menu_item, null);
        timerPopupContent.addView(item2);
        ImageView image2 = (ImageView) item2.findViewById(R.id.image);
        image2.setImageResource(R.drawable.menu_timer);
        TextView text2 = (TextView) item2.findViewById(R.id.text);
        text2.setText("30min");
        item2.setOnClickListener(new SetTimer30ClickListener(this));

        ViewGroup item3 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.menu_item, null);
        timerPopupContent.addView(item3);
        ImageView image3 = (ImageView) item3.findViewById(R.id.image);
        image3.setImageResource(R.drawable.menu_timer);
        TextView text3 = (TextView) item3.findViewById(R.id.text);
        text3.setText("60min");
        item3.setOnClickListener(new SetTimer60ClickListener(this));

        ViewGroup item4 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.menu_item, null);
        timerPopupContent.addView(item4);
        ImageView image4 = (ImageView) item4.findViewById(R.id.image);
        image4.setImageResource(R.drawable.menu_pause);
        TextView text4 = (TextView) item4.findViewById(R.id.text);
        text4.setText(getString(R.string.pause));
        item4.setOnClickListener(new StopClickListener(this));

        // Setting a background drawable lets a PopupWindow close on outside touches and the back
        // key on older platform versions.
        Drawable background_normal = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
        timerPopup.setBackgroundDrawable(background_normal);
        return timerPopup;
    }

    /**
     * Built once and cached. The title is refreshed on every call because currentTitle changes
     * whenever a sound is selected.
     */
    public PopupWindow getSharePopup() {
        if (sharePopup != null) {
            popupTitle.setText(currentTitle);
            return sharePopup;
        }
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sharepopup_layout, null);
        popupTitle = (TextView) layout.findViewById(R.id.sound_title);
        popupTitle.setText(currentTitle);

        sharePopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setOutsideTouchable(true);
        Drawable background_normal = getResources().getDrawable(R.drawable.title_background);
        sharePopup.setBackgroundDrawable(background_normal);
        return sharePopup;
    }

    /**
     * Logs a share event and picks the share text by the locale's country. It then saves the
     * screen_2 image as a JPEG and opens a chooser with the image, subject and text. Any failure
     * along the way ends the share silently.
     */
    public void share() {
        MobclickAgent.onEvent(this, "eventid_shares");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String content;
        String country = "CN";
        try {
            country = getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
        }
        // TW and HK are checked before CN, and contains is used, so each of these codes picks its
        // own text and all others get the English text.
        if (country.contains("TW") || country.contains("HK")) {
            content="【分享】來聽聽百年嵐山竹林的聲音,助眠寶 https://play.google.com/store/apps/details?id=cn.garsatix.helperzz";
        } else if (country.contains("CN")) {
            content="【分享】助眠宝，小清新催眠助手 http://m.app.so.com/detail/index?pname=cn.garsatix.helperzz&id=1921409";
        } else {
            content="Sleep helper https://play.google.com/store/apps/details?id=cn.garsatix.helperzz";
        }

        try {
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.screen_2)).getBitmap();

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "title");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Each share inserts a new image row in external MediaStore storage and writes a JPEG
            // at quality 100 into it.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream outstream;
            outstream = getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            outstream.close();

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareIntent.putExtra("Kdescription", content);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_send_to) + getString(R.string.app_name)));
        } catch (Exception e) {
        }
    }

    /**
     * Opens the store page for this package through a market: URI, and shows a toast if no app can
     * handle it.
     */
    public void rateApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);

        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, R.string.rate_app_fallback_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when su runs "ls /data/" and prints at least one line; any exception
     * leaves the result false.
     */
    public boolean isRooted() {
        boolean isRooted = false;
        try {
            DataInputStream in = runAsRoot("ls /data/");
            String output = in.readLine();
            in.close();
            if (output != null) {
                isRooted = true;
            } else {
                isRooted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRooted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UpdateWindowService.startUpdate(this);
        app = (MyApplication) getApplicationContext();
        // The save path has to be set here because loadSounds lists this folder.
        SoundService.initSavePath(this, "/sleepsounds");
        progressBar = (RoundProgressBar) findViewById(R.id.progress);
        prefs = getApplicationContext().getSharedPreferences("user_info", MODE_PRIVATE);
        // Stores Calendar.DAY_OF_WEEK, a value from 1 to 7, and fetches the ad config only when it
        // differs from the stored one, e.g. stored 3 and today 3 skips the fetch.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (day != prefs.getInt("checkUpdateDay", -1)) {
            prefs.edit().putInt("checkUpdateDay", day).commit();
            AdManager.getInstance(this).fetchConfig(this);
        }

        progressBar.setOnClickListener(new PlayToggleClickListener(this));

        shutdownIcon = ((ImageView) findViewById(R.id.shutdown_icon));
        final Button closeButton = ((Button) findViewById(R.id.close_button));
        final LinearLayout secondFunLayout = (LinearLayout) findViewById(R.id.second_fun_layout);
        shutdownButton = (RelativeLayout) findViewById(R.id.shutdown_btn);
        shutdownButton2 = (RelativeLayout) findViewById(R.id.shutdown_btn2);
        playButton = (RelativeLayout) findViewById(R.id.btnPlayPause);
        shareButton = (RelativeLayout) findViewById(R.id.ad_window);
        skipButton = (RelativeLayout) findViewById(R.id.btnSkip);
        menuButton = (RelativeLayout) findViewById(R.id.menu_btn);

        playLabel = (TextView) findViewById(R.id.tabTxtChar5);
        playIcon = (ImageView) findViewById(R.id.tabIconChar5);

        closeButton.setOnClickListener(new ToggleVisibilityClickListener(this, secondFunLayout));
        ((Button) findViewById(R.id.close)).setOnClickListener(new ExitClickListener(this));

        // Defaults to ordinal 0. This must come before loadSounds, because selectSound switches on
        // currentSound.
        currentSound = SoundType.values()[prefs.getInt("MUSIC", 0)];
        createHandler();
        loadSounds();
        indicator.setOnPageChangeListener(new PageChangeListener(this));

        registerMinuteReceiver();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMinuteReceiver in onCreate.
        unregisterReceiver(minuteReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // Saves the ordinal that onCreate reads back, so the same sound is selected on the next
        // start.
        prefs.edit().putInt("MUSIC", currentSound.ordinal()).commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // After a failed network check the sound is retried once the network is back; otherwise
        // only the indicator page is moved to the current sound.
        if (!networkOk) {
            if (checkNetwork()) {
                playSound(currentSound);
            }
        } else {
            indicator.setCurrentItem(currentSound.ordinal());
        }
        // With no minutes left the full total is drawn, e.g. 30 of 30 gives 100, which keeps
        // updateProgress from showing END and finishing the activity.
        if (app.getMinuteLeft() <= 0) {
            updateProgress(app.getMinuteTotal());
        } else {
            updateProgress(app.getMinuteLeft());
        }

        // When SoundService reports playState 0 while it is running, the bar gets the pause label
        // and tag, as pauseSound sets them.
        if (SoundService.playState == 0 && SoundService.isRunning) {
            progressBar.setText(getString(R.string.pause));
            progressBar.setTag("pause");
            progressBar.invalidate();
        }
        super.onResume();
    }
}
