package com.yc.wanjia.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the app's database with the step and blood-pressure tables UTESQLOperate uses. */
public class UTESQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "wanjia.db";
    private static final int DB_VERSION = 1;
    private static UTESQLiteHelper instance;

    private UTESQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Keeps the application context, so the singleton holds on to no activity.
     */
    public static UTESQLiteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UTESQLiteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first made; "if not exists" makes a repeat run
        // harmless.
        db.execSQL("create table if not exists step_total_table(id integer primary key,calendar TEXT,step integer,distance Float,calories Float )");
        db.execSQL("create table if not exists blood_pressure_all_data_table(id integer primary key,calendar TEXT,time integer,blood_pressure_value_high integer ,blood_pressure_value_low integer ,heart_rate integer ,heart_rate_status integer )");
    }

    /**
     * This method does nothing, so raising DB_VERSION alone leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
