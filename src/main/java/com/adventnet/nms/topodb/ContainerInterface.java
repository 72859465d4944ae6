package com.adventnet.nms.topodb;

/**
 * Marks the objects that can hold others (whose parentKey names them).
 */
public interface ContainerInterface
{
}
