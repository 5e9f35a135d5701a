/*
 * Controls the main window. FXML injects the bottom-bar labels, the constant-refresh menu toggle,
 * the device tree and the floating button list, and initialize resets the labels to "-" and clears
 * the toggle. Dialog-opening menu handlers forward to the ViewController singleton, and the
 * selected device comes from the DeviceHandler singleton. The constant-refresh toggle, the Updater
 * singleton and the port status label are kept in step by handleRefresh and handleDisconnect. Help
 * actions open local manual PDFs or a mail draft through java.awt.Desktop on a separate thread via
 * runDesktopCall.
 */
package com.telratec.fuSoftware.View;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXNodesList;
import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AbstractTreeItem;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.ReferenceResourceBundle;
import com.telratec.fuSoftware.Util.SerialIOUtils;
import com.telratec.fuSoftware.View.RightPanel.ParameterGroupController;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.Locale;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.stage.Modality;

public class RootLayoutController extends AbstractController {


    @FXML
    private AnchorPane anchorPaneRight;

    /**
     * initialize sets each bottom-bar label to "-". updateBottomBar fills the address, port and
     * baud rate labels from the selected device's config, while portStatus is written by
     * handleRefresh.
     */
    @FXML
    private Label currentDeviceAddress;

    @FXML
    private Label portStatus;

    @FXML
    private Label currentComPort;

    @FXML
    private Label currentBaudRate;

    /**
     * Empty until setUpFAB adds its rows, so setUpFAB must run after FXML injection or this field
     * is still null.
     */
    @FXML
    private JFXNodesList floatingActionButtonList;

    /**
     * handleRefresh reads this toggle to decide whether to start or stop the Updater. Several
     * paths also clear it when no device is selected or reachable.
     */
    @FXML
    private CheckMenuItem constantRefresh;

    @FXML
    private TreeView<AbstractTreeItem> deviceTreeView;


    /**
     * FXMLLoader calls this after injection, so before any device is selected every label shows
     * "-" and constant refresh is off.
     */
    @FXML
    public void initialize() {
        currentDeviceAddress.setText("-");
        portStatus.setText("-");
        currentComPort.setText("-");
        currentBaudRate.setText("-");
        constantRefresh.setSelected(false);
    }

