package com.soltanex.marketrunner.recorders;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Mark elements made for the back test.
 *
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface Backtest {
}
