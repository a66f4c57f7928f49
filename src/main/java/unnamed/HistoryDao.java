/*
 * Keeps a history row per terminal, keyed by tid. saveTerminal inserts a row or renames an
 * existing one, and getRecentHistory and getRecentTerminals read the 20 newest rows by id.
 * trimHistory and clearHistory run raw SQL on t_history through the helper's writable database.
 * Query errors are printed and give null or an empty list.
 */
package unnamed;

import com.j256.ormlite.stmt.QueryBuilder;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import us.quarevel.client.db.entity.HistoryEntity;
import us.quarevel.client.net.result.LastinfoResult.Terminal;

public class HistoryDao extends BaseDao<HistoryEntity, Integer> {

    public HistoryDao(Context context) {
        super(context);
    }

    /**
     * Returns the first row whose tid matches, or null when none matches or the query fails.
     */
    public HistoryEntity findByTid(String tid) {
        HistoryEntity entity = null;
        QueryBuilder<HistoryEntity, Integer> builder = getDao().queryBuilder();
        try {
            builder.where().eq("tid", tid);
            entity = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Upsert by tid: an existing row only gets its name refreshed, so isOwner keeps the value it
     * had when the row was created.
     */
    public void saveTerminal(Terminal terminal) {
        HistoryEntity entity = findByTid(terminal.getTid());
        try {
            if (entity != null) {
                entity.name = terminal.getName();
                getDao().update(entity);
            } else {
                entity = new HistoryEntity();
                entity.tid = terminal.getTid();
                entity.name = terminal.getName();
                entity.isOwner = terminal.isOwner();
                getDao().create(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<HistoryEntity> getRecentHistory() {
        List<HistoryEntity> entities = null;
        try {
            // Highest ids first, capped at 20 rows, which is the same count that trimHistory
            // keeps.
            entities = getDao().queryBuilder().orderBy("id", false).limit(20L).query();
        } catch (SQLException e) {
            e.printStackTrace();
            entities = new ArrayList<HistoryEntity>();
        }
        return entities;
    }

    public List<Terminal> getRecentTerminals() {
        List<HistoryEntity> entities = getRecentHistory();
        List<Terminal> terminals = new ArrayList<Terminal>();
        for (int i = 0; i < entities.size(); i++) {
            terminals.add(entities.get(i).toTerminal());
        }
        return terminals;
    }

    public void trimHistory() {
        SQLiteDatabase db = getHelper().getWritableDatabase();
        // The subquery finds the 20th newest id. With ids 1 to 25 that is 6, so rows 1 to 5 are
        // deleted. With fewer than 20 rows it yields NULL, and nothing is deleted.
        db.execSQL("delete from t_history where id < "
                + "(select id from t_history order by id desc limit 1 offset 19)");
    }

    public void clearHistory() {
        SQLiteDatabase db = getHelper().getWritableDatabase();
        db.execSQL("delete from t_history");
    }

}
