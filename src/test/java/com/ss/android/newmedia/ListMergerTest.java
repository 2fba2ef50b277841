/*
 * Tests ListMerger with Item, a minimal Mergeable whose key and group flag drive the merge.
 * mergeLists takes the repeated items out of the shown list and returns the new page itself for
 * the caller to append. mergeListsWithOptions returns entries of the second list not found in the
 * first, without repeats. Group items are kept or deduped according to its last option.
 */
package com.ss.android.newmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ss.android.newmedia.app.Mergeable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListMergerTest {

    /**
     * Item does not override equals, so matching between distinct instances must come from getKey.
     * toString gives the key, so lists print as [a, b].
     */
    static class Item implements Mergeable {
        final String key;
        final boolean group;

        Item(String key, boolean group) {
            this.key = key;
            this.group = group;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public boolean isGroupItem() {
            return group;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * Each key becomes a new, non-group Item.
     */
    private static List<Item> items(String... keys) {
        List<Item> list = new ArrayList<>();
        for (String key : keys) {
            list.add(new Item(key, false));
        }
        return list;
    }

    @Test
    public void newPageDropsTheItemsItRepeats() {
        List<Item> shown = items("a", "b");
        List<Item> page = items("b", "c");
        List<Item> added = ListMerger.mergeLists(shown, page);
        // The page is returned as is, and the repeated b is removed from shown instead.
        assertSame(page, added);
        assertEquals("[a]", shown.toString());
        shown.addAll(added);
        assertEquals("[a, b, c]", shown.toString());
    }

    @Test
    public void mergeAllFiltersTheHeadAgainstTheTail() {
        // [a, b] against [b, c, c] gives [c]: b is already in the first list, and the repeated c
        // is kept once.
        List<Item> merged = ListMerger.mergeListsWithOptions(items("a", "b"), items("b", "c", "c"), true, true);
        assertEquals("[c]", merged.toString());
    }

    @Test
    public void groupItemsAreKeptOrDedupedByOption() {
        List<Item> head = new ArrayList<>(Arrays.asList(new Item("g", true), new Item("g", true)));
        // With the last option true, both group items with key g are kept. With it false, the
        // second g is dropped as a repeat.
        assertEquals(2, ListMerger.mergeListsWithOptions(items("x"), head, true, true).size());
        assertEquals(1, ListMerger.mergeListsWithOptions(items("x"), head, true, false).size());
    }

    @Test
    public void emptyPageAddsNothing() {
        List<Item> shown = items("a");
        // An empty page yields an empty result and leaves shown unchanged.
        assertEquals(0, ListMerger.mergeLists(shown, new ArrayList<Item>()).size());
        assertEquals(1, shown.size());
    }
}
