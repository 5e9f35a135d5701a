/*
 * Drives the Logging view of two devices, added at units 1 and 2, against one StandIn register
 * image seeded in a single call. It checks that the table gains rows while logging runs and stops
 * gaining them once stopped, and how register values turn into row texts. It also checks that
 * leaving the view while logging runs asks first, and that a drive command works from this view.
 * Each test reaches the view through showLogging, which stops refresh, ticks constant refresh and
 * selects the Logging item. Teardown stops refresh and disconnects before stopping StandIn.
 */
package com.telratec.fuSoftware.View.RightPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telratec.fuSoftware.FxTestBase;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AbstractTreeItem;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.StandIn;
import com.telratec.fuSoftware.Util.Settings;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tree's "Logging" view of an ST500 and an ST600 against the stand-in, with constant refresh on. */
class LoggingViewTest extends FxTestBase {
    /**
     * Started once in devices() and stopped in stopStandIn(); the ST500 registers (0x70xx) and the
     * ST600 ones (0x11xx) live in the same image.
     */
    private static StandIn standIn;
    private static Device st500;
    private static Device st600;

    @BeforeAll
    static void devices() throws Exception {
        // Both settings are made before addDevice, so the devices are added under them.
        Settings.getInstance().setUpdateOnConnect(true);
        setConstantRefresh(false);
        // The leading arguments are unit addresses and must match the addresses passed to
        // addDevice below.
        standIn = StandIn.start("1", "2",
                // ST500 D0: 50.00 Hz, 1.20 A, 1450 rpm, AI1 2.50 V, 40 °C (the view writes its own unit texts)
                "0x7000=5000", "0x7004=120", "0x700E=1450", "0x7009=250", "0x7029=40",
                // ST600 P17: 30.00 Hz (P17.00), 3.5 A, 900 rpm
                "0x1100=3000", "0x1104=35", "0x1105=900");
        st500 = addDevice("Logging ST500", "ST500", 1);
        st600 = addDevice("Logging ST600", "ST600", 2);
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        stopRefreshAndDisconnect();
        standIn.stop();
    }

    @Test
    void st500LoggingAddsARowPerIntervalUntilStopped() throws Exception {
        showLogging(st500);
        TableView<LoggingTableEntry> table = table();
        // The count is taken first, so the row checks below hold even when the table is not empty
        // on entry.
        int before = fx(() -> table.getItems().size());
        assertEquals(250, fx(() -> ((javafx.scene.control.Spinner<?>) node("#spi_speed")).getValue())); // the minimum

        // The same button both starts and stops logging, as the two fires and the isLoggingRunning
        // checks around them show.
        fx(() -> startStop().fire());
        assertTrue(ViewController.getInstance().getLoggingController().isLoggingRunning());
        waitUntil(() -> rows(table) >= before + 3, "three rows");
        fx(() -> startStop().fire());
        assertFalse(ViewController.getInstance().getLoggingController().isLoggingRunning());
        // The first pause lets a row already under way land. The count taken then must not change
        // over the next 800 ms, more than three 250 ms intervals, which shows no timer still adds
        // rows.
        Thread.sleep(300);
        int stopped = rows(table);
        Thread.sleep(800);
        assertEquals(stopped, rows(table));

        LoggingTableEntry last = fx(() -> table.getItems().get(table.getItems().size() - 1));
        // The time text must be three two-digit fields joined by dots, then a colon and three
        // digits, e.g. "12.34.56:789".
        assertTrue(last.getTime().matches("\\d\\d\\.\\d\\d\\.\\d\\d:\\d{3}"), last.getTime());
        // Raw values are scaled into texts: 5000 at 0x7000 gives "50 Hz", 120 at 0x7004 gives "1.2
        // mA" and 250 at 0x7009 gives "2.5 Volt" (each divided by 100). 1450 and 40 stay as they
        // are.
        assertEquals(List.of("50 Hz", "1.2 mA", "1450 pro Min", "2.5 Volt", "40 °C"), List.of(last.getCurrentFrequency(),
                last.getMotorcurrent(), last.getEnginespeed(), last.getVoltageAI1(), last.getEnginetemperature()));
    }

