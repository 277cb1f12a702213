/*
 * Holds one reminder plan: its id, box id, remind time, medicine name, repeat text, dose, setter's
 * user name, on/off state and way. RemindPlanAdapter shows most of these in a row, keeps the id on
 * the row's switch to find the plan again, and writes a new state back through setState once the
 * server accepts a change.
 */
package com.example.administrator.ypmedicalbox.Bean;

public class RemindPlan {
    /**
     * Used as the switch tag and in the update URL, and matched against server updates to find
     * which plans to change.
     */
    private int Id;
    private String BoxId;
    private String RemindTime;
    private String MedicineName;
    private String Repeat;
    /**
     * Whole count shown with a "片" suffix in the list.
     */
    private int Dose;
    private String UserName;
    /**
     * "open" shows the switch on; any other value shows it off. After a successful update the
     * adapter stores "open" or "close" here.
     */
    private String State;
    private String Way;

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

    public String getRepeat() {
        return Repeat;
    }

    public void setRepeat(String repeat) {
        Repeat = repeat;
    }

    public int getDose() {
        return Dose;
    }

    public void setDose(int dose) {
        Dose = dose;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getWay() {
        return Way;
    }

    public void setWay(String way) {
        Way = way;
    }
}
