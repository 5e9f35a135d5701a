/*
 * Acts as the controller for a drive panel that pairs manual motor commands with a timed
 * measurement log. The safety checkbox enables or disables six command buttons, shows a one-time
 * warning, and checks a control parameter over the serial link. Each command handler runs the same
 * sequence: stop the Updater, set communication to 2, write a command value to register "2000",
 * refresh the overview registers, set communication back to 0, and restart the Updater. The
 * logging button toggles a daemon java.util.Timer whose ticks append LoggingTableEntry snapshots
 * on the JavaFX thread. csv_Export writes the collected rows to a semicolon-separated file.
 */
package com.telratec.fuSoftware.View.RightPanel;

import com.ghgande.j2mod.modbus.ModbusException;
import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.AbstractDeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Exceptions.NotConnectedException;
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

public class LoggingTest extends AbstractController {

    //Port Status
    @FXML
    private Label deviceStatus;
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

    //Buttons
    @FXML
    Button btn_Start_Stop_Logging;
    @FXML
    Button btn_CSV_Export;
    @FXML
    Spinner spi_speed;



    /**
     * Captured once in initialize; the command handlers refresh this device's overview registers
     * even if another device is selected later.
     */
    private Device device;
    /**
     * Flipped by the start/stop handler on the JavaFX thread and read by the timer thread before
     * each tick posts a row.
     */
    private boolean loggingRunning = false;
    /**
     * Incremented once for each row a timer tick appends.
     */
    private int zähler=0;
    private Object speed = 1;
    /**
     * A daemon timer, so a running log does not keep the JVM alive; it is replaced whenever
     * logging stops, because a cancelled Timer cannot schedule again.
     */
    Timer timer =new Timer(true);

    /**
     * Non-zero after the first time the safety switch is checked, so the safety warning appears
     * once for each controller instance.
     */
    private int safetySwitchCounter = 0;

    @FXML
    public void initialize() {

        device = DeviceHandler.getInstance().getSelectedDevice();
        device.getParameterGroups().getOverviewGroup();
        // Checking the switch enables the buttons before any dialog opens, then reads the control
        // parameter each time; unchecking only disables them.
        Sicherheitsschalter.setOnAction(event -> {
            if (Sicherheitsschalter.isSelected()) {
                enableButtons();
                // The counter is raised before showAndWait, so the warning is never queued twice
                // even if the switch fires again while the dialog is open.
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
                // This performs a blocking serial read plus a 50 ms sleep on the JavaFX thread,
                // and any failure inside arrives here as a RuntimeException out of the event
                // handler.
                if (!checkForControlParameter()) {
                    showControlParameterAlert();
                }

            } else {
                disableButtons();
            }
        });

        btn_CSV_Export.setOnAction(event -> {
            System.out.println("CSV Export");
            csv_Export();
        });


/*Logging und setzten des Intervals mit Speed!! */
        initTable();

        // The spinner value is the logging period in milliseconds, limited to 250 to 10000 in
        // steps of 1.
        final SpinnerValueFactory<Integer> spinnerValueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(250,10000,Settings.getInstance().getDeviceAddress(),1);
        spi_speed.getValue();
        System.out.println("Value: "+spi_speed.getValue());

        spi_speed.setValueFactory(spinnerValueFactory);
        // The text formatter uses the factory's Integer converter, so the editor text is parsed
        // and shown the same way the factory does.
        TextFormatter<Integer> formatter = new
                TextFormatter<>(spinnerValueFactory.getConverter(), spinnerValueFactory.getValue());
        spi_speed.getEditor().setTextFormatter(formatter);
        Tooltip tooltipInterval = new Tooltip("Sample Rate");
        Tooltip tooltipSpeed = new Tooltip("Speed");

        spi_speed.setTooltip(tooltipInterval);
        spi_speed.setTooltip(tooltipSpeed);



    /*Damit muss der Wert verlassen werden damit ein neuer eingegeben werden kann */
            spi_speed.getEditor().focusedProperty().addListener(observable -> spi_speed.getEditor().fireEvent(new ActionEvent()));
        // A single button both starts and stops logging, with loggingRunning deciding which.
        btn_Start_Stop_Logging.setOnAction(event -> {
            // The period is read only when logging starts, so changing the spinner while running
            // takes effect after a stop and restart.
            Integer interval =(Integer) spi_speed.getValueFactory().getValue();
            System.out.println("Logging Intervall:"+interval);

            if (loggingRunning==true) {
                loggingRunning = false;
                // Cancelling discards the scheduled task; the fresh Timer is needed because
                // scheduling on a cancelled one throws IllegalStateException.
                timer.cancel();
                timer = new Timer(true);
                System.out.println("Logging stopped");
            } else {
                loggingRunning = true;
                TimerTask timerTask = new TimerTask() {
                    // Runs on the timer thread, so the table is touched only inside
                    // Platform.runLater on the JavaFX thread.
                    public void run() {

                        // A tick that fires after logging was switched off posts nothing.
                        if (loggingRunning) {
                            Platform.runLater(() -> {
                                System.out.println("Timer");
                                // Each row reads the selected device's current register values at
                                // the moment the runnable executes, not when the tick fired.
                                tableView.getItems().add(new LoggingTableEntry());
                                if (tableView.getItems().size() > 0) {
                                    // Scrolls to the last index so the newest row stays visible.
                                    tableView.scrollTo(tableView.getItems().size() - 1);
                                }
                                zähler = zähler + 1;
                                System.out.println(spi_speed.getValue());
                            });
                        }
                    }
                };

                // A delay of 0 adds the first row at once. At a fixed rate of 500 ms, later rows
                // follow at 500, 1000, 1500 ms and so on, and delayed ticks are run back to back
                // to catch up.
                timer.scheduleAtFixedRate(timerTask, 0, interval);

                System.out.println("Logging started");
            }
        });


    }




