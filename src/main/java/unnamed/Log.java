/*
 * Prints every message to standard output unconditionally, unlike GameState.debugLog.
 */
package unnamed;

public final class Log{
	public static final void log(String s){
		System.out.println(s);
	}//log
}//class
