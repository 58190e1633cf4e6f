/*
 * The SDK's settings table in SQLite. Row 1 holds the notice HTML, seeded from the notice.html
 * asset when the database is created, and its flag: "0" stops the notice from showing, any other
 * value lets it show.
 */
package com.lorlalia.sdk.inner.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlalia.sdk.inner.utils.ResUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton SQLite helper for the one-table settings database. Callers must call open() before
 * queryAll or update, because db is assigned only there.
 */
public class SettingStore extends SQLiteOpenHelper {
    private static final String TABLE = "setting";
    /**
     * Built from the application context, so the singleton keeps no activity alive.
     */
    private static SettingStore instance;
    private final Context context;
    private SQLiteDatabase db;

    private SettingStore(Context context) {
        // Version 1 with an empty onUpgrade, so a schema change needs both a version bump and
        // upgrade steps, or existing installs keep the old table.
        super(context, "sdk_setting.db", null, 1);
        this.context = context;
    }

    public static synchronized SettingStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so the notice is seeded once per
        // install, and later edits of notice.html never reach an existing row.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, content TEXT, flag TEXT)");
        ContentValues notice = new ContentValues();
        notice.put("_id", 1);
        notice.put("content", readNotice());
        notice.put("flag", "1");
        db.insert(TABLE, null, notice);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String readNotice() {
        try {
            return ResUtils.readAsset(context, "notice.html");
        } catch (IOException e) {
            // A missing or unreadable asset seeds an empty notice instead of failing database
            // creation.
            return "";
        }
    }

    public void open() {
        db = getWritableDatabase();
    }

    public List<ContentItem> queryAll() {
        List<ContentItem> items = new ArrayList<ContentItem>();
        // Sorting by _id puts the notice row 1 first, which is why readers can take index 0.
        Cursor cursor = db.query(TABLE, new String[]{"_id", "content", "flag"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            items.add(new ContentItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return items;
    }

    public void update(long id, String flag) {
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        // Only the flag column changes; an id with no row updates nothing and raises no error.
        db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
