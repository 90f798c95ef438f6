package com.pelrivo.android.library.data.source.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.source.IDataSource;
import com.pelrivo.android.library.data.util.TypeUtil;
import com.pelrivo.android.library.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a data source that uses a local sqlite database and can be configured using properties. All values are
 * saved as <code>String</code> and can be used as <code>BaseDataObject</code>.
 * 
 * Needs a properties file (e.g. data.properties) with the following sections:
 * 
 * # general db settings
 * 
 * db.name=test
 * 
 * db.version=1
 * 
 * db.schema=CUSTOMER
 * 
 * # config for table named CUSTOMER
 * 
 * CUSTOMER.config=ID|INTEGER NOT NULL PRIMARY KEY,FIRST_NAME|VARCHAR(32) NOT NULL DEFAULT 'John',LAST_NAME|VARCHAR(32) NOT NULL
 * 
 * CUSTOMER.unique.columns=ID
 */
public class DbDataSource implements IDataSource
{
	/** The Constant DATABASE_ID_COLUMN. */
	private static final String DATABASE_ID_COLUMN = "id";

	/** The default database name. */
	private static final String DEFAULT_DATABASE_NAME = "test";

	/** The Constant DEFAULT_DATABASE_VERSION. */
	private static final String DEFAULT_DATABASE_VERSION = "1";

	/** The log tag. */
	private static final String TAG = "DbDataSource";

	/** The db helper. */
	private DatabaseHelper dbHelper = null;

	/** The table configs. */
	private Map<String, TableConfig> tableConfigs = null;

	/** The view configs. */
	private Map<String, String> viewConfigs = null;

	/**
	 * Adds the selectionArgs.
	 * 
	 * @param sqlString
	 *            the sqlString
	 * @param selectionArgs
	 *            the selectionArgs
	 * @param whereClause
	 *            the where clause
	 * @return the string
	 */
	private String addSelectionArgs(String sqlString, Map<String, String> selectionArgs, StringBuffer whereClause)
	{
		// add filter args, either to "{selection}" parts or to whereClause (even if whereClause was already configured!)

		if (selectionArgs != null && !selectionArgs.isEmpty())
		{
			// Each entry either fills a "{key}" placeholder in the configured SQL or becomes one
			// more equality test; placeholders are tried first, so a key that also names a column
			// is never added to the WHERE part.
			for (Entry<String, String> condition : selectionArgs.entrySet())
			{
				String key = condition.getKey();
				String value = condition.getValue();
				String place = "{" + key + "}";

				// For a placeholder the value is pasted in with quotes doubled, so the placeholder
				// is expected to sit inside a quoted literal in the configured SQL, e.g.
				// NAME='{name}' with O'Hara gives NAME='O''Hara'.
				if (sqlString.contains(place))
				{
					// escape quotes so the value stays inside the configured string literal
					sqlString = sqlString.replace(place, value.replace("'", "''"));
				}
				else
				{
					// A null whereClause means no configured condition yet, so the first filter
					// opens the clause with " WHERE " and later ones are joined with " AND ".
					if (whereClause == null)
					{
						whereClause = new StringBuffer(" WHERE ");
					}
					else
					{
						whereClause.append(" AND ");
					}
					whereClause.append(key);

					// SQL "= NULL" never matches a row, so a null value has to become IS NULL
					// instead of a quoted literal.
					if (value == null)
					{
						whereClause.append(" IS NULL");
					}
					else
					{
						whereClause.append("='");
						// escape quotes so the value stays a string literal
						whereClause.append(value.replace("'", "''"));
						whereClause.append("'");
					}
				}
			}
		}

		// The clause is appended only when something was added or passed in, so a query whose
		// filters all went to placeholders keeps its original tail.
		if (whereClause != null)
		{
			sqlString += whereClause.toString();
		}

		return sqlString;
	}

	/**
	 * Gets the data.
	 * 
	 * @param sqlString
	 *            the sql string
	 * @param classType
	 *            the class type
	 * @param selectionArgs
	 *            the selection args
	 * @return the data
	 */
	private <T extends BaseDataObject> List<T> read(String sqlString, Class<T> classType, String... selectionArgs)
	{
		// Cursor rows are turned into BaseDataObject instances holding every column as a String,
		// then converted to the requested class.
		Log.v(TAG, "enter read(" + sqlString + ", " + selectionArgs + ", " + classType + ")");
		Log.d(TAG, "execute query: " + sqlString);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sqlString, selectionArgs);
		List<T> dataObjects = new ArrayList<T>();