    /*Prüfen ob der Kontrollparameter gesetzt wurde */
    private boolean checkForControlParameter() {
        // Reads register "0002" as a single register over the serial handler and returns true only
        // when its value is 0. Any failure is rethrown wrapped in a RuntimeException, including an
        // empty result list, an interrupted sleep or a missing register.
        boolean controlParameterSet = false;
        try {
            //DeviceRegister selektieren
            String controlParameterName = "0002";

            DeviceRegister controlParameterRegister = DeviceHandler.getInstance().getSelectedDevice().getDeviceRegisterByName(controlParameterName);
            List<AbstractDeviceRegister> registers = SerialCommunicationHandler.getInstance().read(controlParameterRegister.getRegisterName(), 1);

            //warten bis die Register empfangen worden sind
            Thread.sleep(50);
            // Only the first returned register is used, since exactly one register was requested.
            int controlParameterValue = registers.get(0).getIntValue();

            System.out.println("controlParameterRegister value: " + controlParameterValue);
            if (controlParameterValue == 0) {
                controlParameterSet = true;
            } else {
                controlParameterSet = false;
            }

        } catch(Exception e){
            throw new RuntimeException(e);
        }

        return controlParameterSet;
    }

    /**
     * Only the safety switch toggles these six command buttons in this controller.
     */
    private void enableButtons() {
        btn_Vorwärtsstart.setDisable(false);
        btn_VorwärtsJOG.setDisable(false);
        btn_Rückwärtsstart.setDisable(false);
        btn_RückwärtsJOG.setDisable(false);
        btn_Bremsen.setDisable(false);
        btn_Freierhalt.setDisable(false);
    }

    private void disableButtons() {
        btn_Vorwärtsstart.setDisable(true);
        btn_VorwärtsJOG.setDisable(true);
        btn_Rückwärtsstart.setDisable(true);
        btn_RückwärtsJOG.setDisable(true);
        btn_Bremsen.setDisable(true);
        btn_Freierhalt.setDisable(true);
    }

