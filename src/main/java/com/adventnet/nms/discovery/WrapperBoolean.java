/*
 * Mutable boolean holder that lets addNetworkElement tell its caller a new host was refused.
 */
package com.adventnet.nms.discovery;

class WrapperBoolean
{
    WrapperBoolean(boolean value_)
    {
       value = value_;
    }
    boolean value = true;
}
