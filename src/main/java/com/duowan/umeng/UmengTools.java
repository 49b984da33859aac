/*
 * Declares an empty public class with no fields or methods.
 */
package com.duowan.umeng;

public class UmengTools {
}
