package us.quarevel.client.push.entity;

import java.util.List;

import unnamed.ApiField;
import unnamed.FieldName;

public class S4 {

	@ApiField
	@FieldName("res")
	private List<Action> actions;

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public static class Action {
		@ApiField
		@FieldName("tid")
		private String tid;
		/**
		 * Mapped from the login key. As a primitive int it reads 0 when unset.
		 */
		@ApiField
		@FieldName("login")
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
