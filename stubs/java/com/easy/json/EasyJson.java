// Replacement for the outside JSON library's EasyJson, written from its callers:
// hands on to Gson.
package com.easy.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class EasyJson {
	private final Gson gson;

	public EasyJson() {
		this(new Gson());
	}

	EasyJson(Gson gson) {
		this.gson = gson;
	}

	public String toJson(Object src) {
		return gson.toJson(src);
	}

	public <T> T fromJson(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}
}
