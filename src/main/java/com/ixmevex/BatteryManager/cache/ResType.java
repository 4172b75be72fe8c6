/*
 * Kinds of resource a request loads; ThreadManager ranks them for scheduling.
 */
package com.ixmevex.BatteryManager.cache;

public enum ResType {
    xml,
    image,
    raw,
    unkown
}
