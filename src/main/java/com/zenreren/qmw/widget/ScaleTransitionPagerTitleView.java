/*
 * A channel tab title that grows to 1.2 times its size while its page is selected and returns to
 * normal size when the page is left.
 */
package com.zenreren.qmw.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 频道标题: 选中时用选中色并放大
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

    private static final float SELECTED_SCALE = 1.2f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected() {
        // super runs first so the parent's own selection handling happens before the scaling.
        super.onSelected();
        // Scaling is around the view's pivot, its center by default, and does not change the
        // layout size, so neighbouring titles do not move.
        setScaleX(SELECTED_SCALE);
        setScaleY(SELECTED_SCALE);
    }

    @Override
    public void onDeselected() {
        super.onDeselected();
        setScaleX(1.0f);
        setScaleY(1.0f);
    }
}
