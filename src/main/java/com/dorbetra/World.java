package com.dorbetra;

/**
 * State shared by the screens: the index of the current screen, the screen diagonal in inches and
 * the menu flags.
 */
public class World {
	public static int g_CurrentView = 0;
	public static double ScreenSize = 3.2;
	public static boolean g_bExitMenu = true;
	public static boolean g_bMenuEnable = true;
}
