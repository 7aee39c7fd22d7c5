/*
 * Turns a base64 image string that carries a header before a comma into a Bitmap, returning null
 * when any step fails.
 */
package com.example.baoguangtiyu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64Utils {

    /**
     * 将传入的base64字符串转换成Bitmap
     *
     * @param base64string base64字符串
     * @return bitmap Bitmap位图
     */

    public static Bitmap stringToBitmap(String base64string) {
        Bitmap bitmap = null;

        try {
            // Only the text after the first comma is decoded; input with no comma, or null input,
            // throws here and the method returns null.
            String[] parts = base64string.split(",");
            byte[] bytearray = Base64.decode(parts[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);
        } catch (Exception e) {

            e.printStackTrace();

        }
        return bitmap;
    }
}
