/*
 * Stores a viewed terminal as an OrmLite row in t_history with a generated id, and rebuilds a
 * LastinfoResult.Terminal from the stored name and tid on demand.
 */
package us.quarevel.client.db.entity;

import com.j256.ormlite.field.DatabaseField;

import com.j256.ormlite.table.DatabaseTable;

import us.quarevel.client.net.result.LastinfoResult;

@DatabaseTable(tableName = "t_history")
public class HistoryEntity {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "tid")
    public String tid;
    @DatabaseField(columnName = "create_time")
    public long createTime;
    /**
     * Persisted under the is_shared column although the field is named isOwner.
     */
    @DatabaseField(columnName = "is_shared")
    public boolean isOwner;

    public LastinfoResult.Terminal toTerminal() {
        LastinfoResult.Terminal terminal = new LastinfoResult.Terminal();
        terminal.setName(name);
        terminal.setTid(tid);
        // Inverts the flag into an int: true becomes 0 and false becomes 1.
        terminal.setOwner(isOwner ? 0 : 1);
        return terminal;
    }
}
