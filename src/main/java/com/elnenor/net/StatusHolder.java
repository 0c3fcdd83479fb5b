/*
 * Mutable holder for one integer status that starts at -1 until set.
 */
package com.elnenor.net;

public class StatusHolder {

	public int status = -1;
}
