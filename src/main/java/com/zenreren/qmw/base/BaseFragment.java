/*
 * Subclasses such as ZQContentFragment rely on this order: their initData starts work that writes
 * into views found in initView.
 */
package com.zenreren.qmw.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类: 加载getLayoutView()的布局, 然后调用initView(view)和initData()。
 * 分享图片的方法由需要的页面(WDFragment)覆盖, 其余页面不用实现。
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutView(), container, false);
        initView(view);
        initData();
        return view;
    }

    protected abstract int getLayoutView();

    protected abstract void initView(View view);

    protected abstract void initData();

    /**
     * Callers must expect no effect and null results from these helpers on any fragment that does
     * not override them.
     */
    public void shareToFriendsCircle(Context context, String shareText, String... filePaths) {
    }

    protected String getAbsoluteImagePath(Context context, Uri contentUri) {
        return null;
    }

    protected String getAbsoluteImagePath(String url) {
        return null;
    }

    public Bitmap getHttpBitmap(String url) {
        return null;
    }

    public String savePicture(Bitmap bitmap) {
        return null;
    }
}
