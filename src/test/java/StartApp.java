/*
 * Unlike MainActivityTest, this binds the port already written in AppConfig.baseUrl rather than a
 * free one. It also finds the activity class from the package's launch intent, so it renders
 * whatever the manifest launches. Three contacts are inserted first so that the contacts provider
 * is not empty.
 */
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import config.AppConfig;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with this launcher doing the host's part: serves stubs/config on baseUrl's port,
 * installs the stand-ins, starts the manifest's launcher activity, prints the list's rows and saves
 * the screen as target/start.png. Asserts nothing; run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // With the default baseUrl this is port 8080, so HttpServer.create fails if something
        // already listens there.
        HttpServer server = ConfigServer.start(URI.create(AppConfig.baseUrl).getPort(), new File("stubs/config"));
        Context context = RuntimeEnvironment.getApplication();
        AudioDecoder.install(context);
        PhoneProviders.install();
        for (String name : new String[]{"Alice", "Bob", "Carol"}) {
            ContentValues contact = new ContentValues();
            contact.put(Contacts.DISPLAY_NAME, name);
            context.getContentResolver().insert(Contacts.CONTENT_URI, contact);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This unchecked cast is why the method suppresses warnings; Class.forName loads the class
        // name the manifest declares.
        Activity activity = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        MainActivityTest.idleUntil(() -> MainActivityTest.shown(activity));
        // The server can stop once the list shows, because the splash config has already been
        // fetched by then.
        server.stop(0);
        MainActivityTest.rows(activity).forEach(System.out::println);
        View screen = activity.getWindow().getDecorView();
        // Width and height come from the laid-out decor view, and the NATIVE graphics mode makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/start.png");
    }
}
