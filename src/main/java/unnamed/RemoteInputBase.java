package unnamed;

/**
 * Base types for the free-text inputs a notification action can carry.
 */
public class RemoteInputBase {

    /**
     * One input of an action; ActionRemoteInput is the concrete kind.
     */
    public abstract static class Input {
    }
}
