/*
 * Describes one cache request: resource type, uri, authorization level, form parameters and preset
 * data, plus caller-supplied extras. Each constructor sorts the parameter list in place by name,
 * ascending, so the same parameters given in different orders hash alike. hashCode mixes the
 * identifying fields and mReserved, leaving out mObject and mpackageName.
 */
package com.ixmevex.BatteryManager.cache;

import android.text.TextUtils;

import com.ixmevex.BatteryManager.data.XMLData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.util.LangUtils;

public final class LoadingInfo {
    public final ResType mType;
    public final String mUri;
    public final int mAuthLevel;
    public final List<NameValuePair> mPostValues;
    public final XMLData mPresetXMLData;
    public int mReserved = 0;
    /**
     * ORDER_UP gives ascending name order, so pairs named b, a end up as a, b.
     */
    private static final Comparator<? super NameValuePair> sComparator = new ListSortor.PostListSortor(
            ListSortor.PostListSortor.ORDER_UP);
    public Object mObject = null;
    public String mpackageName ;
    /**
     * Stores uri as given; the other two constructors trim it.
     */
    public LoadingInfo(final ResType resourceType, final String uri,
            final int authLevel,
            final List<NameValuePair> postValues,
            final XMLData presetXMLData) {

        mType = resourceType;
        mUri = uri;
        mAuthLevel = authLevel;
        mPostValues = postValues;
        mPresetXMLData = presetXMLData;

        // Sort the list only if it is not null
        if (postValues != null) {
            // Sorts the caller's own list, which mPostValues also refers to.
            Collections.sort(postValues, sComparator);
        }
    }

    public LoadingInfo(final ResType resourceType, final String uri,
            final int authLevel,
            final List<NameValuePair> postValues,
            final XMLData presetXMLData, Object obj) {

        mType = resourceType;
        // TextUtils.isEmpty covers both null and an empty string, so trim is only called on a
        // non-empty uri.
        if (TextUtils.isEmpty(uri))
            mUri = uri;
        else
            mUri = uri.trim();
        mAuthLevel = authLevel;
        mPostValues = postValues;
        mPresetXMLData = presetXMLData;

        // Sort the list only if it is not null
        if (postValues != null) {
            Collections.sort(postValues, sComparator);
        }
        this.mObject = obj;
    }

    /**
     * Same as the constructor above, but also stores rev in mReserved, which takes part in
     * hashCode; catchType is not stored.
     */
    public LoadingInfo(final ResType resourceType, final String uri,
            final int authLevel,
            final List<NameValuePair> postValues,
            final XMLData presetXMLData, Object obj, int catchType, int rev) {

        mType = resourceType;
        if (TextUtils.isEmpty(uri))
            mUri = uri;
        else
            mUri = uri.trim();
        mAuthLevel = authLevel;
        mPostValues = postValues;
        mPresetXMLData = presetXMLData;

        // Sort the list only if it is not null
        if (postValues != null) {
            Collections.sort(postValues, sComparator);
        }
        this.mObject = obj;
        this.mReserved = rev;
    }

    @Override
    public int hashCode() {
        // Mixes each field into the running hash in a fixed order, so equal field values always
        // give the same hash.
        int hash = LangUtils.HASH_SEED;
        hash = LangUtils.hashCode(hash, mType);
        hash = LangUtils.hashCode(hash, mUri);
        hash = LangUtils.hashCode(hash, mAuthLevel);
        hash = LangUtils.hashCode(hash, mPostValues);
        hash = LangUtils.hashCode(hash, mPresetXMLData);
        hash = LangUtils.hashCode(hash, mReserved);
        return hash;
    }

    public String getMpackageName() {
        return mpackageName;
    }

    public void setMpackageName(String mpackageName) {
        this.mpackageName = mpackageName;
    }
    
}
