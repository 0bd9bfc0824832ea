/*
 * Enumerates JSON token kinds: array and object bounds, names, scalar values and document end.
 */
package com.student.ischool.framework.json;

public enum JsonToken {

	BEGIN_ARRAY, END_ARRAY,

	BEGIN_OBJECT, END_OBJECT,

	NAME, STRING, NUMBER, BOOLEAN, NULL,

	END_DOCUMENT;
}
