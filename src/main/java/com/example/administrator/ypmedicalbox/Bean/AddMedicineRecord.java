/*
 * Plain data holder for one addition of medicine to a box, from which AddMedicineRecordAdapter
 * reads the name, count, time and state.
 */
package com.example.administrator.ypmedicalbox.Bean;

/**
 * One record of medicine added to a box as shown by AddMedicineRecordAdapter.
 */
public class AddMedicineRecord {
    private int Id;
    private String BoxId;
    private String MedicineName;
    private String State;
    /**
     * Write-only: private with a setter and no getter, as is BoxId.
     */
    private int UserId;
    /**
     * Kept as the string it is given, with no parsing, and shown as is.
     */
    private String Time;
    private int Number;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setBoxId(String boxId) {
        BoxId = boxId;
    }

    public String getMedicineName() {
        return MedicineName;
    }

    public void setMedicineName(String medicineName) {
        MedicineName = medicineName;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public int getNumber() {
        return Number;
    }

    public void setNumber(int number) {
        Number = number;
    }
}
