/*
 * Static holder for the photo, its URI and its original pixel size, read by Resizer.
 */
package com.telvatra.resizephoto.utils;

import android.graphics.Bitmap;
import android.net.Uri;

public class PhotoHolder 
{
    public static Bitmap photo = null;
    public static Uri photoUri = null;
    public static int original_width = 0;
    public static int original_height = 0;    
}
