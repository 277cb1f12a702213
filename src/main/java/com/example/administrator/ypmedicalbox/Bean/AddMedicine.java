/*
 * Plain data holder for one medicine in a box: id, box id, medicine name and count.
 * RestMedicineAdapter reads the name and count; the box id has a setter but no getter.
 */
package com.example.administrator.ypmedicalbox.Bean;

/**
 * One inventory entry of a box as shown by RestMedicineAdapter.
 */
public class AddMedicine {
    private int Id;
    private String BoxId;
    private String Medicine;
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

    public String getMedicine() {
        return Medicine;
    }

    public void setMedicine(String medicine) {
        Medicine = medicine;
    }

    public int getNumber() {
        return Number;
    }

    public void setNumber(int number) {
        Number = number;
    }
}
