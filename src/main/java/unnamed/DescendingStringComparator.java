/*
 * Orders objects by their toString() values from largest to smallest by swapping the operands, so
 * "9" comes before "10".
 */
package unnamed;

import java.util.Comparator;

/**
 * 由大到小的排序
 */
public class DescendingStringComparator<T> implements Comparator<T> {
    @Override
    public int compare(T object1, T object2) {
        return object2.toString().compareTo(object1.toString());
    }
}