		// moveToFirst on an empty result leaves the cursor after the last row, so the loop does
		// not run and an empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			BaseDataObject dataObject = new BaseDataObject();
			int count = cursor.getColumnCount();

			for (int c = 0; c < count; c++)
			{
				dataObject.addValue(cursor.getColumnName(c), cursor.getString(c));
			}

			dataObjects.add(TypeUtil.getBDOClassInstance(classType, dataObject));
			cursor.moveToNext();
		}

		// The cursor is only closed on the normal path; an exception during conversion leaves it
		// open.
		cursor.close();

		Log.v(TAG, "exit read(" + dataObjects + ")");
		return dataObjects;
	}

	/**
	 * Adds the view.
	 * 
	 * @param viewName
	 *            the view name
	 * @param viewSelect
	 *            the view select
	 * @see com.pelrivo.android.library.data.source.IDataSource#addView(java.lang.String, java.lang.String)
	 */
	@Override
	public void addView(String viewName, String viewSelect)
	{
		viewConfigs.put(viewName, viewSelect);
	}

	/**
	 * Close.
	 * 
	 * @see com.pelrivo.android.library.data.source.IDataSource#close()
	 */
	@Override
	public void close()
	{
		dbHelper.close();
	}

	/**
	 * Delete data for dataKey and where values.
	 * 
	 * @param dataKey
	 *            the data key
	 * @param where
	 *            the where
	 */
	@Override
	public long deleteData(String dataKey, BaseDataObject where)
	{
		TableConfig tConfig = tableConfigs.get(dataKey);
		Map<String, String> whereUnique = new HashMap<String, String>();

		// Only the configured unique columns of the object are used as the delete filter, so other
		// values in the object do not narrow the delete; a unique column absent from the object
		// gives a null value there.
		for (String col : tConfig.getUniqueColumns())
		{
			whereUnique.put(col, where.getValue(col));
		}

		return deleteData(dataKey, whereUnique);
	}

	/**
	 * get data for configured key.
	 * 
	 * @param dataKey
	 *            the data key
	 * @param where
	 *            the where
	 * @return the data
	 */
	@Override
	public <T extends BaseDataObject> List<T> getData(String dataKey, Map<String, String> where, Class<T> classType)
	{
		Log.v(TAG, "enter getData(" + dataKey + ", " + where + ")");
		String sqlSelect = null;
		TableConfig tConfig = tableConfigs.get(dataKey);

		if (tConfig != null)
		{
			// it's a table
			ColumnConfig[] configColumns = tConfig.getColumns();
			StringBuffer colSequence = new StringBuffer();

			// Builds the select list from the configured columns in configuration order.
			for (int i = 0; i < configColumns.length; i++)
			{
				if (i > 0)
				{
					colSequence.append(",");
				}

				// A DATETIME column is selected twice: once converted to local time under the
				// alias NAME_dt and once raw under its own name. The trailing comma here is
				// followed by the raw column, e.g. CREATED gives "datetime(CREATED, 'localtime')
				// as CREATED_dt,CREATED".
				if (configColumns[i].getType().contains("DATETIME"))
				{
					// we must add a "_dt" column so we can see local date
					colSequence.append("datetime(" + configColumns[i].getName() + ", 'localtime') as "
							+ configColumns[i].getName());
					colSequence.append("_dt,");
				}

				colSequence.append(configColumns[i].getName());
			}

			sqlSelect = "SELECT " + colSequence.toString() + " FROM " + dataKey;
			StringBuffer whereClause = null;

			// The configured table condition starts the WHERE clause, so the caller's filters are
			// added to it with AND rather than replacing it.
			if (StringUtils.isNotBlank(tConfig.getWhere()))
			{
				whereClause = new StringBuffer(" WHERE " + tConfig.getWhere());
			}

			sqlSelect = addSelectionArgs(sqlSelect, where, whereClause);

			// ORDER BY has to come after the WHERE part, so it is appended only after the filters.
			if (StringUtils.isNotBlank(tConfig.getOrderBy()))
			{
				sqlSelect += " ORDER BY " + tConfig.getOrderBy();
			}
		}

		// try to use view if no table config found
		if (StringUtils.isBlank(sqlSelect))
		{
			// A data key that is not a configured table is looked up as a view; its SQL has no
			// configured WHERE, so filters either fill placeholders or start a new WHERE clause.
			sqlSelect = viewConfigs.get(dataKey);

			if (StringUtils.isNotBlank(sqlSelect))
			{
				sqlSelect = addSelectionArgs(sqlSelect, where, null);
			}
		}

		List<T> dataObjects = null;

		// When neither a table nor a view matches, null is returned rather than an empty list.
		if (StringUtils.isBlank(sqlSelect))
		{
			Log.w(TAG, "no db config or view found for dataKey: " + dataKey);
		}
		else
		{
			dataObjects = read(sqlSelect, classType);
		}

		Log.v(TAG, "exit getData()");
		return dataObjects;
	}

	@Override
	public <T extends BaseDataObject> List<T> getDataByRawQuery(String query, Class<T> classType, String... selectionArgs)
	{
		return read(query, classType, selectionArgs);
	}

	/**
	 * Inits the.
	 * 
	 * @param context
	 *            the context
	 * @param configFilePath
	 *            the config file path
	 * @see com.pelrivo.android.library.data.source.IDataSource#initialize(android.content.Context,
	 *      java.lang.String)
	 */
	@Override
	public void initialize(Context context, String configFilePath)
	{
		Properties properties = new Properties();

		try
		{
			// An IOException only logs; dbHelper and tableConfigs then stay null and every later
			// call that uses them fails.
			properties.load(context.getAssets().open(configFilePath));

			String dbName = properties.getProperty("db.name", DEFAULT_DATABASE_NAME);
			String dbVersion = properties.getProperty("db.version", DEFAULT_DATABASE_VERSION);
			String tableNames = properties.getProperty("db.schema", "");

			tableConfigs = new HashMap<String, TableConfig>();

			// An empty db.schema still gives one empty table name, and that name then fails the
			// unique column check below.
			for (String tableName : tableNames.split(","))
			{
				String uniqueColumns = properties.getProperty(tableName + ".unique.columns", null);

				// Each table must declare unique columns, because deleting by object and the
				// REPLACE upsert both depend on the unique index built from them.
				if (StringUtils.isBlank(uniqueColumns))
				{
					throw new IllegalStateException("can't configure db table for [" + tableName
							+ "] => missing at least 1 unique column in " + tableName + ".unique.columns");
				}

				String columnsLine = properties.getProperty(tableName + ".config", "");
				String[] columnConfigs = columnsLine.split(",");
				ColumnConfig[] configColumns = new ColumnConfig[columnConfigs.length];
				int i = 0;

				String where = properties.getProperty(tableName + ".where", "");
				String orderBy = properties.getProperty(tableName + ".order", "");

				for (String columnConfig : columnConfigs)
				{
					// Each column entry is NAME|TYPE; an entry without "|" throws
					// ArrayIndexOutOfBoundsException here.
					String[] parts = columnConfig.split("\\|");

					configColumns[i++] = new ColumnConfig(parts[0], parts[1]);
				}

				tableConfigs.put(tableName, new TableConfig(tableName, configColumns, uniqueColumns, where, orderBy));
			}

			viewConfigs = new HashMap<String, String>();
			// create views if configured
			String viewNames = properties.getProperty("db.view", null);

			if (viewNames != null)
			{
				for (String viewName : viewNames.split(","))
				{
					String viewSql = properties.getProperty(viewName + ".query", null);

					if (StringUtils.isBlank(viewSql))
					{
						throw new IllegalStateException("can't configure db view for [" + viewName + "] => missing property "
								+ viewName + " query");
					}

					viewConfigs.put(viewName, viewSql);
				}
			}

			// The database version comes from the properties file as text; a value that is not a
			// number throws NumberFormatException, which is not caught here.
			dbHelper = new DatabaseHelper(context, dbName, Integer.valueOf(dbVersion), properties);
		}
		catch (IOException e)
		{
			Log.e(TAG, "can't load " + configFilePath, e);
		}
	}

	/**
	 * Adds the batch data.
	 * 
	 * @param dataKey
	 *            the data key
	 * @param dataRows
	 *            the data
	 */
	@Override
	public long insertOrUpdateBatchData(String dataKey, List<Map<String, String>> dataRows)
	{
		TableConfig tConfig = tableConfigs.get(dataKey);
		long lastResult = 0;

		if (tConfig != null)
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			String[] uniqueColumns = tConfig.getUniqueColumns();
			String tableName = tConfig.getTableName();
			ColumnConfig[] configColumns = tConfig.getColumns();
			StringBuilder sb;

			Log.d(TAG, "[" + dataKey + "] insert or replace " + dataRows.size() + " lines of data in " + dataKey);
			Log.v(TAG, "[" + dataKey + "] insert or replace " + dataRows);

			// insert new values
			sb = new StringBuilder("REPLACE INTO ");
			sb.append(tableName);
			sb.append(" (");

			for (int i = 0; i < configColumns.length; i++)
			{
				if (i > 0)
				{
					sb.append(",");
				}

				sb.append(configColumns[i].getName());
			}

			// first column for real value
			sb.append(") VALUES(?");

			try
			{
				// All rows share one transaction; the first SQLException skips
				// setTransactionSuccessful, so endTransaction rolls back the whole batch and -1 is
				// returned.
				db.beginTransaction();

				Date time = new Date();

				for (Map<String, String> data : dataRows)
				{
					StringBuilder insertSb = new StringBuilder(sb);

					for (int i = 1; i < configColumns.length; i++)
					{
						insertSb.append(",?");
					}

					insertSb.append(");");

					String sql = insertSb.toString();
					Log.d(TAG, "execute query: " + sql);
					Log.d(TAG, "with values: " + data);

					SQLiteStatement insertStatement = db.compileStatement(sql);

					for (int i = 0; i < configColumns.length; i++)
					{
						// Values are looked up by configured column name; keys in the map that are
						// not configured columns are ignored.
						String value = data.get(configColumns[i].getName());

						if (value == null)
						{
							insertStatement.bindNull(i + 1);
						}
						else
						{
							insertStatement.bindString(i + 1, value);
						}
					}

					lastResult = insertStatement.executeInsert();
					insertStatement.close();
					Log.d(TAG, "executeInsert result: " + lastResult);
				}

				Log.d(TAG, "insert or replace " + dataRows.size() + " lines of data in " + dataKey + " needs "
						+ (new Date().getTime() - time.getTime()) + "ms");
				db.setTransactionSuccessful();
			}
			catch (SQLException e)
			{
				// log and don't try other rows; the batch is rolled back
				Log.e(TAG, "insert or replace failed for " + dataKey + ", batch rolled back", e);
				lastResult = -1;
			}
			finally
			{
				db.endTransaction();
			}
		}
		else
		{
			Log.w(TAG, "did not found table config for dataKey " + dataKey);
		}

		// Returns the rowid of the last inserted row, or 0 for an unknown table or an empty batch,
		// or -1 when a row failed and the batch was rolled back.
		return lastResult;
	}

	/**
	 * Adds one dataset using insert batch data.
	 * 
	 * @see com.pelrivo.android.library.data.source.IDataSource#insertOrUpdateData(java.lang.String, java.util.Map)
	 */
	@Override
	public long insertOrUpdateData(String dataKey, Map<String, String> data)
	{
		return insertOrUpdateBatchData(dataKey, Arrays.asList(data));
	}

	/**
	 * Removes the view.
	 * 
	 * @param viewName
	 *            the view name
	 * @see com.pelrivo.android.library.data.source.IDataSource#removeView(java.lang.String)
	 */
	@Override
	public void removeView(String viewName)
	{
		viewConfigs.remove(viewName);
	}

	/**
	 * Delete data for configured key.
	 * 
	 * @param dataKey
	 *            the data key
	 * @param where
	 *            the where
	 * @return the number of deleted rows
	 */
	@Override
	public long deleteData(String dataKey, Map<String, String> where)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int affectedRows = 0;
		TableConfig tConfig = tableConfigs.get(dataKey);

		if (tConfig != null)
		{
			String tableName = tConfig.getTableName();

			// A null map deletes every row of the table; an empty map builds an empty clause,
			// which also matches all rows.
			if (where == null)
			{
				affectedRows = db.delete(tableName, null, null);
			}
			else
			{
				StringBuffer whereClause = new StringBuffer();
				List<String> whereArgs = new ArrayList<String>();

				// go through all values so we can do our own stuff
				for (Entry<String, String> entry : where.entrySet())
				{
					String key = entry.getKey();
					String value = entry.getValue();

					if (whereClause.length() > 0)
					{
						whereClause.append(" AND ");
					}

					// Key prefixes pick the operator and are stripped from the column name, e.g.
					// _LT_AGE=30 gives "AGE < ?" bound to 30.
					if (key.startsWith("_LT_"))
					{
						whereClause.append(key.replace("_LT_", ""));
						whereClause.append(" < ?");
						whereArgs.add(value);
					}
					else if (key.startsWith("_GT_"))
					{
						whereClause.append(key.replace("_GT_", ""));
						whereClause.append(" > ?");
						whereArgs.add(value);
					}
					else if (key.startsWith("_EQ_"))
					{
						whereClause.append(key.replace("_EQ_", ""));

						// here we can support LIKE joker
						if (value.contains("%"))
						{
							whereClause.append(" LIKE ?");
						}
						else
						{
							whereClause.append(" = ?");
						}

						whereArgs.add(value);
					}
					else if (key.startsWith("_IN_"))
					{
						whereClause.append(key.replace("_IN_", ""));

						whereClause.append(" IN (");

						// An _IN_ value is a comma separated list bound one placeholder each, e.g.
						// "1,2,3" gives "IN (?,?,?)".
						String[] pvalues = value.split(",");

						for (int i = 0; i < pvalues.length; i++)
						{
							if (i != 0)
							{
								whereClause.append(",");
							}

							whereClause.append("?");

							whereArgs.add(pvalues[i]);
						}

						whereClause.append(")");
					}
					else
					{
						whereClause.append(key);
						whereClause.append(" = ?");
						whereArgs.add(value);
					}
				}

				Log.d(TAG, "execute delete in " + tableName + ": " + whereClause);
				Log.d(TAG, "with whereClause values: " + whereArgs);

				affectedRows = db.delete(tableName, whereClause.toString(), whereArgs.toArray(new String[whereArgs.size()]));
			}
			Log.d(TAG, "Deleted " + Integer.toString(affectedRows) + " rows for " + dataKey + ": " + where);
		}

		return affectedRows;
	}

	/**
	 * The Class ColumnConfig.
	 */
	private class ColumnConfig
	{
		/** The name. */
		private String name = null;

		/** The has default. */
		private boolean hasDefault = false;

		/** The type. */
		private String type = null;

		/**
		 * Instantiates a new column config.
		 * 
		 * @param name
		 *            the name
		 * @param type
		 *            the type
		 */
		public ColumnConfig(String name, String type)
		{
			this.name = name;
			this.type = type;
			// Set only for the literal text "not null default" in any case; a plain DEFAULT
			// without NOT NULL leaves it false.
			this.hasDefault = type.toLowerCase().contains("not null default");
		}

		/**
		 * Gets the name.
		 * 
		 * @return the name
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * Gets the type.
		 * 
		 * @return the type
		 */
		public String getType()
		{
			return type;
		}

		/**
		 * Checks for default.
		 * 
		 * @return true, if the column has a default value
		 */
		public boolean hasDefault()
		{
			return hasDefault;
		}
	}

	/**
	 * A database table configuration.
	 */
	private class TableConfig
	{
		/** The table name. */
		private String tableName = null;

		/** The columns. */
		private ColumnConfig[] columns = null;

		/** The unique columns. */
		private String[] uniqueColumns = null;

		/** The where. */
		private String where = null;

		/** The order by. */
		private String orderBy = null;

		/**
		 * Instantiates a new table config.
		 * 
		 * @param tableName
		 *            the table name
		 * @param columns
		 *            the columns
		 * @param uniqueColumns
		 *            the unique columns
		 */
		public TableConfig(String tableName, ColumnConfig[] columns, String uniqueColumns, String where, String orderBy)
		{
			this.tableName = tableName;
			this.columns = columns;

			// The unique column text is split on commas in the same order used to build the unique
			// index.
			this.uniqueColumns = (uniqueColumns != null) ? uniqueColumns.split(",") : null;

			this.where = where;
			this.orderBy = orderBy;
		}

		/**
		 * Gets the columns.
		 * 
		 * @return the columns
		 */
		public ColumnConfig[] getColumns()
		{
			return columns;
		}

		/**
		 * Gets the orders the select statement by parts.
		 * 
		 * @return the order by
		 */
		public String getOrderBy()
		{
			return orderBy;
		}

		/**
		 * Gets the table name.
		 * 
		 * @return the table name
		 */
		public String getTableName()
		{
			return tableName;
		}

		/**
		 * Gets the unique columns.
		 * 
		 * @return the unique columns
		 */
		public String[] getUniqueColumns()
		{
			return uniqueColumns;
		}

		/**
		 * Gets the where part for the select statement.
		 * 
		 * @return the where
		 */
		public String getWhere()
		{
			return where;
		}
	}

	/**
	 * Helper class with functionality for creating sql database if needed and update db versions.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * The data properties with db config, etc (use only on init or upgrade)
		 */
		private Properties properties = null;

		private Context context;

		/**
		 * Instantiates a new database helper.
		 * 
		 * @param context
		 *            the context
		 * @param name
		 *            the name
		 * @param version
		 *            the version
		 */
		public DatabaseHelper(Context context, String name, int version, Properties properties)
		{
			super(context, name, null, version);
			this.context = context;
			Log.d(TAG, "enter DatabaseHelper(" + context + ", " + name + ", " + version + ", " + properties + ")");
			this.properties = properties;
		}

		/**
		 * Creates the configured tables and unique indexes.
		 * 
		 * @param database
		 *            the database
		 */
		private void createOrUpdateDatabase(SQLiteDatabase database)
		{
			// create database based on schema config
			String tableNames = properties.getProperty("db.schema", "");

			for (String tableName : tableNames.split(","))
			{
				// Table and column names are put in single quotes; SQLite accepts such quoted
				// identifiers in CREATE statements.
				String[] sqlColumns = properties.getProperty(tableName + ".config", "").split(",");
				StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS '");

				sb.append(tableName);
				sb.append("' (");

				// create table script
				for (int i = 0; i < sqlColumns.length; i++)
				{
					String[] sqlConfigParts = sqlColumns[i].split("\\|");

					sb.append("'" + sqlConfigParts[0] + "' " + sqlConfigParts[1]);

					if (i < sqlColumns.length - 1)
					{
						// dot not add last comma
						sb.append(", ");
					}
				}

				sb.append(");");
				Log.d(TAG, "create table (if not exists): " + sb);

				database.execSQL(sb.toString());

				// create unique index (whereby we can in fact use the unique index
				// as replacement for primary key
				String[] uniqueColumns = properties.getProperty(tableName + ".unique.columns", "").split(",");
				// The index name joins table and unique columns, e.g. CUSTOMER with ID gives
				// uidx_CUSTOMER_ID. IF NOT EXISTS is used, so running this on a database that
				// already has the index keeps the existing index.
				sb = new StringBuffer("CREATE UNIQUE INDEX IF NOT EXISTS 'uidx_");
				sb.append(tableName);
				sb.append("_");
				sb.append(StringUtils.join(uniqueColumns, '_'));
				sb.append("' ON '");
				sb.append(tableName);
				sb.append("' (");

				// create unique index script
				for (int i = 0; i < uniqueColumns.length; i++)
				{
					sb.append("'" + uniqueColumns[i] + "'");

					if (i < uniqueColumns.length - 1)
					{
						// dot not add last comma
						sb.append(", ");
					}
				}

				sb.append(");");
				Log.d(TAG, "create index: " + sb);

				database.execSQL(sb.toString());
			}
		}

		/**
		 * On create.
		 * 
		 * @param database
		 *            the database
		 */
		@Override
		public void onCreate(SQLiteDatabase database)
		{
			Log.d(TAG, "create database: " + database);
			createOrUpdateDatabase(database);
		}

		/**
		 * on open => make sure that all references are set to null.
		 * 
		 * @param database
		 *            the database
		 */
		@Override
		public void onOpen(SQLiteDatabase database)
		{
			Log.d(TAG, "open database: " + database);
			// The properties are only needed by onCreate and onUpgrade, which run before onOpen,
			// so they are released once the database is open.
			properties = null;

			super.onOpen(database);
		}

		/**
		 * On upgrade.
		 * 
		 * @param database
		 *            the database
		 * @param oldVersion
		 *            the old version
		 * @param newVersion
		 *            the new version
		 */
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
		{
			Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will create tables if they do not exist");

			// Upgrading only adds missing tables; existing tables keep their old columns.
			createOrUpdateDatabase(database);
		}
	}
}
