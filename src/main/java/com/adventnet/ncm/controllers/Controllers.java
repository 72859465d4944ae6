/*
 * Lists the supported controller templates; each constant carries a display name and a handler
 * class name, while ControllerUtil maps constants to handlers and credential fields.
 */
package com.adventnet.ncm.controllers;

public enum Controllers {
    ARISTA_CVP("Arista CVP", "com.adventnet.ncm.controllers.handlers.AristaCVPController"),
    ;

    final String displayName;
    final String handler;

    Controllers(String displayName, String handler) {
        this.displayName = displayName;
        this.handler = handler;
    }

    public String getDisplayName() {
        return displayName;
    }
}
