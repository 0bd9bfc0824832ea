package com.student.ischool.mine;

import java.util.Map;

import stubserver.Store;

/** Looks rows up in the stand-in's store. */
final class ApiFind {
	private ApiFind() {}

	static Map<String, Object> comment(String id) {
		for (Map<String, Object> c : Store.list("comments")) if (id.equals(String.valueOf(c.get("id")))) return c;
		return null;
	}
}
