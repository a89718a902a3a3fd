/*
 * Method annotation holding just an int request code; with CLASS retention it stays in class files
 * but is invisible to runtime reflection.
 */
package com.prilavia.academy.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface PermissionDeny {
    /**
     * Get the request code.
     */
    int requestCode();
}
