/*
 * Holds one process-wide preview size, 320 by 240, in public static fields that any class may read
 * or change.
 */
package com.obrevo.tas;

/**
 * Camera preview size used by CameraView.
 */
public class CCUtil {
	public static int video_width = 320;
	public static int video_height = 240;
}
