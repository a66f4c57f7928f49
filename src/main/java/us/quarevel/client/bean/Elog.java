/*
 * Holds one elog entry's address, alias, type and timestamp; toString yields only the timestamp as
 * text.
 */
package us.quarevel.client.bean;

public class Elog {

    public String address;
    public String alias;
    public long timestamp;
    public int type;

    @Override
    public String toString() {
        return String.valueOf(timestamp);
    }
}
