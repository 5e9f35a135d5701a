package com.telratec.fuSoftware.Util;

/**
 * Result of {@link SerialIOUtils#checkForDeviceTask}.
 */
public enum DeviceCheck {
    NOT_SPECIFIED, FOUND, NOT_FOUND
}
