package com.alvavex.svenbenny.mibkit.eventsTracker

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents

/**
 * Stores analytics events in the local SQLite table [TABLE_NAME].
 */
class PushEventInDB private constructor() {

    fun insertInDB(ctx: Context, appEvents: AppEvents) {
        val values = ContentValues()
        values.put(COLUMN_EVENT_ID, appEvents.analytics_event_id)
        EventsDbHelper(ctx.applicationContext).use { it.writableDatabase.insert(TABLE_NAME, null, values) }
    }

    private class EventsDbHelper(ctx: Context) : SQLiteOpenHelper(ctx, DB_NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE_NAME (_id INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_EVENT_ID INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        const val DB_NAME = "app_events.db"
        const val TABLE_NAME = "app_events"
        const val COLUMN_EVENT_ID = "analytics_event_id"
        private val instance = PushEventInDB()

        @JvmStatic
        fun getInstance(): PushEventInDB = instance
    }
}
