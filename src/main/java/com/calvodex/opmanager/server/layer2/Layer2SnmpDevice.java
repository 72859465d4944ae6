package com.calvodex.opmanager.server.layer2;

public class Layer2SnmpDevice {
}
