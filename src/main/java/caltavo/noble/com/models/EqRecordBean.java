package caltavo.noble.com.models;

/**
 * The stored EQ presets, one per tab of the EQ screen, kept as JSON in preferences.
 */
public class EqRecordBean {
    private EqSetting[] records;

    public EqSetting[] getRecords() {
        return records;
    }

    public void setRecords(EqSetting[] records) {
        this.records = records;
    }
}
