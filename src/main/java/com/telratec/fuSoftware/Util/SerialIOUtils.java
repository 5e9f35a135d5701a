package com.telratec.fuSoftware.Util;

import com.fazecast.jSerialComm.SerialPort;
import com.ghgande.j2mod.modbus.ModbusException;
import com.telratec.fuSoftware.ModelController.Devices.AbstractDeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.Y0;
import com.telratec.fuSoftware.ModelController.Exceptions.NotConnectedException;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.ModelController.ViewController;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.scene.control.Alert;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Singleton for serial device dialogs. Each task method stops the Updater and blocks in
 * showAndWait until its progress dialog closes, so it must be called on the JavaFX application
 * thread.
 */
public class SerialIOUtils {

    /**
     * Singleton object on Demand
     */
    private static SerialIOUtils instance;

    /**
     * result of {@link #checkForDeviceTask(SerialPortConfig)}
     */
    private DeviceCheck deviceCheck;

    /**
     * Set by checkForDeviceTask before the check runs, so it holds the chosen model even when no
     * device answered.
     */
    private String selectedDeviceModel;

    /**
     * Constructor
     */
    private SerialIOUtils() {
    }

    /**
     * Calculates the Modbus CRC16 checksum of the given bytes as a hex string.
     */
    private static String calcChecksum(byte[] input) {
        // Modbus CRC16: starts at 0xFFFF and uses the reflected polynomial 0xA001, processing each
        // byte least significant bit first.
        int crc = 0xFFFF;
        int pos = 0;
        int i = 0;
        for (pos = 0; pos < input.length; pos++) {
            // The mask is needed because Java bytes are signed. Without it, byte 0xFF would
            // sign-extend to 0xFFFFFFFF and corrupt the upper bits of crc.
            crc ^= input[pos] & 0xFF;          // XOR byte into least sig. byte of crc
            for (i = 8; i != 0; i--) {    // Loop over each bit
                if ((crc & 0x0001) != 0) {      // If the LSB is set
                    crc >>= 1;                    // Shift right and XOR 0xA001
                    crc ^= 0xA001;
                } else                            // Else LSB is not set
                    crc >>= 1;                    // Just shift right
            }
        }
        // Note, this number has low and high bytes swapped, so use it accordingly (or swap bytes)
        int highByte = crc >> 8;
        // crc never exceeds 16 bits, so this equals crc & 0xFF.
        int lowByte = crc - (highByte << 8);

        String highString;
        // Integer.toHexString drops leading zeros, so each byte is padded to two lowercase digits
        // and the checksum is always four characters, e.g. 0x0a -> "0a".
        if (highByte <= 15) {
            highString = "0" + Integer.toHexString(highByte);
        } else {
            highString = Integer.toHexString(highByte);
        }
        String lowString;
        if (lowByte <= 15) {
            lowString = "0" + Integer.toHexString(lowByte);
        } else {
            lowString = Integer.toHexString(lowByte);
        }
        // The low byte comes first, which is the order Modbus puts the CRC on the wire. For
        // example, crc 0x1234 returns "3412".
        return lowString + highString;
    }

    /**
     * calculates the Answer length with the information from the Modbus Header
     *
     * @param input Modbus Header
     * @return the Answer length in bytes
     */
    public static int calcAnswerLength(String input) {
        // The input is a hex string, two characters per byte. Characters 2-3 hold the function
        // code and characters 8-11 hold the register count.
        int answerLength = 6; //the header length
        int readRegisters = -1;
        // This throws StringIndexOutOfBoundsException if input has fewer than 4 characters, or
        // fewer than 12 when the code is "03".
        if (input.substring(2, 4).equals("03")) {
            readRegisters = Integer.parseInt(input.substring(8, 12), 16); // all four hex digits of the register count
        }
        // Example: count "0002" gives 6 + 2 * 2 = 10. For any function code other than "03",
        // readRegisters stays -1, so the result is 4.
        answerLength += readRegisters * 2;
        return answerLength;
    }

