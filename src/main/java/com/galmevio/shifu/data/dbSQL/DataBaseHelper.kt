package com.galmevio.shifu.data.dbSQL

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The app's database: basket entries (each product kept as JSON) and wish-listed product ids. */
class DataBaseHelper(context: Context) : SQLiteOpenHelper(context, "shifu.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE basket (entry TEXT PRIMARY KEY, product TEXT NOT NULL)")
        db.execSQL("CREATE TABLE wish (id TEXT PRIMARY KEY)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
