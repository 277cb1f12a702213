/*
 * A ViewPager with no added behaviour; the two-argument constructor lets layouts inflate it from
 * XML.
 */
package com.example.administrator.ypmedicalbox.MyViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面的ViewPager，页面只通过底部标签切换
 */
public class IndexViewPager extends ViewPager {

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
