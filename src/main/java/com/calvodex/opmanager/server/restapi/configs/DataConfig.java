package com.calvodex.opmanager.server.restapi.configs;

public class DataConfig {
}
