/*
 * Loads icon bitmaps into ImageViews through the shared CacheManager, and keeps decoded bitmaps in
 * a map keyed by URI so that repeated requests skip the cache. setIcon registers under
 * CACHE_IMAGEVIEW and shows the default icon while the load runs and when it fails.
 * setIconLimitWidth registers under CACHE_IMAGEVIEW_EX, passes a width and leaves the view alone
 * on failure. mCount counts outstanding requests: register adds one and each callback takes one
 * away. With sendNotify, the views are not set directly. Instead the UI handler receives
 * MSG_DATASET_CHANGED when the count reaches zero, so the list can rebind from the map.
 */
package com.ixmevex.BatteryManager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.ixmevex.BatteryManager.R;
import com.ixmevex.BatteryManager.cache.CacheManager;
import com.ixmevex.BatteryManager.cache.LoadingInfo;
import com.ixmevex.BatteryManager.cache.OnCacheHandler;
import com.ixmevex.BatteryManager.cache.ResType;
import com.ixmevex.BatteryManager.data.XMLError;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 图标操作类
 */
public class IconManage implements OnCacheHandler {
    // cache update message.
    private static final int MSG_DATASET_CHANGED = 104;

    /**
     * These ids tell the two request kinds apart in the callbacks, which ignore every other client
     * id.
     */
    private int CACHE_IMAGEVIEW = 12345;
    private int CACHE_IMAGEVIEW_EX = 54321;

    private Context mContext;
    private Handler mUIHanlder;
    private Bitmap mBmpDefault;
    /**
     * For example, three setIcon calls for uncached URIs raise this to 3. The callbacks lower it
     * to 2, 1 and then 0, and only the last one sends MSG_DATASET_CHANGED.
     */
    private int mCount;
    private boolean mSendNotify;

    // 上次的错误信息，相同的错误只记录一次日志
    private String mErrorText = "";

    private HashMap<String, Bitmap> mIconMap = new HashMap<String, Bitmap>();

    public IconManage(Context con, Handler uiHanlder) {
        mContext = con;
        mUIHanlder = uiHanlder;
        mBmpDefault = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_def_app);

