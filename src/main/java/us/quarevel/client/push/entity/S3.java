/*
 * Holds a list of records that Gson reads from the res key, each with a tid, a t_type string, sn,
 * an optype and an is_owner value.
 */
package us.quarevel.client.push.entity;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class S3 {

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
		@Expose
		@SerializedName("t_type")
		private String type;
		@Expose
		private String sn;
		/**
		 * Primitive int, so a missing optype reads as 0 and getOptype never returns null, while a
		 * missing is_owner leaves getOwner null.
		 */
		@Expose
		@SerializedName("optype")
		private int optype;
		@Expose
		@SerializedName("is_owner")
		private Integer owner;

		public Integer getOptype() {
			return optype;
		}

		public Integer getOwner() {
			return owner;
		}

		public String getSn() {
			return sn;
		}

		public String getTid() {
			return tid;
		}

		public String getType() {
			return type;
		}

		public void setSn(String sn) {
			this.sn = sn;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}
	}

}
