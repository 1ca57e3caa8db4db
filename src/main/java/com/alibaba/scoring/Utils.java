/*
 * Declares an empty public class Utils with no fields or methods.
 */
package com.alibaba.scoring;

public class Utils {
}
