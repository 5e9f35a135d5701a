/*
 * Drives the dialog that adds one serial device. initialize fills the model picker, address
 * spinner, port box and baud-rate box from saved settings and the detected ports. handleAddButton
 * then probes the chosen port with those settings and registers the device with DeviceHandler.
 * When no device answers, the user may still add it offline, which marks a test device and turns
 * constant refresh off. The static testDevice flag and port value outlive each dialog instance and
 * are exposed through static getters.
 */
package com.telratec.fuSoftware.View.Dialog.AddDialog;

import com.telratec.fuSoftware.ModelController.BaudRate;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.SerialIOUtils;
import com.telratec.fuSoftware.Util.Settings;
import com.telratec.fuSoftware.View.AbstractController;

import java.util.Arrays;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.stage.Modality;

public class AddDeviceDialogController extends AbstractController {

    /**
     * Static, so it keeps its value across dialogs. It is set when a device is accepted without an
     * answering port and cleared as soon as a real device answers.
     */
    private static boolean testDevice = false;
    // FXML Variablen

    @FXML
    private Spinner<Integer> deviceAddress;
    @FXML
    private ComboBox<String> comPort;
    @FXML
    private ComboBox<BaudRate> baudRate;
    @FXML
    private TextField displayedAs;
    @FXML
    private Button addButton, discardButton;
    @FXML
    private ComboBox<String> devicePicker;
    /**
     * True only when no serial ports exist and the user did not confirm the no-ports alert with
     * OK. It is exposed through isNoPorts.
     */
    private boolean noPorts = false;
    public int Zähler = 0;
    /**
     * Static and set only in initialize when ports exist, so it keeps the last captured port name,
     * or null if ports were never listed.
     */
    private static Object port;
    private static boolean DeviceAbfrage = false;


