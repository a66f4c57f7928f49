/*
 * Lets shared action-adding code feed any level's builder, such as NotificationApi16.Builder.
 */
package unnamed;

/**
 * A notification builder that takes NotificationCompat actions (see NotificationCompat.addActions).
 */
public interface NotificationBuildable {
    void addAction(NotificationCompat.Action action);
}
