// Stand-in for the phone's audio decoder under Robolectric: gives MediaPlayer each raw sound's real
// duration, read from the .wav itself, so that MediaPlayer.create(context, resId) prepares.

import android.content.Context;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.lang.reflect.Field;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import photo.corner.newringtone2019.com.R;

public class AudioDecoder {

    public static void install(Context context) throws Exception {
        for (Field field : R.raw.class.getFields()) {
            int resId = field.getInt(null);
            try (AudioInputStream in = AudioSystem.getAudioInputStream(
                    new BufferedInputStream(context.getResources().openRawResource(resId)))) {
                int duration = (int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + resId),
                        new ShadowMediaPlayer.MediaInfo(duration, 0));
            }
        }
    }
}
