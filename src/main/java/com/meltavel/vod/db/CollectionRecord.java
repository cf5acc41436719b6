/*
 * Stores collected albums in one SQLite table keyed by albumId, using the database handle held by
 * SQLDatabase. open must succeed before any other call, because it opens the database file and
 * creates the table if it is absent; close releases the handle. Saving tries an insert and then an
 * update, so saving the same album twice refreshes its row. Reads either rebuild an Album from the
 * first matching row or only report whether a row exists.
 */
package com.meltavel.vod.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.meltavel.vod.domain.Album;
import com.meltavel.vod.utils.Logger;

import java.util.ArrayList;

public class CollectionRecord extends SQLDatabase{
	
	private static final String TAG = CollectionRecord.class.getSimpleName();
	
	private static final String DATABASE = "HistoryDatabase";
	private static final String TABLE = "CollectionRecordTable";
	/**
	 * albumId is the primary key, so there is at most one row per album and a second insert with
	 * the same id fails.
	 */
	private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" 
			+ "albumId VARCHAR(10) PRIMARY KEY, " 
			+ "albumTitle VARCHAR(30)," 
			+ "albumType VARCHAR(10)," 
			+ "albumSourceType VARCHAR(30)," 
			+ "playIndex int,"
			+ "albumPic VARCHAR(255),"
			+ "albumState VARCHAR(255),"
			+ "collectionTime long"
			+ ");";

	public CollectionRecord()
	{
		Log.d(TAG, "CollectionRecord() start");
		
		Log.d(TAG, "CollectionRecord() end");
	}
	
	public boolean open(Context context)
	{
		boolean result = false;
		
		Log.d(TAG, "open() start");
		
		if(null != context)
		{
			result = _open(context, DATABASE);
			if(result)
			{
				// The table is created only when _open returned true, so a false result can come
				// from either step.
				result = _createTable(SQL_CREATE_TABLE);
				if(!result)
				{
					Log.e(TAG, "open(): _createTable() failed!!");
				}
			}
		}
		else
		{
			Log.e(TAG, "open(): context is null!");
		}
		
		Log.d(TAG, "open() end");
		
		return result;
	}
	
	public void close()
	{
		Log.d(TAG, "close() start");
		
		_close();
		
		Log.d(TAG, "close() end");
	}
	
	public boolean addCollevtionRecord(Album album) {	
		boolean result = false; 
		ContentValues values = new ContentValues(); 
		values.put("albumId", album.getAlbumId()); 
		values.put("albumTitle",album.getAlbumTitle()); 
		values.put("albumType", album.getAlbumType()); 
		values.put("albumSourceType",album.getAlbumSourceType()); 
		values.put("playIndex", album.getPlayIndex());
		values.put("albumPic", album.getAlbumPic());
		values.put("albumState", album.getAlbumState());
		values.put("collectionTime", album.getCollectionTime());
		
		Logger.v("vodlog", "添加playIndex="+album.getPlayIndex()+"....collectionTime="+album.getCollectionTime());
		// Insert first; if the row already exists, update it instead
		if(-1 == (_insertData(TABLE, values))) {
			if(-1 != (_updateData(TABLE, values, "albumId=?", new String[] {album.getAlbumId()}))) {
				result = true;
			}
			else{
				Log.e(TAG, "updateDataItem(): _updateData() failed!");
			}
		} else {
			result = true;
		}
		
		Log.d(TAG, "updateDataItem() end");
		return result; 
	}
	
	public Album getCollevtionRecordById(String albumId) {	
		Album album = null;
		String selectStr =null;
		// With a null or empty albumId, selectStr stays null and the query has no filter, so the
		// first row of the table, if any, is returned. sqlEscapeString wraps the id in single
		// quotes and doubles any quote inside it.
		if(null!=albumId&&albumId.length()>0){
			selectStr = "albumId" + "=" + DatabaseUtils.sqlEscapeString(albumId);
		}
		Cursor cursor = _getData(TABLE,selectStr);
		if(null != cursor && cursor.moveToFirst())
		{
			album = new Album();
			
			album.setAlbumId(cursor.getString(cursor.getColumnIndex("albumId")));
			album.setAlbumPic(cursor.getString(cursor.getColumnIndex("albumPic")));
			album.setAlbumState(cursor.getString(cursor.getColumnIndex("albumState")));
			album.setAlbumTitle(cursor.getString(cursor.getColumnIndex("albumTitle")));
			album.setAlbumType(cursor.getString(cursor.getColumnIndex("albumType")));
			album.setAlbumSourceType(cursor.getString(cursor.getColumnIndex("albumSourceType")));
			album.setPlayIndex(cursor.getInt(cursor.getColumnIndex("playIndex")));
			album.setCollectionTime(cursor.getInt(cursor.getColumnIndex("collectionTime")));
			
			Logger.v("vodlog", "取得playIndex="+cursor.getInt(cursor.getColumnIndex("playIndex"))+"....collectionTime="+cursor.getInt(cursor.getColumnIndex("collectionTime")));
			// The cursor is closed in both branches; a null or empty result leaves album null.
			cursor.close();
		
		}else if (null != cursor) {
			cursor.close();
		}
		return album; 
	}
	
	public boolean deleteDataItem(String Id) {
		boolean result = false;
		String[] albumId={Id};
		// delete returns the number of rows removed, so an id that matches nothing still gives
		// true. Only -1, which _deleteData returns after an exception, gives false.
		if( -1 != _deleteData(TABLE, "albumId=?", albumId)) {
			result = true;
		} else{
			Log.e(TAG, "deleteDataItems(): _updateData() failed!");
		} 
		return result; 
	}
	
	public boolean deleteDataItems(ArrayList<String> albumList) {
		String[] albumId=new String[albumList.size()];
		StringBuilder where = new StringBuilder("albumId IN (");
		
		// One placeholder is added per id, so three ids give "albumId IN (?,?,?)" with the ids
		// bound in list order.
		for(int i=0;i<albumList.size();i++){
			albumId[i]=albumList.get(i);
			where.append(i > 0 ? ",?" : "?");
		}
		where.append(")");
		
		boolean result = false;
		if( -1 != _deleteData(TABLE, where.toString(), albumId)) {
			result = true;
		} 
		else{
			Log.e(TAG, "deleteDataItems(): _updateData() failed!");
		} 
		return result; 
	}
	
	/**
	 * Returns true when at least one row has this albumId; the ordering has no effect on the
	 * answer.
	 */
	public boolean queryCollectRecordById(String albumId) {	
		String orderBy = "albumId desc";
		boolean result = false;
		Cursor cursor = _getDataLimit(TABLE, "albumId=?", new String[] {albumId}, orderBy);
		if(null != cursor && cursor.moveToFirst())
		{
			result = true;
		}
		if(null != cursor) {
			cursor.close();
		}
		
		return result; 
	}
}
