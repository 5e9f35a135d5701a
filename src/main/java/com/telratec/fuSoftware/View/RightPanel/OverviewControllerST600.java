/*
 * Drives an overview panel for the selected device: initialize wires a checkbox that gates six
 * command buttons, attaches listeners that turn overview-group register values into a status
 * label, red or black indicator circles and two scaled analog readings, and binds a table to the
 * P17 group's registers. Each command handler runs one sequence: stop the Updater, write 2 to
 * register 0001, write its own value to register 2000, refresh the overview registers, write 0 to
 * 0001 and restart the Updater. If any step fails, it logs, shows a dialog and hands over to
 * restoreAfterFailedCommand. Port click handlers fill the text areas with a function number read
 * from a 050x or 060x register and its label from a semicolon-separated list. The device field and
 * safetySwitchCounter are the state shared across calls, and initialize must run before any
 * handler because device is assigned there.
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
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Modality;

/**
 * Every handler below reads the device field, so the FXML loader must call initialize before any
 * button or port click is handled.
 */
public class OverviewControllerST600 extends AbstractController {
    @FXML
    private Label deviceStatus;

    @FXML
    private Circle digitalInput1;

    @FXML
    private Circle digitalInput2;

    @FXML
    private Circle digitalInput3;

    @FXML
    private Circle digitalInput4;

    @FXML
    private Circle digitalInputHDIA;

    @FXML
    private Circle digitalInputHDIB;

    @FXML
    private Circle y1Output;

    @FXML
    private Circle hdoOutput;

    @FXML
    private Circle relayOutput1;

    @FXML
    private Circle relayOutput2;

    @FXML
    private TextArea inputsArea;

    @FXML
    private TextArea outputsArea;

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
    private Label analogousInput1;

    @FXML
    private Label analogousInput2;

    @FXML
    private CheckBox Sicherheitsschalter;

    @FXML
    private Button btn_Vorwärtsstart;

    @FXML
    private Button btn_VorwärtsJOG;

    @FXML
    private Button btn_Rückwärtsstart;

    @FXML
    private Button btn_RückwärtsJOG;

    @FXML
    private Button btn_Bremsen;

    @FXML
    private Button btn_Freierhalt;

    /**
     * Assigned once in initialize from the device selected at that moment. The command handlers
     * and the description lookups use this reference, not a fresh lookup.
     */
    private Device device;

    @FXML
    private Label lbl_SPB;

    /**
     * Rises from 0 to 1 on the first tick of Sicherheitsschalter and never resets, so the
     * first-time warning appears once per controller instance.
     */
    private int safetySwitchCounter = 0;

