package com.adventnet.nms.eventdb;

/**
 * Keeps the relation between the managed objects and the traps received from them for the
 * trap input.
 */
public class MoTrapRelMaintainer
{
}
