/*
 * Talks Modbus RTU to one device over a serial port through a single shared j2mod master, reached
 * via getInstance. connect builds the port settings and opens the master, and setConfig reopens it
 * with new settings. write, read, refresh and refreshFast then send requests to the device address
 * captured at connect, and throw NotConnectedException while the handler is not connected.
 * Requests run on the calling thread, while register values and status labels are changed only
 * inside Platform.runLater on the JavaFX thread.
 */
package com.telratec.fuSoftware.ModelController.IO;

import com.ghgande.j2mod.modbus.Modbus;
import com.ghgande.j2mod.modbus.ModbusException;
import com.ghgande.j2mod.modbus.facade.ModbusSerialMaster;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.util.SerialParameters;
import com.telratec.fuSoftware.ModelController.Devices.AbstractDeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.NonVisibleDeviceRegister;
import com.telratec.fuSoftware.ModelController.Exceptions.NotConnectedException;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javafx.application.Platform;

/**
 * Modbus RTU communication over a serial port
 */
public class SerialCommunicationHandler implements SerialCommunication {
    /**
     * Serial settings built by the latest connect; replaced on every call.
     */
    private SerialParameters parameters;
    /**
     * Null until the first connect; disconnect checks for null before closing it.
     */
    private ModbusSerialMaster modbusSerialMaster;
    /**
     * Set only by connect once the port reports open and cleared by disconnect; every request path
     * checks it first, refresh through read.
     */
    private boolean connected;
    /**
     * Modbus unit address of the device, copied from the config at connect and sent with every
     * request.
     */
    private int address;

    /**
     * Private so instances come only from getInstance.
     */
    private SerialCommunicationHandler() {
    }

    @Override
    public void connect(SerialPortConfig conf) throws Exception {
        address = conf.getAddress();
        // Parity follows the device name: ST500 uses none, ST600 and ST300 use even, and any other
        // name leaves it null.
        String parity = null;
        if(conf.getDevice().equals("ST500")) {
            parity = "none";
        }
        else if(conf.getDevice().equals("ST600") || conf.getDevice().equals("ST300")) {
            parity = "even";
        }
        parameters = new SerialParameters();
        parameters.setBaudRate(conf.getBaudRate().getValue());
        parameters.setPortName(conf.getPortName());
        // Frames are 8 data bits and 1 stop bit, RTU-encoded, with echo off.
        parameters.setDatabits(8);
        parameters.setStopbits(1);
        parameters.setParity(parity);
        parameters.setEncoding(Modbus.SERIAL_ENCODING_RTU);
        parameters.setEcho(false);
        // The 300 is passed to the master as its timeout.
        modbusSerialMaster = new ModbusSerialMaster(parameters, 300);

        modbusSerialMaster.connect();
        // The flag is only set here, never cleared, so a failed open keeps its earlier value;
        // setConfig disconnects first, which makes that value false.
        if(modbusSerialMaster.getConnection() != null && modbusSerialMaster.getConnection().isOpen()) {
            connected = true;
        }
    }

