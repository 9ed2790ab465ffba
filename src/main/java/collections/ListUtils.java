/*
 * Wraps one element in an immutable single-element list.
 */
package collections;

import java.util.Collections;
import java.util.List;

public class ListUtils {
    public static List<Object> of(Object element) {
        return Collections.singletonList(element);
    }
}
