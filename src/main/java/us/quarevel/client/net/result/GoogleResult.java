package us.quarevel.client.net.result;

/**
 * Status and message of a Google-style reply, read like BaseResult's.
 */
public class GoogleResult {
	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
