package com.student.ischool.data;

/**
 * Extends this package's Result by wrapping one WXAccountInfo item.
 */
public class WXTokenInfoData extends Result{

	public WXAccountInfo item;
}
