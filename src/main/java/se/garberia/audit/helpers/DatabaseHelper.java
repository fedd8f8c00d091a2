/*
 * Opens the SQLite database through OrmLite and defines its schema as four tables, one per Db
 * model class. A fresh install creates the tables. An upgrade drops all four and recreates them
 * through onCreate. SQL errors are only printed, so a failed step leaves some tables missing while
 * opening continues.
 */
package se.garberia.audit.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import se.garberia.audit.model.DbCheckingRecord;
import se.garberia.audit.model.DbControl;
import se.garberia.audit.model.DbDeviation;
import se.garberia.audit.model.DbOrganisation;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes existing installs run onUpgrade, which deletes all stored rows.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "egenkontroller";

    private Dao<DbControl, Long> kontrollDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // All four creates share one try, so an exception here skips every table after the
            // failing one.
            TableUtils.createTable(connectionSource, DbControl.class);
            TableUtils.createTable(connectionSource, DbOrganisation.class);
            TableUtils.createTable(connectionSource, DbDeviation.class);
            TableUtils.createTable(connectionSource, DbCheckingRecord.class);

        } catch(SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Upgrades discard all stored data instead of migrating it; the true flag ignores the
            // error of a table that does not exist yet, so the rest are still dropped and rebuilt.
            TableUtils.dropTable(connectionSource, DbControl.class, true);
            TableUtils.dropTable(connectionSource, DbOrganisation.class, true);
            TableUtils.dropTable(connectionSource, DbDeviation.class, true);
            TableUtils.dropTable(connectionSource, DbCheckingRecord.class, true);

            // Reusing onCreate gives upgraded and fresh installs the same schema.
            onCreate(sqLiteDatabase, connectionSource);

        } catch(SQLException e) {
            e.printStackTrace();
        }
    }
}
