/*
 * Declares a class with no fields or methods.
 */
package com.example.baoguangtiyu.util;

public class ImagePagerAdapter {
}
