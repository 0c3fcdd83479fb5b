/*
 * Opens a SQLite database through SQLiteOpenHelper and, on first creation, runs the statements
 * given to setStatements in order, skipping empty ones. Upgrades and downgrades leave the schema
 * untouched, and an exception during creation is printed rather than thrown.
 */
package com.elnenor.album.photodb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Sqlite 自定义执行脚本
 */
public class SqliteScriptHelper extends SQLiteOpenHelper
{
	/**
	 * Must be set before the first getWritableDatabase call, or onCreate finds null and creates no
	 * tables.
	 */
	private ArrayList<String> statements;

	public SqliteScriptHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	public void setStatements(ArrayList<String> statements)
	{
		this.statements = statements;
	}

	@Override
	public synchronized void close()
	{
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase)
	{
		try
		{
			if (statements != null)
			{
				for (String str : statements)
				{
					if (!TextUtils.isEmpty(str))
					{
						sqLiteDatabase.execSQL(str);
					}
				}//end for
			}//end if
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
	{
	}

	/**
	 * Overridden with an empty body so that opening a file whose version is higher than requested
	 * does not throw the base class's downgrade exception.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
