/*
 * Persists activity records in one SQLite table named running, mapping each ActivityCategory
 * getter to a column on write and back through its setters on read. Every read first asks
 * ActivityCategory.getStatType for an object matching the stored type column, then fills it by
 * cursor position, so each projection's column order must match the indexes used. getStat and
 * getAllStats load every column, while getOlderStatsThan and getStatFromDate load a 13-column
 * subset without note, height, coordinates, timestamps or speed values. onCreate builds the latest
 * schema directly, and onUpgrade migrates older files up to version 6.
 */
package itm.gps.fitapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import itm.gps.fitapp.activitycategory.ActivityCategory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	public static final String SEPARATOR = ";";
	
	// All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 6;
 
    // Database Name
    private static final String DATABASE_NAME = "fitness";
 
    // Stats table name
    private static final String TABLE_STATS = "running";
 
    // Stats Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_CALORIES = "calories";
    private static final String KEY_TYPE = "type";
    private static final String KEY_MONTH = "month";
    private static final String KEY_YEAR = "year";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_VELOCITY = "v";
    private static final String KEY_VMAX = "vmax";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_PAUSETIME = "pauseTime";
    private static final String KEY_NOTE = "note";
    private static final String KEY_HEIGHT = "height";
    /**
     * Written from a boolean, which SQLite keeps as 1 or 0; readers treat only 1 as true.
     */
    private static final String KEY_GPS_CONNECTION = "gps_connection";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_TIMESTAMPS = "timestamps";
	private static final String KEY_SPEED_VALUES = "speed_values";
	/**
	 * Holds milliseconds since the epoch: getOlderStatsThan compares it with
	 * Calendar.getTimeInMillis, and the version 6 migration multiplies seconds by 1000 to fill it.
	 */
	private static final String KEY_START_TIME = "start_time";
	
	/**
	 * This column order is what SELECT * returns in getAllStats, which reads by position 0 to 18;
	 * id is INTEGER PRIMARY KEY, so SQLite assigns it when addStat leaves it out.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_STATS + 
			"(" + KEY_ID + " INTEGER PRIMARY KEY," +
			KEY_WEIGHT + " INT," +
			KEY_CALORIES + " INT," +
            KEY_TYPE + " INT," +
            KEY_MONTH + " INT," +
            KEY_YEAR + " INT," +
            KEY_DISTANCE + " FLOAT," +
            KEY_VELOCITY + " FLOAT," +
            KEY_VMAX + " FLOAT," +
            KEY_DURATION + " FLOAT," +
            KEY_PAUSETIME + " FLOAT," +
			KEY_NOTE + " TEXT," +
			KEY_HEIGHT + " TEXT," +
			KEY_LATITUDE + " TEXT," +
			KEY_LONGITUDE + " TEXT," +
			KEY_GPS_CONNECTION + " INT," +
			KEY_TIMESTAMPS + " TEXT," +
			KEY_SPEED_VALUES + " TEXT," +
			KEY_START_TIME + " INT" +
			")";
    
    public DatabaseHandler(Context context) {
        // SQLiteOpenHelper calls onCreate when no database exists yet and onUpgrade when the
        // stored version is lower than this one.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// create database on latest version
        db.execSQL(CREATE_TABLE);
    }
    
    /**
     * Add GPS information support to the stats
     * @param db
     */
    private void addMapsSupport(SQLiteDatabase db) {
    	// ADD COLUMN appends each column at the end of the table and leaves existing rows with
    	// NULL in it.
    	db.execSQL("ALTER TABLE " + TABLE_STATS + " ADD COLUMN " + KEY_LATITUDE + " TEXT");
		db.execSQL("ALTER TABLE " + TABLE_STATS + " ADD COLUMN " + KEY_LONGITUDE + " TEXT");
		db.execSQL("ALTER TABLE " + TABLE_STATS + " ADD COLUMN " + KEY_TIMESTAMPS + " TEXT");
		db.execSQL("ALTER TABLE " + TABLE_STATS + " ADD COLUMN " + KEY_SPEED_VALUES + " TEXT");
		db.execSQL("ALTER TABLE " + TABLE_STATS + " ADD COLUMN " + KEY_GPS_CONNECTION + " INT");
    }
    
    /**
     * Rebuilds the table in the CREATE_TABLE layout and fills the new start_time column from the
     * old rows' year, month, day, hour and minute columns, which the new layout no longer has.
     */
    private void addTimestampSupport(SQLiteDatabase db) {
    	// Renaming first frees the name running for CREATE_TABLE and keeps the old rows readable
    	// as backup for the copy.
    	db.execSQL("ALTER TABLE " + TABLE_STATS + " RENAME TO backup");
    	db.execSQL(CREATE_TABLE);
    	// If the INSERT ... SELECT throws, for example when backup lacks one of the named columns,
    	// the exception is swallowed and the rebuilt table keeps none of the old rows.
    	try {
	    	// Each date part is zero-padded by prefixing '00' and keeping the last two characters:
	    	// month 3 gives '003' and substr from 2 yields '03'; month 11 gives '0011' and yields
	    	// '11'. The resulting 'YYYY-MM-DD HH:MM' string is taken as local time, turned into
	    	// UTC epoch seconds by strftime('%s', ..., 'utc'), then multiplied by 1000 for
	    	// milliseconds.
	    	db.execSQL("INSERT INTO "+ TABLE_STATS + " (id, weight, calories, type, year, month, distance, v, vmax, duration, pauseTime, note, height, latitude, longitude, gps_connection, timestamps, speed_values, start_time) " +
							"SELECT id, weight, calories, type, year, month, distance, v, vmax, duration, pauseTime, note, height, latitude, longitude, gps_connection, timestamps, speed_values, " +
							"(strftime('%s', strftime ('%Y-%m-%d %H:%M', year || '-' || substr('00' || month, length('00' || month) - 1, 2) || '-' || substr('00' || day, length('00' || day) - 1, 2) || ' ' || substr('00' || hour, length('00' || hour) - 1, 2) || ':' ||  substr('00' || minute, length('00' || minute) - 1, 2)), 'utc') * 1000) " +
							"FROM backup");
    	} catch(Exception e) {
    		// Ignore
    	}
    	// The backup table is dropped whether or not the copy succeeded.
    	db.execSQL("DROP TABLE IF EXISTS backup");
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Upgrade versions
    	if(oldVersion <= 4 && newVersion > 4) addMapsSupport(db);
    	// The two checks are independent, so a file at version 4 or older runs both steps in
    	// order; the GPS columns must exist first because the rebuild's SELECT reads latitude,
    	// longitude, gps_connection, timestamps and speed_values from backup.
    	if(oldVersion <= 5 && newVersion > 5) addTimestampSupport(db);
    }
 
    /**
     * Inserts a new stat entry
     * @param stat A new stats object
     * @return The id of the new stat entry
     */
    public long addStat(ActivityCategory stat) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_WEIGHT, stat.getWeight());
        values.put(KEY_CALORIES, stat.getCal());
        values.put(KEY_TYPE, stat.getType());
        values.put(KEY_YEAR, stat.getYear());
        values.put(KEY_MONTH, stat.getMonth());
        values.put(KEY_DISTANCE, stat.getDistance());
        values.put(KEY_VELOCITY, stat.getVelocity());
        values.put(KEY_VMAX, stat.getVmax());
        values.put(KEY_DURATION, stat.getDuration());
        values.put(KEY_PAUSETIME, stat.getPauseTime());
        values.put(KEY_NOTE, stat.getNote());
        values.put(KEY_HEIGHT, stat.getHeight());
        values.put(KEY_LATITUDE, stat.getLatitude());
        values.put(KEY_LONGITUDE, stat.getLongitude());
        values.put(KEY_GPS_CONNECTION, stat.isGpsConnection());
        values.put(KEY_TIMESTAMPS, stat.getTimestamps());
        values.put(KEY_SPEED_VALUES, stat.getSpeedValues());
        values.put(KEY_START_TIME, stat.getStartTime());
        
        // Inserting Row
        long id = (int) db.insert(TABLE_STATS, null, values);
        db.close();
        // Holds the row id from db.insert, or -1 if the insert failed.
        return id;
    }
 
    /**
     * Loads the data for a given id and returns it in the correct stat type object
     * @param id The id of the stat
     * @return The stat with the given id in it's corresponding data type
     */
    public ActivityCategory getStat(Context context, int id) {
    	// Stays null when no row has this id, so callers must check the result.
    	ActivityCategory ret = null;
    	
    	SQLiteDatabase db = this.getReadableDatabase();
    	 
        // The projection lists columns in CREATE_TABLE order, so cursor indexes 0 to 18 below line
        // up with the setters.
        Cursor cursor = db.query(TABLE_STATS, new String[] { KEY_ID, KEY_WEIGHT, 
        		KEY_CALORIES, KEY_TYPE, KEY_MONTH, KEY_YEAR, 
        		KEY_DISTANCE, KEY_VELOCITY, KEY_VMAX, KEY_DURATION, KEY_PAUSETIME, 
        		KEY_NOTE, KEY_HEIGHT, KEY_LATITUDE, KEY_LONGITUDE, 
        		KEY_GPS_CONNECTION, KEY_TIMESTAMPS, KEY_SPEED_VALUES, KEY_START_TIME }, 
        		KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        
        if(cursor.getCount() > 0) {
        	cursor.moveToFirst();
	        // The object type is chosen from the type column.
	        ret = ActivityCategory.getStatType(context, cursor.getInt(3));
	        ret.setId(cursor.getInt(0));
	        ret.setWeight(cursor.getInt(1));
	        ret.setCal(cursor.getInt(2));
	        ret.setType(cursor.getInt(3));
	        ret.setMonth(cursor.getInt(4));
	        ret.setYear(cursor.getInt(5));
	        ret.setDistance(cursor.getFloat(6));
	        ret.setVelocity(cursor.getDouble(7));
	        ret.setVmax(cursor.getDouble(8));
	        ret.setDuration(cursor.getFloat(9));
	        ret.setPauseTime(cursor.getFloat(10));
	        ret.setNote(cursor.getString(11));
	        ret.setHeight(cursor.getString(12));
	        ret.setLatitude(cursor.getString(13));
	        ret.setLongitude(cursor.getString(14));
	        // Only a stored 1 reads back as true, matching the 1 or 0 written for the boolean.
	        ret.setGpsConnection(cursor.getInt(15) == 1);
	        ret.setTimestamps(cursor.getString(16));
	        ret.setSpeedValues(cursor.getString(17));
	        ret.setStartTime(cursor.getLong(18));
        }
        cursor.close();
        
        return ret;
    }
    
    /**
     * Loads all stats saved in the database
     * @param db An open database or null if you want to open a new database connection
     * @return An array list of stat objects
     */
    public List<ActivityCategory> getAllStats(Context context, SQLiteDatabase db) {
    	List<ActivityCategory> statList = new ArrayList<ActivityCategory>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_STATS;
 
        // Uses the caller's open database when one is given, otherwise this helper's writable one;
        // it is not closed here.
        SQLiteDatabase database = db == null ? this.getWritableDatabase(): db;
        // SELECT * returns columns in table order, so indexes 0 to 18 below hold only while the
        // table matches CREATE_TABLE, as both onCreate and the version 6 rebuild produce.
        Cursor cursor = database.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // moveToFirst already returned true, so the body runs at least once; an empty table
            // yields an empty list.
            do {
            	ActivityCategory stat = ActivityCategory.getStatType(context, cursor.getInt(3));
            	stat.setId(cursor.getInt(0));
            	stat.setWeight(cursor.getInt(1));
            	stat.setCal(cursor.getInt(2));
            	stat.setType(cursor.getInt(3));
            	stat.setMonth(cursor.getInt(4));
            	stat.setYear(cursor.getInt(5));
            	stat.setDistance(cursor.getFloat(6));
            	stat.setVelocity(cursor.getDouble(7));
            	stat.setVmax(cursor.getDouble(8));
            	stat.setDuration(cursor.getFloat(9));
            	stat.setPauseTime(cursor.getFloat(10));
            	stat.setNote(cursor.getString(11));
            	stat.setHeight(cursor.getString(12));
            	stat.setLatitude(cursor.getString(13));
            	stat.setLongitude(cursor.getString(14));
            	stat.setGpsConnection(cursor.getInt(15) == 1);
            	stat.setTimestamps(cursor.getString(16));
            	stat.setSpeedValues(cursor.getString(17));
            	stat.setStartTime(cursor.getLong(18));
                // Adding stat to list
            	statList.add(stat);
            } while (cursor.moveToNext());
        }
        cursor.close();
     
        // return stat list
        return statList;
    	
    }
 
    /**
     * Returns records whose start_time lies strictly before local midnight on day 1 of the given
     * month, newest first.
     */
    public List<ActivityCategory> getOlderStatsThan(Context context, int year, int month) {
    	// GregorianCalendar counts months from 0, so month 0 is January and month 11 is December,
    	// in the device's default time zone.
    	Calendar timeStamp = new GregorianCalendar(year, month, 1, 0, 0, 0);
        List<ActivityCategory> statList = new ArrayList<ActivityCategory>();
 
        SQLiteDatabase database = this.getWritableDatabase();
        // Only 13 columns are read, so gps_connection sits at index 11 and start_time at 12; note,
        // height, coordinates, timestamps and speed values are never set on these objects.
        Cursor cursor = database.query(TABLE_STATS, 
        		new String[] { KEY_ID, KEY_WEIGHT, KEY_CALORIES,
        					KEY_TYPE, KEY_MONTH, KEY_YEAR, 
        					KEY_DISTANCE, KEY_VELOCITY, KEY_VMAX,
        					KEY_DURATION, KEY_PAUSETIME, KEY_GPS_CONNECTION,
        					KEY_START_TIME }, 
        		KEY_START_TIME + "<" + String.valueOf(timeStamp.getTimeInMillis()), 
                null, null, null, KEY_START_TIME + " DESC", null);
        
        if (cursor.moveToFirst()) {
            do {
            	ActivityCategory stat = ActivityCategory.getStatType(context, cursor.getInt(3));
            	stat.setId(cursor.getInt(0));
            	stat.setWeight(cursor.getInt(1));
            	stat.setCal(cursor.getInt(2));
            	stat.setType(cursor.getInt(3));
            	stat.setMonth(cursor.getInt(4));
            	stat.setYear(cursor.getInt(5));
            	stat.setDistance(cursor.getFloat(6));
            	stat.setVelocity(cursor.getDouble(7));
            	stat.setVmax(cursor.getDouble(8));
            	stat.setDuration(cursor.getFloat(9));
            	stat.setPauseTime(cursor.getFloat(10));
            	stat.setGpsConnection(cursor.getInt(11) == 1);
            	stat.setStartTime(cursor.getLong(12));
                // Adding stat to list
            	statList.add(stat);
            } while (cursor.moveToNext());
        }
        cursor.close();
     
        // return stat list
        return statList;
    }
    
    /**
     * Matches the stored year and month columns exactly instead of comparing start_time; results
     * come newest first with the same 13-column subset as getOlderStatsThan.
     */
    public List<ActivityCategory> getStatFromDate(Context context, int year, int month) {
        List<ActivityCategory> statList = new ArrayList<ActivityCategory>();
 
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query(TABLE_STATS, 
        		new String[] { KEY_ID, KEY_WEIGHT, KEY_CALORIES,
        					KEY_TYPE, KEY_MONTH, KEY_YEAR, 
        					KEY_DISTANCE, KEY_VELOCITY, KEY_VMAX,
        					KEY_DURATION, KEY_PAUSETIME, KEY_GPS_CONNECTION,
        					KEY_START_TIME }, 
        		KEY_YEAR + "=? AND " + KEY_MONTH + "=?", 
                new String[] { String.valueOf(year), String.valueOf(month) }, 
                null, null, KEY_START_TIME + " DESC", null);
        
        if (cursor.moveToFirst()) {
            do {
            	ActivityCategory stat = ActivityCategory.getStatType(context, cursor.getInt(3));
            	stat.setId(cursor.getInt(0));
            	stat.setWeight(cursor.getInt(1));
            	stat.setCal(cursor.getInt(2));
            	stat.setType(cursor.getInt(3));
            	stat.setMonth(cursor.getInt(4));
            	stat.setYear(cursor.getInt(5));
            	stat.setDistance(cursor.getFloat(6));
            	stat.setVelocity(cursor.getDouble(7));
            	stat.setVmax(cursor.getDouble(8));
            	stat.setDuration(cursor.getFloat(9));
            	stat.setPauseTime(cursor.getFloat(10));
            	stat.setGpsConnection(cursor.getInt(11) == 1);
            	stat.setStartTime(cursor.getLong(12));
                // Adding stat to list
            	statList.add(stat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        return statList;
    }
    
    /**
     * Writes every column except id to the row whose id equals stat.getId() and returns how many
     * rows changed, so 0 means no row had that id.
     */
    public int updateStat(ActivityCategory stat, SQLiteDatabase db) {
        // A null db means this helper's writable database is used; the connection is not closed
        // here.
        SQLiteDatabase database = db == null ? this.getWritableDatabase() : db;
 
        ContentValues values = new ContentValues();
        values.put(KEY_WEIGHT, stat.getWeight());
        values.put(KEY_CALORIES, stat.getCal());
        values.put(KEY_TYPE, stat.getType());
        values.put(KEY_MONTH, stat.getMonth());
        values.put(KEY_YEAR, stat.getYear());
        values.put(KEY_DISTANCE, stat.getDistance());
        values.put(KEY_VELOCITY, stat.getVelocity());
        values.put(KEY_VMAX, stat.getVmax());
        values.put(KEY_DURATION, stat.getDuration());
        values.put(KEY_PAUSETIME, stat.getPauseTime());
        values.put(KEY_NOTE, stat.getNote());
        values.put(KEY_HEIGHT, stat.getHeight());
        values.put(KEY_LATITUDE, stat.getLatitude());
        values.put(KEY_LONGITUDE, stat.getLongitude());
        values.put(KEY_GPS_CONNECTION, stat.isGpsConnection());
        values.put(KEY_TIMESTAMPS, stat.getTimestamps());
        values.put(KEY_SPEED_VALUES, stat.getSpeedValues());
        values.put(KEY_START_TIME, stat.getStartTime());
        
        // updating row
        return database.update(TABLE_STATS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(stat.getId()) });
    }
    
    /**
     * Removes every row but keeps the table and its schema.
     */
    public void deleteAll () {
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.delete(TABLE_STATS, null, null);
    }
 
    public void deleteStat(ActivityCategory stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes only the row with this stat's id; nothing happens if none matches, and the
        // connection is then closed.
        db.delete(TABLE_STATS, KEY_ID + " = ?",
                new String[] { String.valueOf(stat.getId()) });
        db.close();
    }
}
