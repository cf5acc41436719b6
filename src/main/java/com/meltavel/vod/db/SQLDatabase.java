/*
 * Wraps a single SQLiteDatabase handle for subclasses. They call _open first, then _createTable
 * and the insert, update, delete and query helpers, and _close last. Every helper works on the
 * shared mDatabase field and reports failure by its return value: -1 for writes, false for open
 * and create, null for queries. The update, delete and query helpers do not check mDatabase for
 * null, but they catch Exception, so a call made before _open or after _close yields -1 or null.
 * The caller owns each returned cursor and must close it.
 */
package com.meltavel.vod.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Locale;

public class SQLDatabase {
private static final String TAG = SQLDatabase.class.getSimpleName();
	
	/**
	 * Null until _open succeeds, and null again after _close or a failed open.
	 */
	private SQLiteDatabase mDatabase = null;
	
	public SQLDatabase()
	{
		Log.d(TAG, "SQLDatabase() start");
	
		Log.d(TAG, "SQLDatabase() end");
	}
	
	protected boolean _open(Context context, String database)
	{
		Log.d(TAG, "_open() start");
		
		boolean result = false;
		
		if(null != context && (null != database && database.length() > 0))
		{
			try 
			{
				
				// CREATE_IF_NECESSARY creates the file on first use; the null factory gives
				// default cursors.
				mDatabase = context.openOrCreateDatabase(database, SQLiteDatabase.CREATE_IF_NECESSARY, null);
				
				if(mDatabase != null)
				{
					mDatabase.setLocale(Locale.getDefault());
					mDatabase.setLockingEnabled(true);
					// The version is set to 1 on every open; nothing in this class compares it or
					// runs an upgrade.
					mDatabase.setVersion(1);	

					result = true;
				}
				else
				{
					Log.e(TAG, "_open(): openOrCreateDatabase() failed.");
				}
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
				// The field is cleared on failure so later helpers do not use a half-opened
				// handle.
				mDatabase = null;
				result = false;
			}
		}
		else
		{
			Log.e(TAG, "_open(): context or db is null");
		}
		
		Log.d(TAG, "_open() end");
		
		return result;
	}

	protected void _close()
	{
		Log.d(TAG, "_close() start");
		
		if(null != mDatabase)
		{
			// The handle is closed only if it is open, and then the field is nulled, so a second
			// _close logs an error instead of throwing.
			if(mDatabase.isOpen())
			{
				mDatabase.close();
			}
			
			mDatabase = null;
		}
		else
		{
			Log.e(TAG, "_close(): mDatabase is null");
		}
		
		Log.d(TAG, "_close() end");
	}
	
	protected boolean _createTable(String execSql)
	{
		Log.d(TAG, "_createTable() start");
		
		boolean reuslt = false;
		
		if(null != execSql)
		{
			if(null != mDatabase)
			{
				try 
				{
					mDatabase.execSQL(execSql);
					
					reuslt = true;
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
					mDatabase.close();
					reuslt = false;
				}
			}
			else
			{
				Log.e(TAG, "_createTable(): mDatabase is null");
			}
		}
		else
		{
			Log.e(TAG, "_createTable(): execSql is null");
		}
		
		Log.d(TAG, "_createTable() end");
		
		return reuslt;
	}
	
	protected long _insertData(String dbTableName, ContentValues insertData)
	{
		Log.d(TAG, "_insertData() start");
		
		long result = -1;
		
		if(null != dbTableName && dbTableName.length() > 0 && insertData.size() > 0)
		{
			if(null != mDatabase && null != insertData && insertData.size() > 0)
			{
				// insert returns the new row id, or -1 when the row cannot be added, as on a
				// primary-key conflict; CollectionRecord treats -1 as the signal to update
				// instead.
				result = mDatabase.insert(dbTableName, null, insertData);
			}
			else
			{
				Log.e(TAG, "_insertData(): mDatabase is null");
			}
		}
		else
		{
			Log.e(TAG, "_insertData(): table or data is null");
		}
		
		Log.d(TAG, "_insertData() end");
		
		return result;
	}
	
