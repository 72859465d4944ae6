package com.calvodex.opmanager.server.discovery;

public class Ipv6Util {
}
