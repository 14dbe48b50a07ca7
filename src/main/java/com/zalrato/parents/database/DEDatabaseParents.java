/*
 * Wraps a SQLite file with four tables, read and written through helper methods. The image and
 * school tables each hold a single value: every setter deletes all rows before inserting, and each
 * getter reads the first row, with a default when there is none. Confirmation rows are keyed by a
 * fixed id and replaced in place. Events are appended and removed only by doResetEvents, so a
 * refresh that should not duplicate rows calls that first.
 */
package com.zalrato.parents.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrato.parents.models.DECalendarEvent;
import com.zalrato.parents.models.DECalendarEvents;
import com.zalrato.parents.models.DEConfirmation;

/**
 * The app's local database: the number of the stored school image, the school name, the
 * confirmations still asked of the user and a copy of the calendar events.
 */
public class DEDatabaseParents extends SQLiteOpenHelper {

    private static final String DATABASE_NAME       = "parents.db";
    private static final int    DATABASE_VERSION    = 1;

    private static final String TABLE_IMAGE         = "image";
    private static final String TABLE_SCHOOL        = "school";
    private static final String TABLE_CONFIRMATION  = "confirmation";
    private static final String TABLE_EVENTS        = "events";

    public DEDatabaseParents(Context context) {
        // The file is opened, or created through onCreate, on the first getReadableDatabase or
        // getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_IMAGE + " (imageNo INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_SCHOOL + " (name TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CONFIRMATION + " (id TEXT PRIMARY KEY, status INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (idEvent INTEGER, date TEXT, event TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 0 while no image was stored.
     */
    public Integer getImageNo() {
        Cursor cursor = getReadableDatabase().query(TABLE_IMAGE, new String[]{"imageNo"}, null, null, null, null, null);
        try {
            // An empty table gives 0, the same as a stored 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void setImageNo(Integer imageNo) {
        SQLiteDatabase db = getWritableDatabase();
        // Emptying the table first keeps it at one row, which the getter reads as the value.
        db.delete(TABLE_IMAGE, null, null);
        ContentValues values = new ContentValues();
        values.put("imageNo", imageNo);
        db.insert(TABLE_IMAGE, null, values);
    }

    public void doResetImage() {
        // Leaves the table empty, so getImageNo answers 0 again.
        getWritableDatabase().delete(TABLE_IMAGE, null, null);
    }

    /**
     * "" while no name was stored.
     */
    public String getSchoolName() {
        Cursor cursor = getReadableDatabase().query(TABLE_SCHOOL, new String[]{"name"}, null, null, null, null, null);
        try {
            // Both an empty table and a stored null come back as "".
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public void setSchoolName(String schoolName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_SCHOOL, null, null);
        ContentValues values = new ContentValues();
        values.put("name", schoolName);
        db.insert(TABLE_SCHOOL, null, values);
    }

    public void doResetSchool() {
        // Afterwards getSchoolName answers "" again.
        getWritableDatabase().delete(TABLE_SCHOOL, null, null);
    }

    /**
     * Rows of id ("enrollment", "responsible", "student") and status (1 or 0); the caller closes
     * the cursor.
     */
    public Cursor getConfirmation() {
        return getReadableDatabase().query(TABLE_CONFIRMATION, new String[]{"id", "status"}, null, null, null, null, null);
    }

    public void setConfirmation(DEConfirmation confirmation) {
        SQLiteDatabase db = getWritableDatabase();
        putConfirmation(db, "enrollment", confirmation.isConfirmEnrollment());
        putConfirmation(db, "responsible", confirmation.isConfirmResponsible());
        putConfirmation(db, "student", confirmation.isConfirmStudent());
    }

    private void putConfirmation(SQLiteDatabase db, String id, Boolean status) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        // A null Boolean counts as not confirmed and is stored as 0.
        values.put("status", Boolean.TRUE.equals(status) ? 1 : 0);
        // id is the primary key, so CONFLICT_REPLACE overwrites the earlier row, and the table
        // holds at most the three ids written here.
        db.insertWithOnConflict(TABLE_CONFIRMATION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void doResetEvents() {
        // Needed before setEvents to replace the stored events rather than add to them.
        getWritableDatabase().delete(TABLE_EVENTS, null, null);
    }

    /**
     * Adds each event as its saved JSON, with its id and date.
     */
    public void setEvents(DECalendarEvents events) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        // All inserts commit together; if getDate or save throws, endTransaction runs without
        // setTransactionSuccessful, and none of the rows are kept.
        db.beginTransaction();
        try {
            for (DECalendarEvent event : events) {
                ContentValues values = new ContentValues();
                values.put("idEvent", event.getIdEvent());
                values.put("date", event.getDate().toString());
                values.put("event", event.save().toString());
                db.insert(TABLE_EVENTS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
