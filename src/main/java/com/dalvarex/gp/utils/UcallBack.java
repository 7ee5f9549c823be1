/*
 * Result callbacks for UhttpUtil.post, which always passes 0 as id.
 */
package com.dalvarex.gp.utils;

import okhttp3.Call;

/**
 * Description : 网络请求的回调，在主线程执行
 */
public abstract class UcallBack {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
