/*
 * Holds a status that starts at -1, an error description, a kid and a publickey, and toString
 * lists all four.
 */
package com.student.ischool.data;

public class Assign {

	public int status = -1;
	public String errorDescription;

	public String kid;
	public String publickey;

	@Override
	public String toString() {
		return "Assign [status=" + status + ", errorDescription="
				+ errorDescription + ", kid=" + kid + ", publickey="
				+ publickey + "]";
	}

}