    @FXML
    public void initialize() {

        ObservableList<String> deviceList = FXCollections.observableArrayList(
                "ST300", "ST500", "ST600");
        devicePicker.setItems(deviceList);
        // Gespeichertes Gerätemodell vorauswählen
        if (Settings.getInstance().getDeviceModel() != null) {
            // The saved model is preselected before the listener below is attached, so this
            // selection does not overwrite the saved baud rate.
            devicePicker.setValue(Settings.getInstance().getDeviceModel());
        }
        // Picking a model afterwards sets its baud rate: 19200 for ST600 and ST300, and 9600 for
        // ST500.
        devicePicker.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.equals("ST600")) {
                baudRate.setValue(BaudRate.BAUD_RATE_19200);
            } else if (newValue.equals("ST500")) {
                baudRate.setValue(BaudRate.BAUD_RATE_9600);
            } else if (newValue.equals("ST300")) {
                baudRate.setValue(BaudRate.BAUD_RATE_19200);
            }
        });

        // Allowed addresses run from 1 to 247 in steps of 1, starting from the saved address.
        SpinnerValueFactory<Integer> spinnerValueFactory =
                new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247, Settings.getInstance().getDeviceAddress(),1);

        deviceAddress.setValueFactory(spinnerValueFactory);
        // The saved address is immediately replaced by the next position in the device list. For
        // example, with 2 devices already added, the spinner shows 3.
        deviceAddress.getValueFactory().setValue(DeviceHandler.getInstance().getDevices().size()+1);

        //Keep the typed text of the spinner editor in sync with the spinner value
        TextFormatter formatter = new TextFormatter(spinnerValueFactory.getConverter(), spinnerValueFactory.getValue());
        deviceAddress.getEditor().setTextFormatter(formatter);
        // With the bidirectional binding, a value committed in the editor updates the spinner, and
        // arrow steps update the editor text.
        spinnerValueFactory.valueProperty().bindBidirectional(formatter.valueProperty());

        ObservableList<String> portList = SerialIOUtils.getInstance().getCOMPorts();

        //If no serial port is available:
        if (portList.isEmpty()) {

            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("addDialog.AddDeviceDialog.noPorts.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("addDialog.AddDeviceDialog.noPorts.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("addDialog.AddDeviceDialog.noPorts.content"));
            alert.initOwner(ViewController.getInstance().getPrimaryStage());


            Optional<ButtonType> result = alert.showAndWait();

            // Only OK takes the offline path: the port box shows the localized no-ports text, the
            // baud rate is 9600 and testDevice is set. Any other result sets noPorts instead.
            if (result.get() == ButtonType.OK) {
                noPorts = false;
                comPort.setValue(I18nUtils.getInstance().getNames().getReferenceString("device.noports"));
                baudRate.setValue(BaudRate.BAUD_RATE_9600);
                testDevice = true;
            }
            else noPorts = true;

        }
        //If serial ports are available:
        else {
            comPort.setItems(portList);
            // An empty saved port selects the first listed port. Otherwise the saved name is set
            // as the value.
            if (Settings.getInstance().getComPort().isEmpty()) {
                comPort.setValue(portList.get(0));
            } else {
                comPort.setValue(Settings.getInstance().getComPort());
            }
            // Captured once here. Later changes in the port box do not update it.
            port = comPort.getValue();
            ObservableList<BaudRate> baudRateList = FXCollections.observableArrayList();
            BaudRate[] baudRates = BaudRate.values();
            baudRateList.addAll(Arrays.asList(baudRates));

            baudRate.setItems(baudRateList);
            // Set after the items are loaded, so the dialog opens with the saved baud rate rather
            // than the model's default rate.
            baudRate.setValue(Settings.getInstance().getBaudRate());
        }
    }

    /**
     * Builds a port configuration from the current controls and probes it. An answering device is
     * added online, and a silent one is added offline only after the user confirms. If the user
     * declines, nothing is added and the dialog stays open for another try.
     */
    @FXML
    private void handleAddButton() {
        assert (deviceAddress.getValue() >= 0 && deviceAddress.getValue() <= 247) || deviceAddress.getValue() <= 247 ;

        SerialPortConfig newDeviceConfig = new SerialPortConfig(baudRate.getValue(), deviceAddress.getValue(), comPort.getValue(), devicePicker.getValue());
        // The call returns the probe result. That result decides the constant-refresh toggle, the
        // offline prompt and the last argument of initializeNewDevice.
        boolean deviceFound = SerialIOUtils.getInstance().checkForDeviceTask(newDeviceConfig);
        if (deviceFound) {
            ViewController.getInstance().getRootLayoutController().getConstantRefresh().selectedProperty().setValue(true);
            testDevice = false; // a device that answers is written to, even after a test device was added
        }

        boolean addOffline = false;

        if (!deviceFound) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.noDeviceFound.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.noDeviceFound.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.noDeviceFound.text"));
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            Optional<ButtonType> result = alert.showAndWait();

            // OK both allows the offline add and marks a test device. Any other answer leaves
            // testDevice unchanged.
            addOffline = (result.get() == ButtonType.OK);
            if (result.get() == ButtonType.OK) {
                testDevice = true;
            }

            // Zugriff auf Port Konfiguration
            getPort();

            if (addOffline) {
                // Constant refresh is switched off for a device that did not answer.
                ViewController.getInstance().getRootLayoutController().getConstantRefresh().selectedProperty().setValue(false);
            }
        }

        // With neither flag set, the method ends here and the stage stays open.
        if (deviceFound || addOffline) {

            String newName = displayedAs.getText();
            //if the new name is empty string or null set standard device name
            if (newName == null || newName.equals("")) {
                // Default name when the field is empty. For example, with model ST500 and 2
                // existing devices, the name is "[ST500] ", then the localized device word, then "
                // #3".
                newName = "[" + devicePicker.getValue() + "] " + I18nUtils.getInstance().getNames().getReferenceString("device.device") + " #" + (DeviceHandler.getInstance().getDevices().size()+1);
            }

            // The last argument is true only when the device answered.
            DeviceHandler.getInstance().initializeNewDevice(newName, newDeviceConfig, !addOffline);

            if(deviceFound) {
               // Status labels are updated through Platform.runLater, so they change after this
               // handler has returned.
               Platform.runLater(() -> ViewController.getInstance().getRootLayoutController().getPortStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.connected")));
               System.out.println("Verbunden");
            }
            else if(addOffline) {
               Platform.runLater(() -> ViewController.getInstance().getRootLayoutController().getPortStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.offline")));
                System.out.println("Offline");
                // The logging and overview status labels are updated only when their controllers
                // exist.
                if (ViewController.getInstance().getLoggingController() != null) {

                    Platform.runLater(() -> ViewController.getInstance().getLoggingController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.offline")));
                }

                if (ViewController.getInstance().getOverviewController() != null) {
                    Platform.runLater(() -> ViewController.getInstance().getOverviewController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.offline")));
                }
            }

            // Settings are written only when no port or no model is stored yet, so later adds
            // leave the saved defaults unchanged.
            if(Settings.getInstance().getComPort() == null || Settings.getInstance().getDeviceModel() == null) {
                Settings.getInstance().setComPort(comPort.getValue());
                Settings.getInstance().setDeviceModel(devicePicker.getValue());
                Settings.getInstance().setBaudRate(baudRate.getValue());
                Settings.getInstance().setDeviceAddress(deviceAddress.getValue());
                Settings.getInstance().save();
            }

            // The dialog closes only after a device has been added.
            ownStage.close();
        }

    }

    @FXML
    private void handleDiscardButton() {
        ownStage.close();
    }

    public boolean isNoPorts() {
        return noPorts;
    }


    /**
     * Reflects the most recent add or no-ports choice made in any instance.
     */
    public static boolean getTestDevice(){
        return testDevice;
    }

    private static boolean DeviceAbfrage(){
        return DeviceAbfrage();
    }

    /**
     * Returns the port captured by the last initialize that found ports.
     */
    public static Object getPort(){
        return port;
    }
}
