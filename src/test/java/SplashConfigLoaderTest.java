/*
 * Tests SplashConfigLoader on its own: parseApps is fed JSON arrays directly, and requestConfig
 * runs against a ConfigServer with a plain callback in place of an activity. Together the tests
 * pin the item format, the null result for any bad item, and that the callback passes back the
 * caller's isExit even when no apps arrive.
 */
import static org.junit.Assert.*;

import android.content.ContextWrapper;

import app.splash.SplashConfigLoader;
import com.sun.net.httpserver.HttpServer;
import config.AppConfig;
import java.io.File;
import java.util.ArrayList;
import model.AppInfo;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashConfigLoaderTest {

    /**
     * %<s reuses the previous argument, so format(APP, 1) gives name "n1", link "l1" and icon "i1"
     * under the keys that parseApps reads.
     */
    static final String APP = "{\"application_name\":\"n%s\",\"application_link\":\"l%<s\",\"icon_link\":\"i%<s\"}";

    static ArrayList<AppInfo> parse(String array) throws Exception {
        return new SplashConfigLoader().parseApps(new JSONArray(array));
    }

    @Test
    public void parseAppsKeepsArrayOrderAndValues() throws Exception {
        ArrayList<AppInfo> apps = parse("[" + String.format(APP, 1) + "," + String.format(APP, 2) + "]");
        assertEquals(2, apps.size());
        assertEquals("n1 l1 i1", apps.get(0).getName() + " " + apps.get(0).getLink() + " " + apps.get(0).getIconLink());
        assertEquals("n2 l2 i2", apps.get(1).getName() + " " + apps.get(1).getLink() + " " + apps.get(1).getIconLink());
        assertTrue(parse("[]").isEmpty());
    }

    @Test
    public void parseAppsGivesNullForAnItemThatLacksAKeyOrIsNoObject() throws Exception {
        // One bad item makes the whole result null rather than a shorter list, even though the
        // first item here is valid.
        assertNull(parse("[" + String.format(APP, 1) + ",{\"application_name\":\"n\",\"application_link\":\"l\"}]"));
        assertNull(parse("[" + String.format(APP, 1) + ",\"app\"]"));
    }

    /**
     * Both a Context and a ConfigCallback, so it can be passed wherever MainActivity passes
     * itself.
     */
    static class Callback extends ContextWrapper implements SplashConfigLoader.ConfigCallback {
        ArrayList<AppInfo> apps;
        /**
         * Boxed so that null means the callback has not run yet; the wait below polls for exactly
         * that.
         */
        Boolean isExit;

        Callback() {
            super(RuntimeEnvironment.getApplication());
        }

        public void onAppsLoaded(ArrayList<AppInfo> apps, boolean isExit) {
            this.apps = apps;
            this.isExit = isExit;
        }
    }

    @Test
    public void requestConfigHandsOnTheAppsOrNullWithTheCallersIsExit() throws Exception {
        HttpServer server = ConfigServer.start(0, new File("stubs/config"));
        AppConfig.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        Callback exit = new Callback(), missing = new Callback();
        new SplashConfigLoader().requestConfig(exit, "exit", true);
        // Both requests are in flight at once, and each must reach its own callback.
        new SplashConfigLoader().requestConfig(missing, "missing", true);
        MainActivityTest.idleUntil(() -> exit.isExit != null && missing.isExit != null);
        server.stop(0);
        assertTrue(exit.isExit && missing.isExit);
        assertEquals(3, exit.apps.size());
        assertEquals("Editor", exit.apps.get(0).getName());
        assertNull(missing.apps);
    }
}
