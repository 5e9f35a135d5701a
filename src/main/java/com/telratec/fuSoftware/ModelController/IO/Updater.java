/*
 * Polls a serial Modbus device in the background through a singleton JavaFX Service. While the
 * link is up, each pass walks the registered parameter groups in order, refreshes their registers
 * through SerialCommunicationHandler and posts status-label and table updates to the JavaFX
 * thread. While the link is down, the task instead tries to connect with the current device's
 * config. The group list, the device and the error counter are fields shared by the caller, the
 * task thread and the JavaFX thread. Every mutator cancels and resets the service before changing
 * them, so start() must be called afterwards to resume polling.
 */
package com.telratec.fuSoftware.ModelController.IO;

import com.ghgande.j2mod.modbus.ModbusIOException;
import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.ParameterGroup;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.Y0;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.NonVisibleDeviceRegister;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.SerialIOUtils;
import com.telratec.fuSoftware.Util.Settings;
import com.telratec.fuSoftware.View.Dialog.AddDialog.AddDeviceDialogController;
import com.telratec.fuSoftware.View.RightPanel.ParameterGroupController;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Singleton service. Each start or restart creates a fresh polling task through createTask, and
 * every task reads the same fields of this instance.
 */
public class Updater extends Service<Void> {
    /**
     * Milliseconds the task sleeps after each group, whether the refresh worked or failed. With
     * three groups, one full pass takes at least 300 ms plus the serial traffic.
     */
    public static int UPDATE_SPEED = 100;
    private static Updater instance;
    private List<ParameterGroup> parameterGroups;
    private Device device;
    /**
     * Number of ModbusIOExceptions in a row. Each successful refresh sets it back to zero, and the
     * task thread and the connection-lost dialog on the JavaFX thread both write it.
     */
    private int errorCount = 0;
    /**
     * Read from Settings once, when the singleton is built. A later change to the retry setting
     * does not reach this instance.
     */
    private int connectionLostThreshold = Settings.getInstance().getCommunicationRetry();

    /**
     * Cleared by start() and set by the task once a parameter-group pane is shown in the right
     * panel.
     */
    private boolean updated;