    @FXML
    public void initialize() {


        // Fires on every user toggle of the checkbox. Checking runs the warning and the
        // control-parameter check, and unchecking only disables the buttons.
        Sicherheitsschalter.setOnAction(event -> {
            if (Sicherheitsschalter.isSelected()) {

                // The buttons are enabled before the warning and the check. Neither the dialog nor
                // a failed check disables them again.
                enableButtons();

                if (safetySwitchCounter == 0) {

                    Alert alert = new Alert(Alert.AlertType.WARNING);
                    alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
                    alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
                    alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

                    alert.initModality(Modality.APPLICATION_MODAL);
                    alert.initOwner(ViewController.getInstance().getPrimaryStage());

                    // Counted before the blocking showAndWait, so the dialog is marked as shown as
                    // soon as it opens.
                    safetySwitchCounter++;
                    alert.showAndWait();
                }
                // Runs on every tick, not just the first. A read error escapes from this event
                // handler as a RuntimeException thrown by checkForControlParameter.
                if (!checkForControlParameter()) {
                    showAlert();
                }
            } else {

                // Unchecking is the only path in this class that disables the command buttons.
                disableButtons();
            }
        });




        // get the current device type...
        device = DeviceHandler.getInstance().getSelectedDevice();
        // The overview group supplies every register watched below. The register names and the
        // positions 2 to 5 refer to this group.
        OverviewGroup overviewGroup = device.getParameterGroups().getOverviewGroup();

        (overviewGroup.getRegisterByName("1101")).valueProperty().setValue(0);
        (overviewGroup.getRegisterByName("1101")).valueProperty().addListener((observable, oldValue, newValue) -> {

            // Values above 1 show running, and 0 or 1 show stopped. The register is reset to 0
            // before the listener is attached, so the label first changes on the next value
            // change, not for that reset.
            if(newValue.intValue() > 1)
                deviceStatus.setText(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.overview.controlPanel.running"));
            else
                deviceStatus.setText(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.overview.controlPanel.stopped"));

        });

        // ordered like the digits of the binary status value, highest bit first
        final Circle[] digitalInputs = new Circle[] { digitalInputHDIB, digitalInputHDIA, digitalInput4,
                digitalInput3,
                digitalInput2,
                digitalInput1 };

        (overviewGroup.getRegisterByName("110c")).valueProperty().setValue(0);
        
        (overviewGroup.getRegisterByName("110c")).valueProperty().addListener((observable, oldValue, newValue) -> {
            // A null or -1 previous value is treated as 0, so the first real value is compared
            // against all inputs off. The reassignment only changes the lambda's local parameter.
            if (oldValue == null || oldValue.intValue() == -1) {
                oldValue = 0;
            }
            // Builds the bit pattern as decimal digits. For example, newValue 5 gives binary
            // "101", which is parsed as the number 101 and formatted as "000101", so index 3
            // (digitalInput3) and index 5 (digitalInput1) hold '1'.
            char[] newCharArray = String.format("%06d", Integer.parseInt(Integer.toBinaryString(newValue.intValue()), 10)).toCharArray();
            char[] oldCharArray = String.format("%06d",(Integer.parseInt(Integer.toBinaryString(oldValue.intValue()), 10))).toCharArray();
            // Only digits that changed recolour a circle: 0 to 1 turns it red, 1 to 0 turns it
            // black. An unchanged digit leaves its circle as it was.
            for (int i = 0; i < digitalInputs.length; i++) {
                if (newCharArray[i] > oldCharArray[i]) {
                    digitalInputs[i].setFill(Color.RED);
                } else if (newCharArray[i] < oldCharArray[i]) {
                    digitalInputs[i].setFill(Color.BLACK);
                }
            }
        });

        // Ordered highest bit first, like the inputs. With value 5 the pattern is "0101", which
        // marks relayOutput1 (index 1) and y1Output (index 3).
        final Circle[] digitalOutputs = new Circle[] { relayOutput2, relayOutput1, hdoOutput, y1Output };

        (overviewGroup.getRegisterByName("110d")).valueProperty().setValue(0);
        
        (overviewGroup.getRegisterByName("110d")).valueProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue == null || oldValue.intValue() == -1) {
                oldValue = 0;
            }
            // Same decimal-digit trick as the inputs, padded to four digits to match the four
            // output circles.
            char[] newCharArray = String.format("%04d", Integer.parseInt(Integer.toBinaryString(newValue.intValue()), 10)).toCharArray();
            char[] oldCharArray = String.format("%04d", Integer.parseInt(Integer.toBinaryString(oldValue.intValue()), 10)).toCharArray();

            // Prints the output pattern to standard output on every change of this register.
            System.out.println("Output: " + Arrays.toString(newCharArray));
            for (int i = 0; i < digitalOutputs.length; i++) {
                if (newCharArray[i] > oldCharArray[i]) {
                    digitalOutputs[i].setFill(Color.RED);
                } else if (newCharArray[i] < oldCharArray[i]) {
                    digitalOutputs[i].setFill(Color.BLACK);
                }
            }
        });

