// Replacement for the outside JSON library's EasyJsonBuilder, written from its callers:
// hands on to Gson's builder; excludeFieldsWithoutExposeAnnotation() keeps only fields marked
// with com.easy.json.annotations.Expose.
package com.easy.json;

import com.easy.json.annotations.Expose;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

public class EasyJsonBuilder {
	private final GsonBuilder builder = new GsonBuilder();

	public EasyJsonBuilder excludeFieldsWithoutExposeAnnotation() {
		builder.setExclusionStrategies(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				return f.getAnnotation(Expose.class) == null;
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		});
		return this;
	}

	public EasyJson create() {
		return new EasyJson(builder.create());
	}
}
