package app.display.util;

/** A grid element that holds resources until it is released (app.vgrid.ErrorListener). */
public interface GridElement {
    /**
     * Frees what the element holds; the element stays held until this call.
     */
    void release();
}
