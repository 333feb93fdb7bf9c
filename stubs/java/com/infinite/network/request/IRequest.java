// Replacement for the outside request library's IRequest, written from its callers:
// what Sender needs from a request (address, function name, parameters, reply parser).
package com.infinite.network.request;

import com.infinite.network.result.BaseResultEntity;

import java.util.Map;

public interface IRequest<T> {
	String getConnectionAddr();

	String getFunctionName();

	Map<String, Object> getParameters();

	BaseResultEntity<T> results(String jsonString);
}
