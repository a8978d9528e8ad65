/*
 * Base for highlight states that ClickSelectorDrawable keeps and finishes.
 */
package app.selector;

public abstract class SelectorState {
    public long startTime;
    public ClickSelectorDrawable owner;
    public boolean finished;

    public abstract void finish();
}
