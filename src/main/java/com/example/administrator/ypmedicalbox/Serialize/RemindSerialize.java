/*
 * A plain data holder for one medication reminder, linking a box, a user and a medicine with a
 * time, dose, repeat, state and way. Fields are read and written through getters and setters that
 * do no checks. Because it implements Serializable, an instance can travel as one extra in a
 * Bundle or Intent.
 */
package com.example.administrator.ypmedicalbox.Serialize;

import java.io.Serializable;

/*
二进制序列化接口
 */
public class RemindSerialize implements Serializable {

    /**
     * No serialVersionUID is declared, so the serialized form follows this field list. Adding,
     * removing or retyping a field stops older serialized copies from reading back.
     */
    private int Id;
    private String BoxId;
    private String UserName;
    private String RemindTime;
    private String MedicineName;
    private int Dose;
    private String Repeat;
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

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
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

    public int getDose() {
        return Dose;
    }

    public void setDose(int dose) {
        Dose = dose;
    }

    public String getRepeat() {
        return Repeat;
    }

    public void setRepeat(String repeat) {
        Repeat = repeat;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }


    public String getWay() {
        return Way;
    }

    public void setWay(String way) {
        Way = way;
    }
}
