/*
 * DialogCallback subclass that only keeps a reference to its VDialog.
 */
package dialog;

public final class DialogTouchCallback extends DialogCallback {
    public final VDialog controller;

    public DialogTouchCallback(VDialog c) {
        this.controller = c;
    }

}