    /**
     * converts a HEX String to a byte array
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // The input must have an even length. An odd length makes charAt(i + 1) throw on the last
        // pair.
        for (int i = 0; i < len; i += 2) {
            // The high nibble is shifted above the low one and the cast keeps the lower 8 bits.
            // For example, "01A0" -> {0x01, (byte) 0xA0}, where the second byte is negative in
            // Java.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * give a full byte Array the checksum to append
     */
    public static String appendChecksum(String bytesToAppend) {
        // The input must be whole hex bytes. The result is the input followed by four lowercase
        // CRC characters, low byte first.
        byte[] b = hexStringToByteArray(bytesToAppend);

        String checksum = calcChecksum(b);

        //add CRC to Sendcommand
        return bytesToAppend + checksum;
    }

    /**
     * Converts a four character string whose last two characters are a decimal
     * number into a string whose last two characters are that number in hex.
     *
     * @param hexString four character input string
     * @return the converted string
     */
    public static String partlyHexString2HexString(String hexString) {

        // Null or wrong-length input is rejected before any parsing.
        if (hexString == null || hexString.length() != 4) {
            throw new IllegalArgumentException("Input string must be exactly 4 characters long");
        }

        // Convert the last two characters to an integer
        int parsedValue;
        try {
            // Only the last two characters are read as decimal. Example: "0112" -> 12 -> "010c".
            // The first two characters are kept unchanged.
            parsedValue = Integer.parseInt(hexString.substring(2), 10);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid input string: " + hexString, e);
        }

        // Format the parsed value as a two-digit hexadecimal number
        return hexString.substring(0, 2) + String.format("%02x", parsedValue);
    }

    /**
     * Appends leading zeros to a hexadecimal string to ensure it has a length of
     * four characters. If the input string is already four characters or longer,
     * it will not be modified.
     *
     * @param hexString The hexadecimal string to which leading zeros should be
     * appended.
     * @return The modified hexadecimal string with leading zeros.
     */
    public static String addLeadingZerosToHexString(String hexString) {
        // Example: "a" -> "000a". A null argument throws NullPointerException.
        while (hexString.length() < 4) {
            hexString = "0" + hexString;
        }

        return hexString;
    }

    /**
     * Appends leading zeros to a hexadecimal integer string to ensure it has a
     * length of two characters. If the input string is already two characters or
     * longer, it will not be modified.
     *
     * @param intString The hexadecimal integer string to which leading zeros should
     * be appended.
     * @return The modified hexadecimal integer string with leading zeros.
     */
    public static String addLeadingZerosToHexInt(String intString) {
        // Example: "5" -> "05"; longer strings are returned unchanged.
        while (intString.length() < 2) {
            intString = "0" + intString;
        }
        return intString;
    }

    /**
     * A static method to return an Instance of this Utils class
     *
     * @return {@link #instance}
     */
    public static SerialIOUtils getInstance() {
        // Created lazily on the first call, without any locking.
        if (instance == null) {
            instance = new SerialIOUtils();
        }
        return instance;
    }

