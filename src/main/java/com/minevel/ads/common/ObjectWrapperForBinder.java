package com.minevel.ads.common;

import android.os.Binder;

/**
 * Carries a live object through an intent's bundle within the same process.
 */
public class ObjectWrapperForBinder extends Binder {

    private final Object mData;

    public ObjectWrapperForBinder(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
