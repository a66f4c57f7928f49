/*
 * Persists a state name in the t_state OrmLite table with a generated id; toString returns the
 * name, so lists of entities display it.
 */
package us.quarevel.client.db.entity;

import com.j256.ormlite.field.DatabaseField;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_state")
public class StateEntity {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(columnName = "name")
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
