/*
 * Creates the local SQLite database with one StateInfo table and fills it from a CSV file in the
 * app's assets, only when the database is first created. BasePage.GetStateList opens a helper on
 * each call, queries the table ordered by name and closes the helper again. Each line is split at
 * its first comma: the text before it is parsed as the integer ID, and everything after it,
 * trimmed, becomes the name, so names may contain commas.
 */
package com.allmodulelib.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Local database of the app. Holds the state list, filled once from assets/states.csv
 * ("id,name" per line) when the database is created.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "allmodule.db";
    private static final int DATABASE_VERSION = 1;
    private static final String STATES_FILE = "states.csv";

    public static final String sqtable_StateInfo = "StateInfo";

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Keeps the application context, so a helper held longer than an activity does not keep
        // that activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + sqtable_StateInfo + " (StateID INTEGER, StateName TEXT)");

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(STATES_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.indexOf(',');
                if (comma < 0) {
                    continue;
                }
                ContentValues values = new ContentValues();
                // For the line "7, Goa" the ID is 7 and the name is "Goa"; a non-numeric ID throws
                // NumberFormatException and stops onCreate.
                values.put("StateID", Integer.parseInt(line.substring(0, comma).trim()));
                values.put("StateName", line.substring(comma + 1).trim());
                db.insert(sqtable_StateInfo, null, values);
            }
        } catch (IOException e) {
            // Without the file the database would stay without states for good.
            throw new IllegalStateException("Cannot read " + STATES_FILE, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + sqtable_StateInfo);
        onCreate(db);
    }
}
