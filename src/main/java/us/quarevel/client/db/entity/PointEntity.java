/*
 * Maps one row of the t_point table through ORMLite, pairing a scaled coordinate with an address
 * text and an address type.
 */
package us.quarevel.client.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored address of a point. Latitude and longitude are degrees times 10,000, truncated, the
 * form PointDao.findByLocation looks them up in.
 */
@DatabaseTable(tableName = "t_point")
public class PointEntity {

    /**
     * The database assigns this value on insert.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * For example, 37.77493 degrees is stored as 377749, because the fraction beyond four places
     * is dropped.
     */
    @DatabaseField(columnName = "latitude")
    public int latitude;

    @DatabaseField(columnName = "longitude")
    public int longitude;

    @DatabaseField(columnName = "address")
    public String address;

    @DatabaseField(columnName = "address_type")
    public int addressType;

    public String getAddress() {
        return address;
    }

    public int getAddressType() {
        return addressType;
    }
}
