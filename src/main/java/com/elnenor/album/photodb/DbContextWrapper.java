/*
 * Base for a SQLite store whose file may live in a directory the subclass chooses. The constructor
 * builds a SqliteScriptHelper that holds the subclass's create statements. The overridden path and
 * open methods send database lookups to the subclass's resolved file when it exists, and otherwise
 * to the normal app location. acquireDatabase opens the writable database once and hands the same
 * handle to later callers; closeHelper closes the helper and forgets both the handle and the
 * helper.
 */
package com.elnenor.album.photodb;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库的操作类
 */
public abstract class DbContextWrapper<T> extends ContextWrapper
{
	private volatile SqliteScriptHelper helper;

	/**
	 * Counts acquireDatabase calls; only the call that brings the count to 1 opens the database,
	 * and later calls reuse the stored handle.
	 */
	protected AtomicInteger openCount;

	private volatile SQLiteDatabase database;

	public DbContextWrapper(Context base)
	{
		super(base);
		// Runs during super construction, so the subclass overrides called from initHelper cannot
		// rely on the subclass's own instance fields yet.
		initHelper(base);
	}

	//初始化SQLiteOpenHelper
	private void initHelper(Context base)
	{
		openCount = new AtomicInteger();

		if (helper == null)
		{
			synchronized (DbContextWrapper.class)
			{
				if (helper == null)
				{
					String databaseName = getDatabaseName();
					int databaseVersion = getDatabaseVersion();

					// The file is used only as a test: when it is non-null, this wrapper becomes
					// the helper's context, so the path and open overrides below take part.
					File dataFile = resolveDatabaseFile(getDatabaseDir(), databaseName);
					if (dataFile != null)
					{
						helper = new SqliteScriptHelper(DbContextWrapper.this,
								databaseName, null, databaseVersion);
					}
					else
					{
						helper = new SqliteScriptHelper(base, databaseName, null, databaseVersion);
					}
					// Statements are set before any database is opened, because onCreate reads
					// them on first creation.
					helper.setStatements(getCreateStatements());
				}//end if
			}//end synchronized
		}//end if
	}


	@Nullable
	public abstract File resolveDatabaseFile(String dbPath, String dbName);

	@NonNull
	public abstract ArrayList<String> getCreateStatements();

	public synchronized SQLiteDatabase acquireDatabase()
	{
		// After closeHelper the count is not reset, so later calls never reach 1 again and return
		// the nulled handle.
		if (openCount.incrementAndGet() == 1)
		{
			if (helper != null)
			{
				database = helper.getWritableDatabase();
			}
		}

		return database;
	}

	@NonNull
	public abstract String getDatabaseName();

	public abstract int getDatabaseVersion();

	@Nullable
	public abstract String getDatabaseDir();

	@Override
	public File getDatabasePath(String name)
	{
		// An empty directory name falls back to the standard app database location.
		if (TextUtils.isEmpty(getDatabaseDir()))
		{
			return super.getDatabasePath(name);
		}
		return resolveDatabaseFile(getDatabaseDir(), name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory)
	{
		if (!TextUtils.isEmpty(getDatabaseDir()) && resolveDatabaseFile(getDatabaseDir(), name) != null)
		{
			return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
		}
		return super.openOrCreateDatabase(name, mode, factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
	{
		if (!TextUtils.isEmpty(getDatabaseDir()) && resolveDatabaseFile(getDatabaseDir(), name) != null)
		{
			// Opens the custom path directly, so the given mode, factory and error handler are not
			// used on this branch.
			return SQLiteDatabase.openDatabase(getDatabasePath(name).getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return super.openOrCreateDatabase(name, mode, factory, errorHandler);
	}

	public void closeHelper()
	{
		if (helper != null)
		{
			helper.close();
			helper = null;
		}
		database = null;
	}


}
