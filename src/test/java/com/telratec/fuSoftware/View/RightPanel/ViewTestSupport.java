package com.telratec.fuSoftware.View.RightPanel;

import com.telratec.fuSoftware.FxTestBase;
import com.telratec.fuSoftware.ModelController.BaudRate;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.ModelController.ViewController;

import java.util.concurrent.TimeUnit;

import javafx.scene.Node;

/** Helpers of the overview and logging tests: devices on the stand-in, constant refresh, lookups in the right pane. */
abstract class ViewTestSupport extends FxTestBase {

    /** Adds a device that answers (all its registers are read behind the progress dialog) and returns it. */
    static Device add(String name, String model, int address) throws Exception {
        fx(() -> SerialCommunicationHandler.getInstance().disconnect());
        clearEvenParity(model);
        fxLater(() -> DeviceHandler.getInstance().initializeNewDevice(name,
                new SerialPortConfig(BaudRate.BAUD_RATE_19200, address, "ttyUSB0", model), true)).get(60, TimeUnit.SECONDS);
        return DeviceHandler.getInstance().getSelectedDevice();
    }

    /**
     * Before a view of the device is selected (which reconnects): switches "constant refresh" off and lets a running
     * refresh end, so that it does not use the link while the view reconnects.
     */
    static void stopRefresh(Device device) throws Exception {
        fx(() -> {
            ViewController.getInstance().getRootLayoutController().getConstantRefresh().setSelected(false);
            Updater.getInstance().stop();
        });
        Thread.sleep(500);
        clearEvenParity(device.getConfig().getDevice());
    }

    static void setConstantRefresh(boolean on) throws Exception {
        fx(() -> ViewController.getInstance().getRootLayoutController().getConstantRefresh().setSelected(on));
    }

    /**
     * Over the stand-in's pty, jSerialComm refuses to open the port with even parity (ST600/ST300) right after an
     * even-parity session: the pty drops PARENB and jSerialComm's check of the applied settings fails. One open
     * without parity (as for an ST500) in between clears it. A real serial adapter does not need this.
     */
    private static void clearEvenParity(String model) throws Exception {
        if (!"ST500".equals(model)) {
            fx(() -> {
                SerialCommunicationHandler.getInstance().disconnect();
                SerialCommunicationHandler.getInstance().connect(new SerialPortConfig(BaudRate.BAUD_RATE_19200, 1, "ttyUSB0", "ST500"));
                SerialCommunicationHandler.getInstance().disconnect();
                return null;
            });
        }
    }

    /** Ends the test class: refresh off, link closed. */
    static void stopAll() throws Exception {
        fx(() -> {
            ViewController.getInstance().getRootLayoutController().getConstantRefresh().setSelected(false);
            Updater.getInstance().stop();
        });
        Thread.sleep(500);
        fx(() -> SerialCommunicationHandler.getInstance().disconnect());
    }

    static Node node(String id) {
        return ViewController.getInstance().getRootLayoutController().getAnchorPaneRight().lookup(id);
    }
}
