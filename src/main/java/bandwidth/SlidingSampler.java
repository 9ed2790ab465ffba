/*
 * Holds samples with a sort order that starts at -1, a next index and a total weight.
 */
package bandwidth;

import java.util.ArrayList;

public class SlidingSampler {
    public final ArrayList<Object> samples = new ArrayList<>();
    public int sortOrder = -1;
    public int nextIndex;
    public int totalWeight;
}
