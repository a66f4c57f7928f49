package us.quarevel.client.net.result;

/**
 * Status and message of a Google-style reply, read like BaseResult's.
 */
public class GoogleResult extends BaseResult {
}
