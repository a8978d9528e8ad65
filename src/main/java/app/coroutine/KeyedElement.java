/*
 * Element type the merge fold reads under ElementKey; declares a zero constant.
 */
package app.coroutine;

public interface KeyedElement extends CoroutineElement {
    int DEFAULT_VALUE = 0;
}
