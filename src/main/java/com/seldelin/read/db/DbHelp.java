/*
 * Opens the app's SQLite database through ORMLite and creates the shelf and bought-chapter tables
 * in it. getHelper keeps one helper tied to the application context, and DbHelper fetches its DAOs
 * from that helper. onCreate runs when the database file is first made, and onUpgrade reuses it,
 * so a raised version only adds tables that are missing.
 */
package com.seldelin.read.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.model.OrderModel;

import java.sql.SQLException;

/**
 * The ORMLite open helper of the app's tables: the shelf (NovLibModel) and the bought chapters
 * (OrderModel).
 */
public class DbHelp extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "novel.db";
    /**
     * Raising this number makes the open helper call onUpgrade on databases made at a lower
     * number.
     */
    private static final int DB_VERSION = 1;
    private static DbHelp helper;
    private static Context helperContext;

    private DbHelp(Context context) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DbHelp getHelper(Context context) {
        // one helper per application: a caller from another application context opens its own
        // database rather than using a helper whose context is gone
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new DbHelp(helperContext);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, NovLibModel.class);
            TableUtils.createTableIfNotExists(connectionSource, OrderModel.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }
}
