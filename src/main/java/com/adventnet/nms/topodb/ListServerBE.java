package com.adventnet.nms.topodb;

/**
 * The list server's side in the server process; the list server is made with it.
 */
public class ListServerBE
{
}