    /**
     * Closes the master if one exists, then sets the disconnected text on the root layout, logging
     * and overview status labels; with no ViewController instance it returns before any UI work.
     */
    public void disconnect() {
        if(modbusSerialMaster != null) {
            modbusSerialMaster.disconnect();
            connected = false;
        }
        if(ViewController.getInstance() == null) {
            return;
        }
        // Labels must be changed on the JavaFX thread, so each update is queued with runLater; the
        // three are separate tasks with their own catch, so a failure in one still lets the others
        // run.
        Platform.runLater(() -> {
            try {
                if(ViewController.getInstance().getRootLayoutController() != null) {
                    ViewController.getInstance().getRootLayoutController().getPortStatus().setText(
                            I18nUtils.getInstance().getNames().getReferenceString(
                                    "rootLayout.bottom.SerialPortStatus.disconnected"));
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        });

        Platform.runLater(() -> {
            try {
                if(ViewController.getInstance().getLoggingController() != null) {
                    ViewController.getInstance().getLoggingController().getDeviceStatus().setText(
                            I18nUtils.getInstance().getNames().getReferenceString(
                                    "rootLayout.bottom.SerialPortStatus.disconnected"));
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        });

        Platform.runLater(() -> {
            try {
                if(ViewController.getInstance().getOverviewController() != null) {
                    String disconnected = I18nUtils.getInstance().getNames().getReferenceString(
                            "rootLayout.bottom.SerialPortStatus.disconnected");
                    ViewController.getInstance().getOverviewController().getDeviceStatus().setText(disconnected);
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        });
    }


    @Override
    public boolean setConfig(SerialPortConfig conf) {
        // Reopens the port with new settings; any exception from connect is printed and reported
        // as false rather than thrown, and connected stays false.
        try {
            disconnect();
            connect(conf);
        } catch (Exception e) {
            System.out.println("Port not opened!");
            return false;
        }
        return true;
    }

    public void write(String register, int value, boolean unsigned) throws NotConnectedException, ModbusException {
        if (!connected) {
            throw new NotConnectedException();
        }
        // Signed values are narrowed to 16 bits, so 40000 becomes -25536 and -1 stays -1; unsigned
        // values pass through unchanged.
        if (!unsigned) {
            value = (short) value;
        }

        // The register name must be bare hex digits, so "C100" addresses 49408; a "0x" prefix
        // makes parseInt throw NumberFormatException.
        modbusSerialMaster.writeSingleRegister(address, Integer.parseInt(register, 16), new SimpleRegister(value));
    }

    @Override
    public List<AbstractDeviceRegister> read(String register, int len) throws NotConnectedException, ModbusException {
        if (!connected) {
            throw new NotConnectedException();
        }

        // Reads len consecutive holding registers starting at the parsed address in one request.
        Register[] registers = modbusSerialMaster.readMultipleRegisters(address, Integer.parseInt(register, 16), len);
        List<AbstractDeviceRegister> deviceRegisters = new ArrayList<>();
        for (int i = 0; i < registers.length; i++) {
            // Each entry keeps its own address, start plus i; when creating a DeviceRegister
            // throws MissingResourceException, a NonVisibleDeviceRegister carries the value
            // instead, so the list has one entry per register read.
            try {
                deviceRegisters.add(new DeviceRegister(Integer.parseInt(register, 16) + i, registers[i].getValue()));
            } catch (MissingResourceException e) {
                NonVisibleDeviceRegister r = new NonVisibleDeviceRegister(Integer.parseInt(register, 16) + i);
                r.setValue(registers[i].getValue());
                deviceRegisters.add(r);
            }
        }
        return deviceRegisters;
    }

    /**
     * Reads each register with its own one-register request in list order, and only then queues
     * the updates, so an exception midway leaves every register unchanged. Synchronized with
     * refreshFast, so calls to the two never overlap on this handler.
     */
    @Override
    synchronized public void refresh(List<AbstractDeviceRegister> registerList) throws NotConnectedException, ModbusException {
        List<Integer> tempRegisterValueList = new ArrayList<>();
        for (AbstractDeviceRegister r: registerList) {
            tempRegisterValueList.add(read(r.getRegisterName(), 1).get(0).getIntValue());
        }
        assert(tempRegisterValueList.size() == registerList.size());

        // Values are applied on the JavaFX thread; a DeviceRegister that isn't unsigned has its
        // value reread as a short, so 65535 becomes -1 while 32767 stays.
        Platform.runLater(() -> {
            for (int i = 0; i < tempRegisterValueList.size(); i++) {
                AbstractDeviceRegister reg = registerList.get(i);
                reg.setValue(tempRegisterValueList.get(i));
                if (reg instanceof DeviceRegister) {
                    if (!((DeviceRegister) reg).isUnsigned()) {
                        reg.setValue((int) reg.valueProperty().getValue().shortValue());
                    }
                }
            }
        });
    }

    /**
     * Treats the list as consecutive registers starting at the first one's address, since it reads
     * register.size() values from there; the list must be non-empty because of get(0).
     */
    @Override
    synchronized public void refreshFast(List<DeviceRegister> register) throws NotConnectedException, ModbusException {
        if (!connected) {
            throw new NotConnectedException();
        }

        // read long lists in chunks: the tail recursively, the first 11 registers here
        if(register.size() > 12) {
            // For example, 30 registers recurse on the last 19, which split again into 11 and 8,
            // so requests go out as 8, 11, then 11, and none exceeds 12. The recursive call
            // re-enters the monitor this thread already holds.
            this.refreshFast(register.subList(11, register.size()));
            register = register.subList(0, 11);
        }

        final Register[] modbusRegisters =
                modbusSerialMaster.readMultipleRegisters(address, Integer.parseInt(register.get(0).getRegisterName(), 16), register.size());
        assert(modbusRegisters.length == register.size());

        // The lambda can only capture effectively final variables, and register is reassigned
        // above, so a final copy is captured instead.
        final List<DeviceRegister> finalRegisterList = register;
        // Each chunk queues its own update, so the tail's values reach the UI queue before the
        // head's; signed conversion matches refresh.
        Platform.runLater(() -> {
            for (int i = 0; i < modbusRegisters.length; i++) {
                final DeviceRegister reg = finalRegisterList.get(i);
                reg.setValue(modbusRegisters[i].getValue());
                if(!reg.isUnsigned()) {
                    reg.setValue((int) reg.valueProperty().getValue().shortValue());
                }
            }
        });
    }

    private static SerialCommunicationHandler instance;
    /**
     * Lazily creates the single handler on first call; every caller shares its connection and
     * state.
     */
    public static SerialCommunicationHandler getInstance() {
        if (instance == null) {
            instance = new SerialCommunicationHandler();
        }
        return instance;
    }

    /**
     * Returns the flag boxed as a Boolean.
     */
    public Boolean isConnected() {
        return connected;
    }
}
