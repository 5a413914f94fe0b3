/*
 * Generic functional interface mapping two typed arguments to one result; usable as a lambda.
 */
package com.lt.plugin;

public interface BiConverter<TArgument1, TArgument2, TResult> {
    TResult convert(TArgument1 t1, TArgument2 t2);
}
