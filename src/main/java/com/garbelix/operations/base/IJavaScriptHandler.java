package com.garbelix.operations.base;

/**
 * An object a web page reaches under {@link #methodName()}.
 */
public interface IJavaScriptHandler {

    /**
     * The name under which the page reaches this object.
     */
    String methodName();

    void handler();

    void stub();
}
