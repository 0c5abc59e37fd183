/*
 * Holds the left and right earbud battery levels with no setters; it travels as the obj of
 * MSG_BATTERY messages.
 */
package caltavo.noble.com.models;

/**
 * Battery levels of the two earbuds, in percent.
 */
public class BatteryBean {
    private int leftBattery;
    private int rightBattery;

    public BatteryBean(int leftBattery, int rightBattery) {
        this.leftBattery = leftBattery;
        this.rightBattery = rightBattery;
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }
}
