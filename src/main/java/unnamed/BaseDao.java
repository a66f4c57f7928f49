/*
 * Base for the per-entity DAOs: it gets the shared ORMLite helper for the context, takes the
 * entity class from the subclass's type arguments and builds the Dao that subclasses query through
 * getDao.
 */
package unnamed;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;

public class BaseDao<T, K> {
	
	private final Context context;
	private DatabaseHelper helper;
	private final Class<T> entityClass;
    private Dao<T, K> dao;
	
    @SuppressWarnings("unchecked")
	protected BaseDao(Context context) {
		this.context = context;
		this.helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        // Reads type argument 0 of the generic superclass, so a subclass must extend BaseDao
        // directly with a concrete entity type, as HistoryDao does with HistoryEntity.
        entityClass = (Class<T>) ((ParameterizedType)getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
        try {
			dao = helper.getDao(entityClass);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public DatabaseHelper getHelper() {
		return helper;
	}

	public Dao<T, K> getDao() {
		return dao;
	}
}
