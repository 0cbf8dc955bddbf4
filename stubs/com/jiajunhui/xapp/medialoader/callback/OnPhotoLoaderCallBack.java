// Stand-in for com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack (not served).
package com.jiajunhui.xapp.medialoader.callback;

import com.jiajunhui.xapp.medialoader.bean.PhotoResult;

public abstract class OnPhotoLoaderCallBack {
    public abstract void onResult(PhotoResult result);
}
