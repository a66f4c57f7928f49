package unnamed;

/**
 * A free-text input attached to a NotificationCompat.Action.
 */
public class ActionRemoteInput extends RemoteInputBase.Input {
}