        (overviewGroup.getRegisters().get(2)).valueProperty().set(-1.0);
        (overviewGroup.getRegisters().get(2)).valueProperty().addListener((observable, oldValue, newValue) -> {
            // shortValue reads the number as a signed 16-bit value before dividing by 100. 1234
            // shows as 12.34, and 65436 wraps to -100 and shows as -1.0.
            double value = newValue.shortValue();
            value = value / 100;

            // The -1.0 written just before this listener is attached does not pass through it, so
            // the label keeps its FXML text until the value next changes.
            analogousInput1.setText(value + "");
        });
        (overviewGroup.getRegisters().get(3)).valueProperty().set(-1.0);
        (overviewGroup.getRegisters().get(3)).valueProperty().addListener((observable, oldValue, newValue) -> {
            // Same signed 16-bit reading and division by 100 as the first analog input, applied to
            // the register at position 3 of the overview group.
            double value = newValue.shortValue();
            value = value / 100;

            analogousInput2.setText(value  + "");
        });
        (overviewGroup.getRegisters().get(4)).valueProperty().set(-1.0);
        (overviewGroup.getRegisters().get(4)).valueProperty().addListener((observable, oldValue, newValue) -> {
        });
        (overviewGroup.getRegisters().get(5)).valueProperty().set(-1.0);
        (overviewGroup.getRegisters().get(5)).valueProperty().addListener((observable, oldValue, newValue) -> {
        });

        // configure table binding...
        descriptionColumn.setCellValueFactory(cellData -> cellData.getValue().descriptionProperty());
        // Unit and description cells take the register's own properties, so edits to those
        // properties show in the table.
        unitColumn.setCellValueFactory(cellData -> cellData.getValue().unitProperty());
        // Returns an empty cell while the value is -1 and the Updater is not running. Otherwise it
        // returns a live binding of value divided by representation.
        valueColumn.setCellValueFactory(cellData -> {
            // This -1 test runs only when the factory is called for a cell and is not part of the
            // returned binding.
            if(cellData.getValue().valueProperty().getValue().doubleValue() == -1 && !Updater.getInstance().isRunning())
                return new SimpleStringProperty();
            else return cellData.getValue().valueProperty().divide(
                    (cellData.getValue().representationProperty())
            ).asString("%." + (int)(Math.log10(cellData.getValue().representationProperty().intValue())) + "f");
        });
        // Decimal places come from the representation in the value factory above:
        // floor(log10(representation)). A representation of 100 with value 2345 shows "23.45"
        // through "%.2f", and a representation of 1 shows no decimals.
        nameColumn.setCellValueFactory(cellData -> cellData.getValue().nameProperty());

        // get all the registers from the corresponding parameterSet...
        deviceRegisterTableView.setItems(device.getParameterGroups().getP17().getRegisters());
        
