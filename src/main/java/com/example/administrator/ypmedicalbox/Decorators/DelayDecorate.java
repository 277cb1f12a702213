/*
 * Marks calendar days that have at least one eat record in the "延迟" state with a bitmap dot. The
 * calendar view asks shouldDecorate for each day and applies decorate to the days that return
 * true.
 */
package com.example.administrator.ypmedicalbox.Decorators;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.administrator.ypmedicalbox.Bean.EatRecord;
import com.example.administrator.ypmedicalbox.Utils.Tools;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;

public class DelayDecorate implements DayViewDecorator {
    private int bitmap;
    private Context context;
    private ArrayList<EatRecord> list;

    public DelayDecorate(Context context,int bitmapID,ArrayList<EatRecord> list){
        this.bitmap = bitmapID;
        this.context = context;
        this.list = list;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Scans every record; the first one with the same year, month and day and the state "延迟"
        // returns true, and an empty list marks no day. The calendar month is zero-based, so 1 is
        // added: a record parsed as month 3 matches a day whose getMonth() is 2.
        for(int i=0;i<list.size();i++){
            EatRecord eatRecord = list.get(i);
            String time = eatRecord.getEatTime();
            if(day.getYear() == Tools.parseYear(time) &&
                    day.getMonth()+1 == Tools.parseMonth(time)&&
                    day.getDay() == Tools.parseDay(time)&&
                    eatRecord.getState().equals("延迟")
                    ){
                return true;
            }
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The drawable resource is decoded again on each call and wrapped in a BitmapDotSpan. The
        // record list is kept as the passed reference, so changes to it appear once the calendar
        // checks its decorators again.
        Bitmap mark = BitmapFactory.decodeResource(context.getResources(),bitmap);
        view.addSpan(new BitmapDotSpan(mark));
    }
}
