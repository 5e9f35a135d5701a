/*
 * Checked exception that carries the rejected baud rate, readable through getInvalidBaudRate; it
 * sets no message.
 */
package com.telratec.fuSoftware.ModelController.Exceptions;

public class InvalidBaudRateException extends Exception {

    private int baudRate;

    public InvalidBaudRateException(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getInvalidBaudRate() {
        return this.baudRate;
    }

}
