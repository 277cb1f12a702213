/*
 * Checks MyDataBaseHelper against a real SQLite file: version 1 must create the RemindPlan and
 * TakeMedicineEvent tables, and reopening the same file at version 2 must leave both tables in
 * place but empty.
 */
package com.example.administrator.ypmedicalbox.DataBase;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.example.administrator.ypmedicalbox.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MyDataBaseHelperTest extends AppTestBase {

    private static long count(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void createsBothTablesAndUpgradeRecreatesThem() {
        // insertOrThrow makes a missing table or column fail the test at once instead of quietly
        // returning -1.
        SQLiteDatabase db = new MyDataBaseHelper(app, "box.db", null, 1).getWritableDatabase();
        ContentValues plan = new ContentValues();
        plan.put("MedicineBoxID", 7);
        plan.put("Medicine", "阿司匹林");
        db.insertOrThrow("RemindPlan", null, plan);
        ContentValues event = new ContentValues();
        event.put("MedicineBoxID", 7);
        event.put("Event", "准时");
        db.insertOrThrow("TakeMedicineEvent", null, event);
        assertEquals(1, count(db, "RemindPlan"));
        db.close();
        // Same file name with a higher version number, so opening it goes through the helper's
        // upgrade path.
        db = new MyDataBaseHelper(app, "box.db", null, 2).getWritableDatabase();
        assertEquals(0, count(db, "RemindPlan"));
        assertEquals(0, count(db, "TakeMedicineEvent"));
        db.close();
    }
}
