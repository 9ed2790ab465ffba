/*
 * Throws a ClassCastException naming the value's runtime class and the target type.
 */
package checks;

public class TypeCasts {
    public static void failCast(Object value, String type) {
        throw new ClassCastException(value.getClass().getName() + " cannot be cast to " + type);
    }
}
