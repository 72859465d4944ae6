package com.adventnet.me.opmanager.service.tpiservice.model;

/**
 * What a service is built from: its settings and the product it is integrated into.
 */
public class TPIServiceFactoryModel implements TPIModelInterface {

	private final TPISettings tpiSettings;
	private final String integratedProduct;

	public TPIServiceFactoryModel(TPISettings tpiSettings, String integratedProduct) {
		this.tpiSettings = tpiSettings;
		this.integratedProduct = integratedProduct;
	}

	public TPISettings getTpiSettings() {
		return tpiSettings;
	}

	public String getIntegratedProduct() {
		return integratedProduct;
	}
}
