package caltavo.noble.com.models;

/**
 * One EQ preset: ten bands in signed dB, from 31 Hz to 16 kHz.
 */
public class EqSetting {
    private int[] bands = new int[10];
    private String name;

    public EqSetting() {
    }

    public EqSetting(byte[] values) {
        for (int i = 0; i < bands.length && i < values.length; i++) {
            bands[i] = values[i];
        }
    }

    public int[] getBands() {
        return bands;
    }

    public void setBands(int[] bands) {
        this.bands = bands;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
