/*
 * Holds a reply's status code and message behind getters, and subclasses add the payload fields.
 */
package us.quarevel.client.net.result;

/**
 * The envelope every server reply shares: status 200 means success, 401 means the session is
 * gone, and message explains a failure.
 */
public class BaseResult {
	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
