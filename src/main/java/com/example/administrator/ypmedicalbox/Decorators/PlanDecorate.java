/*
 * Marks calendar days that have an eat record in the "计划" state by adding a bitmap dot. The
 * calendar view calls shouldDecorate for each day and decorate for each day it accepts.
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

public class PlanDecorate implements DayViewDecorator {
    private Context context;
    private int bitmap;
    private ArrayList<EatRecord> list;

    public PlanDecorate(Context context, int id,ArrayList<EatRecord> list) {
        this.context = context;
        this.bitmap = id;
        this.list = list;
    }
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // A day is marked if any record on that exact date carries the state "计划", and the loop
        // returns as soon as one is found. Because 1 is added to the zero-based calendar month, a
        // record parsed as December (12) matches the day with getMonth() 11.
        for(int i=0;i<list.size();i++){
            EatRecord eatRecord = list.get(i);
            String time = eatRecord.getEatTime();
            if(day.getYear() == Tools.parseYear(time) &&
                    day.getMonth()+1 == Tools.parseMonth(time)&&
                    day.getDay() == Tools.parseDay(time)&&
                    eatRecord.getState().equals("计划")
                    ){
                return true;
            }
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The resource is decoded on each call and the result is added to the day as a
        // BitmapDotSpan.
        Bitmap mark = BitmapFactory.decodeResource(context.getResources(),bitmap);
        view.addSpan(new BitmapDotSpan(mark));
    }
}
