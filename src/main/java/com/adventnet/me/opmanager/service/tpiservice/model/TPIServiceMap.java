package com.adventnet.me.opmanager.service.tpiservice.model;

/**
 * One row of TPIServiceMap: the integrated product and the TPIService class that serves it.
 */
public class TPIServiceMap implements TPIModelInterface {

	private final String productName;
	private final String serviceClass;

	public TPIServiceMap(String productName, String serviceClass) {
		this.productName = productName;
		this.serviceClass = serviceClass;
	}

	public String getProductName() {
		return productName;
	}

	public String getServiceClass() {
		return serviceClass;
	}
}
