/*
 * Single-method generic interface turning one argument into a result; a lambda target.
 */
package com.lt.plugin;

// ToArg -> ToRet
public interface Converter<TArgument, TResult> {
    TResult convert(TArgument arg);
}
