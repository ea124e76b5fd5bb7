/*
 * Runs the same ordered-map checks on an InsertionOrderMap and on a HashedLinkedMap, each filled
 * with a to d in that order. The checks cover order on a repeated put, iterators that survive
 * removals made while iterating, a live iterator that reaches entries added later, and
 * HashedLinkedMap's lookup of the entry added before a key.
 */
package collections.linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InsertionOrderMapTest {

    private static InsertionOrderMap<String, Integer> filled(InsertionOrderMap<String, Integer> map) {
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        map.put("d", 4);
        return map;
    }

    private static List<String> keys(Iterator<Map.Entry<String, Integer>> iterator) {
        List<String> keys = new ArrayList<>();
        while (iterator.hasNext()) keys.add(iterator.next().getKey());
        return keys;
    }

    private static List<InsertionOrderMap<String, Integer>> bothMaps() {
        return Arrays.asList(filled(new InsertionOrderMap<>()), filled(new HashedLinkedMap<>()));
    }

    @Test
    public void keepsInsertionOrderAndAnExistingKeysValue() {
        for (InsertionOrderMap<String, Integer> map : bothMaps()) {
            // A put on an existing key returns its value but keeps the old value (the head stays
            // 1), the order and the size of 4.
            assertEquals(Integer.valueOf(1), map.put("a", 9));
            assertEquals(Arrays.asList("a", "b", "c", "d"), keys(map.iterator()));
            assertEquals(Integer.valueOf(1), map.getHead().getValue());
            assertEquals(4, map.size());
        }
    }

    @Test
    public void entriesCanBeRemovedWhileIterating() {
        for (InsertionOrderMap<String, Integer> map : bothMaps()) {
            Iterator<Map.Entry<String, Integer>> forward = map.iterator();
            List<String> seen = new ArrayList<>();
            seen.add(forward.next().getKey());
            // Removing b, which has not been visited yet, makes the forward iterator skip it and
            // go on to c.
            map.remove("b");
            seen.addAll(keys(forward));
            assertEquals(Arrays.asList("a", "c", "d"), seen);

            Iterator<Map.Entry<String, Integer>> backward = map.descendingIterator();
            seen = new ArrayList<>();
            seen.add(backward.next().getKey());
            // After d, the descending iterator skips the removed c and goes to a.
            map.remove("c");
            seen.addAll(keys(backward));
            assertEquals(Arrays.asList("d", "a"), seen);

            Iterator<Map.Entry<String, Integer>> last = map.iterator();
            last.next();
            // With only a and d left, removing the entry after the current one ends the iteration
            // and leaves a as the tail.
            map.remove("d");
            assertFalse(last.hasNext());
            assertEquals("a", map.getTail().getKey());
        }
    }

    @Test
    public void liveIteratorReachesEntriesAddedMeanwhile() {
        for (InsertionOrderMap<String, Integer> map : bothMaps()) {
            Iterator<Map.Entry<String, Integer>> live = map.liveIterator();
            List<String> seen = new ArrayList<>();
            seen.add(live.next().getKey());
            // Even after the visited head is removed and e is appended mid-iteration, the live
            // iterator still reaches e after d.
            map.remove("a");
            map.put("e", 5);
            seen.addAll(keys(live));
            assertEquals(Arrays.asList("a", "b", "c", "d", "e"), seen);
        }
    }

    @Test
    public void getPreviousEntryGivesTheEntryAddedBefore() {
        HashedLinkedMap<String, Integer> map = (HashedLinkedMap<String, Integer>) filled(new HashedLinkedMap<>());
        assertEquals("b", map.getPreviousEntry("c").getKey());
        // The first entry has nothing before it. After b is removed, c links back to a, and a
        // removed key gives null.
        assertNull(map.getPreviousEntry("a"));
        map.remove("b");
        assertEquals("a", map.getPreviousEntry("c").getKey());
        assertNull(map.getPreviousEntry("b"));
    }
}
