// Replacement for the outside request library's AbstractRequest, written from its callers:
// the clients put their parameters into `paremeters` (kept in insertion order) and say where
// to send them and how to parse the reply.
package com.infinite.network.request;

import com.infinite.network.result.BaseResultEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractRequest<T> implements IRequest<T> {
	protected final Map<String, Object> paremeters = new LinkedHashMap<String, Object>();

	public Map<String, Object> getParameters() {
		return paremeters;
	}

	public abstract String getConnectionAddr();

	public abstract String getFunctionName();

	public abstract BaseResultEntity<T> results(String jsonString);
}
