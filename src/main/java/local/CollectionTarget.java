/*
 * Set of target ids whose documents survive collection, plus a shared, mutable delay.
 */
package local;

import java.util.HashSet;
import java.util.Set;

public class CollectionTarget {
    public static long delayMs = 300000;
    public final Set<Integer> active = new HashSet<>();
}