        // refresh table after rendering...
        Platform.runLater(() -> deviceRegisterTableView.refresh());

    }

    /**
     * Enables all six command buttons. Its only caller is the checkbox handler when the box is
     * ticked.
     */
    private void enableButtons() {
        btn_Vorwärtsstart.setDisable(false);
        btn_VorwärtsJOG.setDisable(false);
        btn_Rückwärtsstart.setDisable(false);
        btn_RückwärtsJOG.setDisable(false);
        btn_Bremsen.setDisable(false);
        btn_Freierhalt.setDisable(false);
    }


    /**
     * Mirrors enableButtons for the same six buttons, and is called when the checkbox is unticked.
     */
    private void disableButtons() {
        btn_Vorwärtsstart.setDisable(true);
        btn_VorwärtsJOG.setDisable(true);
        btn_Rückwärtsstart.setDisable(true);
        btn_RückwärtsJOG.setDisable(true);
        btn_Bremsen.setDisable(true);
        btn_Freierhalt.setDisable(true);
    }

    /**
     * Shown when checkForControlParameter returns false, meaning register 0002 read something
     * other than 0.
     */
    private void showAlert() {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.f011parameter.titel"));
        alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.f011parameter.header"));
        alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.f011parameter.text"));

        alert.initModality(Modality.APPLICATION_MODAL);
        alert.initOwner(ViewController.getInstance().getPrimaryStage());

        alert.showAndWait();
    }

    /**
     * Looks up register 0002 on the currently selected device through DeviceHandler rather than
     * the device field. It reads one register over serial and returns true only when that value is
     * 0.
     */
    private boolean checkForControlParameter() {
        boolean controlParameterSet = false;

        try {
        String controlParameterName = "0002";
            DeviceRegister controlParameterRegister = DeviceHandler.getInstance().getSelectedDevice().getDeviceRegisterByName(controlParameterName);

            // The device register object only supplies the address name, and the value comes fresh
            // from this serial read. Only the first element of the returned list is used.
            List<AbstractDeviceRegister> registers = SerialCommunicationHandler.getInstance().read(controlParameterRegister.getRegisterName(), 1);
            // Pauses 50 ms on the calling thread, which for the checkbox handler is the JavaFX
            // application thread.
            Thread.sleep(50);

            int controlParameterValue = registers.get(0).getIntValue();
            System.out.println("controlParameterRegister value: " + controlParameterValue);

            controlParameterSet = controlParameterValue == 0;

        }
        catch (Exception e) {
            // Every failure, including the sleep being interrupted or an empty result list, is
            // rethrown unchecked, so this method never returns false because of an error.
            throw new RuntimeException(e);
        }
        return controlParameterSet;
    }



    /**
     * Writes the given value to register 0001. The command handlers write 2 before a command and 0
     * after it, and restoreAfterFailedCommand writes 0.
     */
    public void setCommunication(int value) throws NotConnectedException, ModbusException {
        SerialCommunicationHandler.getInstance().write("0001", value, false);
    }

    /**
     * After a failed command: hands control back (communication 0) where the link still allows it and lets the
     * updater refresh again.
     */
    private void restoreAfterFailedCommand() {
        // A failure here is only logged, so the Updater restart below runs even when the write of
        // 0 fails.
        try {
            setCommunication(0);
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
        }
        // Restarting here matches the success path of every handler, so the Updater does not stay
        // stopped after an error.
        Updater.getInstance().start();
    }

    @FXML
    public void forwardStartHandler() {
        // The checkbox state is tested again at click time. When it is unticked, the handler
        // writes nothing and shows the warning instead.
        if(Sicherheitsschalter.isSelected()) {
            try {
                // The Updater is stopped for the whole command and restarted on both the success
                // and the failure path.
                Updater.getInstance().stop();
                setCommunication(2);
                // This handler writes 1 to register 2000. The other handlers use the same register
                // with values 2 to 6.
                SerialCommunicationHandler.getInstance().write("2000", 1, false);
                // Refresh gets the overview registers, the same ones whose listeners drive the
                // status label, the indicator circles and the analog labels.
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                // Register 0001 goes back to 0 only after the refresh, so the refresh still
                // happens while 0001 holds 2.
                setCommunication(0);
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                // Any exception in the sequence, including from stopping the Updater, ends here.
                // The steps after the failing one are skipped and restoreAfterFailedCommand runs
                // in their place.
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }

        }else{

            // Shows the same warning texts as the first-tick dialog in initialize, but every time,
            // because safetySwitchCounter is not checked here.
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            alert.showAndWait();
        }


    }

    @FXML
    public void reverseStartHandler() {
        if(Sicherheitsschalter.isSelected()) {

            try {
                Updater.getInstance().stop();
                setCommunication(2);
                // Same sequence as forwardStartHandler, with command value 2.
                SerialCommunicationHandler.getInstance().write("2000", 2, false);
                // refresh the current status...
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                setCommunication(0);
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }

        }else{

            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            alert.showAndWait();
        }
    }

    @FXML
    public void passiveStopHandler() {
        if(Sicherheitsschalter.isSelected()) {
            try {
                Updater.getInstance().stop();
                setCommunication(2);
                // Same sequence, with command value 5.
                SerialCommunicationHandler.getInstance().write("2000", 5, false);
                // refresh the current status...
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                setCommunication(0);
                Updater.getInstance().start();
            }catch(Exception e){
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }
        } else {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            alert.showAndWait();
        }
    }

    @FXML
    public void forwardJogHandler() {
        if(Sicherheitsschalter.isSelected()) {
            try {
                Updater.getInstance().stop();
                setCommunication(2);
                // Same sequence, with command value 3.
                SerialCommunicationHandler.getInstance().write("2000", 3, false);
                // refresh the current status...
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                setCommunication(0);
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }
        }
        else {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            alert.showAndWait();
        }
    }

    @FXML
    public void reverseJogHandler()  {
        if(Sicherheitsschalter.isSelected()) {
            try {
                Updater.getInstance().stop();
                setCommunication(2);
                // Same sequence, with command value 4.
                SerialCommunicationHandler.getInstance().write("2000", 4, false);
                // refresh the current status...
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                setCommunication(0);
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }
        }else {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            alert.showAndWait();
        }
    }

    @FXML
    public void activeStopHandler()  {
        if(Sicherheitsschalter.isSelected()) {
            try {
                Updater.getInstance().stop();
                setCommunication(2);
                // Same sequence, with command value 6.
                SerialCommunicationHandler.getInstance().write("2000", 6, false);
                // refresh the current status...
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                setCommunication(0);
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                restoreAfterFailedCommand();
            }
        }else {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

            alert.initModality(Modality.APPLICATION_MODAL);
            alert.initOwner(ViewController.getInstance().getPrimaryStage());

            alert.showAndWait();
        }

    }


    @FXML
    private void handleDigitalInput1() {
        // Input 1 maps to register 0500 in getDescriptionDI.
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
        // HDIA passes 5, which maps to register 0504.
        inputsArea.setText(getDescriptionDI(5));
    }

    @FXML
    private void handleDigitalInputHDIB() {
        // HDIB passes 6, which maps to register 0505, the last of the six inputs.
        inputsArea.setText(getDescriptionDI(6));
    }

    @FXML
    private void handleAnalogousInput1() {
        // Analog inputs show fixed localized text. No register is read for them.
        inputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.analogousInputs.1.description"));
    }

    @FXML
    private void handleAnalogousInput2() {
        inputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.analogousInputs.2.description"));
    }

    @FXML
    private void handleDigitalOutput1() {

        // Prefixes the localized port name. Output 1 maps to register 0601 in getDescriptionDO.
        outputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.digitalOutputs.1.description") +": " +getDescriptionDO(1));
    }

    @FXML
    private void handleDigitalOutput2() {
        outputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.digitalOutputs.2.description") +": " +getDescriptionDO(2));
    }

    @FXML
    private void handleRelayOutput1() {
        // Relay output 1 passes 3, which maps to register 0603.
        outputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.relayOutputs.1.description") +": " +getDescriptionDO(3));
    }

    @FXML
    private void handleRelayOutput2() {
        // Relay output 2 passes 4, which maps to register 0604.
        outputsArea.setText(I18nUtils.getInstance().getNames().getReferenceString("device.overview.ports.relayOutputs.2.description") +": " +getDescriptionDO(4));
    }

    /**
     * The register name is "050" plus inputIndex minus 1, so 1 to 6 give 0500 to 0505. The stored
     * value selects an entry of the "0501.listEdit" list, one list shared by all inputs. For
     * example, a value of 3 yields "3 (" plus the fourth entry plus ")".
     */
    private String getDescriptionDI(int inputIndex) {
        // Only checked when assertions are enabled. A function value past the end of the list
        // raises ArrayIndexOutOfBoundsException whether or not they are on.
        assert inputIndex >= 1 && inputIndex <= 8;
        int funcIndex = device.getDeviceRegisterByName("050" + (inputIndex -1)).getIntValue();
        return funcIndex + " (" +
                I18nUtils.getInstance().getLangRegisterInfo().getReferenceString("0501.listEdit").split(";")[funcIndex] + ")";
    }

    /**
     * The register name is "060" plus outputIndex, so 1 to 4 give 0601 to 0604. All four outputs
     * index into the shared "0601.listEdit" list in the same way as the inputs.
     */
    private String getDescriptionDO(int outputIndex) {
        assert outputIndex >= 1 && outputIndex <= 4;
        int funcIndex = device.getDeviceRegisterByName("060" + outputIndex).getIntValue();
        return funcIndex + " (" +
                I18nUtils.getInstance().getLangRegisterInfo().getReferenceString("0601.listEdit").split(";")[funcIndex] + ")";
    }
}
