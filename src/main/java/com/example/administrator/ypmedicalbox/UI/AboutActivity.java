/*
 * Shows a static screen: the shared title bar gets the about string, and the body text view gets
 * the history string resource.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.os.Bundle;
import android.widget.TextView;

import com.example.administrator.ypmedicalbox.MyViews.TitleLayout;
import com.example.administrator.ypmedicalbox.R;

public class AboutActivity extends BaseActivity {

    //初始化控件和变量
    TitleLayout titleLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        titleLayout = (TitleLayout) findViewById(R.id.title_layout);
        // The title text view is looked up inside the TitleLayout, not in the whole layout, so
        // this sets the bar's own title.
        TextView mTitle = (TextView) titleLayout.findViewById(R.id.title_text);
        mTitle.setText(getResources().getText(R.string.about));

        TextView about = (TextView) findViewById(R.id.about);
        about.setText(getResources().getString(R.string.history));
    }

}
