/*
 * Subclasses register themselves as the click listener of their views, so one onClickView handles
 * every button and must tell them apart by view id, as MainActivity does.
 */
package com.zenreren.qmw.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Activity基类: 设置布局后依次调用initView()和initData(), 点击事件交给onClickView()
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutView());
        // initView runs after setContentView, so findViewById works there; initData follows once
        // the views exist.
        initView();
        initData();
    }

    @Override
    public void onClick(View view) {
        onClickView(view);
    }

    protected abstract int getLayoutView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void onClickView(View view);
}