    /**
     * Shown after the safety switch is checked when checkForControlParameter found a non-zero
     * value.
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

/*CSV Export Funktion!*/


    @FXML
    private void csv_Export() {

        System.out.println("CSV Export");
        // A null result from the save dialog (cancelled) skips the export entirely.
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save CSV File");
        fileChooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("CSV Files", "*.csv"));

        String userHomePath = System.getProperty("user.home");
        File initialDirectory = new File(userHomePath);

        fileChooser.setInitialDirectory(initialDirectory);

        Stage stage = new Stage();
        File file = fileChooser.showSaveDialog(stage);

        if (file != null) {
            try (FileWriter writer = new FileWriter(file)) { // closed on a failed write too
                // The header columns follow the same order as the fields written for each row
                // below; ST500 rows carry unit suffixes in their cells.
                writer.write("Datum ; Zeit ; IST-Frequenz ; Motorstrom ; Motordrehzahl ; Spannung AI1 ; Spannung AI2 ; Motortemperatur\n");

                // Exports every row currently in the table, in display order, one line per
                // LoggingTableEntry.
                ObservableList<LoggingTableEntry> data = tableView.getItems();
                for (LoggingTableEntry entry : data) {
                    writer.write(
                            entry.getTimestamp() + ";" +
                                    entry.getTime() + ";" +
                                    entry.getCurrentFrequency() + ";" +
                                    entry.getMotorcurrent() + ";" +
                                    entry.getEnginespeed() + ";" +
                                    entry.getVoltageAI1() + ";" +
                                    entry.getVoltageAI2() + ";" +
                                    entry.getEnginetemperature() +
                                    "\n"
                    );
                }
                writer.close();
                System.out.println("Export erfolgreich: " + file.getAbsolutePath());
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("device.logging.csv.title"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("device.logging.csv.header"));
                alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("device.logging.csv.text"));
                alert.initModality(Modality.APPLICATION_MODAL);
                alert.initOwner(ViewController.getInstance().getPrimaryStage());
                alert.showAndWait();


            } catch (IOException e) {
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

    //init Table.
    private void initTable() {
        // Each name must match a getter on LoggingTableEntry, for example "timestamp" maps to
        // getTimestamp. Because the entry exposes no property methods, each cell gets a read-only
        // copy of the getter result.
        tab_Zeitstempel.setCellValueFactory(new PropertyValueFactory<>("timestamp"));

        tab_Time.setCellValueFactory(new PropertyValueFactory<>("time"));
        tab_Ist_Frequenz.setCellValueFactory(new PropertyValueFactory<>("currentFrequency"));
        tab_Motorstrom.setCellValueFactory(new PropertyValueFactory<>("motorcurrent"));
        tab_Motordrehzahl.setCellValueFactory(new PropertyValueFactory<>("enginespeed"));
        tab_Spannung_AI1.setCellValueFactory(new PropertyValueFactory<>("voltageAI1"));
        tab_Spannung_AI2.setCellValueFactory(new PropertyValueFactory<>("voltageAI2"));
        tab_Motortemperatur.setCellValueFactory(new PropertyValueFactory<>("enginetemperature"));
    }


    //Communication setzen an oder aus
    public void setCommunication(int value) throws NotConnectedException, ModbusException {

        SerialCommunicationHandler.getInstance().write("0001",value,false);
    }

    /**
     * After a failed command: hands control back (communication 0) where the link still allows it and lets the
     * updater refresh again.
     */
    private void restoreAfterFailedCommand() {
        // A failing reset is only logged, so the Updater is still restarted.
        try {
            setCommunication(0);
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
        }
        Updater.getInstance().start();
    }






    /**
     * On any failure in the sequence, the error is logged and shown, then
     * restoreAfterFailedCommand sets communication to 0 and restarts the Updater. This also
     * retries the reset if it was the step that failed.
     */
    @FXML
    public void forwardStartHandler() {
        try {
            // The Updater stays stopped for the whole write-and-refresh sequence and is restarted
            // only at its end or during the failure recovery.
            Updater.getInstance().stop();
            //Communication aktivieren
            setCommunication(2);

            //Freigabe Register schreiben
            SerialCommunicationHandler.getInstance().write(("2000"), 1, false);

            //Daten aktualisieren
            SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());

            //Communication zurücksetzen
            setCommunication(0);
            Updater.getInstance().start();

        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showWriteExceptionDialog(e);
            restoreAfterFailedCommand();
        }
    }

