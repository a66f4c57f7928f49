/*
 * Holds a list of records from the res key, each pairing a tid with the value under its login key.
 */
package us.quarevel.client.push.entity;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S4 {

	@Expose
	@SerializedName("res")
	private List<Action> actions;

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public static class Action {
		@Expose
		@SerializedName("tid")
		private String tid;
		/**
		 * Primitive int, so a record without a login key reports status 0.
		 */
		@Expose
		@SerializedName("login")
		private int status;

		public int getStatus() {
			return status;
		}

		public String getTid() {
			return tid;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}
	}
}
