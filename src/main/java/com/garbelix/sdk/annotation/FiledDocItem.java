/*
 * Annotation that attaches a description to a field; with SOURCE retention it is dropped when
 * compiling, so it cannot be read by reflection at runtime.
 */
package com.garbelix.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a field for the SDK's documentation.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface FiledDocItem {
    String description();
}
