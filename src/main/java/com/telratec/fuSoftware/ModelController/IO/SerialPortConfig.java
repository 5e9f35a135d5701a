/*
 * Holds what SerialCommunicationHandler.connect needs to open a port: baud rate, Modbus device
 * address, port name, and a device name that selects parity. Every field has a setter except the
 * device, which is fixed at construction.
 */
package com.telratec.fuSoftware.ModelController.IO;

import com.telratec.fuSoftware.ModelController.BaudRate;

public class SerialPortConfig {
    private BaudRate baudRate;
    private int address;
    private String portName;
    private String device;

    public SerialPortConfig(BaudRate baudRate, int address, String portName, String device) {
        this.baudRate = baudRate;
        this.setAddress(address);
        this.portName = portName;
        this.device = device;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        // The 0 to 247 range is checked only when assertions are enabled; the constructor goes
        // through this setter, so the check covers it too.
        assert (0 <= address && address <= 247);
        this.address = address;
    }

    public BaudRate getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(BaudRate baudRate) {
        this.baudRate = baudRate;
    }

    public String getDevice() {
        return device;
    }
}
