package us.quarevel.client.push.entity;

import java.util.List;

import unnamed.ApiField;
import unnamed.FieldName;

public class S3 {

	@ApiField
	@FieldName("res")
	private List<Action> actions;

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	/**
	 * optype is primitive, so getOptype never returns null and reads 0 when unset. owner can be
	 * null.
	 */
	public static class Action {
		@ApiField
		@FieldName("tid")
		private String tid;
		@ApiField
		@FieldName("t_type")
		private String type;
		@ApiField
		private String sn;
		@ApiField
		@FieldName("optype")
		private int optype;
		@ApiField
		@FieldName("is_owner")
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

		/**
		 * Only sn and tid have setters.
		 */
		public void setSn(String sn) {
			this.sn = sn;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}
	}

}
