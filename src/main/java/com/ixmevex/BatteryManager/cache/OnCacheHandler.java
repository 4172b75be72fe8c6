package com.ixmevex.BatteryManager.cache;

import com.ixmevex.BatteryManager.data.XMLError;

/**
 * Implement this to receive cache callbacks.
 */
public interface OnCacheHandler {
    /**
     * Successfully fetches cache by given uri
     * 
     * @param cookie user provided cookie
     * @param info requesting info which mapped one to one with the result
     * @param result process result answer (Object)
     */
    void onCacheFetched(int cookie, LoadingInfo info, Object result);

    /**
     * Failed to fetch cache by given uri
     * 
     * @param cookie user provided cookie
     * @param info requesting info which mapped one to one with the result
     * @param error error information
     */
    void onCacheFailed(int cookie, LoadingInfo info, XMLError error);

}
