/*
 * Copies the slice [start, end) of an array into a new array with the same runtime component type,
 * padding with nulls when end runs past the source: copying {a, b, c} from 1 to 5 gives {b, c,
 * null, null}. A start after end throws IllegalArgumentException, and a start outside 0..length
 * throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

import java.lang.reflect.Array;

public class ArrayUtils {
    public static <T> T[] copyOfRange(T[] original, int start, int end) {
        int originalLength = original.length;
        if (start > end) {
            throw new IllegalArgumentException();
        }
        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = end - start;
        int copyLength = Math.min(resultLength, originalLength - start);
        T[] result = (T[]) Array.newInstance(original.getClass().getComponentType(), resultLength);
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }
}
