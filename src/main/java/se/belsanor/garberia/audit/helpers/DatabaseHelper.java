package se.belsanor.garberia.audit.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import se.belsanor.garberia.audit.model.DbCheckingRecord;
import se.belsanor.garberia.audit.model.DbControl;
import se.belsanor.garberia.audit.model.DbDeviation;
import se.belsanor.garberia.audit.model.DbOrganisation;

/**
 * SQLite schema for the local store; all four entity tables are created and dropped together.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "egenkontroller";
    /**
     * Raising this number calls onUpgrade, which deletes all local data.
     */
    private static final int DATABASE_VERSION = 2;

    private Dao<DbControl, Long> kontrollDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        // A failure is only printed, so a table that fails here may be missing while the others
        // were still created.
        try {
            TableUtils.createTable(connectionSource, DbControl.class);
            TableUtils.createTable(connectionSource, DbOrganisation.class);
            TableUtils.createTable(connectionSource, DbDeviation.class);
            TableUtils.createTable(connectionSource, DbCheckingRecord.class);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // There are no migrations: every upgrade drops the tables and rebuilds them empty. The
        // true argument ignores the error of a table that does not exist yet, so the others are
        // still dropped and every table is created again.
        try {
            // Drop old tables
            TableUtils.dropTable(connectionSource, DbControl.class, true);
            TableUtils.dropTable(connectionSource, DbOrganisation.class, true);
            TableUtils.dropTable(connectionSource, DbDeviation.class, true);
            TableUtils.dropTable(connectionSource, DbCheckingRecord.class, true);
            // Reuses onCreate so that fresh and upgraded databases end up with the same schema.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
}
