package com.lanrero.logger.analytics.data;

/**
 * Gender of the member or device, stored by setGender as its one-letter value in the CHAR(1)
 * "sex" column.
 */
public enum Gender {
    /**
     * Each value is one letter, so it fits the CHAR(1) column.
     */
    MALE("M"),
    FEMALE("F");

    private final String value;

    Gender(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