    /**
     * Private constructor as this class is a singleton
     */
    private Updater() {
        parameterGroups = new ArrayList<>();
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static Updater getInstance() {
        if (instance == null) {
            instance = new Updater();
        }

        return instance;
    }

    /**
     * Set to true after the reconnect button in the connection-lost dialog leads to a reconnect
     * that throws nothing.
     */
    private boolean wasConnected = false;

    /**
     * Stops polling and returns the service to READY before swapping the device. Nothing restarts
     * it, so the caller must call start() afterwards.
     */
    public void changeDevice(Device device) {
        cancel();
        reset();
        this.device = device;
    }

    /**
     * Groups are polled in insertion order. Adding the same group twice makes it polled twice per
     * pass.
     */
    public void add(ParameterGroup parameterGroup) {
        cancel();
        reset();
        parameterGroups.add(parameterGroup);
    }

    /**
     * Appends to the current list rather than replacing it; call clear() first to replace the
     * groups.
     */
    public void addAll(List<ParameterGroup> parameterGroups) {
        cancel();
        reset();
        this.parameterGroups.addAll(parameterGroups);
    }

    public void clear() {
        cancel();
        reset();
        parameterGroups.clear();
    }

    /**
     * Cancelling interrupts the task's sleep, and the many isCancelled checks end the loop at the
     * next step. reset() brings the service back to READY so start() can run it again.
     */
    public void stop() {
        cancel();
        reset();
    }

    /**
     * Stops polling before closing the shared serial link, so the task does not keep refreshing
     * over a closed port. The label change is queued with Platform.runLater and runs on the JavaFX
     * thread.
     */
    public void disconnect() {
        stop();
        SerialCommunicationHandler.getInstance().disconnect();

        Platform.runLater(() -> ViewController.getInstance().getRootLayoutController().getPortStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.disconnected")));
    }

    /**
     * Starts only when a device is selected and the constant-refresh box is checked; otherwise the
     * call does nothing at all. Service.start throws outside READY, so any other state (running,
     * cancelled, succeeded, failed) goes through restart, which cancels, resets and starts.
     */
    @Override
    public void start() {
        updated = false;
        System.out.println("Updater gestartet");
        if (DeviceHandler.getInstance().getSelectedDevice() != null && ViewController.getInstance().getRootLayoutController().getConstantRefresh().isSelected()) {

            if (getState() != Worker.State.READY) {
                super.restart();
            } else {
                super.start();
            }
        }
    }
    /**
     * Service hook the JavaFX thread calls when the state becomes RUNNING; it only prints a trace
     * line.
     */
    protected void running() {
        System.out.println("aa");
    }


    /**
     * Hook for the CANCELLED state. It is empty, so cancelling does no cleanup beyond what stop()
     * and the mutators do.
     */
    protected void cancelled() {


    }

    @Override
    protected Task<Void> createTask() {
        return new Task<>() {
            @Override
            protected Void call() throws Exception {
                // Each turn of the loop is either one full pass over the groups or one connect
                // attempt. It ends on cancellation, or when a connect attempt throws.
                while (true) {
                    if (isCancelled()) {
                        break;
                    }

                    if (SerialCommunicationHandler.getInstance().isConnected()) {
                        // The shared list is read directly, so the groups in it at this moment are
                        // the ones refreshed in this pass.
                        for (ParameterGroup parameterGroup : parameterGroups) {
                            if (isCancelled()) {
                                return null;
                            }
                            try {
                                // Picks the refresh mode per group. If the first register is
                                // non-visible or the group is Y0, the full register list is
                                // refreshed; otherwise the group is cast to VisibleParameterGroup
                                // and only its device registers are fast-refreshed. An empty
                                // register list makes get(0) throw, even for Y0, and that lands in
                                // handleException's general branch.
                                if (parameterGroup.getRegisters().get(0) instanceof NonVisibleDeviceRegister
                                        || parameterGroup instanceof Y0) {
                                    if (isCancelled()) {
                                        return null;
                                    }
                                    SerialCommunicationHandler.getInstance().refresh(parameterGroup.getRegisters());
                                    errorCount = 0; // only errors in a row count towards a lost connection

                                    // Each label update has its own try/catch, so a controller
                                    // that is not available yet does not throw on the JavaFX
                                    // thread. The three updates show the port as connected, the
                                    // logging status as stopped and the overview as connected.
                                    Platform.runLater(() ->  {
                                        try {
                                        ViewController.getInstance().getRootLayoutController().getPortStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.connected"));
                                    } catch (Exception e) {
                                        }});
                                    Platform.runLater(() ->  {
                                        try {
                                            ViewController.getInstance().getLoggingController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.overview.controlPanel.stopped"));
                                        } catch (Exception e) {
                                        }
                                    });

                                    Platform.runLater(()-> {
                                        try {
                                            ViewController.getInstance().getOverviewController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.connected"));
                                        }catch (Exception e) {
                                        };

                                    });
                                } else {
                                    if (isCancelled()) {
                                        return null;
                                    }
                                    // This cast throws ClassCastException for a group that is
                                    // neither Y0, led by a non-visible register, nor a
                                    // VisibleParameterGroup; handleException reports it through
                                    // the exception dialog.
                                    SerialCommunicationHandler.getInstance().refreshFast(((VisibleParameterGroup) parameterGroup).getDeviceRegisters());
                                    errorCount = 0; // only errors in a row count towards a lost connection

                                    Platform.runLater(() ->  {
                                        try {
                                            ViewController.getInstance().getRootLayoutController().getPortStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.connected"));
                                        } catch (Exception e) {
                                        }
                                    });
                                    Platform.runLater(() ->  {
                                        try {
                                            ViewController.getInstance().getLoggingController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.overview.controlPanel.stopped"));
                                        } catch (Exception e) {
                                        }
                                    });

                                    Platform.runLater(()-> {
                                        try {
                                            ViewController.getInstance().getOverviewController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.connected"));
                                        }catch (Exception e) {
                                        };
                                    });

                                    // The pane type is checked on the task thread at this moment,
                                    // not on the JavaFX thread.
                                    if (ViewController.getInstance().getRightPaneController() instanceof ParameterGroupController && !updated) {
                                        updated = true;
                                    }
                                    Platform.runLater(() ->  {
                                        try {
                                            ViewController.getInstance().getRootLayoutController().getPortStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.connected"));
                                        } catch (Exception e) {
                                        }
                                    });
                                    Platform.runLater(() ->  {
                                        try {
                                            ViewController.getInstance().getLoggingController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.overview.controlPanel.stopped"));
                                        } catch (Exception e) {
                                        }
                                    });

                                    Platform.runLater(()-> {
                                        try {
                                            ViewController.getInstance().getOverviewController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.connected"));
                                        }catch (Exception e) {
                                        };
                                    });
                                    if (isCancelled()) {
                                        return null;
                                    }
                                    // Repaints the parameter table so its cells show the values
                                    // just read. The pane is checked again when the runnable runs,
                                    // because the user may have switched views since it was
                                    // queued.
                                    Platform.runLater(() ->  {
                                        if (ViewController.getInstance().getRightPaneController() instanceof ParameterGroupController) {
                                            ((ParameterGroupController) ViewController.getInstance().getRightPaneController()).getDeviceRegisterTableView().refresh();
                                        }
                                        });
                                    Platform.runLater(() ->  {
                                        try {
                                            ViewController.getInstance().getRootLayoutController().getPortStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.connected"));
                                        } catch (Exception e) {
                                        }
                                    });
                                    Platform.runLater(() ->  {
                                        try {
                                            ViewController.getInstance().getLoggingController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.overview.controlPanel.stopped"));
                                        } catch (Exception e) {
                                        }
                                    });

                                    Platform.runLater(()-> {
                                        try {
                                            ViewController.getInstance().getOverviewController();
                                        }catch (Exception e) {
                                        };
                                    });

                                        Platform.runLater(()-> {
                                            try {
                                                ViewController.getInstance().getOverviewController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.connected"));
                                            }catch (Exception e) {
                                            }
                                        });
                                    if (isCancelled()) {
                                        return null;
                                    }
                                }
                            } catch (Exception e) {
                                // A failing group does not end the pass. After the error is
                                // handled and the sleep is done, polling goes on with the next
                                // group, which lets errorCount grow across groups.
                                handleException(e);
                                if (isCancelled()) {
                                    return null;
                                }
                            }
                            // This sleep is outside the try, so the InterruptedException raised
                            // when stop() cancels the task leaves call() at once.
                            Thread.sleep(UPDATE_SPEED);

                            if (isCancelled()) {
                                return null;
                            }
                        }
                    } else {
                        // Falls back to the selected device and keeps it in the field, so later
                        // connect attempts and reconnectToDevice use it too.
                        if (device == null) {
                            device = DeviceHandler.getInstance().getSelectedDevice();
                        }
                        try {
                            if (!isCancelled()) {
                                // On success, the next turn of the loop takes the polling branch.
                                // If no device is selected, device.getConfig() throws
                                // NullPointerException, which handleException reports as the
                                // port-in-use dialog.
                                SerialCommunicationHandler.getInstance().connect(device.getConfig());
                            } else {
                                return null;
                            }
                        } catch (Exception e) {
                            handleException(e);
                            // Any connect failure ends the task normally, so polling stays off
                            // until start() is called again.
                            return null;
                        }
                    }
                }

                return null;
            }
        };
    }

    /**
     * The argument is only checked for null. The single shared handler is disconnected whichever
     * device is passed.
     */
    public void disconnectFromDevice(Device device) {
        if (device != null) {
            SerialCommunicationHandler.getInstance().disconnect();
        }
    }

    /**
     * Order: stop polling and close the link, connect again, then check that the device answers.
     * Only if it answers is refresh checked, the device's data updated, the device selected and
     * its overview shown. If the check fails, the method returns quietly with the port left open.
     * Exceptions from connect reach the caller.
     */
    public void reconnectToDevice() throws Exception {

        if (device == null) {
            device = DeviceHandler.getInstance().getSelectedDevice();
        }
        try {
            // Updater.disconnect() already closes the serial link; its failure is only printed, so
            // the explicit disconnect below still runs.
            Updater.getInstance().disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SerialCommunicationHandler.getInstance().disconnect();
            SerialCommunicationHandler.getInstance().connect(device.getConfig());
                boolean deviceFound = SerialIOUtils.getInstance().checkForDeviceTask(device.getConfig());
            if (deviceFound) {
                ViewController.getInstance().getRootLayoutController().getConstantRefresh().selectedProperty().setValue(true);
                SerialIOUtils.getInstance().updateDeviceTask(device);
                DeviceHandler.getInstance().setSelectedDevice(device);
                System.out.println("Device: " + device);
                System.out.println("DeviceHandler: " + DeviceHandler.getInstance().getDevices().size());
                ViewController.getInstance().setSelectedView(device.getOverview());


        }
    }

    public boolean isWasConnected() {
        return wasConnected;
    }

    public void setWasConnected(boolean wasConnected) {
        this.wasConnected = wasConnected;
    }

    /**
     * Sorts errors into three cases. ModbusIOException is counted toward a lost connection.
     * NullPointerException is treated as a port already in use. Anything else is logged and shown
     * in the exception dialog without touching errorCount.
     */
    private void handleException(Exception e) {
        if (e instanceof ModbusIOException) {
            // Once the count has reached the threshold, the dialog was already scheduled when it
            // got there, so later errors only stop the service. For example, with a threshold of
            // 3: errors one and two raise the count, the third makes it 3 and shows the dialog,
            // and the fourth stops the service.
            if (errorCount >= connectionLostThreshold) {
                Platform.runLater(this::stop); // a Service is stopped on the JavaFX thread; the loss is reported already
                return;
            }

            errorCount += 1;

            // If error reporting is off, no dialog appears, but the next Modbus error after the
            // threshold still stops the service through the branch above.
            if (errorCount >= connectionLostThreshold && Settings.getInstance().isReportComError()) {
                // A short task on its own daemon thread only queues the dialog on the JavaFX
                // thread. Being a daemon, the thread does not keep the JVM alive.
                Task<Void> errorMsg = new Task<>() {
                    @Override
                    protected Void call() throws Exception {
                        Platform.runLater(() -> {

                            // Unchecking constant refresh first means start() will not resume
                            // polling until the box is checked again, for example by a successful
                            // reconnect.
                            ViewController.getInstance().getRootLayoutController().getConstantRefresh().selectedProperty().set(false);
                            Alert alert = new Alert(Alert.AlertType.ERROR);
                            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.connectionLost.title"));
                            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.connectionLost.header"));
                            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.connectionLost.text"));
                            ButtonType reconnectButton = new ButtonType(I18nUtils.getInstance().getNames().getReferenceString("alert.connectionLost.rebuild"));
                            alert.getButtonTypes().setAll(reconnectButton, ButtonType.CANCEL);
                            // showAndWait runs a nested event loop, so queued label updates and
                            // other runLater work still run while the dialog is open.
                            Optional<ButtonType> result = alert.showAndWait();
                            if (result.isPresent() && result.get() == reconnectButton) {
                                try {
                                    reconnectToDevice();
                                    System.out.println("reconnectToDevice");
                                    wasConnected = true;
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    System.out.println("test");
                                }
                            }
                            if (Updater.this.isRunning()) { // the connection was rebuilt and the updater runs again
                                errorCount = 0;
                                return;
                            }
                            // Reached when Cancel is pressed, or when the reconnect failed or left
                            // the service stopped. Polling is stopped, the counter cleared and the
                            // status labels switched to disconnected.
                            stop();
                            errorCount = 0;
                            System.out.println(AddDeviceDialogController.getPort());
                            try {
                                Platform.runLater(() -> {
                                    try {
                                        ViewController.getInstance().getRootLayoutController().getPortStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.bottom.SerialPortStatus.disconnected"));
                                    } catch (Exception e) {

                                    }
                                });
                            } catch (Exception e) {

                            }
                            Platform.runLater(() -> {
                                try {
                                    ViewController.getInstance().getLoggingController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.overview.controlPanel.disconnected"));
                                } catch (Exception e) {
                                    System.out.printf("getLoggingController: " + e.getMessage());
                                }
                            });
                            try {
                                Platform.runLater(() -> {
                                    try {
                                        ViewController.getInstance().getOverviewController().getDeviceStatus().setText(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.overview.controlPanel.disconnected"));
                                    } catch (Exception e) {
                                    }
                                });
                            }catch (Exception e)
                            {

                            }
                            System.out.println("disconnect");
                        }


                        );
                        return null;
                    }
                };

                Thread thread = new Thread(errorMsg);
                thread.setDaemon(true);
                thread.start();

            }
            // Logs only the errors counted above. Errors at or past the threshold return early
            // without logging.
            Main.logger.warn(e.getMessage());
        } else if (e instanceof NullPointerException) {
            // Disconnecting, including stopping the service, and unchecking refresh happen before
            // the dialog, so no polling runs while it is shown. The dialog is owned by the primary
            // stage.
            Platform.runLater(() -> { // called by the update task: the Service and the dialog belong to the JavaFX thread
                disconnect();

                ViewController.getInstance().getRootLayoutController().getConstantRefresh().selectedProperty().set(false);

                Main.logger.warn("Port probably in use already", e);
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("errorDialog.portInUse.title"));
                alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("errorDialog.portInUse.header"));
                alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("errorDialog.portInUse.content"));
                alert.initOwner(ViewController.getInstance().getPrimaryStage());
                alert.showAndWait();
            });
        } else {
            // Logged with its stack trace and handed to the exception dialog. errorCount is
            // unchanged, so such errors neither add to nor break the run of Modbus errors.
            Main.logger.error(e.getMessage(), e);

            ViewController.getInstance().showExceptionDialog(null, null, null, e);
        }
    }
}
