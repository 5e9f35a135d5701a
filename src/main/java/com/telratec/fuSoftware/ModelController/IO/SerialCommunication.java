package com.telratec.fuSoftware.ModelController.IO;

import com.ghgande.j2mod.modbus.ModbusException;
import com.telratec.fuSoftware.ModelController.Devices.AbstractDeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Exceptions.NotConnectedException;

import java.util.List;

/**
 * Interface to provide necessary methods for serial Modbus communication
 */
public interface SerialCommunication {

    /**
     * Configure and open serial port
     * @param serialPort Config Object containing port name, connections settings
     */
    void connect(SerialPortConfig serialPort) throws Exception;

    /**
     * Closes the port opened by connect; SerialCommunicationHandler.setConfig calls it before
     * reconnecting.
     */
    void disconnect();

    /**
     * Change serial port config
     */
    boolean setConfig(SerialPortConfig serialPort);
    /**
     * Write a single Modbus register value
     * @param register register to write, passed as 4-digit hex string (0xffff)
     * @param value raw value to write into
     * @param unsigned indicates wheter to send value as unsigned short
     */
    void write(String register, int value, boolean unsigned) throws NotConnectedException, ModbusException;
    /**
     * Read multiple Modbus registers starting from a given address
     * @param register first register to read, passed as 4-digit hex string (0xffff)
     */
    List<AbstractDeviceRegister> read(String register, int length) throws NotConnectedException, ModbusException;
    /**
     * Read the Modbus registers given by the register names in registerList
     * @param registerList is filled with value read
     */
    void refresh(List<AbstractDeviceRegister> registerList) throws NotConnectedException, ModbusException;

    /**
     * In SerialCommunicationHandler this reads one block starting at the first register's address,
     * so the list must hold consecutive addresses in ascending order; values are matched by
     * position, not by name.
     */
    void refreshFast(List<DeviceRegister> registerList) throws NotConnectedException, ModbusException;

}
