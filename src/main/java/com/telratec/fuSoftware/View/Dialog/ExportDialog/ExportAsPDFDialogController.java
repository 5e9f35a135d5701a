/*
 * Exports the parameter groups of the selected devices to the chosen PDF file through
 * ExportPDFUtils. Setup mirrors the own-format dialog: it restores the last PDF path from Settings
 * before the base initialize, then adds a PDF filter. handleOk runs the base checks, then builds
 * parallel lists of each device's parameter groups and names. It adds document metadata and passes
 * the onlyDiff choice along, closing the dialog only when the export reports success.
 */
package com.telratec.fuSoftware.View.Dialog.ExportDialog;

import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;
import com.telratec.fuSoftware.Util.ExportPDFUtils;
import com.telratec.fuSoftware.Util.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.stage.FileChooser;

import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

/**
 * Handles exporting a pdf file with all parameter information of a device
 *
 */
public class ExportAsPDFDialogController extends AbstractExportDialogController {
    /**
     * export only the parameters that are different to the preset or current file
     */
    @FXML
    private CheckBox onlyDiff;

    /**
     * select all devices
     */
    @FXML
    private CheckBox selectAll;

    /**
     * Initializes the dialog and sets the saved filelocation
     */
    @Override
    @FXML
    protected void initialize() {
        // An empty stored path leaves file null, so the chooser opens at its default folder.
        if (!Settings.getInstance().getLastExportedPDFFile().isEmpty()) {
            file = new File(Settings.getInstance().getLastExportedPDFFile());
            fileLocation.setText(file.getAbsolutePath());
        }
        try {
            // Runs after file is set so the base can open the chooser in that file's folder.
            super.initialize();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Added after super.initialize, which creates fileChooser.
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("PDF", "*.pdf"));
    }

    /**
     * Handles the select all function
     */
    @FXML
    private void handleSelectAll() {
        // Unchecking clears the device selection and checking selects every device.
        if (!selectAll.selectedProperty().get()) {
            deviceListView.getSelectionModel().clearSelection();
        } else {
            deviceListView.getSelectionModel().selectAll();
        }
    }

    /**
     * Opens the FileDialog and updates the file
     */
    @Override
    @FXML
    protected void handleFileLocator() {
        try {
            File chosenFile = fileChooser.showSaveDialog(ownStage);
            file = chosenFile != null ? chosenFile : file; // a cancelled chooser keeps the file shown
            // If the user cancels and no file was set before, file is null; the resulting
            // NullPointerException is caught and logged.
            fileLocation.setText(file.getAbsolutePath());
            // Saved at once, so the next PDF dialog opens prefilled even if this one is discarded.
            Settings.getInstance().setLastExportedPDFFile(file.getAbsolutePath());
            Settings.getInstance().save();
        } catch (NullPointerException ex) {
            Main.logger.info("No new file selected");
        }
    }

    @FXML
    private void handleChooseGroups() {
    }

    @FXML
    private void handleDiscard() {
        ownStage.close();
    }

    /**
     * Creates a MultipleDevicesTask and starts the PDF Export part
     */
    @Override
    @FXML
    protected void handleOk() {
        super.handleOk();
        // Nothing is exported unless every base check passed.
        if (okInitSuccess) {
            List<List<VisibleParameterGroup>> exportGroups = new ArrayList<>();
            List<String> deviceNames = new ArrayList<>();
            // Entry i of exportGroups and entry i of deviceNames belong to the same device, in
            // selection order.
            for (Device device : deviceListView.getSelectionModel().getSelectedItems()) {
                List<VisibleParameterGroup> deviceGroup = new ArrayList<>();
                // The groups are copied into a new list per device rather than passing the
                // device's own list.
                deviceGroup.addAll(device.getParameterGroups().getParameterGroupList());
                exportGroups.add(deviceGroup);
                deviceNames.add(device.getName());
            }
            PDDocumentInformation pdDocumentInformation = new PDDocumentInformation();
            // The author falls back from organization to user name to "TELRATEC"; for example, an
            // empty organization with name "Lab" gives "Lab".
            if (!Settings.getInstance().getOrganization().isEmpty()) {
                pdDocumentInformation.setAuthor(Settings.getInstance().getOrganization());
            } else if (!Settings.getInstance().getName().isEmpty()) {
                pdDocumentInformation.setAuthor(Settings.getInstance().getName());
            } else {
                pdDocumentInformation.setAuthor("TELRATEC");
            }
            // The title is the file name without folder or extension, e.g. "report" for
            // "/data/out/report.pdf".
            pdDocumentInformation.setTitle(FilenameUtils.getBaseName(file.getAbsolutePath()));
            pdDocumentInformation.setCreationDate(Calendar.getInstance());
            boolean exportSuccess = ExportPDFUtils.getInstance().exportMultipleDevicesTask(exportGroups, deviceNames, pdDocumentInformation, file, onlyDiff.isSelected());
            // On failure the dialog stays open so the user can change the input and try again.
            if (exportSuccess) {
                ownStage.close();
            }
        }
    }

}
