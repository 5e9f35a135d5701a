/*
 * Runs a JavaFX panel that sends motion commands to the selected device over the serial link and
 * records timed rows into a table that can be saved as a semicolon-separated CSV file. A safety
 * checkbox enables or disables the six motion buttons, warns once on its first check, and on every
 * check reads register "0002" and warns unless it holds 0. Each motion handler pauses the Updater,
 * writes its own code to register "2000", refreshes the overview registers and restarts the
 * Updater. Logging uses a daemon java.util.Timer whose task hands row insertion to the FX thread.
 * The CSV export reads the same table items, and stopLogging lets other code end a running log
 * through the same button.
 */
package com.telratec.fuSoftware.View.RightPanel;

import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.AbstractDeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.Settings;
import com.telratec.fuSoftware.View.AbstractController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Controller for the FXML view; the annotated fields are injected before initialize runs, so they
 * are null in the constructor.
 */
public class Logging300Controller extends AbstractController {

    @FXML
    Button btn_Vorwärtsstart;

    @FXML
    Button btn_VorwärtsJOG;

    @FXML
    Button btn_Rückwärtsstart;

    @FXML
    Button btn_RückwärtsJOG;

    @FXML
    Button btn_Bremsen;


    @FXML
    Button btn_Freierhalt;

    @FXML
    Label lbl_Status;

    @FXML
    Button btn_Start_Stop_Logging;

    @FXML
    Button btn_CSV_Export;

    @FXML
    Spinner spi_speed;

    @FXML
    TableView<LoggingTableEntry> tableView;

    @FXML
    TableColumn<LoggingTableEntry, String> tab_Zeitstempel;

    @FXML
    TableColumn<LoggingTableEntry, String> tab_Time;

    @FXML
    TableColumn<LoggingTableEntry, String> tab_Ist_Frequenz;

    @FXML
    TableColumn<LoggingTableEntry, String> tab_Motorstrom;

    @FXML
    TableColumn<LoggingTableEntry, String> tab_Motordrehzahl;

    @FXML
    TableColumn<LoggingTableEntry, String> tab_Spannung_AI1;

    @FXML
    TableColumn<LoggingTableEntry, String> tab_Spannung_AI2;

    @FXML
    TableColumn<LoggingTableEntry, String> tab_Motortemperatur;

    @FXML
    CheckBox Sicherheitsschalter;

    @FXML
    Label deviceStatus;

    /**
     * Set to true by the first warning any of the six motion handlers shows, so that warning
     * appears at most once per controller instance across all of them.
     */
    private boolean safetySwitch = false;

    /**
     * Captured in initialize; the motion handlers read their overview registers through it, while
     * checkForControlParameter looks the selected device up again from DeviceHandler.
     */
    private Device device;
    /**
     * Flipped by the start/stop button on the FX thread and read by the timer task on the timer
     * thread before it queues a row.
     */
    private boolean loggingRunning = false;
    /**
     * Counts the rows the logging task has appended; it is incremented inside the FX-thread
     * callback.
     */
    private int zähler = 0;


    private Object speed = 1;
    /**
     * Daemon timer, so a running log does not keep the JVM alive after the window closes; a
     * cancelled Timer cannot schedule again, which is why the stop branch replaces it.
     */
    Timer timer = new Timer(true);

    /**
     * Counts checkbox selections that raised the warning; while it is 0 the next selection shows
     * the safety dialog and moves it to 1.
     */
    private int safetySwitchCounter = 0;


