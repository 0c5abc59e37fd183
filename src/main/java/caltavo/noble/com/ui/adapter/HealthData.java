/*
 * Plain mutable record for one day of activity history: distance (kilo), calorie and heart rate as
 * floats, day and weekday as display strings, and steps as an int. Fields stay zero or null until
 * set, and nothing here checks or derives values, so callers such as HealthHistoryFragment fill
 * every field themselves.
 */
package caltavo.noble.com.ui.adapter;

/**
 * Describe:运动历史数据item
 */
public class HealthData {
    private float kilo;

    public float getKilo() {
        return kilo;
    }

    public void setKilo(float kilo) {
        this.kilo = kilo;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }


    private float calorie;
    private float heartrate;
    private String day;

    public float getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(float heartrate) {
        this.heartrate = heartrate;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeekOfDay() {
        return weekOfDay;
    }

    public void setWeekOfDay(String weekOfDay) {
        this.weekOfDay = weekOfDay;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    private String weekOfDay;
    private int steps;


}
