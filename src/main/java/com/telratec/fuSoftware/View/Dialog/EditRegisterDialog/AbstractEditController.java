/*
 * Base class for the dialogs that edit a single device register. initialize fills the save-target
 * combo box with two localized choices and preselects one from the settings. It also adds an
 * Escape-to-close key filter. Each subclass receives the register through init. Its handleOk works
 * out newRegisterValue and then calls this handleOk. That method either sets the value on the test
 * device or writes it over serial, to the EEPROM or RAM register name depending on the combo
 * choice, and then closes the stage.
 */
package com.telratec.fuSoftware.View.Dialog.EditRegisterDialog;

import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.Settings;
import com.telratec.fuSoftware.View.AbstractController;
import com.telratec.fuSoftware.View.Dialog.AddDialog.AddDeviceDialogController;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public abstract class AbstractEditController extends AbstractController {

    @FXML
    protected Button ok, discard;
    @FXML
    protected ComboBox<String> saveType;

    /**
     * Raw integer to be written; each subclass must assign it before delegating to handleOk here.
     */
    protected int newRegisterValue;

    protected DeviceRegister register;

    @FXML
    protected void initialize()
    {
        try {

            // Order matters: index 0 is EEPROM and index 1 is RAM, and both the preselection below
            // and handleOk rely on these positions.
            ObservableList<String> saveTypesList = FXCollections.observableArrayList(
                    I18nUtils.getInstance().getNames().getReferenceString("editDialog.eeprom"), I18nUtils.getInstance().getNames().getReferenceString("editDialog.ram"));
            saveType.setItems(saveTypesList);

            if (Settings.getInstance().isWriteInRAM()) {
                saveType.getSelectionModel().select(1);
            }else{
                saveType.getSelectionModel().select(0);
            }

            // ownStage is only read when this runnable runs, not during FXML initialization, so
            // the scene lookup is deferred.
            Platform.runLater(() -> {

                EventHandler<KeyEvent> keyEventEventHandler = event -> {
                    if (event.getCode() == KeyCode.ESCAPE) {
                        ownStage.close();
                    }

                };

                // A filter rather than a handler, so Escape closes the dialog even when a focused
                // control would consume the key.
                ownStage.getScene().addEventFilter(KeyEvent.KEY_PRESSED, keyEventEventHandler);

            });

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Receives the register to edit; implementations store it in the register field and build
     * their controls from its values.
     */
    public abstract void init(DeviceRegister register);



    @FXML
    protected void handleOk() {

        // Polling is paused around the write; because exceptions are caught below, start on the
        // last lines always runs again.
        Updater.getInstance().stop();
        try {

            // Test-device path sets the value locally instead of sending anything; the
            // getRegisterValue result is discarded.
            if (AddDeviceDialogController.getTestDevice()){
                register.setValue(newRegisterValue);
                register.getRegisterValue();
            }else {

                // Index 0 (EEPROM) writes to the register's normal name, while any other index
                // writes to its volatile name.
                if (saveType.getSelectionModel().getSelectedIndex() == 0) {


                    SerialCommunicationHandler.getInstance().write(register.getRegisterName(), this.newRegisterValue, register.isUnsigned());
                } else {


                    SerialCommunicationHandler.getInstance().write(register.getVolatileRegisterName(), this.newRegisterValue, register.isUnsigned());
                }
            }
        }catch (Exception e) {
            // A failed write is logged and reported, but the dialog still closes afterwards.
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showWriteExceptionDialog(e);
        }
        Updater.getInstance().start();
        ownStage.close();
    }


    @FXML
    protected void handleDiscard() {
        ownStage.close();
    }

}
