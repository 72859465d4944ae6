package com.adventnet.me.opmanager.service.tpiservice.model;

/**
 * Marker of the integration models that a TPIModelList carries.
 */
public interface TPIModelInterface {
}
