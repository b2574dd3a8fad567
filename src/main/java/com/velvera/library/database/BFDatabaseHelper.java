package com.velvera.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens the video cache database and creates one table per class in BFDatabaseConfig. An upgrade
 * drops the tables and creates them again, since the rows are only a cache of the API.
 */
public class BFDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public BFDatabaseHelper(Context context) {
        super(context, BFDatabaseConfig.DATABASE_NAME, null, BFDatabaseConfig.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> c : BFDatabaseConfig.TABLE_CLASSES) {
                TableUtils.createTable(connectionSource, c);
            }
        } catch (SQLException e) {
            throw new RuntimeException("Could not create the tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> c : BFDatabaseConfig.TABLE_CLASSES) {
                TableUtils.dropTable(connectionSource, c, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException("Could not drop the tables", e);
        }
        onCreate(database, connectionSource);
    }
}
