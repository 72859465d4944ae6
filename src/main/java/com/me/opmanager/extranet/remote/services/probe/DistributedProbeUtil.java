package com.me.opmanager.extranet.remote.services.probe;

public class DistributedProbeUtil {
}
