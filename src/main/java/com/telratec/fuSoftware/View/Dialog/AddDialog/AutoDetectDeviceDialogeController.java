/*
 * Runs automatic serial device detection from a dialog. The user picks a model or the localized
 * automatic option, and the start button scans every listed port for the chosen model or models
 * before closing the dialog. getAvailableComPorts checks the operating system and then calls
 * detectDevices with the combo box value. detectDevices runs testComPorts once per selected model
 * and shows an error alert if nothing answered. testComPorts registers each answering port with
 * DeviceHandler, shows a success alert for each find and turns on constant refresh. detectST600
 * and detectST300 are separate per-model scans that register devices without the extra read check.
 */
package com.telratec.fuSoftware.View.Dialog.AddDialog;

import com.telratec.fuSoftware.ModelController.BaudRate;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.SerialIOUtils;
import com.telratec.fuSoftware.View.AbstractController;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.stage.Modality;

public class AutoDetectDeviceDialogeController extends AbstractController {

    //FXML Variablen

    @FXML
    ComboBox<String> cmbDevice;



    @FXML
    Button btnStart;

    //options for Devices
    String automatic = I18nUtils.getInstance().getNames().getReferenceString("rightPanel.overview.automatic"),
            selectedValue;
    int comPort;

    /**
     * The model list holds the localized automatic label followed by ST500, ST600 and ST300, with
     * automatic preselected.
     */
    public void initialize() {

        //Add the items to the list
        cmbDevice.getItems().addAll(automatic,"ST500","ST600","ST300");
        //Set automatic as default
        cmbDevice.setValue(automatic);

        //Button start
        btnStart.setOnAction(event -> {
            System.out.print("Button pressed\n");
            // The whole detection runs inside this call, including every modal alert it shows, and
            // the dialog closes only after it returns.
            List<String> comPorts = getAvailableComPorts();

            for (String comPort : comPorts) {
                System.out.println("COM Port: " + comPort);
            }
            ownStage.close();

        });
        // Captured at the end of initialize, so it holds the preselected automatic label rather
        // than any later pick.
        selectedValue = cmbDevice.getValue();
    }

   //List of Com Ports
    public List<String> getAvailableComPorts() {
        List<String> comPorts = new ArrayList<>();
        // The OS name is lowercased before matching. Windows is matched by "win", and Linux or
        // macOS by "nix", "nux" or "mac". Any other OS throws UnsupportedOperationException before
        // any port is probed.
        String osName = System.getProperty("os.name").toLowerCase();
        String devicePath;

        //Set the string according to the OS
        if (osName.contains("win")) {
            devicePath = "COM";


        } else if (osName.contains("nix") || osName.contains("nux") || osName.contains("mac")) {
            devicePath = "/dev/";

        } else {
            throw new UnsupportedOperationException("Betriebssystem wird nicht unterstützt");
        }


        //Start autodection with devices
        if(cmbDevice != null) {
            detectDevices(cmbDevice.getValue());
        }else{
            detectDevices(automatic);
        }
        return comPorts; // List of ComPort
    }

