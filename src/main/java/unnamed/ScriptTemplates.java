/*
 * Holds the format strings used to answer a page's bridge call and to remove its stored callback.
 */
package unnamed;

/**
 * Scripts that answer a page's bridge call. In callbackInvokeScript the first "%@" is the callback id
 * and the second the error argument; the caller appends the value and ");". The callback may be
 * missing (a call made without one), so an empty function stands in for it.
 */
public class ScriptTemplates {

    public static final String callbackInvokeScript =
            "(window.APPBridges.__callbackCollections__['%@']||function(){})(%@";

    /**
     * The single "%@" is the callback id, and deleting that entry removes the stored callback from
     * the page's collection.
     */
    public static final String callbackCleanupScript =
            "delete window.APPBridges.__callbackCollections__['%@'];";
}
