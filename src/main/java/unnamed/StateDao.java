package unnamed;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.dao.Dao;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import us.quarevel.client.db.entity.StateEntity;

public class StateDao extends BaseDao<StateEntity, Integer> {

	public StateDao(Context context) {
		super(context);
	}

	/**
	 * Replaces the stored states with the given list. All rows are deleted first, and with
	 * autocommit off the writes are committed once at the end. An empty list leaves the table
	 * empty; an error rolls the writes back and is only logged.
	 */
	public void saveStates(List<StateEntity> stateEntities){
	    Dao<StateEntity, Integer> dao = getDao();
	    DatabaseHelper helper = getHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		AndroidDatabaseConnection connectionSource = new AndroidDatabaseConnection(db, true);
		try {
			dao.setAutoCommit(connectionSource, false);
			dao.deleteBuilder().delete();
			for(StateEntity stateEntity : stateEntities){
                dao.create(stateEntity);
			}
			dao.commit(connectionSource);
            dao.setAutoCommit(connectionSource, true);
        } catch (SQLException e) {
			e.printStackTrace();
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	public List<StateEntity> getAllStates(){
	    List<StateEntity> entities = null;
	    QueryBuilder<StateEntity, Integer> builder = getDao().queryBuilder();
	    try {
	        entities = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            entities = new ArrayList<StateEntity>();
        }
        return entities;
    }

}
