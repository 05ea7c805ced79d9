/*
 * Exercises the map m only through its public calls. The keys helper reads key order back by
 * index, joining keyAt over 0 to size - 1 with spaces.
 */
package android.support.v4.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IntMapTest {

    private static String keys(m<?> map) {
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < map.size(); i++) {
            keys.append(map.keyAt(i)).append(' ');
        }
        return keys.toString().trim();
    }

    @Test
    public void putsAndAppendsKeepKeysAscendingAndGetFindsThem() {
        m<String> map = new m<>();
        map.put(5, "five");
        map.put(1, "one");
        map.put(3, "three");
        map.append(9, "nine");
        // 2 is below the last key, 9, yet the assertion below expects it sorted into place rather
        // than left at the end.
        map.append(2, "two");
        // A put on an existing key replaces its value, and the size stays 5.
        map.put(3, "THREE");

        assertEquals("1 2 3 5 9", keys(map));
        assertEquals("THREE", map.get(3));
        assertEquals("two", map.valueAt(1));
        assertNull(map.get(4));
        assertEquals("none", map.get(4, "none"));
        assertEquals("{1=one, 2=two, 3=THREE, 5=five, 9=nine}", map.toString());
    }

    @Test
    public void removedKeysAreGoneFromGetSizeAndIndexes() {
        m<String> map = new m<>();
        for (int key = 1; key <= 5; key++) {
            map.append(key, "v" + key);
        }
        map.delete(2);
        map.remove(4);
        // Deleting key 4 a second time, when it is already gone, must change nothing.
        map.delete(4);

        assertEquals("none", map.get(2, "none"));
        assertEquals(3, map.size());
        assertEquals("1 3 5", keys(map));
        // Indexes count only live entries, so keys 1, 3 and 5 sit at indexes 0 to 2.
        assertEquals("v5", map.valueAt(2));
    }

    @Test
    public void aPutIntoARemovedSlotReusesIt() {
        m<String> map = new m<>();
        map.put(10, "ten");
        map.put(20, "twenty");
        map.put(30, "thirty");
        map.delete(20);

        // 15 sorts between 10 and 30, into the gap the deleted 20 left.
        map.put(15, "fifteen");

        assertEquals("10 15 30", keys(map));
        assertEquals("fifteen", map.get(15));
    }

    @Test
    public void theMapGrowsFromNoCapacityAndCompactsBeforeGrowing() {
        m<Integer> map = new m<>(0);
        for (int key = 40; key > 0; key--) {
            map.put(key, key * 10);
        }
        for (int key = 1; key <= 40; key += 2) {
            map.delete(key);
        }
        for (int key = 100; key < 140; key++) {
            map.append(key, key);
        }

        // Trace: the 40 descending puts are followed by deleting the 20 odd keys, which leaves the
        // even keys 2 to 40 at indexes 0 to 19. The 40 appends then put keys 100 to 139 at indexes
        // 20 to 59.
        assertEquals(60, map.size());
        assertEquals(2, map.keyAt(0));
        assertEquals(Integer.valueOf(400), map.get(40));
        assertEquals(100, map.keyAt(20));
        assertEquals(Integer.valueOf(139), map.valueAt(59));
    }

    @Test
    public void aCloneIsIndependentAndClearEmptiesTheMap() {
        m<String> map = new m<>();
        map.put(1, "one");
        map.put(2, "two");

        m<String> clone = map.copy();
        clone.put(3, "three");
        clone.delete(1);
        // Clearing the original after the clone has changed shows that neither map shares entries
        // with the other.
        map.clear();

        assertEquals("{}", map.toString());
        assertEquals(0, map.size());
        assertNull(map.get(2));
        assertEquals("{2=two, 3=three}", clone.toString());
    }
}
