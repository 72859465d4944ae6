package com.calvodex.opmanager.server.restapi.fw.Listeners;

public interface RestAPIListeners {
}
