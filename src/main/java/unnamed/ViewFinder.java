/*
 * Finds a child view by id and caches it in a SparseArray stored as the base view's tag, so
 * repeated lookups skip findViewById. The base view's tag must be unset or already such an array,
 * or the cast fails. A view not found is stored as null and searched again on the next call. Found
 * views stay cached as long as the tag stays.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    public static <T extends View> T find(View base, int id) {
        T view = null;

        SparseArray<View> array = (SparseArray<View>) base.getTag();
        if (array == null) {
            array = new SparseArray<>();
            base.setTag(array);
        }

        View cachedView = array.get(id);
        if (cachedView == null) {
            view = (T) base.findViewById(id);
            array.put(id, view);
        } else {
            view = (T) cachedView;
        }

        return view;
    }
}
