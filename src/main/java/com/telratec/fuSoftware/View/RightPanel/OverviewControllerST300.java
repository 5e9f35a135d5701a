/*
 * JavaFX controller for a drive overview panel that mirrors registers of the device selected at
 * load time into a status label, indicator circles, analog-input labels and a register table. Each
 * display is bound by a change listener on a register's value property, so later register updates
 * repaint the view without further calls. A checkbox enables six command buttons. Each command
 * stops the Updater, writes 2 to register "0001", writes a command code to "2000", re-reads the
 * overview registers, writes 0 back to "0001" and restarts the Updater. The fields device,
 * safetySwitch and safetySwitchCounter carry state between initialize, the checkbox handler and
 * the command handlers.
 */
package com.telratec.fuSoftware.View.RightPanel;

import com.ghgande.j2mod.modbus.ModbusException;
import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.AbstractDeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.OverviewGroup;
import com.telratec.fuSoftware.ModelController.Exceptions.NotConnectedException;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.View.AbstractController;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Modality;

public class OverviewControllerST300 extends AbstractController {

    @FXML
    private Label deviceStatus;
    /**
     * The order of these circles matters only in initialize, where they are placed in an array
     * from the highest bit down to the lowest.
     */
    @FXML
    private Circle digitalInput1, digitalInput2, digitalInput3, digitalInput4, digitalInputHDIA, digitalInputHDIB;
    @FXML
    private Circle y1Output, hdoOutput, relayOutput1, relayOutput2;
    @FXML
    private TextArea inputsArea, outputsArea;

    @FXML
    private TableView<AbstractDeviceRegister> deviceRegisterTableView;
    @FXML
    private TableColumn<DeviceRegister, String> descriptionColumn;
    @FXML
    private TableColumn<DeviceRegister, String> unitColumn;
    @FXML
    private TableColumn<DeviceRegister, String> valueColumn;
    @FXML
    private TableColumn<DeviceRegister, String> nameColumn;

    @FXML
    private Label analogousInput1, analogousInput2;

    /**
     * While unchecked, every command handler skips its write sequence and at most shows a warning.
     */
    @FXML
    private CheckBox Sicherheitsschalter;
    @FXML
    private Button btn_Vorwärtsstart, btn_VorwärtsJOG, btn_Rückwärtsstart, btn_RückwärtsJOG;
    @FXML
    private Button btn_Bremsen, btn_Freierhalt;


    /**
     * Captured once in initialize; every handler and description lookup uses this device even if
     * the selection changes later.
     */
    private Device device;

    @FXML
    private Label lbl_SPB;

    /**
     * Set to true when the first-check warning appears and cleared by the first command clicked
     * while the checkbox is unchecked, so that warning shows at most once for each time it is
     * armed.
     */
    private boolean safetySwitch = false;
    /**
     * Only ever incremented from 0 to 1, so the first-check warning appears at most once per
     * controller instance.
     */
    private int safetySwitchCounter = 0;

