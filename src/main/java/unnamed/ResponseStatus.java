/*
 * Two outcomes that a bridge reply can report back to the page.
 */
package unnamed;

/**
 * Outcome of a bridge call. OK reaches the page's callback as a null error argument, ERROR as {}.
 */
public enum ResponseStatus {
    OK,
    ERROR
}
