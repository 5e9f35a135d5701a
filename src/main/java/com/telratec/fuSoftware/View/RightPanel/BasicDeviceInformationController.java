/*
 * Fills the device information form when its FXML loads. Connection settings come from the
 * selected device's config, and series and software version are chosen by the device type string.
 * The Updater is stopped before any register read through the SerialCommunicationHandler singleton
 * and started again at the end.
 */
package com.telratec.fuSoftware.View.RightPanel;

import com.ghgande.j2mod.modbus.ModbusException;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Exceptions.NotConnectedException;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.View.AbstractController;
import com.telratec.fuSoftware.View.Dialog.MiscellaneousDialog.AboutDialogController;

import java.util.Locale;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class BasicDeviceInformationController extends AbstractController {

    @FXML
    private TextField deviceSeries;
    @FXML
    private TextField model;
    @FXML
    private TextField powerSize;
    @FXML
    private TextField inputVoltage;
    @FXML
    private TextField inputFrequency;
    @FXML
    private TextField deviceAddress;
    @FXML
    private TextField comPort;
    @FXML
    private TextField outputCurrent;
    @FXML
    private TextField outputVoltage;
    @FXML
    private TextField outputFrequency;
    @FXML
    private TextField softwareVersion;
    @FXML
    private TextField baudRate;

    /**
     * Called when the fxml-file is loaded.
     */
    @FXML
    public void initialize() {

        // Get the selected device
        Device currentDevice = DeviceHandler.getInstance().getSelectedDevice();

        // Stop the updating while the registers are read
        Updater.getInstance().stop();

        // Get the SerialCommunicationHandler-instance
        SerialCommunicationHandler comm = SerialCommunicationHandler.getInstance();

        // A NotConnectedException or ModbusException from any read lands in the catch; address,
        // port and baud rate set before it keep their values.
        try {

            deviceAddress.setText(currentDevice.getConfig().getAddress() + "");
            comPort.setText(currentDevice.getConfig().getPortName());
            baudRate.setText(currentDevice.getConfig().getBaudRate().getValue() + "");

            // The type string is matched by substring in the order ST500, ST600, ST300, so the
            // first hit wins; with no match, series and version are left untouched.
            if(DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST500")) {
                deviceSeries.setText(comm.read("f60a", 1).get(0).getIntValue() + "");
                // The f60a read above still runs and can throw, but its value is replaced by the
                // fixed series text.
                deviceSeries.setText("500");
                // The f60b value is divided by 100 and printed with two decimals; a raw 123 gives
                // 1.23, and Locale.US keeps the dot as separator.
                softwareVersion.setText(String.format(Locale.US, "%1.2f", comm.read("f60b", 1).get(0).getIntValue() / 100.0));
            } else if (DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST600")) {
                deviceSeries.setText("600");
                // For ST600 and ST300 no register is read; the version text comes from
                // AboutDialogController.getManifestInfo.
                softwareVersion.setText(AboutDialogController.getManifestInfo());
            } else if(DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST300")) {
                deviceSeries.setText("300");
                softwareVersion.setText(AboutDialogController.getManifestInfo());
            }

        } catch (NotConnectedException | ModbusException e) {
            deviceSeries.setText("");
            softwareVersion.setText("");
        }

        // Start the updating again
        Updater.getInstance().start();
    }
}
