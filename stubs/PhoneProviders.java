// Stand-in for the phone's media store and contacts providers (authorities "media" and
// "com.android.contacts"): their rows in an in-memory SQLite database, queried, inserted and
// updated as the phone's providers are.

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class PhoneProviders extends ContentProvider {

    SQLiteDatabase db;

    /** Registers one instance for both authorities and returns it. */
    public static PhoneProviders install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media;com.android.contacts";
        return Robolectric.buildContentProvider(PhoneProviders.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT,"
                + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT)");
        return true;
    }

    String table(Uri uri) {
        return uri.getAuthority().equals("media") ? "media" : "contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = "_id=?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    /** Keeps only the values of the table's own columns, as the phone's providers do. */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        ContentValues kept = new ContentValues();
        try (Cursor columns = db.query(table(uri), null, "0", null, null, null, null)) {
            for (String column : columns.getColumnNames())
                if (values.containsKey(column))
                    kept.putObject(column, values.get(column));
        }
        return db.update(table(uri), kept, where, args);
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        // Deletes nothing and always reports 0 rows, unlike the phone's providers, which remove
        // the matching rows and return their count.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the phone's providers return a MIME type for their content
        // URIs.
        return null;
    }
}
