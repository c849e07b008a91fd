package com.weldator.game.ddz;

/**
 * The pay screens' server addresses; the update check resets them when it changes server.
 */
public class CheckPayActivityNew {
	public static String mServerUrl;
	public static String mGetYilianOrderUrl;
}
