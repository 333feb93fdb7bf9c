/*
 * Supplies the endpoint address shared by the driver-service requests; the driver.service.url
 * system property overrides it.
 */
package com.selrerex.daijia.driver.network;

import com.infinite.network.request.AbstractRequest;
import com.infinite.network.result.entity.IResultEntity;

public abstract class ChauffeurBaseRequest<T extends IResultEntity> extends
		AbstractRequest<T> {
	private static String address = "https://www.driver-service.example:8081/Drivers.asmx";

	@Override
	public String getConnectionAddr() {
		// Read on every call, so changing the property redirects later requests.
		return System.getProperty("driver.service.url", address);
	}
}
