/*
 * Holds static helpers over sorted int arrays: two shared zero-length arrays, a capacity that
 * starts at 4 and doubles until it covers a need, and a binary search whose negative result
 * encodes an insertion point.
 */
package android.support.v4.d;

/**
 * Array helpers for m: the shared empty arrays, array capacities and the key search.
 */
class c {
    // empty key array of a map made with no capacity
    static final int[] EMPTY_INTS = new int[0];
    // empty value array of a map made with no capacity
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * A capacity no smaller than need: the next power of two, so that growing one entry at a
     * time copies the arrays only now and then.
     */
    static int idealCapacity(int need) {
        // The floor of 4 means a need of 0 to 4 gives 4, while a need of 5 doubles once to 8.
        int capacity = 4;
        while (capacity < need) {
            capacity <<= 1;
        }
        return capacity;
    }

    /**
     * Binary search over the first size keys, which are ascending. Gives the key's index, or the
     * bitwise complement of the index where it would be inserted.
     */
    static int binarySearch(int[] keys, int size, int key) {
        int low = 0;
        int high = size - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;

            if (keys[mid] < key) {
                low = mid + 1;
            } else if (keys[mid] > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // With keys 1, 3, 5 and key 4, low ends at 2, so the result is ~2 = -3. A miss at index 0
        // gives -1, so a miss is never confused with a hit at 0.
        return ~low;
    }
}
