/*
 * Static screen width and height values, both starting at zero.
 */
package com.telvatra.resizephoto.utils;

public class ScreenSize {

	public static float screenWidth = 0;
	public static float screenHeight = 0;
	
}
