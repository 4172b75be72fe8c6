/*
 * Maps the package added, replaced and removed broadcasts to small integer indexes, then
 * dispatches on the index. Any other action throws UnsupportedOperationException, so the receiver
 * must only ever receive these three actions.
 */
package com.ixmevex.BatteryManager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * This receiver is to listen to the package ADDED |REMOVE | REPLACE status
 */
public class PackageStatusReceiver extends BroadcastReceiver {

    private static final int INDEX_PACKAGE_ADDED = 0;
    private static final int INDEX_PACKAGE_REPLACED = 1;
    private static final int INDEX_PACKAGE_REMOVED = 2;

    /**
     * This static table is shared by every instance and filled once when the class loads. After
     * that it is only read.
     */
    private static final HashMap<String, Integer> sSupportedActions = new HashMap<String, Integer>();
    static {
        sSupportedActions.put(Intent.ACTION_PACKAGE_ADDED, INDEX_PACKAGE_ADDED);
        sSupportedActions.put(Intent.ACTION_PACKAGE_REPLACED, INDEX_PACKAGE_REPLACED);
        sSupportedActions.put(Intent.ACTION_PACKAGE_REMOVED, INDEX_PACKAGE_REMOVED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // get returns null for any action missing from the table, including a null action, which
        // leads to the throw below.
        Integer index = sSupportedActions.get(action);
        if (index == null) {
            throw new UnsupportedOperationException("The unsupport action is:" + action);
        }
        // The switch unboxes the Integer, which is safe only because the null case has already
        // returned.
        switch (index) {
            case INDEX_PACKAGE_ADDED:
                break;
            case INDEX_PACKAGE_REMOVED:
                break;
            case INDEX_PACKAGE_REPLACED:
                break;
        }
    }
}
