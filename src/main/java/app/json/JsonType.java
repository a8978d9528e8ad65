package app.json;

/**
 * Declaration order sets ordinal(): NULL 0, OBJECT 1, ARRAY 2, ILLEGAL 3.
 */
public enum JsonType {

    /**
     * NULL类型
     */
    NULL,
    /**
     * 对象类型
     */
    OBJECT,
    /**
     * 数组类型
     */
    ARRAY,
    /**
     * 非法类型
     */
    ILLEGAL,

    ;

}
