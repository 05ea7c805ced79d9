/*
 * Keeps a map from int keys to values in two parallel arrays, with the keys in ascending order so
 * lookups go through c.binarySearch over the first e slots. A removal only overwrites the value
 * with the marker a and sets b, and the key stays in place. compact later squeezes those slots
 * out, and size, keyAt, valueAt and the growth paths of put and append run it first. Storage grows
 * through c.idealCapacity, and copy duplicates both arrays.
 */
package android.support.v4.d;

public class m<E> implements Cloneable {
    // marker stored in place of removed values
    private static final Object a = new Object();
    // true while removed entries wait to be compacted
    private boolean b = false;
    // sorted keys
    private int[] c_3;
    // values, parallel to the keys
    private Object[] d;
    // number of used entries
    private int e;

    public m() {
        this(10);
    }

    public m(int initialCapacity) {
        if (initialCapacity == 0) {
            c_3 = c.EMPTY_INTS;
            d = c.EMPTY_OBJECTS;
        } else {
            // The capacity passed in goes through c.idealCapacity before the arrays are allocated.
            initialCapacity = c.idealCapacity(initialCapacity);
            c_3 = new int[initialCapacity];
            d = new Object[initialCapacity];
        }
        e = 0;
    }

    // compacts the arrays, dropping removed entries
    private void compact() {
        int n = e;
        int o = 0;
        int[] keys = c_3;
        Object[] values = d;

        for (int i = 0; i < n; ++i) {
            Object val = values[i];

            if (val != a) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Nulls the old slot so a moved value is not still referenced from beyond the
                    // new end.
                    values[i] = null;
                }

                ++o;
            }
        }

        b = false;
        e = o;
    }

    public m<E> copy() {
        m<E> clone = null;
        try {
            // super.clone copies b and e. Both arrays are cloned next so the copy does not share
            // them with this map, though the stored values themselves are shared.
            clone = (m<E>) super.clone();
            clone.c_3 = c_3.clone();
            clone.d = d.clone();
        } catch (CloneNotSupportedException cnse) {
            // cannot happen, the class implements Cloneable
        }
        return clone;
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfKeyNotFound) {
        int i = c.binarySearch(c_3, e, key);
        if (i >= 0) {
            // A key whose value is the marker a was deleted, so it reads as absent and the default
            // is returned.
            if (d[i] == a) {
                return valueIfKeyNotFound;
            }
            return (E) d[i];
        }
        return valueIfKeyNotFound;
    }


    public int size() {
        // e still counts deleted entries until compact runs, so the count is taken after
        // compaction.
        if (b) {
            compact();
        }
        return e;
    }


    public void delete(int key) {
        int i = c.binarySearch(c_3, e, key);
        if (i >= 0) {
            // Only a live entry is marked, so deleting the same key twice leaves b unchanged, and
            // the key keeps its slot until compaction.
            if (d[i] != a) {
                d[i] = a;
                b = true;
            }
        }
    }


    public void put(int key, E value) {
        int i = c.binarySearch(c_3, e, key);
        if (i >= 0) {
            d[i] = value;
        } else {
            // The complement of a negative search result is used as the slot where the new key is
            // inserted.
            i = ~i;
            // If that slot holds a deleted entry, it is reused in place with no shift and no
            // growth.
            if (i < e && d[i] == a) {
                c_3[i] = key;
                d[i] = value;
                return;
            }
            // Compacting only when the arrays are full may free room, but it moves entries, so the
            // slot is searched for again.
            if (b && e >= c_3.length) {
                compact();

                i = ~c.binarySearch(c_3, e, key);
            }
            if (e >= c_3.length) {
                // The new arrays are sized by c.idealCapacity(e + 1), and all old contents are
                // copied across before the shift below.
                int n = c.idealCapacity(e + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(c_3, 0, nkeys, 0, c_3.length);
                System.arraycopy(d, 0, nvalues, 0, d.length);

                c_3 = nkeys;
                d = nvalues;
            }
            // Shifts the entries from i onward up one place. With keys [2,5,9] and key 7, i = 2,
            // so 9 moves to index 3 and 7 goes in at index 2.
            if (e - i != 0) {
                System.arraycopy(c_3, i, c_3, i + 1, e - i);
                System.arraycopy(d, i, d, i + 1, e - i);
            }
            c_3[i] = key;
            d[i] = value;
            e++;
        }
    }

    public void clear() {
        int n = e;
        Object[] values = d;

        // Values are nulled to drop references. Keys remain in the array but are ignored once e is
        // reset.
        for (int i = 0; i < n; ++i) {
            values[i] = null;
        }
        e = 0;
        b = false;
    }

    public void remove(int key) {
        delete(key);
    }

    /**
     * Fast path for a key larger than the last stored key, which goes straight after it. Any other
     * key falls back to put, which keeps the order.
     */
    public void append(int key, E value) {
        if (e != 0 && key <= c_3[e - 1]) {
            put(key, value);
            return;
        }
        if (b && e >= c_3.length) {
            compact();
        }
        // n is read after the optional compaction, which may lower e.
        final int n = e;
        if (e >= c_3.length) {
            final int n2 = c.idealCapacity(e + 1);
            final int[] nkeys = new int[n2];
            final Object[] nvalues = new Object[n2];
            System.arraycopy(this.c_3, 0, nkeys, 0, this.c_3.length);
            System.arraycopy(this.d, 0, nvalues, 0, this.d.length);
            this.c_3 = nkeys;
            this.d = nvalues;
        }
        this.c_3[n] = key;
        this.d[n] = value;
        this.e = n + 1;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * n counts live entries after compaction, from 0 to size() - 1.
     */
    public int keyAt(final int n) {
        if (this.b) {
            this.compact();
        }
        return this.c_3[n];
    }

    public E valueAt(final int n) {
        if (this.b) {
            this.compact();
        }
        return (E) this.d[n];
    }

    @Override
    public String toString() {
        if (this.size() <= 0) {
            return "{}";
        }
        // size has already compacted, so keyAt and valueAt below do not compact again and e stays
        // fixed through the loop. The builder reserves 28 characters per entry.
        final StringBuilder sb = new StringBuilder(this.e * 28);
        sb.append('{');
        for (int i = 0; i < this.e; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.keyAt(i));
            sb.append('=');
            final Object value = this.valueAt(i);
            // A value that is this map itself prints as a label, so its own toString is not
            // entered again.
            if (value != this) {
                sb.append(value);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
