package collection;

/** A list of objects kept in an array: the first size entries of values are in use. */
public class ObjectList {
    /**
     * values.length is the capacity, not the count. Entries from size onward are unused.
     */
    public Object[] values = new Object[0];
    public int size;
}
