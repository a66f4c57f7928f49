/*
 * Reads and writes the single user row through the Dao from BaseDao. SQL errors are printed, and
 * getUser then returns null.
 */
package unnamed;

import com.j256.ormlite.dao.Dao;
import android.content.Context;

import java.sql.SQLException;

import us.quarevel.client.db.entity.UserEntity;

public class UserDao extends BaseDao<UserEntity, String> {

	public UserDao(Context context) {
		super(context);
	}

    // 只有一条记录 删除后添加
	public void saveUser(UserEntity user) {
		try {
            Dao<UserEntity, String> dao = getDao();
            // Deletes every row before inserting, so getUser's queryForFirst returns the row just
            // created.
            dao.deleteBuilder().delete();
            dao.create(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public UserEntity getUser() {
	    UserEntity user = null;
	    try {
			user = getDao().queryBuilder().queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return user;
    }

}
