/*
 * A Result that adds State, Kid and PublicKey. Its toString prints the inherited status and
 * errorDescription together with Kid and PublicKey.
 */
package com.student.ischool.model.login;

import com.student.ischool.model.Result;

public class Assign extends Result{
	public String State;
	public String Kid;
	public String PublicKey;
	@Override
	public String toString() {
		return "Assign [status=" + status + ", errorDescription="
				+ errorDescription + ", Kid=" + Kid + ", PublicKey="
				+ PublicKey + "]";
	}
	
	
	

}
