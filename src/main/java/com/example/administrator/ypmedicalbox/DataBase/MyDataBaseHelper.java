/*
 * Creates and manages a local SQLite database holding two tables, RemindPlan and
 * TakeMedicineEvent. onCreate makes both tables on first open, and onUpgrade drops both and calls
 * onCreate again, so a version bump throws away every stored row instead of migrating it.
 */
package com.example.administrator.ypmedicalbox.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDataBaseHelper extends SQLiteOpenHelper {
    private Context context;
    public MyDataBaseHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * MedicineBoxID is the primary key, so each box id can hold at most one plan row in this
     * table.
     */
    private static final String CREATE_REMIND_PLAN = "create table RemindPlan (" +
            "MedicineBoxID integer primary key," +
            "Time text," +
            "Medicine text," +
            "Repeat text," +
            "TakeNumber integer)";
    /**
     * The same key rule applies here: each box id can hold at most one event row.
     */
    private static final String CREATE_TAKE_MEDICINE_EVENT = "create table TakeMedicineEvent(" +
            "MedicineBoxID integer primary key," +
            "DateAndTime Date," +
            "Event text)";
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_REMIND_PLAN);
        db.execSQL(CREATE_TAKE_MEDICINE_EVENT);
        Log.d("Create DataBase","创建成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // "if exists" keeps the drop from failing when a table is missing.
        db.execSQL("drop table if exists RemindPlan");
        db.execSQL("drop table if exists TakeMedicineEvent");
        onCreate(db);
    }
}
