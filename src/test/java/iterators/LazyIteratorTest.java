/*
 * Checks that LazyIterator calls its supplier only on first use, and only once, then yields the
 * supplied iterator's elements in order.
 */
package iterators;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LazyIteratorTest {

    @Test
    public void fetchesTheIteratorOnFirstUseAndKeepsItsOrder() {
        List<String> source = new ArrayList<>(Arrays.asList("a", "b"));
        // A one-element array lets the lambda count calls while the variable stays effectively
        // final.
        int[] fetched = {0};
        LazyIterator<String> lazy = new LazyIterator<>(() -> {
            fetched[0]++;
            return source.iterator();
        });
        source.add("c"); // before the first call, so the iterator still sees it
        // Constructing the LazyIterator alone does not fetch.
        assertEquals(0, fetched[0]);
        List<String> seen = new ArrayList<>();
        while (lazy.hasNext()) {
            seen.add(lazy.next());
        }
        assertEquals(Arrays.asList("a", "b", "c"), seen);
        assertEquals(1, fetched[0]);
    }
}
