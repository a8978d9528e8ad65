/*
 * Holds a fixed reference to its DialogTouchHelper and nothing else.
 */
package dialog;

public final class ParamsHolder {
    public final DialogTouchHelper owner;

    public ParamsHolder(DialogTouchHelper owner) {
        this.owner = owner;
    }

}
