/*
 * Declares a public class with no fields or methods.
 */
package com.velletra.android.library;

public class ViewUtils {

}