    @Test
    void st600LoggingAddsRowsAndLeavingTheViewAsksWhetherToStop() throws Exception {
        // The item is kept so the selection after the cancelled leave can be compared against it
        // by identity.
        TreeItem<AbstractTreeItem> logging = showLogging(st600);
        TableView<LoggingTableEntry> table = table();
        int before = fx(() -> table.getItems().size());
        fx(() -> startStop().fire());
        waitUntil(() -> rows(table) >= before + 2, "two rows");
        LoggingTableEntry last = fx(() -> table.getItems().get(table.getItems().size() - 1));
        // ST600 texts carry no unit: 3000 at 0x1100 shows as "30", 35 at 0x1104 as "3.5", and 900
        // is unchanged.
        assertEquals(List.of("30", "3.5", "900"), List.of(last.getCurrentFrequency(), last.getMotorcurrent(), last.getEnginespeed()));

        // leaving while logging runs asks; cancel keeps the view and the logging
        fxLater(() -> {
            // fxLater is used because selecting another item opens a confirmation that waits for a
            // button. The test answers it with press while the selection call is still pending.
            tree().getSelectionModel().select(st600.getOverview());
            return null;
        });
        press(waitForWindow(text("alert.stopLogging.title")), ButtonType.CANCEL);
        // After Cancel the selection returns to the Logging item only later, so the test waits for
        // it rather than reading it at once.
        waitUntil(() -> selected() == logging, "Logging selected again");
        assertTrue(ViewController.getInstance().getLoggingController().isLoggingRunning());

        // OK stops it and shows the new view
        fxLater(() -> {
            tree().getSelectionModel().select(st600.getOverview());
            return null;
        });
        press(waitForWindow(text("alert.stopLogging.title")), ButtonType.OK);
        // After OK the overview becomes the selection and logging must have stopped.
        waitUntil(() -> selected() == st600.getOverview(), "Overview selected");
        assertFalse(ViewController.getInstance().getLoggingController().isLoggingRunning());
    }

    @Test
    void st600DriveCommandOnADroppedLinkIsReportedAndTheRefreshResumes() throws Exception {
        // Register 0x0002 is not seeded in this class, so it reads 0, and only the safety warning
        // comes, not the second warning the Overview tests confirm.
        showLogging(st600);
        fxLater(() -> {
            ((CheckBox) node("#Sicherheitsschalter")).fire();
            return null;
        });
        press(waitForWindow(text("alert.safetyswitch.titel")), ButtonType.OK); // P00.02 = 0: free for control
        failedCommandIsReportedAndRefreshResumes("#btn_Vorwärtsstart");
    }

    /** Selects the device's Logging item in the tree with constant refresh on, as the user does. */
    private static TreeItem<AbstractTreeItem> showLogging(Device device) throws Exception {
        // The Logging item is taken as the third child of the overview's parent, so this depends
        // on the tree keeping the device's items in that order.
        TreeItem<AbstractTreeItem> logging = device.getOverview().getParent().getChildren().get(2);
        // Refresh is stopped before the constant-refresh box is ticked and the view is switched,
        // both done in one fx call.
        stopRefresh();
        fx(() -> {
            ViewController.getInstance().getRootLayoutController().getConstantRefresh().setSelected(true);
            ViewController.getInstance().setSelectedView(logging);
        });
        // assertSame checks that the tree now selects this very item, not an equal one.
        assertSame(logging, selected());
        return logging;
    }

    private static TreeItem<AbstractTreeItem> selected() {
        try {
            // Any exception gives null, so the call can sit inside waitUntil conditions without
            // throwing.
            return fx(() -> tree().getSelectionModel().getSelectedItem());
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static TableView<LoggingTableEntry> table() {
        // The cast is unchecked: node returns a plain node, and the rows are taken to be
        // LoggingTableEntry.
        return (TableView<LoggingTableEntry>) node("#tableView");
    }

    private static Button startStop() {
        return (Button) node("#btn_Start_Stop_Logging");
    }

    private static int rows(TableView<?> table) {
        try {
            // -1 on any exception makes a ">= count" condition false instead of throwing, so
            // waitUntil keeps polling.
            return fx(() -> table.getItems().size());
        } catch (Exception e) {
            return -1;
        }
    }
}
