/*
 * Defines the abstract shape of an action as notification builders read it, so builders need no
 * concrete action class. The remote input getters return arrays of the shared
 * RemoteInputBase.Input type, which ActionRemoteInput extends.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

/**
 * Base types shared by NotificationCompat's actions.
 */
public class NotificationBase {

    /**
     * What a notification builder reads from an action.
     */
    public abstract static class NotificationAction {

        public abstract int getIcon();

        public abstract CharSequence getTitle();

        public abstract PendingIntent getActionIntent();

        public abstract Bundle getExtras();

        public abstract boolean getAllowGeneratedReplies();

        public abstract RemoteInputBase.Input[] getBaseRemoteInputs();

        public abstract RemoteInputBase.Input[] getBaseDataOnlyRemoteInputs();

        /**
         * Marker for the object that creates actions (NotificationCompat.Action.FACTORY).
         */
        public interface Factory {
        }
    }
}
