/*
 * Compound view that inflates the title layout straight into itself as root, so the title's
 * children become children of this LinearLayout.
 */
package com.example.administrator.ypmedicalbox.MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.example.administrator.ypmedicalbox.R;

/**
 * 标题栏：标题文字和右侧按钮
 */
public class TitleLayout extends LinearLayout {

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title, this);
    }
}
