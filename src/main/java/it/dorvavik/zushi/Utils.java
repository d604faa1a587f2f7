/*
 * Turns hundredths into a decimal string: 1250 gives "12.5".
 */
package it.dorvavik.zushi;

public final class Utils {
	
	public static String intValueToFloatString(double valore) {
		return "" + (valore/100);
	}
	
}
