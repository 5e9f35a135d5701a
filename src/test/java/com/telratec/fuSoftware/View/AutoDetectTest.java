/*
 * Drives the device search dialog against a StandIn started at address 1. The two tests run in
 * order. The first expects the success header and exactly one new tree device, on ttyUSB0 with the
 * chosen model. The second stops the StandIn and expects the error header with the tree unchanged.
 * autoDetect opens the dialog on the JavaFX thread without waiting for it. It then picks the
 * model, starts the search, answers the result alert and only then joins the dialog's future.
 */
package com.telratec.fuSoftware.View;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telratec.fuSoftware.FxTestBase;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.StandIn;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TreeItem;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Order matters: test 2 stops the StandIn, which test 1 needs running.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AutoDetectTest extends FxTestBase {
    private static StandIn standIn;

    @BeforeAll
    static void startStandIn() throws Exception {
        standIn = StandIn.start("1");
    }

    @AfterAll
    static void stopStandIn() {
        standIn.stop();
    }

    /** Runs auto-detect for the model and answers its result alert; returns the alert's header. */
    @SuppressWarnings("unchecked")
    private static String autoDetect(String model) throws Exception {
        // Not awaited here, because the dialog holds this call until it closes; the future is
        // joined at the end.
        CompletableFuture<Void> dialogDone = fxLater(() -> {
            ViewController.getInstance().showSearchDevicesDialog();
            return null;
        });
        Stage dialog = waitForWindow(text("addDialog.SearchDevices.title"));
        fx(() -> ((ComboBox<String>) lookup(dialog, "cmbDevice")).setValue(model));
        click(dialog, "addDialog.SearchDevices.start");
        // Both outcomes come under the success title, so only the returned header tells them
        // apart.
        Stage alert = waitForWindow(text("device.automation.success.title"));
        String header = fx(() -> dialogPane(alert).getHeaderText());
        press(alert, ButtonType.OK);
        // Waits up to 60 seconds for the dialog's call to return once the alert is closed.
        dialogDone.get(60, TimeUnit.SECONDS);
        return header;
    }

    private static List<Object> treeDevices() throws Exception {
        return fx(() -> tree().getRoot().getChildren().stream().map(TreeItem::getValue).collect(Collectors.toList()));
    }

    @Test
    @Order(1)
    void findsTheStandInForTheChosenModel() throws Exception {
        List<Object> before = treeDevices();
        assertEquals(text("device.automation.success.header"), autoDetect("ST500"));

        List<Object> added = treeDevices();
        // Removing the earlier children leaves just the device this search added, whatever other
        // tests put in the tree.
        added.removeAll(before);
        assertEquals(1, added.size());
        Device device = (Device) added.get(0);
        assertEquals("ttyUSB0", device.getConfig().getPortName());
        assertEquals("ST500", device.getConfig().getDevice());
        // Disconnects before test 2 stops the StandIn.
        clickMenu("rootLayout.top.Communication.Disconnect").get(10, TimeUnit.SECONDS);
    }

    @Test
    @Order(2)
    void reportsNothingFoundWhenTheStandInIsDown() throws Exception {
        standIn.stop();
        List<Object> before = treeDevices();
        assertEquals(text("device.automation.error.header"), autoDetect("ST600"));
        assertEquals(before, treeDevices());
    }
}
