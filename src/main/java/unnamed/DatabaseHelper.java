/*
 * SQLite open helper for the "dbj.db" database at schema version 1030. ORMLite calls onCreate on a
 * fresh database and onUpgrade when the stored version is older, and both work on the same four
 * entity tables.
 */
package unnamed;

import com.j256.ormlite.table.TableUtils;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import us.quarevel.client.db.entity.HistoryEntity;
import us.quarevel.client.db.entity.PointEntity;
import us.quarevel.client.db.entity.StateEntity;
import us.quarevel.client.db.entity.UserEntity;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "dbj.db", null, 1030);
	}

	/**
	 * Creates the four tables in order; an SQLException is only printed, so a failure skips the
	 * tables after it and the open still succeeds.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, PointEntity.class);
			TableUtils.createTable(connectionSource, UserEntity.class);
            TableUtils.createTable(connectionSource, HistoryEntity.class);
            TableUtils.createTable(connectionSource, StateEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any upgrade drops all four tables (the true flag ignores drop errors) and recreates them, so
	 * every stored row is lost, including the saved user and the history.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, PointEntity.class, true);
			TableUtils.dropTable(connectionSource, UserEntity.class, true);
            TableUtils.dropTable(connectionSource, HistoryEntity.class, true);
            TableUtils.dropTable(connectionSource, StateEntity.class, true);
			onCreate(sqLiteDatabase, connectionSource);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
