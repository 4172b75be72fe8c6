/*
 * Orders name/value pairs by name, giving request parameters a fixed order.
 */
package com.ixmevex.BatteryManager.cache;

import java.util.Comparator;

import org.apache.http.NameValuePair;

/* package */class ListSortor {
    static class PostListSortor implements Comparator<NameValuePair> {
        static final int ORDER_DOWM = -1;
        static final int ORDER_UP = 1;

        private int orderStyle = ORDER_DOWM;

        PostListSortor(int style) {
            orderStyle = style;
        }

        @Override
        public int compare(NameValuePair lhs, NameValuePair rhs) {
            // ORDER_DOWM negates the comparison for descending order; any other style keeps the
            // ascending order of String.compareTo.
            int result = lhs.getName().compareTo(rhs.getName());
            return orderStyle == ORDER_DOWM ? -result : result;
        }
    }
}
