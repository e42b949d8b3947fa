/*
 * Pairs an open_time string with an int serial_num; the sample "02" in the field comment has a
 * leading zero, which a String keeps and an int would drop.
 */
package com.ixvilia.bean.gift;

public class ServiceInfo {

    /**
     * open_time : 02
     * serial_num : 2
     */

    private String open_time;
    private int serial_num;

    public String getOpen_time() {
        return open_time;
    }

    public int getSerial_num() {
        return serial_num;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    public void setSerial_num(int serial_num) {
        this.serial_num = serial_num;
    }
}
