import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import config.AppConfig;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import photo.corner.newringtone2019.com.MainActivity;
import photo.corner.newringtone2019.com.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    HttpServer server;
    ActivityController<MainActivity> controller;
    /**
     * Filled by the create listener in setUp in creation order, so the last element is the player
     * made by the latest tap.
     */
    List<MediaPlayer> players = new ArrayList<>();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * The folder where ringtone copies are expected; the set-dialog test looks for bell.wav here.
     */
    File picx = new File(Environment.getExternalStorageDirectory(), "system/picx");
    Uri audio = MediaStore.Audio.Media.getContentUriForPath(picx.getPath());

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper's clock 10 ms and also sleeps 10 ms of real time, so the
        // server's dispatcher thread can answer in the meantime. On timeout it simply returns, and
        // the caller's asserts report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** True once the config call has answered and the list has laid out its rows. */
    static boolean shown(Activity activity) {
        // The null check comes first because the layout is only set once the splash callback runs,
        // and until then findViewById gives null.
        return activity.findViewById(R.id.list) != null && list(activity).getChildCount() > 0;
    }

    /** Each row's name and duration, as the list shows them. */
    static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(activity).getChildCount(); i++)
            rows.add(text(list(activity).getChildAt(i), R.id.myring_list_name) + " "
                    + text(list(activity).getChildAt(i), R.id.myring_list_time));
        return rows;
    }

    void serve(File config) throws Exception {
        // Port 0 binds any free port, and baseUrl is then pointed at it so the activity's requests
        // reach this server.
        server = ConfigServer.start(0, config);
        AppConfig.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Before
    public void setUp() throws Exception {
        serve(new File("stubs/config"));
        // The links are static and outlive each test, so they are cleared here; this lets a test
        // detect a config that sets neither of them.
        AppConfig.privacyLink = AppConfig.acLink = null;
        AudioDecoder.install(RuntimeEnvironment.getApplication());
        PhoneProviders.install();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> shown(controller.get()));
        return controller.get();
    }

    View tap(int row, int id) {
        list(controller.get()).getChildAt(row).findViewById(id).performClick();
        // Runs main-looper work for 100 ms, so anything the click handler posts has finished
        // before the row is read again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return list(controller.get()).getChildAt(row);
    }

    static int background(View row) {
        // Identifies the background by the drawable resource it was created from, such as
        // R.drawable.play versus R.drawable.pause.
        return shadowOf(row.findViewById(R.id.llMain).getBackground()).getCreatedFromResId();
    }

    String saved(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).getString(key, null);
    }

    static String served(String tab) throws Exception {
        // Parsed and printed again as compact JSON, the form that the saved answer must match
        // exactly.
        return new JSONObject(new String(Files.readAllBytes(new File("stubs/config", tab + ".json").toPath()))).toString();
    }

    @Test
    public void startSavesSplashConfigAndListsEveryRawSound() throws Exception {
        MainActivity activity = start();
        assertEquals(served("splash"), saved("splash_json"));
        assertEquals("http://localhost/privacy", AppConfig.privacyLink);
        assertEquals("http://localhost/ac", AppConfig.acLink);
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            View row = list(activity).getChildAt(i);
            assertSame(AppConfig.getTypeface(activity), ((TextView) row.findViewById(R.id.myring_list_name)).getTypeface());
            assertEquals(R.drawable.play, background(row));
        }
        // Each time view shows "Duration : " followed by mm:ss, so bell's "00:03" means its
        // decoded length is at least 3 and under 4 seconds.
        assertEquals(Arrays.asList("beep Duration : 00:01", "bell Duration : 00:03",
                "chime Duration : 00:02", "siren Duration : 00:04"), rows(activity));
    }

    @Test
    public void listShowsWhenNothingListensOrTheConfigLacksData() throws Exception {
        // First case: nothing listens on the port, so the request fails, yet the list must still
        // appear with all four sounds.
        server.stop(0);
        assertEquals(4, list(start()).getChildCount());
        // Second case: a splash answer with both links but no data array; the acLink check shows
        // the links were still read from it.
        Files.write(folder.newFile("splash.json").toPath(), "{\"privacy_link\":\"p\",\"ac_link\":\"a\"}".getBytes());
        serve(folder.getRoot());
        assertEquals(4, list(start()).getChildCount());
        assertEquals("a", AppConfig.acLink);
    }

    @Test
    public void tappingTheIconPlaysStopsAndSwitches() throws Exception {
        start();
        // Row 1 is bell; one tap should start a looping player, switch the icon to pause and show
        // the equalizer.
        View bell = tap(1, R.id.myring_list_icon);
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(R.drawable.pause, background(bell));
        assertEquals(View.VISIBLE, bell.findViewById(R.id.equalizer_view).getVisibility());

        bell = tap(1, R.id.myring_list_icon);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(R.drawable.play, background(bell));
        assertEquals(View.GONE, bell.findViewById(R.id.equalizer_view).getVisibility());

        // Starting bell and then tapping chime must end bell's player and return bell's row to the
        // play icon.
        tap(1, R.id.myring_list_icon);
        player = players.get(players.size() - 1);
        assertEquals(R.drawable.pause, background(tap(2, R.id.myring_list_icon)));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(R.drawable.play, background(list(controller.get()).getChildAt(1)));

        // Pausing the activity calls stopPlayer, which must release the playing player; after
        // resume, tapping chime plays again.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
        controller.resume();
        assertEquals(R.drawable.pause, background(tap(2, R.id.myring_list_icon)));
    }

    @Test
    public void backKeySavesExitConfigAndFinishes() throws Exception {
        MainActivity activity = start();
        activity.onBackPressed();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(served("exit"), saved("exit_json"));
    }

    Dialog setDialog(int row) {
        tap(row, R.id.ll3);
        return ShadowDialog.getLatestDialog();
    }

    Cursor media() {
        Cursor cursor = resolver.query(audio, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    String mediaUri() {
        // Column 0 is _id because the stub's media table declares it first, so a row with id 1
        // gives the audio URI plus "/1".
        return ContentUris.withAppendedId(audio, media().getLong(0)).toString();
    }

    @Test
    public void setDialogSetsRingtoneThenReusesTheRowForNotificationAndAlarm() throws Exception {
        start();
        Dialog dialog = setDialog(1);
        dialog.findViewById(R.id.ring_info_phone).performClick();
        File copied = new File(picx, "bell.wav");
        assertEquals(24044, copied.length());
        Cursor media = media();
        // Exactly one media row is expected, pointing at the copied file's absolute path and
        // flagged is_ringtone = 1.
        assertEquals(1, media.getCount());
        assertEquals(copied.getAbsolutePath(), media.getString(media.getColumnIndex("_data")));
        assertEquals(1, media.getInt(media.getColumnIndex("is_ringtone")));
        assertEquals(mediaUri(), Settings.System.getString(resolver, Settings.System.RINGTONE));
        assertEquals("bell is set as your default Ringtone", ShadowToast.getTextOfLatestToast());

        // Notification and alarm reuse the same dialog and must update the existing media row
        // rather than add a second one, which the count of 1 below checks.
        dialog.findViewById(R.id.ring_info_notifill).performClick();
        assertEquals("bell is set as your default Notification", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ring_info_alerm).performClick();
        assertEquals("bell is set as your default Alarm", ShadowToast.getTextOfLatestToast());
        media = media();
        assertEquals(1, media.getCount());
        assertEquals(1, media.getInt(media.getColumnIndex("is_alarm")));
        assertEquals(mediaUri(), Settings.System.getString(resolver, Settings.System.NOTIFICATION_SOUND));
        assertEquals(mediaUri(), Settings.System.getString(resolver, Settings.System.ALARM_ALERT));
    }

    String customRingtone(Uri contact) {
        Cursor cursor = resolver.query(contact, new String[]{Contacts.CUSTOM_RINGTONE}, null, null, null);
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    @Test
    public void contactOptionGivesThePickedContactTheRingtone() throws Exception {
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, "Alice");
        Uri alice = resolver.insert(Contacts.CONTENT_URI, contact);
        contact.put(Contacts.DISPLAY_NAME, "Bob");
        Uri bob = resolver.insert(Contacts.CONTENT_URI, contact);
        MainActivity activity = start();
        setDialog(2).findViewById(R.id.ring_info_contact).performClick();
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Contacts.CONTENT_URI, pick.getData());

        // A cancelled pick must leave the media store empty, so nothing is registered until a
        // contact is chosen.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(0, media().getCount());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(bob));
        assertEquals(mediaUri(), customRingtone(bob));
        assertNull(customRingtone(alice));
        assertEquals("successful assinged ringtone chime to Bob", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeIconDismissesTheSetDialog() throws Exception {
        start();
        Dialog dialog = setDialog(0);
        dialog.findViewById(R.id.iv_dialog_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
