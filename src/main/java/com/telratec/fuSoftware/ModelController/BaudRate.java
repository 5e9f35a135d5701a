package com.telratec.fuSoftware.ModelController;

/**
 * Baud rates a device can be reached with. Settings and export files store {@link #name()}.
 */
public enum BaudRate {
    BAUD_RATE_1200(1200),
    BAUD_RATE_2400(2400),
    BAUD_RATE_4800(4800),
    BAUD_RATE_9600(9600),
    BAUD_RATE_19200(19200),
    BAUD_RATE_38400(38400),
    BAUD_RATE_57600(57600),
    BAUD_RATE_115200(115200);

    private final int value;

    BaudRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
