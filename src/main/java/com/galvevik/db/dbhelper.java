/*
 * Creates and upgrades the app's SQLite database. onCreate runs each statement SqlParser reads
 * from the schema.sql asset. onUpgrade drops every user table and then calls onCreate, so an
 * upgrade rebuilds the schema from scratch and discards all stored rows.
 */
package com.galvevik.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app database (databaseconstants' name and version) and creates its tables from the
 * asset schema.sql, split into statements by SqlParser.
 */
class dbhelper extends SQLiteOpenHelper {
    static final String schemafile = "schema.sql";
    private final Context context;

    dbhelper(Context context) {
        super(context, databaseconstants.databasename, null, databaseconstants.databaseversion);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            for (String statement : SqlParser.parseSqlFile(schemafile, context.getAssets())) {
                if (!statement.isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // onCreate cannot declare IOException, so a missing or unreadable schema is rethrown
            // unchecked and opening the database fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * No migrations exist: the tables are dropped and created again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Names are collected and the cursor closed before any DROP runs; internal sqlite_ tables
        // and android_metadata are left alone.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        List<String> tables = new ArrayList<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        onCreate(db);
    }
}
