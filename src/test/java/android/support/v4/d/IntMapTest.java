package android.support.v4.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The int map m through its own calls: b(key, value) puts, c(key, value) appends, a(key) gets,
 * b(key) and c(key) remove, b() is the size, d(i) and e(i) the key and value at an index, c()
 * clears and a() clones.
 */
public class IntMapTest {

    private static String keys(m<?> map) {
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < map.b(); i++) {
            keys.append(map.d(i)).append(' ');
        }
        return keys.toString().trim();
    }

    @Test
    public void putsAndAppendsKeepKeysAscendingAndGetFindsThem() {
        m<String> map = new m<>();
        map.b(5, "five");
        map.b(1, "one");
        map.b(3, "three");
        map.c(9, "nine");
        map.c(2, "two");
        map.b(3, "THREE");

        assertEquals("1 2 3 5 9", keys(map));
        assertEquals("THREE", map.a(3));
        assertEquals("two", map.e(1));
        assertNull(map.a(4));
        assertEquals("none", map.a(4, "none"));
        assertEquals("{1=one, 2=two, 3=THREE, 5=five, 9=nine}", map.toString());
    }

    @Test
    public void removedKeysAreGoneFromGetSizeAndIndexes() {
        m<String> map = new m<>();
        for (int key = 1; key <= 5; key++) {
            map.c(key, "v" + key);
        }
        map.b(2);
        map.c(4);
        map.b(4);

        assertEquals("none", map.a(2, "none"));
        assertEquals(3, map.b());
        assertEquals("1 3 5", keys(map));
        assertEquals("v5", map.e(2));
    }

    @Test
    public void aPutIntoARemovedSlotReusesIt() {
        m<String> map = new m<>();
        map.b(10, "ten");
        map.b(20, "twenty");
        map.b(30, "thirty");
        map.b(20);

        map.b(15, "fifteen");

        assertEquals("10 15 30", keys(map));
        assertEquals("fifteen", map.a(15));
    }

    @Test
    public void theMapGrowsFromNoCapacityAndCompactsBeforeGrowing() {
        m<Integer> map = new m<>(0);
        for (int key = 40; key > 0; key--) {
            map.b(key, key * 10);
        }
        for (int key = 1; key <= 40; key += 2) {
            map.b(key);
        }
        for (int key = 100; key < 140; key++) {
            map.c(key, key);
        }

        assertEquals(60, map.b());
        assertEquals(2, map.d(0));
        assertEquals(Integer.valueOf(400), map.a(40));
        assertEquals(100, map.d(20));
        assertEquals(Integer.valueOf(139), map.e(59));
    }

    @Test
    public void aCloneIsIndependentAndClearEmptiesTheMap() {
        m<String> map = new m<>();
        map.b(1, "one");
        map.b(2, "two");

        m<String> clone = map.a();
        clone.b(3, "three");
        clone.b(1);
        map.c();

        assertEquals("{}", map.toString());
        assertEquals(0, map.b());
        assertNull(map.a(2));
        assertEquals("{2=two, 3=three}", clone.toString());
    }
}
