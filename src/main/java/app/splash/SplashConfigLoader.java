/*
 * Fetches a JSON configuration over HTTP with Volley, saves the raw response and two links in
 * AppConfig, and turns its "data" array into AppInfo entries for the caller. requestConfig builds
 * the URL from the tab, and its success, parse-failure, network-error and setup-failure paths each
 * end in a call to onAppsLoaded on the Context, which must implement ConfigCallback for the cast
 * to succeed. The isExit flag picks the storage key and is passed back so one callback can tell
 * the two loads apart.
 */
package app.splash;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import config.AppConfig;
import model.AppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashConfigLoader {

        ConfigCallback listener;

        /**
         * Reads application_name, application_link and icon_link from each element in order; if
         * any element lacks a key or is not an object, the whole result is null, never a partial
         * list, and an empty array gives an empty list.
         */
        public ArrayList<AppInfo> parseApps(JSONArray mainArray) {
                ArrayList<AppInfo> apps = new ArrayList<>();

            try {

                for (int i = 0; i < mainArray.length(); i++) {

                    AppInfo appInfo = new AppInfo();

                    appInfo.setName(mainArray.getJSONObject(i).getString("application_name"));
                    appInfo.setLink(mainArray.getJSONObject(i).getString("application_link"));
                    appInfo.setIconLink(mainArray.getJSONObject(i).getString("icon_link"));

                    apps.add(appInfo);

                }
                return apps;
            } catch (Exception e) {
            }

            return null;
            }

        public void requestConfig(final Context context,  final String tab, final boolean isExit) {

            try {
                RequestQueue queue = Volley.newRequestQueue(context);
                // No separator is added, so a tab "x" gives baseUrl + "x" + urlSuffix exactly and
                // any slashes must come from AppConfig's parts.
                String url = AppConfig.baseUrl + tab + AppConfig.urlSuffix ;

                final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                            try {

                              Log.e("reponse v splash", response.toString());

                                if(response != null) {

                                    // The raw JSON is saved before the links are read, so it is
                                    // stored even when privacy_link, ac_link or data turn out to
                                    // be missing.
                                    AppConfig.save(context, isExit ? "exit_json" : "splash_json" , response.toString());
                                    AppConfig.privacyLink = response.getString("privacy_link");
                                    AppConfig.acLink = response.getString("ac_link");

                                    // getJSONArray throws when "data" is absent or not an array,
                                    // which lands in the catch below and reports null.
                                    JSONArray array = response.getJSONArray("data");

                                    if (array != null) {

                                        listener = (ConfigCallback) context;
                                        listener.onAppsLoaded(parseApps(array) , isExit);

                                    }
                                }else {

                                    listener = (ConfigCallback) context;
                                    listener.onAppsLoaded(null , isExit);

                                }
                            }catch (Exception e ) {

                               e.printStackTrace();
                                listener = (ConfigCallback) context;
                                listener.onAppsLoaded(null ,  isExit);

                            }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Failure Callback
                        Log.e("Error", "Error: " + error.getMessage());
                        // Network and HTTP errors also report null, so callers must accept a null
                        // list for either value of isExit.
                        listener = (ConfigCallback) context;
                        listener.onAppsLoaded(null , isExit);
                    }
                });
                queue.add(request);

            }catch (Exception e){
                e.printStackTrace();
                // Covers failures while building the queue or request; the callback then runs
                // before requestConfig returns.
                listener = (ConfigCallback) context;
                listener.onAppsLoaded(null , isExit);

            }

        }

        public interface ConfigCallback {
                public void onAppsLoaded(ArrayList<AppInfo> apps , boolean isExit);
            }

        }
