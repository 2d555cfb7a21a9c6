/*
 * A launcher activity whose screen waits on a remote config. onCreate only starts a splash
 * request, and the layout and ringtone list are built when the loader calls back onAppsLoaded. The
 * back key starts a second request flagged as exit, and that callback finishes the activity
 * instead of drawing anything. Rows come from reflecting over every raw resource. The adapter
 * built from them also receives activity results and is stopped on pause.
 */
package photo.corner.newringtone2019.com;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.splash.SplashConfigLoader;
import model.AppInfo;
import photo.corner.newringtone2019.com.AppContent.RingtoneAdapter;
import photo.corner.newringtone2019.com.AppContent.RingtoneItem;

/**
 * The launcher. Asks for the splash config and shows the ringtone list once it has answered; the
 * back key asks for the exit config and closes the app once that has answered.
 */
public class MainActivity extends Activity implements SplashConfigLoader.ConfigCallback {

    /**
     * Stays null until the splash callback builds it, which is why onPause checks it first.
     */
    RingtoneAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set here, so the screen stays empty until onAppsLoaded runs; this
        // activity never uses the apps list that is passed back.
        new SplashConfigLoader().requestConfig(this, "splash", false);
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> apps, boolean isExit) {
        if (isExit) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        adapter = new RingtoneAdapter(this, ringtones());
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    /**
     * One item per raw sound: its file name, for example "bell.wav", its id and its length as mm:ss.
     */
    List<RingtoneItem> ringtones() {
        List<RingtoneItem> items = new ArrayList<RingtoneItem>();
        for (Field field : R.raw.class.getFields()) {
            try {
                int resId = field.getInt(null);
                TypedValue value = new TypedValue();
                getResources().getValue(resId, value, true);
                MediaPlayer player = MediaPlayer.create(this, resId);
                // Milliseconds are truncated to whole seconds, so 3500 ms gives 3, shown as
                // "00:03", and 125 s would show as "02:05".
                int seconds = player.getDuration() / 1000;
                player.release();
                items.add(new RingtoneItem(new File(value.string.toString()).getName(), resId,
                        String.format("%02d:%02d", seconds / 60, seconds % 60)));
            } catch (IllegalAccessException e) {
            }
        }
        return items;
    }

    @Override
    public void onBackPressed() {
        new SplashConfigLoader().requestConfig(this, "exit", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.stopPlayer();
    }
}