    @FXML
    public void initialize() {

        this.Sicherheitsschalter.setOnAction((ActionEvent event) -> {

            // Buttons are enabled before the modal warnings, so they stay enabled whatever the
            // user does in the dialogs.
            if (this.Sicherheitsschalter.isSelected()) {
                enableButtons();

                //show the info once
                if (safetySwitchCounter == 0) {
                    Alert alert = new Alert(Alert.AlertType.WARNING);
                    alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
                    alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
                    alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));
                    alert.initModality(Modality.APPLICATION_MODAL);
                    alert.initOwner(ViewController.getInstance().getPrimaryStage());

                    // Both flags change before showAndWait blocks, so the state is consistent
                    // while the dialog is open.
                    safetySwitch = true;
                    safetySwitchCounter++;

                    alert.showAndWait();
                }

                //show if is controlParameter set false
                if (!checkForControlParameter()) {
                    showControlParameterAlert();
                }



            } else {
                disableButtons();
            }
        });
        // The overview group is fetched from this device, so a null selection fails right here.
        device = DeviceHandler.getInstance().getSelectedDevice();

        //selected group
        OverviewGroup overviewGroup = device.getParameterGroups().getOverviewGroup();

        //StatusDevice
        overviewGroup.getRegisterByName("1101").valueProperty().setValue(0);
        overviewGroup.getRegisterByName("1101").valueProperty().addListener((observable, oldValue, newValue) -> {
            // Values 0 and 1 both show "stopped"; anything above 1, e.g. 3, shows "running".
            if (newValue.intValue() > 1) {
                this.deviceStatus.setText(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.overview.controlPanel.running"));

            } else {
                this.deviceStatus.setText(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.overview.controlPanel.stopped"));

            }
        });

        //Digital Inputs
        Circle[] digitalInputs = {digitalInputHDIB, digitalInputHDIA, digitalInput4, digitalInput3, digitalInput2, digitalInput1};
        overviewGroup.getRegisterByName("110c").valueProperty().setValue(0);
        overviewGroup.getRegisterByName("110c").valueProperty().addListener((ObservableValue<? extends Object> observable, Object oldValue, Object newValue) -> {
            Number oldNumber = (Number) oldValue;
            Number newNumber = (Number) newValue;
            // A missing or -1 previous value counts as all bits off. Without this, -1 would
            // produce thirty-two binary ones, which overflow int in the decimal parse below.
            if (oldNumber == null || oldNumber.intValue() == -1) {
                oldNumber = 0;
            }
            // The binary digits are parsed back as a decimal number so that %06d pads them with
            // leading zeros, e.g. 5 -> "101" -> 101 -> "000101", lighting inputs 1 and 3. This
            // assumes the value fits in six bits; a longer string would shift every index.
            char[] newCharArray = String.format("%06d", Integer.parseInt(Integer.toBinaryString(newNumber.intValue()), 10)).toCharArray();
            char[] oldCharArray = String.format("%06d", Integer.parseInt(Integer.toBinaryString(oldNumber.intValue()), 10)).toCharArray();

            for (int i = 0; i < digitalInputs.length; i++) {
                // Only bits that changed are repainted: '1' over '0' turns red, '0' over '1' turns
                // black, and an unchanged bit keeps its current colour.
                if (newCharArray[i] > oldCharArray[i]) {
                    digitalInputs[i].setFill(Color.RED);
                } else if (newCharArray[i] < oldCharArray[i]) {
                    digitalInputs[i].setFill(Color.BLACK);
                }
            }
        });
        //Digital Outputs
        Circle[] digitalOutputs = {relayOutput2, relayOutput1, hdoOutput, y1Output};
        overviewGroup.getRegisterByName("110d").valueProperty().setValue(0);
        overviewGroup.getRegisterByName("110d").valueProperty().addListener((ObservableValue<? extends Object> observable, Object oldValue, Object newValue) -> {
            Number oldNumber = (Number) oldValue;
            Number newNumber = (Number) newValue;
            if (oldNumber == null || oldNumber.intValue() == -1) {
                oldNumber = 0;
            }
            char[] newCharArray = String.format("%04d", Integer.parseInt(Integer.toBinaryString(newNumber.intValue()), 10)).toCharArray();
            char[] oldCharArray = String.format("%04d", Integer.parseInt(Integer.toBinaryString(oldNumber.intValue()), 10)).toCharArray();
            System.out.println("Output: " + Arrays.toString(newCharArray));
            for (int i = 0; i < digitalOutputs.length; i++) {
                if (newCharArray[i] > oldCharArray[i]) {
                    digitalOutputs[i].setFill(Color.RED);
                } else if (newCharArray[i] < oldCharArray[i]) {
                    digitalOutputs[i].setFill(Color.BLACK);
                }
            }
        });

        //Analogous Inputs
        overviewGroup.getRegisters().get(2).valueProperty().set(-1);
        overviewGroup.getRegisters().get(2).valueProperty().addListener((ObservableValue<? extends Object> observable, Object oldValue, Object newValue) -> {
            // shortValue reinterprets the raw value as signed 16 bits, and the result is scaled by
            // 1/100. For example, 1234 shows "12.34" and 65436 becomes -100, which shows "-1.0".
            double value = ((Number) newValue).shortValue();
            value /= 100;
            analogousInput1.setText(value + "");
        });
        overviewGroup.getRegisters().get(3).valueProperty().set(-1);
        overviewGroup.getRegisters().get(3).valueProperty().addListener((ObservableValue<? extends Object> observable, Object oldValue, Object newValue) -> {
            double value = ((Number) newValue).shortValue();
            value /= 100;
            analogousInput2.setText(value + "");
        });
        overviewGroup.getRegisters().get(4).valueProperty().set(-1);
        overviewGroup.getRegisters().get(4).valueProperty().addListener((ObservableValue<? extends Object> observable, Object oldValue, Object newValue) -> {

        });
        overviewGroup.getRegisters().get(5).valueProperty().set(-1);
        overviewGroup.getRegisters().get(5).valueProperty().addListener((ObservableValue<? extends Object> observable, Object oldValue, Object newValue) -> {

        });
        // These factories return the register's own properties, so table cells follow later
        // changes without a refresh.
        this.descriptionColumn.setCellValueFactory((CellDataFeatures<DeviceRegister, String> celldata) -> celldata.getValue().descriptionProperty());
        this.unitColumn.setCellValueFactory((CellDataFeatures<DeviceRegister, String> celldata) -> celldata.getValue().unitProperty());
        // an unread value (-1) stays empty while the updater is stopped
        this.valueColumn.setCellValueFactory((CellDataFeatures<DeviceRegister, String> celldata) -> {
            if (celldata.getValue().valueProperty().getValue().doubleValue() == -1 && !Updater.getInstance().isRunning()) {
                return new SimpleStringProperty();
            } else {
                // The value is divided by the representation factor, and log10 of that factor sets
                // the number of decimals. For example, value 1234 with representation 100 uses
                // "%.2f" and shows "12.34"; representation 1 gives "%.0f".
                return celldata.getValue().valueProperty().divide(celldata.getValue().representationProperty()).asString("%." + (int) Math.log10(celldata.getValue().representationProperty().intValue()) + "f");
            }
        });
        this.nameColumn.setCellValueFactory((CellDataFeatures<DeviceRegister, String> celldata) -> celldata.getValue().nameProperty());
        // The table lists the registers of the P173 group, not the overview group that drives the
        // indicators.
        this.deviceRegisterTableView.setItems(device.getParameterGroups().getP173().getRegisters());

        // The refresh is queued to run after initialize returns, so the cells are rebuilt once the
        // whole view is set up.
        Platform.runLater(() -> {
            deviceRegisterTableView.refresh();
        });
    }

    /**
     * Called when the safety checkbox is checked; it covers all six command buttons.
     */
    private void enableButtons() {
        this.btn_Vorwärtsstart.setDisable(false);
        this.btn_VorwärtsJOG.setDisable(false);
        this.btn_Rückwärtsstart.setDisable(false);
        this.btn_RückwärtsJOG.setDisable(false);
        this.btn_Bremsen.setDisable(false);
        this.btn_Freierhalt.setDisable(false);
    }

    /**
     * The counterpart of enableButtons, called when the checkbox is unchecked.
     */
    private void disableButtons() {
        this.btn_Vorwärtsstart.setDisable(true);
        this.btn_VorwärtsJOG.setDisable(true);
        this.btn_Rückwärtsstart.setDisable(true);
        this.btn_RückwärtsJOG.setDisable(true);
        this.btn_Bremsen.setDisable(true);
        this.btn_Freierhalt.setDisable(true);
    }

    /**
     * A modal warning owned by the primary stage; showAndWait blocks the checkbox handler until it
     * is closed.
     */
    private void showControlParameterAlert() {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.f011parameter.titel"));
        alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.f011parameter.header"));
        alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.f011parameter.text"));
        alert.initModality(Modality.APPLICATION_MODAL);
        alert.initOwner(ViewController.getInstance().getPrimaryStage());
        alert.showAndWait();
    }

    /**
     * Reads one register, found through register "0002" of the selected device, over the serial
     * handler, then sleeps 50 ms on the calling thread. Returns true only when the value read is
     * 0. Any failure, including an interrupted sleep, is rethrown wrapped in a RuntimeException.
     */
    private boolean checkForControlParameter() {
        boolean controlParameterSet = false;
        try {
            String controlParameterName = "0002";
            DeviceRegister controlParameterRegister = DeviceHandler.getInstance().getSelectedDevice().getDeviceRegisterByName(controlParameterName);
            List<AbstractDeviceRegister> registers = SerialCommunicationHandler.getInstance().read(controlParameterRegister.getRegisterName(), 1);

            Thread.sleep(50);
            int controlParameterValue = registers.get(0).getIntValue();
            System.out.println("controlParameterRegister value: " + controlParameterValue);
            controlParameterSet = controlParameterValue == 0;
            return controlParameterSet;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param value register value
     * @throws NotConnectedException
     * @throws ModbusException
     */
    public void setCommunication(int value) throws NotConnectedException, ModbusException {
        SerialCommunicationHandler.getInstance().write("0001", value, false);
    }

    /**
     * After a failed command: hands control back (communication 0) where the link still allows it and lets the
     * updater refresh again.
     */
    private void restoreAfterFailedCommand() {
        try {
            // A failure here is only logged, so the Updater is restarted even when the link is
            // down.
            setCommunication(0);
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
        }
        Updater.getInstance().start();
    }

    /**
     * Command code 1 written to register "2000". The Updater stays stopped from before the first
     * write until "0001" is set back to 0.
     */
    @FXML
    public void forwardStartHandler() {

        if (this.Sicherheitsschalter.isSelected()) {
            try {
                Updater.getInstance().stop();
                setCommunication(2);
                SerialCommunicationHandler.getInstance().write("2000", 1, false);
                // Re-reads the overview registers once while polling is paused, so the indicators
                // reflect the command at once.
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                setCommunication(0);
                Updater.getInstance().start();
            } catch (Exception e) {
                // If any step fails, the error is logged and shown, then restoreAfterFailedCommand
                // writes 0 to "0001" again and restarts the Updater, whichever step failed.
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }
        } else if (safetySwitch) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            safetySwitch = false;

            alert.showAndWait();
        }
    }

    /**
     * Same sequence as forwardStartHandler, with command code 2.
     */
    @FXML
    public void reverseStartHandler() {
        if (this.Sicherheitsschalter.isSelected()) {
            try {
                Updater.getInstance().stop();
                setCommunication(2);
                SerialCommunicationHandler.getInstance().write("2000", 2, false);
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                setCommunication(0);
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }
        } else if (safetySwitch) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            safetySwitch = false;

            alert.showAndWait();
        }
    }

    /**
     * Same sequence as forwardStartHandler, with command code 5.
     */
    @FXML
    public void passiveStopHandler() {
        if (this.Sicherheitsschalter.isSelected()) {
            try {
                Updater.getInstance().stop();
                setCommunication(2);
                SerialCommunicationHandler.getInstance().write("2000", 5, false);
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                setCommunication(0);
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }
        } else if (safetySwitch) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            safetySwitch = false;

            alert.showAndWait();
        }
    }

    /**
     * Same sequence as forwardStartHandler, with command code 3.
     */
    @FXML
    public void forwardJogHandler() {
        if (this.Sicherheitsschalter.isSelected()) {
            try {
                Updater.getInstance().stop();
                setCommunication(2);
                SerialCommunicationHandler.getInstance().write("2000", 3, false);
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                setCommunication(0);
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }
        } else if (safetySwitch) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            safetySwitch = false;

            alert.showAndWait();
        }
    }

    /**
     * Same sequence as forwardStartHandler, with command code 4.
     */
    @FXML
    public void reverseJogHandler() {
        if (this.Sicherheitsschalter.isSelected()) {
            try {
                Updater.getInstance().stop();
                setCommunication(2);
                SerialCommunicationHandler.getInstance().write("2000", 4, false);
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                setCommunication(0);
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }
        } else if (safetySwitch) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            safetySwitch = false;

            alert.showAndWait();
        }
    }

    /**
     * Same sequence as forwardStartHandler, with command code 6.
     */
    @FXML
    public void activeStopHandler() {
        if (this.Sicherheitsschalter.isSelected()) {
            try {
                Updater.getInstance().stop();
                setCommunication(2);
                SerialCommunicationHandler.getInstance().write("2000", 6, false);
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                setCommunication(0);
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }
        } else if (safetySwitch) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            safetySwitch = false;
            alert.showAndWait();
        }
    }

    /**
     * Input handlers pass 1 to 6; HDIA maps to 5 and HDIB to 6, which read registers "0504" and
     * "0505".
     */
    @FXML
    private void handleDigitalInput1() {
        inputsArea.setText(getDescriptionDI(1));
    }

    @FXML
    private void handleDigitalInput2() {
        inputsArea.setText(getDescriptionDI(2));
    }

    @FXML
    private void handleDigitalInput3() {
        inputsArea.setText(getDescriptionDI(3));
    }

    @FXML
    private void handleDigitalInput4() {
        inputsArea.setText(getDescriptionDI(4));
    }

    @FXML
    private void handleDigitalInputHDIA() {
        inputsArea.setText(getDescriptionDI(5));
    }

    @FXML
    private void handleDigitalInputHDIB() {
        inputsArea.setText(getDescriptionDI(6));
    }

    /**
     * The analog inputs show only fixed localized text, not a register-based description.
     */
    @FXML
    private void handleAnalogousInput1() {
        inputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.analogousInputs.1.description"));
    }

    @FXML
    private void handleAnalogousInput2() {
        inputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.analogousInputs.2.description"));
    }

    /**
     * Each output handler prefixes the localized port name to the function chosen in registers
     * "0601" to "0604".
     */
    @FXML
    private void handleDigitalOutput1() {
        outputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.digitalOutputs.1.description") + ": " + getDescriptionDO(1));
    }

    @FXML
    private void handleDigitalOutput2() {
        outputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.digitalOutputs.2.description") + ": " + getDescriptionDO(2));
    }

    @FXML
    private void handleRelayOutput1() {
        outputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.relayOutputs.1.description") + ": " + getDescriptionDO(3));
    }

    @FXML
    private void handleRelayOutput2() {
        outputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.relayOutputs.2.description") + ": " + getDescriptionDO(4));
    }

    /**
     * The register name is "050" plus the index minus one, so input 1 reads "0500". Its value
     * picks an entry from the semicolon-separated "0501.listEdit" text, e.g. value 3 gives "3 ("
     * plus the fourth entry plus ")". The assert is checked only when assertions are enabled.
     */
    private String getDescriptionDI(int inputIndex) {
        assert inputIndex >= 1 && inputIndex <= 8;
        int funcIndex = device.getDeviceRegisterByName("050" + (inputIndex - 1)).getIntValue();
        return funcIndex + " (" + I18nUtils.getInstance().getLangRegisterInfo().getReferenceString("0501.listEdit").split(";")[funcIndex] + ")";
    }

    /**
     * Unlike inputs, the index is not shifted: output 1 reads "0601". The function list comes from
     * "0601.listEdit", indexed by the register value in the same way.
     */
    private String getDescriptionDO(int outputIndex) {
        assert outputIndex >= 1 && outputIndex <= 4;
        int funcIndex = device.getDeviceRegisterByName("060" + (outputIndex)).getIntValue();

        return funcIndex + " (" + I18nUtils.getInstance().getLangRegisterInfo().getReferenceString("0601.listEdit").split(";")[funcIndex] + ")";
    }
}
