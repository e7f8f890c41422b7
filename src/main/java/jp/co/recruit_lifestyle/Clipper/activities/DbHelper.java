/*
 * Keeps a single SQLite helper for the database named "Database", version 1. It holds three tables
 * with the same columns: an autoincrement _id plus name, path, size and duration, all stored as
 * TEXT. Each table gets its own methods to insert, read all rows, delete by id, find the newest
 * id, rename, and replace path, size and duration. Rows are moved in and out as UserData objects
 * whose fields are all strings. A separate image table holds BLOBs, but onCreate does not create
 * it.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
	private static final String TAG = "DbHelper"; // just the Log tag name

	/**
	 * One instance shared by all callers, created lazily in getInstance.
	 */
	private static DbHelper mDbHelper;
	private static final int DATABASE_VERSION = 1; // for db update check
	private static final String DATABASE_RECORDING_NAME= "Database";


	/**
	 * synchronized so that two threads cannot both build the helper. Later calls return the first
	 * instance whatever context they pass.
	 */
	public static synchronized DbHelper getInstance(Context context) {
		if (mDbHelper == null) {
			// Always use application context to prevent leaking the activity
			// context
			mDbHelper = new DbHelper(context.getApplicationContext());
		}

		return mDbHelper;
	}

	/**
	 * Private, so getInstance is the only way to obtain the helper.
	 */
	private DbHelper(Context context) {
		super(context, DATABASE_RECORDING_NAME, null, DATABASE_VERSION);

	}

	// for the Images Table
	private static final String IMAGES_TABLE = "ImagesTable";
	public static final String IMAGE_ID ="id" ;
	public static final String IMAGE = "image";

	private static final String TABLE_RECORDING= "recordingList";
	private static final String TABLE_VIDEO= "videoList";
	private static final String TABLE_CAMERA_RECORDING= "cameraRecording";
	/**
	 * Primary key column shared by the three recording tables. Every delete, update and newest-id
	 * query filters or sorts on it.
	 */
	private static String _ID = "_id";
	private static final String RECORDING_NAME = "recording_name";
	private static final String PATH = "path";
	private static final String SIZE = "size";
	/**
	 * The four data columns are common to recordingList, videoList and cameraRecording.
	 */
	private static final String DURATION = "duration";


	/**
	 * Runs when the database file is first created. Only the three recording tables are built
	 * here, so insertImage depends on createtableimage having been run on the database separately.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createrecodetable(db);
		createVideoTAble(db);
		createCameraRecodingTable(db);
		System.out.println("add db");
	}
	public void createCameraRecodingTable(SQLiteDatabase db){
		String CREATE_CAMERA_TABLE =
				"CREATE TABLE " + TABLE_CAMERA_RECORDING+
				"("
						+ _ID  + " INTEGER PRIMARY KEY AUTOINCREMENT," // Define a primary key
						+ RECORDING_NAME +" TEXT,"
						+ PATH +" TEXT,"
				        + SIZE +" TEXT,"
						+ DURATION +" TEXT"+
				")";
		db.execSQL(CREATE_CAMERA_TABLE);
	}
	public void createVideoTAble(SQLiteDatabase db){
		String CREATE_VIDEO_TABLE=
			"CREATE TABLE " + TABLE_VIDEO+
			"("
					+ _ID  + " INTEGER PRIMARY KEY AUTOINCREMENT," // Define a primary key
					+ RECORDING_NAME +" TEXT,"
					+ PATH +" TEXT,"
					+ SIZE +" TEXT,"
					+ DURATION +" TEXT"+
			")";
		db.execSQL(CREATE_VIDEO_TABLE);
	}
	public void createrecodetable(SQLiteDatabase db){

		String CREATE_RECORDING_TABLE =
				"CREATE TABLE " + TABLE_RECORDING+
						"("
						+ _ID  + " INTEGER PRIMARY KEY AUTOINCREMENT," // Define a primary key
						+ RECORDING_NAME +" TEXT,"
						+ PATH +" TEXT,"
						+ SIZE +" TEXT,"
						+ DURATION +" TEXT"+
						")";
		db.execSQL(CREATE_RECORDING_TABLE);
	}

	/**
	 * Image rows need a non-null BLOB; inserting without one fails the NOT NULL constraint.
	 */
	public void createtableimage(SQLiteDatabase db){
		String CREATE_IMAGES_TABLE = "CREATE TABLE "
				+ IMAGES_TABLE + " (" + IMAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + IMAGE
				+ " BLOB NOT NULL );";

		db.execSQL(CREATE_IMAGES_TABLE);

	}
	/**
	 * Any version change drops all four tables, which loses every row, and then rebuilds through
	 * onCreate. IF EXISTS keeps the drop from failing when the image table was never created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDING);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMERA_RECORDING);
			db.execSQL("DROP TABLE IF EXISTS " + IMAGES_TABLE);
			onCreate(db);
		}
	}
	/**
	 * Uses insert(), which reports an error by returning -1 rather than throwing. The row is not
	 * inside a transaction.
	 */
	public void insertImage(byte[] img){


		SQLiteDatabase sld = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(IMAGE,img );

		sld.insert(IMAGES_TABLE, null, cv);

	}

	/**
	 * The insert runs inside a transaction. If insertOrThrow raises SQLException, the error is
	 * logged, setTransactionSuccessful is skipped, and endTransaction rolls back. The caller gets
	 * no signal that the row was not saved.
	 */
	public void insertUserDetailCamera(UserData userdata) {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(RECORDING_NAME, userdata.name);

			values.put(PATH, userdata.path);
			values.put(SIZE, userdata.size);
			values.put(DURATION, userdata.duration);
			// Notice how we haven't specified the primary key. SQLite auto increments the primary key column.

			db.insertOrThrow(TABLE_CAMERA_RECORDING, null, values);
			// Reached only after a successful insert. endTransaction in the finally block then
			// commits.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.d(TAG, "Error while trying to add post to database");
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Same steps as insertUserDetailCamera, writing into recordingList.
	 */
	public void insertUserDetailREcording(UserData userdata) {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(RECORDING_NAME, userdata.name);

			values.put(PATH, userdata.path);
			values.put(SIZE, userdata.size);
			values.put(DURATION, userdata.duration);
			// Notice how we haven't specified the primary key. SQLite auto increments the primary key column.

			db.insertOrThrow(TABLE_RECORDING, null, values);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.d(TAG, "Error while trying to add post to database");
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Same steps as insertUserDetailCamera, writing into videoList.
	 */
	public void insertUserDetailVideo(UserData userdata) {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(RECORDING_NAME, userdata.name);

			values.put(PATH, userdata.path);
			values.put(SIZE, userdata.size);
			values.put(DURATION, userdata.duration);
			// Notice how we haven't specified the primary key. SQLite auto increments the primary key column.

			db.insertOrThrow(TABLE_VIDEO, null, values);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.d(TAG, "Error while trying to add post to database");
		} finally {
			db.endTransaction();
		}
	}



	/**
	 * Reads every cameraRecording row into UserData objects, then reverses the list. The row the
	 * query returned last therefore comes first. An empty table gives an empty list.
	 */
	public  List<UserData> getAllCamera() {
		List<UserData> usersdetail= new ArrayList<UserData>();
		String USER_DETAIL_SELECT_QUERY =
				"SELECT * FROM "+TABLE_CAMERA_RECORDING;

		// "getReadableDatabase()" and "getWriteableDatabase()" return the same object (except under low
		// disk space scenarios)
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(USER_DETAIL_SELECT_QUERY, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					UserData newUser = new UserData();
					// _id is read as a string, matching the String ids that the delete and update
					// methods take.
					newUser.id = cursor.getString(cursor.getColumnIndex(_ID));
					newUser.name = cursor.getString(cursor.getColumnIndex(RECORDING_NAME));
					newUser.path = cursor.getString(cursor.getColumnIndex(PATH));
					newUser.size = cursor.getString(cursor.getColumnIndex(SIZE));
					newUser.duration = cursor.getString(cursor.getColumnIndex(DURATION));
					usersdetail.add(newUser);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.d(TAG, "Error while trying to get posts from database");
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		Collections.reverse(usersdetail);
		return usersdetail;
	}
	/**
	 * Same as getAllCamera, reading recordingList.
	 */
	public  List<UserData> getAllREcording() {
		List<UserData> usersdetail= new ArrayList<UserData>();
		String USER_DETAIL_SELECT_QUERY =
				"SELECT * FROM "+TABLE_RECORDING;

		// "getReadableDatabase()" and "getWriteableDatabase()" return the same object (except under low
		// disk space scenarios)
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(USER_DETAIL_SELECT_QUERY, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					UserData newUser = new UserData();
					newUser.id = cursor.getString(cursor.getColumnIndex(_ID));
					newUser.name = cursor.getString(cursor.getColumnIndex(RECORDING_NAME));
					newUser.path = cursor.getString(cursor.getColumnIndex(PATH));
					newUser.size = cursor.getString(cursor.getColumnIndex(SIZE));
					newUser.duration = cursor.getString(cursor.getColumnIndex(DURATION));
					usersdetail.add(newUser);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.d(TAG, "Error while trying to get posts from database");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		Collections.reverse(usersdetail);
		return usersdetail;
	}
	/**
	 * Same as getAllCamera, reading videoList.
	 */
	public  List<UserData> getAllVIdeo() {
		List<UserData> usersdetail= new ArrayList<UserData>();
		String USER_DETAIL_SELECT_QUERY =
				"SELECT * FROM "+TABLE_VIDEO;

		// "getReadableDatabase()" and "getWriteableDatabase()" return the same object (except under low
		// disk space scenarios)
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(USER_DETAIL_SELECT_QUERY, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					UserData newUser = new UserData();
					newUser.id = cursor.getString(cursor.getColumnIndex(_ID));
					newUser.name = cursor.getString(cursor.getColumnIndex(RECORDING_NAME));
					newUser.path = cursor.getString(cursor.getColumnIndex(PATH));
					newUser.size = cursor.getString(cursor.getColumnIndex(SIZE));
					newUser.duration = cursor.getString(cursor.getColumnIndex(DURATION));
					usersdetail.add(newUser);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.d(TAG, "Error while trying to get posts from database");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		Collections.reverse(usersdetail);
		return usersdetail;
	}

	/**
	 * Deletes by _id using a bound parameter. An id with no matching row changes nothing.
	 */
	public void deleteRowCamera(String _id){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("delete from "+ TABLE_CAMERA_RECORDING + " where _id = ?", new Object[]{_id});
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	public void deleteRowRecording(String _id){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("delete from "+ TABLE_RECORDING + " where _id = ?", new Object[]{_id});
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	public void deleteRowVideo(String _id){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("delete from "+ TABLE_VIDEO + " where _id = ?", new Object[]{_id});
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * Returns the highest _id in videoList, or -1 when the table is empty. On an empty table
	 * moveToFirst has no row to go to, and the count check decides the result.
	 */
	public int getRecentId() {
		String countQuery = "SELECT * FROM " + TABLE_VIDEO + " ORDER BY "+_ID+" DESC LIMIT 1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		int idValue;
		if (cursor.getCount() == 0)
			idValue = -1;
		else {
			// Column 0 is _id because the table declares it first and the query selects *.
			idValue = cursor.getInt(0);
		}
		cursor.close();
		return idValue;
	}
	/**
	 * Same as getRecentId, for cameraRecording.
	 */
	public int getRecentIdCamera() {
		String countQuery = "SELECT * FROM " + TABLE_CAMERA_RECORDING + " ORDER BY "+_ID+" DESC LIMIT 1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		int idValue;
		if (cursor.getCount() == 0)
			idValue = -1;
		else {
			idValue = cursor.getInt(0);
		}
		cursor.close();
		return idValue;
	}
	/**
	 * Same as getRecentId, for recordingList.
	 */
	public int getRecentIdAudio() {
		String countQuery = "SELECT * FROM " + TABLE_RECORDING + " ORDER BY "+_ID+" DESC LIMIT 1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		int idValue;
		if (cursor.getCount() == 0)
			idValue = -1;
		else {
			idValue = cursor.getInt(0);
		}
		cursor.close();
		return idValue;
	}

	/**
	 * Replaces only the name column of the row with this _id. The result is true whether or not
	 * such a row exists.
	 */
	public boolean updateTableCameraRecording (String id,String name)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(RECORDING_NAME, name);
		db.update(TABLE_CAMERA_RECORDING, contentValues, _ID+ "=?", new String[]{id});
		return true;
	}
	public boolean updateTableVideoRecording (String id,String name)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(RECORDING_NAME, name);
		db.update(TABLE_VIDEO, contentValues, _ID+ "=?", new String[]{id});
		return true;
	}
	public boolean updateTableAudioRecording (String id,String name)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(RECORDING_NAME, name);
		db.update(TABLE_RECORDING, contentValues, _ID+ "=?", new String[]{id});
		return true;
	}
	/**
	 * Replaces path, size and duration in videoList for the given _id. The name column is left
	 * unchanged, and the result is always true.
	 */
	public boolean updateTableVideoPath (String id,String path,String size,String dur)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(PATH, path);
		contentValues.put(SIZE, size);
		contentValues.put(DURATION, dur);
		db.update(TABLE_VIDEO, contentValues, _ID+ "=?", new String[]{id});
		return true;
	}

	/**
	 * Same as updateTableVideoPath, for cameraRecording.
	 */
	public boolean updateTableVideoCamera (String id,String path,String size,String dur)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(PATH, path);
		contentValues.put(SIZE, size);
		contentValues.put(DURATION, dur);
		db.update(TABLE_CAMERA_RECORDING, contentValues, _ID+ "=?", new String[]{id});
		return true;
	}
	/**
	 * Same as updateTableVideoPath, for recordingList.
	 */
	public boolean updateTableAudioPath (String id,String path,String size,String dur)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(PATH, path);
		contentValues.put(SIZE, size);
		contentValues.put(DURATION, dur);
		db.update(TABLE_RECORDING, contentValues, _ID+ "=?", new String[]{id});
		return true;
	}

}
