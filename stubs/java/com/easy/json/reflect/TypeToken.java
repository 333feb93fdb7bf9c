// Replacement for the outside JSON library's TypeToken, written from its callers:
// `new TypeToken<X>(){}.getType()` gives X, read from the anonymous subclass's generic superclass.
package com.easy.json.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
	private final Type type;

	protected TypeToken() {
		type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public Type getType() {
		return type;
	}
}
