/*
 * Holds one medicine-taking record: its id, box id, eat time, state, remind time and medicine
 * name. The calendar decorators parse the eat time into a date and compare the state against fixed
 * strings to choose which days to mark.
 */
package com.example.administrator.ypmedicalbox.Bean;

public class EatRecord  {
    private int Id;
    private String BoxId;
    private String eatTime;
    private String EatState;
    private String RemindTime;
    private String MedicineName;


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getBoxId() {
        return BoxId;
    }

    public void setBoxId(String boxId) {
        BoxId = boxId;
    }

    public String getEatTime() {
        return eatTime;
    }

    public void setEatTime(String eatTime) {
        this.eatTime = eatTime;
    }

    /**
     * getState and setState read and write the EatState field; the decorators match its value
     * against strings such as "准时" and "延迟".
     */
    public String getState() {
        return EatState;
    }

    public void setState(String EatState) {
        this.EatState = EatState;
    }

    public String getRemindTime() {
        return RemindTime;
    }

    public void setRemindTime(String remindTime) {
        RemindTime = remindTime;
    }

    public String getMedicineName() {
        return MedicineName;
    }

    public void setMedicineName(String medicineName) {
        MedicineName = medicineName;
    }
}