    /**
     * Builds the floating buttons and places rows into floatingActionButtonList. Each click
     * handler first calls animateList to toggle the list open or shut, then runs its action, so
     * choosing an entry also closes the list.
     */
    public void setUpFAB(ReferenceResourceBundle resourceBundle, Font awesomeFont) {
        Label searchButtonLabel = new Label(resourceBundle.getReferenceString("rootLayout.floatingButton.SearchButton"));
        Label addOneDevButtonLabel = new Label(resourceBundle.getReferenceString("rootLayout.floatingButton.addOneDevButton"));

        // The toggle button only opens or shuts the list and has no action of its own.
        JFXButton openButton = new JFXButton("\uf067");
        openButton.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            floatingActionButtonList.animateList();
        });
        openButton.setButtonType(JFXButton.ButtonType.RAISED);
        openButton.getStyleClass().addAll("animated-option-button", "icons");

        JFXButton searchButton = new JFXButton("\uf00e");
        searchButton.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            floatingActionButtonList.animateList();
            handleSearchButton();
        });
        searchButton.setButtonType(JFXButton.ButtonType.RAISED);
        searchButton.getStyleClass().addAll("animated-option-button","animated-option-sub-button", "icons");

        JFXButton addOneDevButton = new JFXButton("\uf067");
        addOneDevButton.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            floatingActionButtonList.animateList();
            handleAddOneDevButton();
        });
        addOneDevButton.setButtonType(JFXButton.ButtonType.RAISED);
        addOneDevButton.getStyleClass().addAll("animated-option-button","animated-option-sub-button", "icons");

        JFXButton autoDetectDevice = new JFXButton("\uf067");
        autoDetectDevice.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            floatingActionButtonList.animateList();
            handleAutoDetectDevice();
        });
        autoDetectDevice.setButtonType(JFXButton.ButtonType.RAISED);
        autoDetectDevice.getStyleClass().addAll("animated-option-button","animated-option-sub-button", "icons");

        // Two copies of the add-one glyph mark the add-many button.
        String pluses = "\uf067";
        pluses += "\uf067";
        JFXButton addMultiDevButton = new JFXButton(pluses);
        addMultiDevButton.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            floatingActionButtonList.animateList();
            handleAddMultiDevButton();
        });
        addMultiDevButton.setButtonType(JFXButton.ButtonType.RAISED);
        addMultiDevButton.getStyleClass().addAll("animated-option-button","animated-option-sub-button", "icons");

        JFXButton wizardButton = new JFXButton("\uf059");
        wizardButton.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            floatingActionButtonList.animateList();
        });
        wizardButton.setButtonType(JFXButton.ButtonType.RAISED);
        wizardButton.getStyleClass().addAll("animated-option-button","animated-option-sub-button", "icons");

        // Rows are stacked 10 px apart.
        floatingActionButtonList.setSpacing(10);

        // The toggle row has no label, so initGridPaneFABLayout gives it only the 50 px button
        // column. The add-one row gets a label column, a spacer column fixed at -5 and the button
        // column.
        floatingActionButtonList.addAnimatedNode(initGridPaneFABLayout(openButton, null, 0));
        floatingActionButtonList.addAnimatedNode(initGridPaneFABLayout(addOneDevButton, addOneDevButtonLabel, -5));
        floatingActionButtonList.setRotate(180);
    }

    private void handleEditTreeButton() {
    }

    /**
     * Each of these click targets opens one dialog through the ViewController singleton and keeps
     * no state here.
     */
    private void handleAddMultiDevButton() {
        ViewController.getInstance().showAddMultipleDevices();
    }

    private void handleAddOneDevButton() {
        ViewController.getInstance().showAddDeviceDialog();
    }

    private void handleSearchButton() {
        ViewController.getInstance().showSearchDevicesDialog();
    }

    private void handleAutoDetectDevice() {
        ViewController.getInstance().showAutoDetectDeviceDialog();
    }

    // Main Menu
        // File
    @FXML
    private void handleNewSession() {

    }

    @FXML
    private void handleOpenSession() {

    }

    @FXML
    private void handleSaveSession() {

    }

    @FXML
    private void handleSaveSessionAs() {

    }

    /**
     * This method shows the dialog to export the current session in the own file format.
     */
    @FXML
    private void handleExportAsOwnFile() {
        ViewController.getInstance().showExportAsOwnFileDialog();
    }

    @FXML
    private void handleShowImportOwnDialog() {
        ViewController.getInstance().showImportOwnDialog();
    }

    /**
     * This method exports the current session in PDF format *.pdf
     */
    @FXML
    private void handleExportAsPDF() {
        ViewController.getInstance().showExportAsPDFDialog();
    }

    /**
     * This method prints out the the current settings.
     */
    @FXML
    private void handlePrintSession() {
        ViewController.getInstance().showPrintDialog();

    }

    /**
     * This method shows a dialog window for the settings to copy.
     */
    @FXML
    private void handleCopySettings() {
        ViewController.getInstance().showCopyDevicesDialog();
    }

    /**
     * This method shows the software settings dialog window.
     */
    @FXML
    private void handleSettings() {
        ViewController.getInstance().showSettingsDialog();
    }

    /**
     * This method quits the software.
     */
    @FXML
    private void handleQuit() {
        // Platform.exit ends the JavaFX runtime and runs Application.stop. The JVM itself keeps
        // running while other non-daemon threads are still alive.
        Platform.exit();
    }

        // Edit

    @FXML
    private void handleCopy() {

    }

    @FXML
    private void handlePaste() {

    }

    @FXML
    private void handleCut() {

    }

    /**
     * This method renames the selected setting.
     */
    @FXML
    private void handleRename() {
        ViewController.getInstance().showRenameDialog();
    }

    /**
     * This method deletes the selected setting.
     */
    @FXML
    private void handleDelete() {
        ViewController.getInstance().showDeleteDialog();
    }

        // Communications
    /**
     * This method shows the dialog to test a communication.
     */
    @FXML
    private void handleTestConnectivity() {
        ViewController.getInstance().showTestConnectivityDialog();
    }

    /**
     * This method updates the selected device.
     */
    @FXML
    private void handleUpdateDevice() {
        // Checking first means updateDeviceTask is never given a null device; without a selection
        // the user gets a modal error instead.
        if(DeviceHandler.getInstance().getSelectedDevice() == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            // Setting an owner and APPLICATION_MODAL keeps the alert over the main window and
            // blocks input to all windows; showAndWait returns only once it is closed.
            alert.initOwner(ViewController.getInstance().getPrimaryStage());
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.top.Communication.updateDevice.error.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.top.Communication.updateDevice.error.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.top.Communication.updateDevice.error.text"));
            alert.showAndWait();
        } else {
            SerialIOUtils.getInstance().updateDeviceTask(DeviceHandler.getInstance().getSelectedDevice());
        }
    }

    @FXML
    private void handleReconnectDevice() throws Exception {
        // The exception is declared rather than caught, so a failed reconnect leaves the handler
        // and goes to JavaFX event dispatch.
        Updater.getInstance().reconnectToDevice();
    }

    /**
     * This method disconnects the selected device.
     */
    @FXML
    private void handleDisconnect() {
        Updater.getInstance().disconnect();
        // Clearing the toggle stops the menu from showing constant refresh as on after the
        // connection is dropped.
        constantRefresh.selectedProperty().set(false);
    }

    /**
     * This method tries to refresh the current connected device.
     */
    @FXML
    private void handleRefresh() {
        // With no selected device there is nothing to poll, so the toggle is reset whatever the
        // user chose.
        if (DeviceHandler.getInstance().getSelectedDevice() == null) {
            constantRefresh.selectedProperty().set(false);
        } else {
            // The toggle's current state picks the branch: checked starts polling, unchecked stops
            // it.
            if (constantRefresh.selectedProperty().get()) {
                // checkForDeviceTask probes the selected device's port config, and only a true
                // result starts the Updater.
                if(SerialIOUtils.getInstance().checkForDeviceTask(DeviceHandler.getInstance().getSelectedDevice().getConfig())) {
                    Updater.getInstance().start();
                    // Only a ParameterGroupController has a register table, so the instanceof
                    // check guards the cast. The refresh is queued on the JavaFX thread.
                    if (ViewController.getInstance().getRightPaneController() instanceof ParameterGroupController) {
                        Platform.runLater(() -> ((ParameterGroupController) ViewController.getInstance().getRightPaneController()).getDeviceRegisterTableView().refresh());
                    }
                    // Platform.runLater queues the label change on the JavaFX thread, where it
                    // runs after this handler returns.
                    Platform.runLater(() -> ViewController.getInstance().getRootLayoutController().getPortStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.connected")));
                    System.out.println("Verbunden");
                } else {
                    // The toggle is cleared before the alert, so it already shows as off while the
                    // user reads the error.
                    constantRefresh.selectedProperty().set(false);
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.noDeviceFound.title"));
                    alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.noDeviceFound.header"));
                    alert.setContentText(null);
                    alert.initOwner(ViewController.getInstance().getPrimaryStage());
                    alert.showAndWait();
                    // After the alert is closed, this bar's port status and the device status
                    // labels of the logging and overview controllers all switch to the
                    // disconnected text.
                    Platform.runLater(() -> ViewController.getInstance().getRootLayoutController().getPortStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.disconnected")));
                    Platform.runLater(() -> ViewController.getInstance().getLoggingController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.disconnected")));
                    Platform.runLater(() -> ViewController.getInstance().getOverviewController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.disconnected")));
                    System.out.println("Verbunden");
                }
            } else {
                // Unchecking stops the Updater; setting the toggle false again changes nothing,
                // since it is already off.
                constantRefresh.selectedProperty().set(false);
                Updater.getInstance().stop();
            }
        }
    }

        // Help
    @FXML
    private void handleST300() {
        try {
            // If Desktop is not supported, nothing happens and no error is shown.
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();

                // The manual path is relative to the working directory and tagged with the default
                // locale. For example, language de and country DE give manual/<prefix>_de_DE.pdf;
                // with an empty country the name ends in an underscore.
                String manualFileName = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
                // The open call runs off the JavaFX thread. Because showException is true, a
                // missing or unopenable file reaches the user as an exception dialog.
                runDesktopCall(() -> desktop.open(new File("manual/ST300_" + manualFileName + ".pdf")), true);
            }
        } catch (Exception e) {
            // This catch only sees failures raised before the thread starts, such as from
            // Desktop.getDesktop. Errors from open itself are handled inside runDesktopCall.
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showExceptionDialog(null, null, null, e);
        }
    }
    
    @FXML
    private void handleST600() {
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();

                // Same path scheme as the other manual handlers; only the file prefix differs.
                String manualFileName = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
                runDesktopCall(() -> desktop.open(new File("manual/ST600_" + manualFileName + ".pdf")), true);
            }
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showExceptionDialog(null, null, null, e);
        }
    }
    
    @FXML
    private void handleST500() {
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();

                // Same path scheme as the other manual handlers; only the file prefix differs.
                String manualFileName = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
                runDesktopCall(() -> desktop.open(new File("manual/ST500_" + manualFileName + ".pdf")), true);
            }
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showExceptionDialog(null, null, null, e);
        }
    }
    
    @FXML
    private void handleSTDrive() {
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();

                // Same path scheme as the other manual handlers; only the file prefix differs.
                String manualFileName = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
                runDesktopCall(() -> desktop.open(new File("manual/ST-Drive_" + manualFileName + ".pdf")), true);
            }
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showExceptionDialog(null, null, null, e);
        }
    }

    @FXML
    private void handleReportBug() {
        try {
            if(Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                // A draft is opened only where the platform supports the mail action; otherwise
                // the click does nothing.
                if (desktop.isSupported(Desktop.Action.MAIL)) {
                    String mail = "support@vendor.example";
                    String subject = "Bug Report - Vendor®Drive";
                    // Spaces are percent-encoded because the single-string URI constructor rejects
                    // them with URISyntaxException.
                    subject = subject.replaceAll(" ", "%20");

                    URI mailto = new URI("mailto:" + mail + "?subject=" + subject);
                    // showException is false, so a failing mail client is only logged and never
                    // shown.
                    runDesktopCall(() -> desktop.mail(mailto), false);
                }
            }
        } catch (Exception e) {
            // Mail failures, including a malformed URI, are only logged, with no dialog.
            Main.logger.error(e.getMessage(), e);
        }
    }

    @FXML
    private void handleBugHelp() {
        try {
            if(Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                // Builds the same mailto draft as handleReportBug.
                if (desktop.isSupported(Desktop.Action.MAIL)) {
                    String mail = "support@vendor.example";
                    String subject = "Bug Report - Vendor®Drive";
                    subject = subject.replaceAll(" ", "%20");

                    URI mailto = new URI("mailto:" + mail + "?subject=" + subject);
                    runDesktopCall(() -> desktop.mail(mailto), false);
                }
            }
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
        }
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so desktop.open and desktop.mail,
     * which throw IOException, can be passed as lambdas.
     */
    private interface DesktopCall {
        void run() throws Exception;
    }

    /**
     * Runs a java.awt.Desktop call on its own thread: on the JavaFX thread it blocks the program for good under GTK
     * on Linux. A failure is logged and, where the handler showed it, shown on the JavaFX thread.
     */
    private void runDesktopCall(DesktopCall call, boolean showException) {
        // A new thread is created for each call and is not marked daemon, so the handler returns
        // at once.
        new Thread(() -> {
            try {
                call.run();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                if (showException) {
                    Platform.runLater(() -> ViewController.getInstance().showExceptionDialog(null, null, null, e));
                }
            }
        }).start();
    }

    @FXML
    private void handleAbout() {
        ViewController.getInstance().showAboutDialog();
    }

    @FXML
    private void handleUpdate() {
        ViewController.getInstance().showUpdateDialog();
    }

    /**
     * Copies the address, port name and baud rate of the selected device's config into the bottom
     * bar. A device must be selected, since its config is read without a null check.
     */
    public void updateBottomBar() {
        SerialPortConfig config = DeviceHandler.getInstance().getSelectedDevice().getConfig();
        currentDeviceAddress.setText(config.getAddress() + "");
        currentComPort.setText(config.getPortName());
        // Shows getValue() of the baud rate, whereas ExportDevice stores its name().
        currentBaudRate.setText(config.getBaudRate().getValue() + "");
    }

    /**
     * Wraps one floating button in a right-aligned GridPane row. With a label, the row has three
     * columns: the label, a spacer whose preferred, minimum and maximum widths all equal space,
     * and a fixed 50 px button column. Without a label, only the 50 px button column is used.
     */
    private GridPane initGridPaneFABLayout(JFXButton button, Label label, int space) {

        ColumnConstraints columnConstraintsFABLabel = new ColumnConstraints();
        // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the label column never shrinks below its
        // preferred width and its text is not cut off.
        columnConstraintsFABLabel.setMinWidth(Double.NEGATIVE_INFINITY);

        ColumnConstraints columnConstraintsSpace = new ColumnConstraints();
        columnConstraintsSpace.setPrefWidth(space);
        columnConstraintsSpace.setMinWidth(space);
        columnConstraintsSpace.setMaxWidth(space);

        ColumnConstraints columnConstraintsFAB = new ColumnConstraints();
        columnConstraintsFAB.setMaxWidth(50);
        columnConstraintsFAB.setMinWidth(50);
        columnConstraintsFAB.setPrefWidth(50);

        GridPane paneButton = new GridPane();
        paneButton.setAlignment(Pos.CENTER_RIGHT);
        if(label != null) {
            paneButton.getColumnConstraints().add(columnConstraintsFABLabel);
            paneButton.getColumnConstraints().add(columnConstraintsSpace);
            paneButton.getColumnConstraints().add(columnConstraintsFAB);
            // The label reuses the sub-button style class with white bold text, and the stylesheet
            // is attached to the label itself.
            label.setPadding(new Insets(5,20,5,7));
            label.getStylesheets().add("/css/jfoenix-components.css");
            label.getStyleClass().add("animated-option-sub-button");
            label.setStyle("-fx-text-fill: white; -fx-font-weight: bold");
            // Column 1 is left empty and acts as the spacer between label and button.
            paneButton.add(label, 0, 0);
            paneButton.add(button, 2, 0);
        } else {
            paneButton.getColumnConstraints().add(columnConstraintsFAB);
            paneButton.setPrefWidth(10);
            paneButton.setMaxWidth(10);
            paneButton.add(button, 0, 0);
        }
        return paneButton;
    }



    public TreeView<AbstractTreeItem> getDeviceTreeView() {
        return deviceTreeView;
    }

    /**
     * Only rebinds the field; the injected tree view stays in the scene graph unless it is
     * replaced there too.
     */
    public void setDeviceTreeView(TreeView<AbstractTreeItem> deviceTreeView) {
        this.deviceTreeView = deviceTreeView;
    }

    public AnchorPane getAnchorPaneRight() {
        return anchorPaneRight;
    }

    public CheckMenuItem getConstantRefresh() { return constantRefresh; }

    public Label getPortStatus() {
        return portStatus;
    }

    /**
     * Only rebinds the field: later handleRefresh updates go to the new label, while the injected
     * one stays in the layout.
     */
    public void setPortStatus(Label portStatus) {
        this.portStatus = portStatus;
    }
}