    /**
     * Called by the FXML loader after injection; wires the checkbox, table columns, interval
     * spinner, logging toggle and export button, in that order.
     */
    public void initialize() {

        device = DeviceHandler.getInstance().getSelectedDevice();
        // Checking the box enables the motion buttons before any dialog appears; unchecking only
        // disables them and reads nothing from the device.
        Sicherheitsschalter.setOnAction(event -> {
            if (Sicherheitsschalter.isSelected()) {
                enableButtons();

                // The safety warning blocks here until closed, and only on the first selection;
                // later selections skip straight to the register check.
                if (safetySwitchCounter == 0) {
                    Alert alert = new Alert(Alert.AlertType.WARNING);
                    alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
                    alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
                    alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

                    alert.initModality(Modality.APPLICATION_MODAL);
                    alert.initOwner(ViewController.getInstance().getPrimaryStage());
                    safetySwitchCounter++;

                    alert.showAndWait();

                    }

                    // Runs on every selection, so each re-check reads the device again; a failed
                    // read surfaces as a RuntimeException out of this handler.
                    if (!checkForControlParameter()) {
                        showAlert();

                    }
            } else {
                disableButtons();
            }
        });

        initTable();

        // Interval in milliseconds for the logging timer, limited to 250..10000 in steps of 1; the
        // starting value comes from the device address in Settings.
        SpinnerValueFactory<Integer> spinnerValueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(250, 10000, Settings.getInstance().getDeviceAddress(), 1);

        Object value = spi_speed.getValue();


        System.out.println("Value: "+ spi_speed.getValue());


        spi_speed.setValueFactory(spinnerValueFactory);
        // Uses the factory's own converter so the editor text parses to an Integer the same way
        // the factory formats it.
        TextFormatter<Integer> formatter = new TextFormatter<>(spinnerValueFactory.getConverter(), spinnerValueFactory.getValue());

        spi_speed.getEditor().setTextFormatter(formatter);


        Tooltip tooltipInterval = new Tooltip("Sample Rate");
        Tooltip tooltipSpeed = new Tooltip("Speed");

        spi_speed.setTooltip(tooltipInterval);
        spi_speed.setTooltip(tooltipSpeed);

        // A focus change in the editor fires an ActionEvent, which makes the Spinner commit the
        // typed text to its value, so a value typed without pressing Enter is still used.
        spi_speed.getEditor().focusedProperty().addListener(observable -> {
            spi_speed.getEditor().fireEvent(new ActionEvent());
        });

        // One button toggles logging: when running it stops, otherwise it starts a new timer task.
        btn_Start_Stop_Logging.setOnAction(event ->
        {
            // The interval is read at each press, so a spinner change made while logging only
            // applies after the next stop and start.
            Integer interval = (Integer) spi_speed.getValueFactory().getValue();
            System.out.println(interval);
            if (loggingRunning) {
                loggingRunning = false;
                // cancel drops every task scheduled on this timer; the fresh Timer is needed
                // because a cancelled one throws IllegalStateException on the next schedule call.
                timer.cancel();
                timer = new Timer(true);
                System.out.println("Logging stopped");
            } else {
                loggingRunning = true;
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Checked on the timer thread, so a tick that fires after the stop press
                        // queues no row.
                        if(loggingRunning) {
                            // The TableView may only be changed on the FX application thread, so
                            // the append and scroll are queued there with runLater.
                            Platform.runLater(() -> {
                            System.out.println("Timer");
                            tableView.getItems().add(new LoggingTableEntry());

                            // Automatisches Scrollen zum neuen hinzugefügten Element
                            if (tableView.getItems().size() > 0) {
                                // Scrolls to the last index, e.g. with 12 rows to index 11, so the
                                // newest entry stays visible.
                                tableView.scrollTo(tableView.getItems().size() - 1);
                            }
                            zähler++;
                            System.out.println(spi_speed.getValue());

                            });

                        }
                    }
                };
                // Delay 0 adds the first row at once; at fixed rate with 500 ms the rows are due
                // at 0, 500, 1000 ms and so on, and late runs are executed in quick succession to
                // catch up.
                timer.scheduleAtFixedRate(timerTask, 0, interval);
                System.out.println("Logging started");

            }
        });

        // The export reads whatever rows the table holds at the moment of the press, even while
        // logging is still running.
        btn_CSV_Export.setOnAction(event ->{
            System.out.println("CSV Export");
            csv_Export();
        });


    }

    /**
     * Releases the six motion buttons; called only when the safety checkbox becomes selected.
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
     * Locks the same six buttons again when the checkbox is cleared.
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
     * Modal warning owned by the primary stage; showAndWait blocks the calling handler until the
     * user closes it.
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
     * Reads one register named "0002" from the selected device and returns true only when its
     * value is 0; this runs on the FX thread, so the read and the 50 ms sleep stall the UI while
     * they last.
     */
    private boolean checkForControlParameter() {
        boolean controlParameterSet = false;
        try {
            String controlParameterName = "0002";

            DeviceRegister controlParameterRegister = DeviceHandler.getInstance().getSelectedDevice().getDeviceRegisterByName(controlParameterName);

            // Requests a count of 1, so the value of interest is the first element of the returned
            // list.
            List<AbstractDeviceRegister> registers = SerialCommunicationHandler.getInstance().read(controlParameterRegister.getRegisterName(), 1);
            Thread.sleep(50);

            int controlParameterValue = registers.get(0).getIntValue();
            System.out.println("controlParameterRegister value: " + controlParameterValue);

            controlParameterSet = controlParameterValue == 0;

            return controlParameterSet;

        } catch (Exception e) {
            // Every failure, including an interrupted sleep, is rethrown unchecked, so the caller
            // gets no false result on error.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads register "F0113" once and returns true only when it holds 5; the device field is used
     * here only for the printed name, the register comes from DeviceHandler.
     */
    private boolean checkF0113FreeForControl() {
        int f0113Val = 0;
        try {

            System.out.println(device.getName() + "Device Name");

            String f0113RegisterName = "F0113";

            DeviceRegister f0113Register = DeviceHandler.getInstance().getSelectedDevice().getDeviceRegisterByName(f0113RegisterName);
            List<AbstractDeviceRegister> registers = SerialCommunicationHandler.getInstance().read(f0113Register.getRegisterName(), 1);
            Thread.sleep(100);

            f0113Val = registers.get(0).getIntValue();
            System.out.println("F0113 value: " + f0113Val);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("F0113 value: " + f0113Val);
        return f0113Val == 5;

    }

    /**
     * Asks the user for a target file and writes a header line plus one line per table row in
     * table order, then reports success or failure in a modal dialog.
     */
    private void csv_Export() {
        System.out.println("CSV Export");
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save CSV File");

        // Setzen des Dateityps auf CSV
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV Files", "*.csv"));

        // Festlegen des Standardverzeichnisses auf das Home-Verzeichnis
        String userHomePath = System.getProperty("user.home");
        // Starts the chooser in the directory named by the user.home system property.
        File initialDirectory = new File(userHomePath);
        fileChooser.setInitialDirectory(initialDirectory);

        // Ein neues Stage-Objekt erstellen, um das FileChooser anzuzeigen
        Stage stage = new Stage();

        // FileChooser öffnen und den Benutzer auswählen lassen
        File file = fileChooser.showSaveDialog(stage);

        // showSaveDialog returns null when the user cancels, and then nothing is written and no
        // dialog appears.
        if (file != null) {
            try (FileWriter writer = new FileWriter(file)) { // closed on a failed write too
                // Schreibe die Header-Zeile in die CSV-Datei
                writer.write("Datum ; Zeit ; IST-Frequenz ; Motorstrom ; Motordrehzahl ; Spannung AI1 ; Spannung AI2 ; Motortemperatur\n");

                // Logik zum Exportieren der Tabellendaten in die CSV-Datei
                ObservableList<LoggingTableEntry> data = tableView.getItems();
                // Fields are joined with ";" and end with "\n", in the same column order as the
                // header line.
                for (LoggingTableEntry entry : data) {
                    writer.write(entry.getTimestamp() + ";"  + entry.getTime() + ";" + entry.getCurrentFrequency() + ";" + entry.getMotorcurrent() + ";" + entry.getEnginespeed() + ";" + entry.getVoltageAI1() + ";" + entry.getVoltageAI2() + ";" + entry.getEnginetemperature() + "\n");
                }

                writer.close();
                System.out.println("Export erfolgreich: " + file.getAbsolutePath());

                // Reached only after every row was written without an IOException.
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("device.logging.csv.title"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("device.logging.csv.header"));
                alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("device.logging.csv.text"));

                alert.initModality(Modality.APPLICATION_MODAL);
                alert.initOwner(ViewController.getInstance().getPrimaryStage());

                alert.showAndWait();
            } catch (IOException e) {
                // FileWriter truncates an existing file when it opens it, so a failure partway can
                // leave the chosen file holding only part of the rows.
                e.printStackTrace();

                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("device.logging.csv.error.title"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("device.logging.csv.error.header"));
                alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("device.logging.csv.error.text"));

                alert.initModality(Modality.APPLICATION_MODAL);
                alert.initOwner(ViewController.getInstance().getPrimaryStage());

                alert.showAndWait();
            }
        }
    }

    /**
     * Binds each column to a LoggingTableEntry property by name; PropertyValueFactory looks the
     * name up by reflection, e.g. "timestamp" resolves to timestampProperty() or getTimestamp(),
     * so a renamed getter leaves that column empty.
     */
    private void initTable()

    {
        tab_Zeitstempel.setCellValueFactory(new PropertyValueFactory<LoggingTableEntry, String>("timestamp"));
        tab_Time.setCellValueFactory(new PropertyValueFactory<LoggingTableEntry, String>("time"));
        tab_Ist_Frequenz.setCellValueFactory(new PropertyValueFactory<LoggingTableEntry, String>("currentFrequency"));
        tab_Motorstrom.setCellValueFactory(new PropertyValueFactory<LoggingTableEntry, String>("motorcurrent"));
        tab_Motordrehzahl.setCellValueFactory(new PropertyValueFactory<LoggingTableEntry, String>("enginespeed"));
        tab_Spannung_AI1.setCellValueFactory(new PropertyValueFactory<LoggingTableEntry, String>("voltageAI1"));
        tab_Spannung_AI2.setCellValueFactory(new PropertyValueFactory<LoggingTableEntry, String>("voltageAI2"));
        tab_Motortemperatur.setCellValueFactory(new PropertyValueFactory<LoggingTableEntry, String>("enginetemperature"));
    }


    /**
     * Sends code 1 to register "2000" when the safety checkbox is selected; the Updater is stopped
     * first and started again on both the success and the failure path.
     */
    @FXML
    private void forwardStartHandler() {

        if (Sicherheitsschalter.isSelected()) {

            try {
                Updater.getInstance().stop();

                SerialCommunicationHandler.getInstance().write("2000", 1, false);

                // Re-reads the overview group's registers right after the write so the shown
                // values reflect the command.
                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                Updater.getInstance().start(); // refresh again after a failed command
            }
        } else {
            // With the checkbox cleared no command is sent; the flag is set before showAndWait, so
            // this warning appears at most once for all six handlers together.
            if (!safetySwitch) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
                alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

                alert.initModality(Modality.APPLICATION_MODAL);
                alert.initOwner(ViewController.getInstance().getPrimaryStage());
                safetySwitch = true;
                alert.showAndWait();
            }
        }
    }

    /**
     * Same sequence as forwardStartHandler, but writes code 2 to register "2000".
     */
    @FXML
    public void reverseStartHandler() {

        if (Sicherheitsschalter.isSelected()) {

            try {
                Updater.getInstance().stop();

                SerialCommunicationHandler.getInstance().write("2000", 2, false);

                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                Updater.getInstance().start(); // refresh again after a failed command
            }
        } else {
            if (!safetySwitch) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
                alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

                alert.initModality(Modality.APPLICATION_MODAL);
                alert.initOwner(ViewController.getInstance().getPrimaryStage());
                safetySwitch = true;
                alert.showAndWait();
            }
        }
    }

    /**
     * Same sequence as forwardStartHandler, but writes code 5 to register "2000".
     */
    @FXML
    public void passiveStopHandler() {

        if (Sicherheitsschalter.isSelected()) {

            try {
                Updater.getInstance().stop();

                SerialCommunicationHandler.getInstance().write("2000", 5, false);

                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                Updater.getInstance().start(); // refresh again after a failed command
            }
        } else {
            if (!safetySwitch) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
                alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

                alert.initModality(Modality.APPLICATION_MODAL);
                alert.initOwner(ViewController.getInstance().getPrimaryStage());
                safetySwitch = true;
                alert.showAndWait();
            }
        }
    }

    /**
     * Same sequence as forwardStartHandler, but writes code 3 to register "2000".
     */
    @FXML
    public void forwardJogHandler() {

        if (Sicherheitsschalter.isSelected()) {

            try {
                Updater.getInstance().stop();

                SerialCommunicationHandler.getInstance().write("2000", 3, false);

                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                Updater.getInstance().start(); // refresh again after a failed command
            }
        } else {
            if (!safetySwitch) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
                alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

                alert.initModality(Modality.APPLICATION_MODAL);
                alert.initOwner(ViewController.getInstance().getPrimaryStage());
                safetySwitch = true;
                alert.showAndWait();
            }
        }
    }

    /**
     * Same sequence as forwardStartHandler, but writes code 4 to register "2000".
     */
    @FXML
    public void reverseJogHandler() {

        if (Sicherheitsschalter.isSelected()) {

            try {
                Updater.getInstance().stop();

                SerialCommunicationHandler.getInstance().write("2000", 4, false);

                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                Updater.getInstance().start(); // refresh again after a failed command
            }
        } else {
            if (!safetySwitch) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
                alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

                alert.initModality(Modality.APPLICATION_MODAL);
                alert.initOwner(ViewController.getInstance().getPrimaryStage());
                safetySwitch = true;
                alert.showAndWait();
            }
        }
    }

    /**
     * Same sequence as forwardStartHandler, but writes code 6 to register "2000".
     */
    @FXML
    public void activeStopHandler() {

        if (Sicherheitsschalter.isSelected()) {

            try {
                Updater.getInstance().stop();

                SerialCommunicationHandler.getInstance().write("2000", 6, false);

                SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
                Updater.getInstance().start();
            } catch (Exception e) {
                Main.logger.error(e.getMessage(), e);
                ViewController.getInstance().showWriteExceptionDialog(e);
                Updater.getInstance().start(); // refresh again after a failed command
            }
        } else {
            if (!safetySwitch) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
                alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));

                alert.initModality(Modality.APPLICATION_MODAL);
                alert.initOwner(ViewController.getInstance().getPrimaryStage());
                safetySwitch = true;
                alert.showAndWait();
            }
        }
    }

    /**
     * Stops by firing the toggle button so the same cancel-and-replace path runs; the check is
     * needed because firing it while idle would start logging instead.
     */
    public void stopLogging() {
        if (loggingRunning) {
            btn_Start_Stop_Logging.fire();
        }
    }

    /**
     * Reports the flag the toggle button maintains, true between a start and the next stop.
     */
    public boolean isLoggingRunning () {
        return loggingRunning;
    }

    public void getZeitstempel (String zeitstempel) {


    }

    public void getIst_Frequenz (String istFrequenz) {

    }

    public void getMotortemperatur (String motortemperatur) {

    }

    /**
     * Hands out the injected status label so callers can update it directly.
     */
    public Label getLbl_Status() {
        return lbl_Status;
    }

    /**
     * Hands out the injected device status label in the same way.
     */
    public Label getDeviceStatus() {
        return deviceStatus;
    }
}