    //Start autodection with devices
    public void detectDevices (String mode) {
        // A mode that matches none of the branches tests no port and ends with the error alert.
        boolean deviceFound = false;
        if (mode.equals("ST500")) {
            if(testComPorts("ST500")) {
                deviceFound = true;
            }

        }else if(mode.equals("ST600")) {
            if(testComPorts("ST600")) {
                deviceFound = true;
            }
        }else if (mode.equals("ST300")) {
            if(testComPorts("ST300")) {
                deviceFound = true;
            }

        }else if (mode.equals(automatic)) {
            // In automatic mode the models are tried in the order ST500, ST600, ST300, even after
            // an earlier one was found. deviceFound records whether any of them answered.
            if(testComPorts("ST500")) {
                deviceFound = true;
            }
            if(testComPorts("ST600")) {
                deviceFound = true;
            }
            if(testComPorts("ST300")) {
                deviceFound = true;
            }

        }
        if (!deviceFound) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("device.automation.error.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("device.automation.error.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("device.automation.error.text"));
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());
            alert.showAndWait();
        }
    }

    //test which device is connect
    private boolean testComPorts(String deviceName) {
        // Returns whether any port answered for this model. Each listed port is probed at address
        // 1, at 9600 baud for ST500 and 19200 for ST600 and ST300, so only a device set to address
        // 1 is found.
        ObservableList<String> portList = SerialIOUtils.getInstance().getCOMPorts();
        boolean deviceFound = false;
        BaudRate baudRate = BaudRate.BAUD_RATE_9600;
        if (deviceName.equals("ST600") || deviceName.equals("ST300")) {
            baudRate = BaudRate.BAUD_RATE_19200;
        }

        for (String port : portList) {
            SerialPortConfig newDeviceConfig = new SerialPortConfig(baudRate, 1, port, deviceName);
            // Exceptions are caught per port, so one failing port is logged and the scan continues
            // with the next one.
            try {
                if (SerialIOUtils.getInstance().checkForDeviceTask(newDeviceConfig)) {
                    if (deviceName.equals("ST600")) {
                        SerialCommunicationHandler connector = SerialCommunicationHandler.getInstance();
                        // Any existing connection is closed before connecting with this port's
                        // settings.
                        connector.disconnect();
                        connector.connect(newDeviceConfig);
                        // The candidate is read with the arguments "1100" and 2. A non-zero first
                        // value means it is not taken as an ST600: the connection is dropped and
                        // the port is skipped, leaving it for the ST300 pass that follows in
                        // automatic mode.
                        if (connector.read("1100", 2).get(0).getIntValue() != 0) {
                            connector.disconnect();
                            System.out.println("Kein ST600 angeschlossen - ST300-Kandidat");
                            continue;
                        }
                    }
                    // The model name becomes the device name and the device is marked online. The
                    // loop goes on, so several answering ports give several devices.
                    DeviceHandler.getInstance().initializeNewDevice(deviceName, newDeviceConfig, true);
                    System.out.println(deviceName + " - Erfolgreich " + port);
                    deviceFound = true;
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("device.automation.success.title"));
                    alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("device.automation.success.header"));
                    alert.setContentText(deviceName + ": " + port);
                    alert.initModality(Modality.APPLICATION_MODAL);
                    alert.initOwner(ViewController.getInstance().getPrimaryStage());
                    // The success alert is modal and pauses the scan until it is dismissed.
                    alert.showAndWait();
                } else {
                    System.out.println(deviceName + " - Nichts gefunden port " + port);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(deviceName + " - Fehler im Ablauf!");
            }
        }

        if (deviceFound) {
            // Constant refresh is switched on once, after the whole scan, when at least one port
            // answered.
            ViewController.getInstance().getRootLayoutController().getConstantRefresh().selectedProperty().setValue(true);
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("device.automation.error.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("device.automation.error.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("device.automation.error.text"));
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());
        }

        return deviceFound;
    }

    //Test the ST600
    private static void detectST600() {
        // Scans every port at 19200 baud and address 1 for an ST600, without the extra read used
        // in testComPorts. Each answering port is registered, constant refresh is enabled per find
        // and zähler is incremented. A count still at 0 after the loop shows the no-device
        // confirmation.
        ObservableList<String> portList = SerialIOUtils.getInstance().getCOMPorts();
        boolean deviceFound = false;
        int zähler = 0;

        for (String port : portList) {
            SerialPortConfig newDeviceConfig = new SerialPortConfig(BaudRate.BAUD_RATE_19200,1, port,"ST600");

            try {
                if (SerialIOUtils.getInstance().checkForDeviceTask(newDeviceConfig)) {
                    System.out.println("Erfolgreich " + port);
                    ViewController.getInstance().getRootLayoutController().getConstantRefresh().selectedProperty().setValue(true);
                    DeviceHandler.getInstance().initializeNewDevice("ST600",newDeviceConfig,true);
                    zähler++;

                } else {
                    System.out.println("2. Nichts gefunden port " + port);
                }

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Fehler! Es ist nichts angeschlossen");
            }

        }
        if(zähler == 0) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.noDeviceFound.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.noDeviceFound.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.noDeviceFound.text"));
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

         alert.showAndWait();
        }
    }

    //Test the ST300
    private static void detectST300() {
        // Same scan as detectST600, but answering ports are registered as ST300 devices.
        ObservableList<String> portList = SerialIOUtils.getInstance().getCOMPorts();
        boolean deviceFound = false;
        int zähler = 0;

        for (String port : portList) {
            SerialPortConfig newDeviceConfig = new SerialPortConfig(BaudRate.BAUD_RATE_19200,1, port,"ST300");

            try {
                if (SerialIOUtils.getInstance().checkForDeviceTask(newDeviceConfig)) {
                    System.out.println("Erfolgreich " + port);
                    ViewController.getInstance().getRootLayoutController().getConstantRefresh().selectedProperty().setValue(true);
                    DeviceHandler.getInstance().initializeNewDevice("ST300",newDeviceConfig,true);
                    zähler++;

                } else {
                    System.out.println("2. Nichts gefunden port " + port);
                }

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Fehler! Es ist nichts angeschlossen");
            }

        }
        if(zähler == 0) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.noDeviceFound.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.noDeviceFound.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.noDeviceFound.text"));
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            alert.showAndWait();
        }
    }

    public ComboBox<String> getCmbDevice() {
        return cmbDevice;
    }

    /**
     * Replacing the combo box changes which value getAvailableComPorts passes on. Setting it to
     * null makes detection use the automatic mode.
     */
    public void setCmbDevice(ComboBox<String> cmbDevice) {
        this.cmbDevice = cmbDevice;
    }

    public Button getBtnStart() {
        return btnStart;
    }

    public void setBtnStart(Button btnStart) {
        this.btnStart = btnStart;
    }

}
