package com.adventnet.nms.topodb;

/**
 * Marks the classes that set the state (managed, unmanaged) of the elements of the topology.
 */
public interface ElementState
{
}
