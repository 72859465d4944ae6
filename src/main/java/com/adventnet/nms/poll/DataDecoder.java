package com.adventnet.nms.poll;

/**
 * Turns the raw values of a protocol into the values stored; none is set, so values are stored
 * as collected.
 */
public class DataDecoder
{
}