	protected long _updateData(String dbTableName, ContentValues updateData, String whereClause, String[] whereArgs)
	{
		long nResult = -1;
		
		Log.d(TAG, "_updateData() start");
		
		if(null != dbTableName && dbTableName.length() > 0 && null != updateData && updateData.size() > 0)
		{
			try 
			{
				// Returns the number of rows changed, so 0 (no match) differs from -1 (exception
				// or bad arguments).
				nResult = mDatabase.update(dbTableName, updateData, whereClause, whereArgs);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "_updateData(): table or data is null");
		}
		
		Log.d(TAG, "_updateData() end");
		
		return nResult;
	}
	
	protected long _deleteData(String dbTableName, String whereClause, String[] whereArgs)
	{
		long nResult = -1;
		
		Log.d(TAG, "_deleteData() start");
		
		if(null != dbTableName && dbTableName.length() > 0)
		{
			try 
			{
				// A null whereClause deletes every row in the table; the result is the count of
				// rows removed.
				nResult = mDatabase.delete(dbTableName, whereClause, whereArgs);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "_deleteData(): table or data is null");
		}
		
		Log.d(TAG, "_deleteData() end result = " + nResult);
		
		return nResult;
	}
	
	protected Cursor _getData(String dbTableName) {		
		Log.d(TAG, "_getData() start");
		
		Cursor cursor = null;
		
		if(null != dbTableName && dbTableName.length() > 0)
		{
			try 
			{
				// Passing null for every clause selects all columns of all rows.
				cursor = mDatabase.query(dbTableName, null, null, null, null, null, null);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "_getData(): table is null");
		}
		
		Log.d(TAG, "_getData() end");
		
		return cursor;
	}
	
	/**
	 * limit is the LIMIT clause text, such as "10", and order is the ORDER BY text; a null limit
	 * returns every row.
	 */
	protected Cursor _getDataLimit(String dbTableName,String limit,String order) {		
		Log.d(TAG, "_getData() start");
		
		Cursor cursor = null;
		
		if(null != dbTableName && dbTableName.length() > 0)
		{
			try 
			{
				cursor = mDatabase.query(dbTableName, null, null, null, null, null, order, limit);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "_getData(): table is null");
		}
		
		Log.d(TAG, "_getData() end");
		
		return cursor;
	}
	
	protected Cursor _getDataLimit(String dbTableName,String order) {		
		Log.d(TAG, "_getData() start");
		
		Cursor cursor = null;
		
		if(null != dbTableName && dbTableName.length() > 0)
		{
			try 
			{
				// Same as the overload above, but with no row limit.
				cursor = mDatabase.query(dbTableName, null, null, null, null, null, order, null);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "_getData(): table is null");
		}
		
		Log.d(TAG, "_getData() end");
		
		return cursor;
	}
	
	/**
	 * Rows that match where, with each ? bound to the value at its place in whereArgs, sorted by
	 * order.
	 */
	protected Cursor _getDataLimit(String dbTableName, String where, String[] whereArgs, String order) {
		Cursor cursor = null;
		
		if(null != dbTableName && dbTableName.length() > 0)
		{
			try 
			{
				cursor = mDatabase.query(dbTableName, null, where, whereArgs, null, null, order);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "_getData(): table is null");
		}
		
		return cursor;
	}
	
	protected Cursor _getData(String dbTableName, String where) {		
		Log.d(TAG, "_getData() start");
		
		Cursor cursor = null;
		
		if(null != dbTableName && dbTableName.length() > 0)
		{
			try 
			{
				// where is used as raw SQL text with no bound arguments, so any value in it must
				// already be quoted by the caller, as CollectionRecord does with sqlEscapeString.
				cursor = mDatabase.query(dbTableName, null, where, null, null, null, null);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "_getData(): table is null");
		}
		
		Log.d(TAG, "_getData() end");
		
		return cursor;
	}
	
	

}
