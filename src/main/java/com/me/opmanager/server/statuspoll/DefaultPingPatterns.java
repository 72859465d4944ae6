package com.me.opmanager.server.statuspoll;

/**
 * The ping output patterns a pinger reads from the ping properties file (PingPatternHandler
 * holds them).
 */
public interface DefaultPingPatterns
{
}