    /**
     * Same sequence as forwardStartHandler, but with command value 2 written to register "2000".
     */
    @FXML
    public void reverseStartHandler() {
        try {
            Updater.getInstance().stop();
            //Communication aktivieren
            setCommunication(2);

            //Freigabe Register schreiben
            SerialCommunicationHandler.getInstance().write(("2000"), 2, false);

            //Daten aktualisieren
            SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());

            //Communication zurücksetzen
            setCommunication(0);
            Updater.getInstance().start();
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showWriteExceptionDialog(e);
            restoreAfterFailedCommand();
        }
    }

    /**
     * Same sequence as forwardStartHandler, but with command value 5 written to register "2000".
     */
    @FXML
    public void passiveStopHandler() {
        try {
            Updater.getInstance().stop();
            //Communication aktivieren
            setCommunication(2);

            //Freigabe Register schreiben (passive Stopp-Funktion)
            SerialCommunicationHandler.getInstance().write(("2000"), 5, false);

            //Daten aktualisieren
            SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());


            //Communication zurücksetzen
            setCommunication(0);
            Updater.getInstance().start();
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showWriteExceptionDialog(e);
            restoreAfterFailedCommand();
        }
    }

    /**
     * Same sequence as forwardStartHandler, but with command value 3 written to register "2000".
     */
    @FXML
    public void forwardJogHandler() {
        try {
            Updater.getInstance().stop();
            //Communication aktivieren
            setCommunication(2);

            //Freigabe Register schreiben
            SerialCommunicationHandler.getInstance().write(("2000"), 3, false);


            //Daten aktualisieren
            SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());

            //Communication zurücksetzen
            setCommunication(0);
            Updater.getInstance().start();
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showWriteExceptionDialog(e);
            restoreAfterFailedCommand();
        }
    }

    /**
     * Same sequence as forwardStartHandler, but with command value 4 written to register "2000".
     */
    @FXML
    public void reverseJogHandler() {
        try {
            Updater.getInstance().stop();
            //Communication aktivieren
            setCommunication(2);

            //Freigabe Register schreiben
            SerialCommunicationHandler.getInstance().write(("2000"),4, false);

            //Daten aktualisieren
            SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());

            //Communication zurücksetzen
            setCommunication(0);
            Updater.getInstance().start();
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showWriteExceptionDialog(e);
            restoreAfterFailedCommand();
        }
    }

    /**
     * Same sequence as forwardStartHandler, but with command value 6 written to register "2000".
     */
    @FXML
    public void activeStopHandler() {
        try {
            Updater.getInstance().stop();
            //Communication aktivieren
            setCommunication(2);

            //Freigabe Register schreiben (Brems-Funktion)
            SerialCommunicationHandler.getInstance().write(("2000"), 6, false);

            //Daten aktualisieren
            SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());

            //Communication zurücksetzen
            setCommunication(0);
            Updater.getInstance().start();
        } catch (Exception e) {
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showWriteExceptionDialog(e);
            restoreAfterFailedCommand();
        }
    }


    public boolean isLoggingRunning() {
        return loggingRunning;
    }

    public Label getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Fires the start/stop button so that the same handler cancels and replaces the timer; when
     * logging is not running this does nothing.
     */
    public void stopLogging(){
        if(loggingRunning){
            btn_Start_Stop_Logging.fire();
        }
    }
}
