/*
 * Plain holder for the user's account, password, avatar, names and units, with empty strings and
 * zeros as defaults. copy gives a field-for-field copy, which TerminalStore hands out instead of
 * its own instance.
 */
package unnamed;

public class UserInfo implements Cloneable {

	private String account = "";
	private String password = "";
	private long avatarTime = 0;
	private String avatarPath = "";
	private String name = "";
	private String lastName = "";
	private int units;

	public static boolean isAdmin;

	public String getAccount() {
		return account;
	}

	public void setUnits(int units) {
		this.units = units;
	}

	public void setAvatarTime(long avatarTime) {
		this.avatarTime = avatarTime;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getAvatarTime() {
		return avatarTime;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public int getUnits() {
		return units;
	}

	public UserInfo() {

	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * Object.clone copies every field; since the fields are strings and primitives, the copy is
	 * independent. The class is Cloneable, so the catch and the null return are never reached.
	 */
	public UserInfo copy() {
		try {
			UserInfo copy = (UserInfo) super.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

}
