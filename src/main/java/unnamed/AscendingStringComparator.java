/*
 * Orders any objects by the natural order of their toString() values, so "10" sorts before "9".
 */
package unnamed;

import java.util.Comparator;

/**
 * 由小到大排序
 */
public class AscendingStringComparator<T> implements Comparator<T> {
    @Override
    public int compare(T object1, T object2) {
        return object1.toString().compareTo(object2.toString());
    }
}
