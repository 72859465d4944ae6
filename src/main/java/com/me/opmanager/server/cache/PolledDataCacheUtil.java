package com.me.opmanager.server.cache;

public class PolledDataCacheUtil {
}
