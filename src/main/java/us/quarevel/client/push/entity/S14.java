/*
 * Holds one push message as public fields named after its keys: operation, type, an int timestamp,
 * a reference id and tid, and an info voltage, with CargoBean grouping cargo values.
 */
package us.quarevel.client.push.entity;

public class S14 {

    public InfoBean info;
    public String op;
    public RefBean ref;
    public int ts;
    public String type;

    public static class CargoBean {

        public Float avl_footage;
        public Integer door_st;
        public Float locd_pct;
    }

    public static class InfoBean {

        public Double voltage;
    }

    public static class RefBean {

        public String id;
        public String tid;
    }
}
