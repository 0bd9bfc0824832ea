/*
 * Adds nothing to Setting and differs from it only by its type.
 */
package com.student.ischool.model;

public class ThirdPartyBindSetting extends Setting{
	
}
