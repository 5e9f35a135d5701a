/*
 * Shared base for the export dialogs: it fills a multi-select device list, prepares a file chooser
 * and validates the user's input before a subclass exports anything. Subclasses set file from
 * saved settings before calling initialize, so the chooser can open in that file's folder.
 * handleOk runs the checks in order (file chosen, device chosen, overwrite confirmed, devices
 * updated) and reports the outcome only through okInitSuccess. Each subclass calls super.handleOk
 * first and exports only when that flag is true. Subclasses supply handleFileLocator, which must
 * keep file and fileLocation in step.
 */
package com.telratec.fuSoftware.View.Dialog.ExportDialog;

import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.SerialIOUtils;
import com.telratec.fuSoftware.View.AbstractController;
import com.telratec.fuSoftware.View.Dialog.AddDialog.AddDeviceDialogController;

import java.io.File;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

import org.apache.commons.io.FilenameUtils;

/**
 * Base class for all ExportDialogs
 *
 */
public abstract class AbstractExportDialogController extends AbstractController {

    /**
     * selected file location to export
     */
    protected File file;

    /**
     * FileChooser
     */
    protected FileChooser fileChooser;

    /**
     * Devices to select
     */
    @FXML
    protected ListView<Device> deviceListView;
    /**
     * selected file location to export
     */
    @FXML
    protected TextField fileLocation;

    /**
     * true when it's allowed to close the dialog
     */
    protected boolean okInitSuccess = false;

    /**
     * Initializes the dialog, sets devices to select
     */
    @FXML
    protected void initialize() throws Exception {
        // The devices are copied into a new observable list when the dialog opens, so devices
        // added to DeviceHandler afterwards do not appear until the dialog is reopened.
        deviceListView.setItems(FXCollections.<Device>observableArrayList(DeviceHandler.getInstance().getDevices()));
        // Multiple selection lets subclasses export several devices in one pass.
        deviceListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        System.out.println(deviceListView.getItems());
        fileChooser = new FileChooser();
        fileChooser.setTitle(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.fileLocator.title"));
        // file is non-null here only if a subclass assigned it before calling this method;
        // otherwise the chooser keeps its default start folder.
        if (file != null) {
            // getFullPath keeps the folder with its trailing separator, e.g.
            // "/data/out/report.pdf" gives "/data/out/".
            fileChooser.setInitialDirectory(new File(FilenameUtils.getFullPath(file.getAbsolutePath())));
        }
        // Sets the shared Updater's wasConnected flag each time an export dialog initializes; this
        // state outlives the dialog.
        Updater.getInstance().setWasConnected(true);
        System.out.println("Updater: " + Updater.getInstance().isWasConnected());
    }

    /**
     * method to accept the dialog and check it before close is allowed
     */
    @FXML
    protected void handleOk() {
        okInitSuccess = false; // set again only when this try passes every check
        // chek if a file is selected
        if (file == null) {
            // The alert is owned by the dialog stage so it stays in front of it, and the return
            // leaves okInitSuccess false.
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.initOwner(ownStage);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.noFileSelected.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.noFileSelected.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.noFileSelected.text"));
            alert.showAndWait();
            return;
        } // check if a device is selected
        else if (deviceListView.getSelectionModel().getSelectedItems().isEmpty()) {
            // An empty selection stops the export the same way a missing file does.
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.initOwner(ownStage);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.noDeviceSelected.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.noDeviceSelected.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.noDeviceSelected.text"));
            alert.showAndWait();
            return;
        } // check if file already exists
        else if (file.exists()) {
            // Only the unnumbered file chosen by the user is checked for existence.
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.initOwner(ownStage);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.fileExists.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.fileExists.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.fileExists.text"));
            Optional<ButtonType> result = alert.showAndWait();
            // Only an explicit OK continues; Cancel or closing the alert aborts with the flag
            // still false.
            if (result.get() != ButtonType.OK) {
                return;
            }
        }
        boolean updatable = true;
        // When the test-device flag from the add-device dialog is set, the device update step is
        // skipped entirely.
        if (! AddDeviceDialogController.getTestDevice()) {
            for (Device device : deviceListView.getSelectionModel().getSelectedItems()) {
            // Devices are updated in selection order, and the first failure returns at once,
            // leaving later devices untouched and the flag false.
            updatable = SerialIOUtils.getInstance().updateDeviceTask(device);
            if (!updatable) {
                return;
            }
            }

        }
        // This is reached only after every check passes; subclasses read the flag right after
        // calling this method.
        okInitSuccess = true;
    }

    /**
     * method to open the file dialog using in the action method of the custom button
     */
    protected abstract void handleFileLocator();

    /**
     * closes the dialog without making any changes
     */
    @FXML
    private void handleDiscard() {
        // Closes without exporting; the file path chosen in the chooser has already been saved by
        // the subclass.
        ownStage.close();
    }
}
