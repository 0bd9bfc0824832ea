package com.student.ischool.model.login;

/** 签名key*/
public class AssignKey {

	/** 签名密钥指数*/
	public String Exponent;
	
	/** 签名密钥模数*/
	public String Modulus;
}