    /**
     * This method creates a Task of type {@link Task} and runs it. The Task first
     * disconnects any current SerialPort connection, connects again with the
     * provided {@link SerialPortConfig config} to ensure, that the correct port is
     * connected and reads a register to see if a Device is connected.
     *
     * @param config config to connect with and which should be used later on
     * @return true if a device was found which could be read with given
     * configurations or false if not.
     */
    public boolean checkForDeviceTask(SerialPortConfig config) {
        // The previous result is cleared so that a stale FOUND or NOT_FOUND from an earlier call
        // can never be returned. The Updater is stopped so it does not use the port while it is
        // disconnected and reconnected.
        deviceCheck = DeviceCheck.NOT_SPECIFIED;
        selectedDeviceModel = config.getDevice();

        // stop Updater
        Updater.getInstance().stop();

        // Create Task to interact with device
        final Task<Void> checker = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                updateProgress(1, 4);

                SerialCommunicationHandler connector = SerialCommunicationHandler.getInstance();

                // disconnect if still connected and connect again with the selected config
                connector.disconnect();
                // This always reconnects, even if already connected, so the check uses exactly
                // this config.
                connector.connect(config);

                // Try to read a register
                if (config.getDevice().equals("ST500")) {
                    updateProgress(2, 4);
                    // A read that gets no answer or an error throws, which fails the task and
                    // yields NOT_FOUND. For any model other than these three, no read is made and
                    // the task succeeds.
                    connector.read("7000", 1);
                } else if (config.getDevice().equals("ST600")) {
                    updateProgress(2, 4);
                    connector.read("1100", 2);
                } else if (config.getDevice().equals("ST300")) {
                    updateProgress(2, 4);
                    connector.read("1100", 2);
                }

                updateProgress(3, 4);
                connector.disconnect();

                // simulate another update step
                updateProgress(4, 4);
                try {
                    Thread.sleep(150);
                } catch (InterruptedException interruptedException) {
                    // hide exception, since a progressbar should not slow down the other updating progresses
                    cancel();
                    // After cancel() the task neither succeeds nor fails, so neither handler below
                    // runs.
                    Thread.currentThread().interrupt(); // set interrupt flag
                }

                return null;
            }
        };

        // Creates ProgressBarDialog. The Dialog blocks the primary Stage (APPLICATION_MODAL) and show the progress of the
        // boundProperty.
        Stage progressDialog = ViewController.getInstance().showProgressBarDialog(checker.progressProperty(),
                "miscellaneousDialog.ProgressBarDialog.deviceChecker.title");
        progressDialog.setAlwaysOnTop(true);
        // Consuming the close request means only the task handlers can close the dialog, so
        // showAndWait returns only once a result is set.
        progressDialog.setOnCloseRequest((WindowEvent event) -> {
            event.consume();
        });
        // initModality throws if the stage is already showing, so showProgressBarDialog must
        // return a stage that is not yet shown.
        progressDialog.initModality(Modality.APPLICATION_MODAL);

        // Add a failed event handler to the task
        checker.setOnFailed(failEvent -> {
            // Task handlers run on the JavaFX thread, so deviceCheck is set before close() ends
            // the nested event loop of showAndWait.
            deviceCheck = DeviceCheck.NOT_FOUND;
            progressDialog.close();
        });

        // Add a success event handler to the task
        checker.setOnSucceeded(successEvent -> {
            deviceCheck = DeviceCheck.FOUND;
            progressDialog.close();
        });

        // Start the thread to initiate the device recognition
        Thread thread = new Thread(checker);
        // A daemon thread does not keep the JVM alive if the application exits during the check.
        thread.setDaemon(true);
        thread.start();

        // wait until the progressDialog is closed
        // then process the result
        progressDialog.showAndWait();
        // NOT_SPECIFIED here means neither handler ran.
        switch (deviceCheck) {
            case FOUND:
                return true;
            case NOT_FOUND:
                return false;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * This method creates a Task of type {@link Task}. The Task reads the Register
     * values group by group and reports when it has finished<br>
     * Due the big implications on system stability, the Updater will be paused and
     * the UI will not updatable
     *
     * @param device the {@link Device} with all {@link DeviceRegister} s which
     * should be read.
     * @return true if the update task succeeded and false otherwise.
     */
    public boolean updateDeviceTask(Device device) {
        // stop the Updater!
        Updater.getInstance().stop();
        // we need to hand in the success variable by reference
        Boolean[] success = new Boolean[]{false};
        // Create Task to interact with device

        final Task<Void> updater = new Task<Void>() {
            @Override
            protected Void call() throws Exception {

                int max = device.getParameterGroups().getParameterGroupList().size();

                updateProgress(0, max);
                //check for connection
                if (!SerialCommunicationHandler.getInstance().isConnected()) {
                    // Unlike checkForDeviceTask, an existing connection is reused.
                    SerialCommunicationHandler.getInstance().connect(device.getConfig());
                }
                try {
                    int i = 0;  // parameter group counter
                    for (VisibleParameterGroup parameterGroup : device.getParameterGroups().getParameterGroupList()) {
                        // Y0 groups are refreshed through refresh with getRegisters; all other
                        // groups use refreshFast on their device registers.
                        if (parameterGroup instanceof Y0) {
                            SerialCommunicationHandler.getInstance().refresh(parameterGroup.getRegisters());
                        } else {
                            // try to refresh all device registers
                            try {
                                SerialCommunicationHandler.getInstance().refreshFast(parameterGroup.getDeviceRegisters());
                            } catch (ModbusException e) {
                                e.printStackTrace();
                                // On "Illegal Data Address" the group falls back to per-register
                                // reads, which also removes unavailable registers from the group's
                                // list.
                                if (e.getMessage().contains("Illegal Data Address")) {
                                    // refresh the registers one by one and remove the ones that aren't available
                                    refreshRegistersAndRemoveIllegalRegisters(parameterGroup.getDeviceRegisters());
                                } else {
                                    throw e; // e.g. a timeout: the group was not read
                                }
                            }
                        }
                        i++;

                        // update progressBar
                        updateProgress(i, max);
                    }
                    try { // simulate an additional step
                        Thread.sleep(50);
                    } catch (InterruptedException interruptedException) {
                        // hide exception, since a progressBar should not slow down the other updating progresses
                    }
                } catch (Exception e) {
                    System.out.println("Error in Updater: " + e.getMessage());
                    e.printStackTrace();
                    throw e; // the registers were not read: the task fails
                }
                return null;
            }
        };

        Stage progressDialog = ViewController.getInstance().showProgressBarDialog(updater.progressProperty(),
                "miscellaneousDialog.ProgressBarDialog.deviceUpdater.title");

        progressDialog.setAlwaysOnTop(true);
        progressDialog.setOnCloseRequest((WindowEvent event) -> {
            event.consume();
        });
        progressDialog.initModality(Modality.APPLICATION_MODAL);

        // success[0] is set in the same handler call as the scheduled close, so it is already true
        // when showAndWait returns.
        updater.setOnSucceeded((WorkerStateEvent t) -> {
            Platform.runLater(progressDialog::close);
            success[0] = true;
        });
        updater.setOnFailed((WorkerStateEvent t) -> Platform.runLater(progressDialog::close)); // success stays false

        // Start the update thread
        Thread updateThread = new Thread(updater);
        updateThread.setDaemon(true);
        updateThread.start();
        progressDialog.showAndWait();
        // The Updater is restarted whether the update succeeded or failed.
        Updater.getInstance().start();
        return success[0];
    }

    /**
     * Method to refresh a list of {@link DeviceRegister}s one by one.<br/>
     * Every register whose read ends with a ModbusException with message containing
     * "Illegal Data Address", meaning, that the register is not available right now,
     * is remembered. After all registers are iterated all remembered illegal
     * registers will be removed form the list!
     *
     * @param deviceRegisters A list of DeviceRegister objects that represent the
     * registers of a device.
     */
    private void refreshRegistersAndRemoveIllegalRegisters(List<DeviceRegister> deviceRegisters) throws ModbusException, NotConnectedException {
        // Registers are removed only after the loop, because removing them during the for-each
        // would throw ConcurrentModificationException.
        List<AbstractDeviceRegister> registersToDelete = new ArrayList<>();
        for (DeviceRegister deviceRegister : deviceRegisters) {
            // read register value
            int registerValue = -1;
            try {
                registerValue = SerialCommunicationHandler.getInstance().read(deviceRegister.getRegisterName(), 1).get(0).getIntValue();
            } catch (ModbusException e) {
                if (e.getMessage().contains("Illegal Data Address")) {
                    //Illegal data address, so we can't save the register
                    registersToDelete.add(deviceRegister);
                }
                // Other ModbusExceptions skip the register but keep it in the list.
                // NotConnectedException is not caught and propagates to the caller.
                continue;
            }

            // if everything went right we can assume, that a value could be read successfully from the register
            // so we should store the read parameter in the register
            int finalRegisterValue = registerValue;
            // The value is applied on the JavaFX thread because register properties are read by
            // the UI. The copy above is needed because the lambda can only capture an effectively
            // final variable.
            Platform.runLater(() -> {
                AbstractDeviceRegister register = deviceRegister;
                // store value
                register.setValue(finalRegisterValue);
                // check if a signedness modification is necessary
                if (register instanceof DeviceRegister && !((DeviceRegister) register).isUnsigned()) {
                    // set again to modify given value
                    register.setValue((int) register.valueProperty().getValue().shortValue());
                }
            });
        }
        // This removes the registers from the caller's list, so the group's list is changed
        // permanently.
        for (AbstractDeviceRegister register : registersToDelete) {
            deviceRegisters.remove(register);
        }
    }

    /**
     * This method resets one register to the factory default values.
     *
     * @param deviceRegister which should ge reset
     * @throws NotConnectedException
     * @throws ModbusException
     */
    private void reset2FactoryRegister(DeviceRegister deviceRegister) throws NotConnectedException, ModbusException {
        // check if the register has a default value (-1 means none) and it isn't a group name
        if (deviceRegister.getDefaultValue() != -1 && deviceRegister.representationProperty() != null) {
            // write the default value to the device
            SerialCommunicationHandler.getInstance().write(deviceRegister.getRegisterName(),
                    deviceRegister.getDefaultValue(), deviceRegister.isUnsigned());

        }
    }

    /**
     * Reset given DeviceRegisters to their factory defaults.
     *
     * @param deviceRegisters which should be reset to factory default
     */
    public void resetRegistersTask(List<DeviceRegister> deviceRegisters) {
        // stop the Updater!
        Updater.getInstance().stop();

        // The extra step shows progress before the first write. With 3 registers, progress goes
        // 1/4, 2/4, 3/4, 4/4. An empty list goes straight to 1/1.
        int maxWork = deviceRegisters.size() + 1;
        final Task<Void> resetter = new Task<Void>() {
            @Override
            protected Void call() throws Exception {

                int currWork = 1;

                updateProgress(currWork, maxWork);
                for (DeviceRegister deviceRegister : deviceRegisters) {
                    currWork++;
                    updateProgress(currWork, maxWork);
                    // An exception here aborts the remaining registers. Defaults already written
                    // stay on the device.
                    reset2FactoryRegister(deviceRegister);
                }

                // simulate an additional step if the for loop didnt consumed time
                updateProgress(maxWork, maxWork);
                try {
                    Thread.sleep(150);
                } catch (InterruptedException interruptedException) {
                    // hide exception, since a progressbar should not slow down the other updating progresses
                    cancel();
                    Thread.currentThread().interrupt(); // set interrupt flag
                }

                return null;
            }
        };

        Stage progressDialog = ViewController.getInstance().showProgressBarDialog(resetter.progressProperty(),
                "miscellaneousDialog.ProgressBarDialog.title.reset");

        progressDialog.setAlwaysOnTop(true);
        progressDialog.setOnCloseRequest((WindowEvent event) -> {
            event.consume();
        });
        progressDialog.initModality(Modality.APPLICATION_MODAL);

        // Add a failed event handler to the task
        resetter.setOnFailed(event -> {
            // The alert is deferred with runLater so it opens after the progress dialog has
            // closed.
            progressDialog.close();
            // and show Alert that the reset was aborted due to an error
            Platform.runLater(() -> {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle(I18nUtils.getInstance().getNames().getString("miscellaneousDialog.ProgressBarDialog.error.title"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getString("miscellaneousDialog.ProgressBarDialog.error.header"));
                alert.initOwner(ViewController.getInstance().getPrimaryStage()); // make it a child of the mainWindow

                alert.showAndWait();
            });
        });

        // Add a success event handler to the task
        resetter.setOnSucceeded(successEvent -> {
            progressDialog.close();
            // and show Alert that the reset succeeded
            Platform.runLater(() -> {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle(I18nUtils.getInstance().getNames().getString("miscellaneousDialog.ResetDialog.success.title"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getString("miscellaneousDialog.ResetDialog.success.header"));
                alert.initOwner(ViewController.getInstance().getPrimaryStage()); // make it a child of the mainWindow

                alert.showAndWait();
            });
        });

        // Start the reset thread
        Thread thread = new Thread(resetter);
        thread.setDaemon(true);
        thread.start();

        // wait until the progressDialog is closed
        progressDialog.showAndWait();
    }

    /**
     * Gets the COMPorts of the PC currently connected
     *
     * @return a new list with the system names of all current COMPorts
     */
    public ObservableList<String> getCOMPorts() {
        // gets all PC COMPorts and add this list to the possible ones
        var portList = FXCollections.<String>observableArrayList();
        // A new list is built on each call, in the order jSerialComm reports the ports.
        for (SerialPort commPort : SerialPort.getCommPorts()) {
            portList.add(commPort.getSystemPortName());

        }
        return portList;
    }

    public String getSelectedDeviceModel() {
        return selectedDeviceModel;
    }

    public void setSelectedDeviceModel(String selectedDeviceModel) {
        this.selectedDeviceModel = selectedDeviceModel;
    }
}
