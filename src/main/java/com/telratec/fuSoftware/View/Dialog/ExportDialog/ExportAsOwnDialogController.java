/*
 * Exports the selected devices through ExportOwnUtils.exportAsXML, prefilled with the last path
 * kept in Settings. initialize restores that path before running the base setup, then adds the
 * own-format extension filter to the chooser the base created. handleOk relies on the base checks
 * and then writes one file, or one numbered file per device when several are selected. It shows a
 * success or error alert and closes the dialog in both cases. handleFileLocator saves each newly
 * chosen path to Settings at once, so the next dialog opens with it.
 */
package com.telratec.fuSoftware.View.Dialog.ExportDialog;

import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.ExportOwnUtils;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.Settings;

import java.io.File;
import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

import org.apache.commons.io.FilenameUtils;

/**
 * Handles export as Telratec Export file (*.stexp)
 *
 */
public class ExportAsOwnDialogController extends AbstractExportDialogController {

    /**
     * ToDo give functionality
     */
    @FXML
    private ListView<VisibleParameterGroup> parameterListView;

    /**
     * Checkbox that selects or clears every device through handleDeviceSelectAll.
     */
    @FXML
    private CheckBox deviceCheckBox;
    @FXML
    private CheckBox parameterCheckBox;

    /**
     * Initializes the dialog, sets the filename if a filename was saved
     */
    @Override
    @FXML
    protected void initialize() {
        // An empty stored path means nothing was exported before, so file stays null and the field
        // stays blank.
        if (!Settings.getInstance().getLastExportedOwnFile().isEmpty()) {
            file = new File(Settings.getInstance().getLastExportedOwnFile());
            fileLocation.setText(file.getAbsolutePath());
        }
        try {
            // This must run after file is set, because the base derives the chooser's start folder
            // from it.
            super.initialize();
        } catch (Exception e) {
            // The override declares no checked exceptions, so failures from the base are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        // This must come after super.initialize, which creates fileChooser.
        fileChooser.getExtensionFilters().add(ExportOwnUtils.OWN_FILE_EXTENSION_FILTER);
    }

    /**
     * Exports the selected devices to the own file format, one numbered file per device if several are selected
     */
    @Override
    @FXML
    protected void handleOk() {
        // The base shows its own alerts for invalid input and sets okInitSuccess.
        super.handleOk();
        boolean success = true;
        // When validation fails, nothing is exported and the dialog stays open for correction.
        if (okInitSuccess) {
            if (deviceListView.getSelectionModel().getSelectedItems().size() > 1) {
                int i = 0;
                for (Device device : deviceListView.getSelectionModel().getSelectedItems()) {
                    i++;
                    String absolutePath = file.getAbsolutePath();
                    // For "/data/out/export.stexp" with three devices selected, this writes
                    // "/data/out/export #1.stexp", "export #2.stexp" and "export #3.stexp",
                    // numbered in selection order.
                    File newFile = new File(FilenameUtils.getFullPath(absolutePath) + FilenameUtils.getBaseName(absolutePath) + " #" + i + "." + FilenameUtils.getExtension(absolutePath));
                    try {
                        ExportOwnUtils.getInstance().exportAsXML(device, newFile);
                    } catch (IOException io) {
                        Main.logger.error(io.getMessage(), io);
                        // A failing device is logged and the loop continues with the rest, so
                        // other files may still be written.
                        success = false;
                    }
                }
            } else {
                try {
                    // With exactly one device selected, getSelectedItem returns it and the chosen
                    // file name is used unchanged.
                    ExportOwnUtils.getInstance().exportAsXML(deviceListView.getSelectionModel().getSelectedItem(), file);
                } catch (IOException io) {
                    Main.logger.error(io.getMessage(), io);
                    success = false;
                }
            }
            // One alert covers all devices; a single failure turns the result into the error
            // alert.
            if (success) {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.initOwner(ViewController.getInstance().getPrimaryStage());
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.exportSuccess.title"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.exportSuccess.header"));
                alert.showAndWait();
                ownStage.close();
            } else {
                Main.logger.warn("Export to own file Format failed");
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.initOwner(ViewController.getInstance().getPrimaryStage());
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.exportError.title"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.exportError.header"));
                alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("exportDialog.ExportAsPDFDialog.exportError.text"));
                alert.showAndWait();
                // The dialog closes after an error too, so retrying means reopening it.
                ownStage.close();
            }
        }
    }

    /**
     * handles the selection of all available devices
     */
    @FXML
    private void handleDeviceSelectAll() {
        // The checkbox's new state decides whether the whole list is selected or cleared.
        if (deviceCheckBox.isSelected()) {
            deviceListView.getSelectionModel().selectAll();
        } else {
            deviceListView.getSelectionModel().clearSelection();
        }
    }

    /**
     * ToDo add functionality
     */
    @FXML
    private void handleParameterSelectAll() {
    }

    /**
     * opens the filechooser and updates the fileLocation in the dialog
     */
    @Override
    @FXML
    protected void handleFileLocator() {
        try {
            // showSaveDialog returns null when the user cancels.
            File chosenFile = fileChooser.showSaveDialog(ownStage);
            file = chosenFile != null ? chosenFile : file; // a cancelled chooser keeps the file shown
            // If no file was ever set and the user cancels, file is still null, and the
            // NullPointerException here is caught below.
            fileLocation.setText(file.getAbsolutePath());
            // The path is saved immediately, before OK, so it is remembered even if the export is
            // discarded.
            Settings.getInstance().setLastExportedOwnFile(file.getAbsolutePath());
            Settings.getInstance().save();
        } catch (NullPointerException ex) {
            Main.logger.info("No new file selected");
        }
    }

}
