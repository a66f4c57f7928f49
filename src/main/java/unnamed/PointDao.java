/*
 * Looks up a stored point by its coordinates, compared at a fixed precision, through the Dao from
 * BaseDao.
 */
package unnamed;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.QueryBuilder;
import android.content.Context;

import java.sql.SQLException;

import us.quarevel.client.db.entity.PointEntity;

public class PointDao extends BaseDao<PointEntity, Integer> {

    public PointDao(Context context) {
        super(context);
    }

    public PointEntity findByLocation(double latitude, double longitude) {
        PointEntity pointEntity = null;
        try {
            // Scales by 10000 and truncates toward zero, so 22.54329 becomes 225432. Any
            // coordinates that truncate to the same ints match the same row.
            SelectArg _latitude = new SelectArg(
                    (int) (latitude * 10000));
            SelectArg _longitude = new SelectArg(
                    (int) (longitude * 10000));

            QueryBuilder<PointEntity, Integer> builder = getDao().queryBuilder();
            builder.where().eq("latitude", _latitude).and().eq("longitude", _longitude);
            pointEntity = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return pointEntity;
    }

}