        mCount = 0;
    }

    public IconManage(Context con, Handler uiHanlder, boolean sendNotify) {
        mContext = con;
        mUIHanlder = uiHanlder;
        mBmpDefault = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_def_app);

        mCount = 0;
        mSendNotify = sendNotify;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ixmevex.BatteryManager.cache.OnCacheHandler#onCacheFailed(int,
     * com.ixmevex.BatteryManager.cache.LoadingInfo,
     * com.ixmevex.BatteryManager.data.XMLError)
     */
    @Override
    public void onCacheFailed(int clientid, LoadingInfo param, XMLError ex) {
        try {
            // Both kinds of request lower the pending count, but only plain setIcon requests fall
            // back to the default bitmap and may notify the handler.
            if (clientid == CACHE_IMAGEVIEW || clientid == CACHE_IMAGEVIEW_EX) {
                mCount--;
                ImageView view = (ImageView) param.mObject;
                if (clientid == CACHE_IMAGEVIEW && mBmpDefault != null
                        && !mBmpDefault.isRecycled()) {
                    view.setImageBitmap(mBmpDefault);
                    if (mSendNotify)
                        checkSendUpdateMessage();
                }

                if (ex != null) {
                    String text = ex.getMessage();
                    if (!TextUtils.isEmpty(text)
                            && text.compareToIgnoreCase(mErrorText) != 0) {
                        Log.e("batteryManager", "IconManage : onCacheFailed : "
                                + text);
                        mErrorText = text;
                    }
                } else {
                    Log.e("batteryManager",
                            "IconManage : onCacheFailed : XMLError is NULL");
                }
            }
        } catch (Exception ex1) {
            Log.e("batteryManager",
                    "IconManage : onCacheFailed : " + ex1.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ixmevex.BatteryManager.cache.OnCacheHandler#onCacheFetched(int,
     * com.ixmevex.BatteryManager.cache.LoadingInfo, java.lang.Object)
     */
    @Override
    public void onCacheFetched(int clientid, LoadingInfo param, Object in) {
        try {
            if (clientid == CACHE_IMAGEVIEW || clientid == CACHE_IMAGEVIEW_EX) {
                mCount--;
                ImageView view = (ImageView) param.mObject;
                Uri uri = (Uri) in;
                // The cache hands back a file Uri. The icon is decoded from its path, and a failed
                // decode gives null.
                Bitmap bmp = BitmapFactory.decodeFile(uri.getPath());
                if (bmp == null || bmp.isRecycled()) {
                    if (clientid == CACHE_IMAGEVIEW) {
                        view.setImageBitmap(mBmpDefault);
                        if (mSendNotify)
                            checkSendUpdateMessage();
                    }
                    return;
                }

                // The map is keyed by the request URI string, which is the same key that setIcon
                // and setIconLimitWidth look up.
                mIconMap.put(param.mUri, bmp);
                // In notify mode the view is left unchanged, because the handler is expected to
                // rebind every row from mIconMap once all loads have finished.
                if (mSendNotify)
                    checkSendUpdateMessage();
                else
                    view.setImageBitmap(bmp);
            }
        } catch (Exception ex) {
            Log.e("batteryManager",
                    "IconManage : onCacheFetched : " + ex.getMessage());
        }
    }

    public void setIcon(final ImageView icon, final String uri) {
        try {
            // An empty URI registers nothing and so leaves mCount unchanged.
            if (TextUtils.isEmpty(uri)) {
                icon.setImageBitmap(mBmpDefault); // onCacheFailed not called
                                                  // when uri is empty.
                return;
            }

            // Find the image icon in list.
            Bitmap bmp = mIconMap.get(uri);
            // A recycled bitmap is treated as missing, so icons freed by cleanListIconWithRelease
            // get loaded again.
            if (bmp != null && !bmp.isRecycled()) {
                icon.setImageBitmap(bmp);
            } else {
                // Add icon task.
                mCount++;
                icon.setImageBitmap(mBmpDefault);
                LoadingInfo li = new LoadingInfo(ResType.image, uri, 0, null,
                        null, icon);
                CacheManager.getInstance(mContext).register(CACHE_IMAGEVIEW, li,
                        this);
            }
            System.gc();
        } catch (Exception ex) {
            Log.e("batteryManager",
                    "IconManage : setIcon : " + ex.getMessage());
        }
    }

    public void setIconLimitWidth(final ImageView icon, final String uri,
            int width) {
        try {
            // Find the image icon in list.
            Bitmap bmp = mIconMap.get(uri);
            if (bmp != null && !bmp.isRecycled()) {
                icon.setImageBitmap(bmp);
                return;
            }

            // Add icon task.
            mCount++;
            LoadingInfo li = new LoadingInfo(ResType.image, uri, 0, null,
                    null, icon, 0, width);
            CacheManager.getInstance(mContext).register(CACHE_IMAGEVIEW_EX, li,
                    this);
        } catch (Exception ex) {
            Log.e("batteryManager",
                    "IconManage : setIcon : " + ex.getMessage());
        }
    }

    /**
     * Check whether data set changed.
     */
    private void checkSendUpdateMessage() {
        try {
            // The check is less-than-or-equal, so extra callbacks that push the count below zero
            // still send the message.
            if (mCount <= 0) {
                if (mUIHanlder != null)
                    mUIHanlder.sendEmptyMessage(MSG_DATASET_CHANGED);
            }
        } catch (Exception ex) {
            Log.e("batteryManager", "IconManage : checkSendChangedMessage : "
                    + ex.getMessage());
        }
    }

    /**
     * Drops the map references without recycling, so bitmaps still shown in views stay usable.
     */
    public void cleanListIcon() {
        try {
            mIconMap.clear();
            System.gc();
        } catch (Exception ex) {
            Log.e("batteryManager",
                    "IconManage : cleanListIcon : " + ex.getMessage());
        }
    }

    /**
     * Recycles every cached bitmap. Views still showing one of them must be given a new image.
     * mBmpDefault is not in the map, so it is never recycled here.
     */
    public void cleanListIconWithRelease() {
        try {
            Iterator<Bitmap> iter = mIconMap.values().iterator();
            while (iter.hasNext()) {
                Bitmap bmp = iter.next();
                if (bmp != null) {
                    bmp.recycle();
                }
            }

            mIconMap.clear();
        } catch (Exception ex) {
            Log.e("batteryManager",
                    "IconManage : cleanListIcon : " + ex.getMessage());
        } finally {
            System.gc();
        }
    }
}
