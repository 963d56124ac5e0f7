/*
 * Opens the publicmsg.db database at schema version 1 and creates the publicmsg table that
 * HK_PushMessageDB reads and writes.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HK_PushMessageDBHelper extends SQLiteOpenHelper {
    
    public final static String USER_DBNAME = "publicmsg.db";
    public HK_PushMessageDBHelper(Context context) {     
        super(context, USER_DBNAME, null, 1);   
    }   
    
    @Override   
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrements, so every insert that omits it gets a new, larger id; status and com
        // are TEXT.
        db.execSQL("CREATE table IF NOT EXISTS publicmsg (_id INTEGER PRIMARY KEY AUTOINCREMENT, seque INTEGER, date TEXT, msgtype TEXT, msgtag TEXT, url TEXT, com TEXT, status TEXT)");    
        
    }   
    
    @Override   
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {              
        // Adds a TEXT column named other to the existing table.
        db.execSQL("ALTER TABLE publicmsg ADD COLUMN other TEXT");
    }   
}
