/*
 * Mutable holder for one payment option: an int type code plus title and number strings, written
 * and read through plain accessors with no checks.
 */
package com.weldator.game.common.entity;

public class PayModel {
    private int payTyte;
    private String payTitle;
    private String payNum;

    public int getPayTyte() {
        return payTyte;
    }

    public void setPayTyte(int payTyte) {
        this.payTyte = payTyte;
    }

    public String getPayTitle() {
        return payTitle;
    }

    public void setPayTitle(String payTitle) {
        this.payTitle = payTitle;
    }

    public String getPayNum() {
        return payNum;
    }

    public void setPayNum(String payNum) {
        this.payNum = payNum;
    }

    @Override
    public String toString() {
        // The int payTyte is quoted like the strings, so type 2 with a null title prints as
        // payTyte='2', payTitle='null'.
        return "PayModel{" +
                "payTyte='" + payTyte + '\'' +
                ", payTitle='" + payTitle + '\'' +
                ", payNum='" + payNum + '\'' +
                '}';
    }
}
