/*
 * Persists the user's account, password, display name, avatar data and display preferences in an
 * OrmLite table keyed by account. With no tableName given, OrmLite derives the table name from the
 * class name. The UserInfo constructor copies only account, password, name and the two avatar
 * fields; tid, timeFormat and units keep their defaults until their setters are called. The empty
 * constructor lets OrmLite create instances when reading rows.
 */
package us.quarevel.client.db.entity;

import com.j256.ormlite.field.DatabaseField;

import com.j256.ormlite.table.DatabaseTable;
import unnamed.UserInfo;

@DatabaseTable
public class UserEntity {

    public UserEntity() {
    }

    /**
     * Copies five values from userInfo, so a null argument throws NullPointerException.
     */
    public UserEntity(UserInfo userInfo) {
        this.account = userInfo.getAccount();
        this.password = userInfo.getPassword();
        this.name = userInfo.getName();
        this.avatarPath = userInfo.getAvatarPath();
        this.avatarTime = userInfo.getAvatarTime();
    }

    public String getAccount() {
        return account;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public long getAvatarTime() {
        return avatarTime;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getTid() {
        return tid;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public int getUnits() {
        return units;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setAvatarTime(long avatarTime) {
        this.avatarTime = avatarTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    /**
     * Not set by the UserInfo constructor, so it is null until setTid is called.
     */
    @DatabaseField
    private String tid;
    /**
     * account is the primary key, so two entities with the same account map to one row and queries
     * by id look up by account.
     */
    @DatabaseField(id = true)
    private String account;       //账号
    @DatabaseField
    private String password;       //密码
    @DatabaseField
    private String name;       //名称
    /**
     * Primitive ints, so they are stored as 0 unless set.
     */
    @DatabaseField
    private int timeFormat;       //时间格式
    @DatabaseField
    private int units;
    @DatabaseField
    private String avatarPath;       //头像
    @DatabaseField
    private long avatarTime;       //头像
}
