/*
 * Declares a public class with no fields or methods.
 */
package com.pellera.wxfaar.util;

public class MyUtil {
}
