/*
 * Drives the Overview view of three devices, added at units 1, 2 and 3, against one StandIn
 * register image. It checks that terminal circles light up and that analog inputs and status text
 * follow the seeded monitoring registers, that the register table holds the expected group, and
 * that clicking a terminal describes its function. It also checks that the six drive buttons stay
 * disabled until the safety switch is ticked, and that each button writes its command value to
 * register 0x2000. Tests share the image: the ST500 control test writes F00B = 4 and the ST600 one
 * writes 0002 = 0, which the ST300 test undoes before relying on the second warning.
 */
package com.telratec.fuSoftware.View.RightPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telratec.fuSoftware.FxTestBase;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.StandIn;
import com.telratec.fuSoftware.Util.Settings;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tree's "Overview" of an ST500, ST600 and ST300 against the stand-in: live terminals, functions, control panel,
 * and a command on a dropped link.
 */
class OverviewTest extends FxTestBase {
    /**
     * Order matters: the loops pair the i-th button with command value i + 1, so
     * #btn_Vorwärtsstart gives 1 and #btn_Bremsen gives 6.
     */
    private static final List<String> DRIVE_BUTTONS = List.of("#btn_Vorwärtsstart", "#btn_Rückwärtsstart",
            "#btn_VorwärtsJOG", "#btn_RückwärtsJOG", "#btn_Freierhalt", "#btn_Bremsen");
    private static StandIn standIn;
    private static Device st500;
    private static Device st600;
    private static Device st300;

    @BeforeAll
    static void devices() throws Exception {
        Settings.getInstance().setUpdateOnConnect(true);
        setConstantRefresh(false);
        // one register image for all three addresses; the ST500 and ST600/ST300 monitoring registers do not overlap
        standIn = StandIn.start("1", "2", "3",
                // ST500: forward running, DI1+DI3, RO2, AI1 2.50 V, AI2 10.00 V, 50.00 Hz, DI1 = 2, RO1 = 1, F0.11 = 0
                "0x3000=1", "0x7007=5", "0x7008=16", "0x7009=250", "0x700A=1000", "0x7000=5000", "0xF100=2",
                "0xF202=1", "0xF00B=0",
                // ST600/ST300: 30.00 Hz, DI2+HDIB, Y1, AI1 3.30 V, AI2 5.00 V, DI2 = 2, Y1 = 2, P00.02 = 1, 0x0001 = 7
                "0x1101=3000", "0x110C=34", "0x110D=1", "0x1113=330", "0x1114=500", "0x0501=2", "0x0601=2",
                "0x0002=1", "0x0001=7");
        // Units 1 to 3 match the start call. The ST600 and ST300 read the same 0x11xx and 0x0xxx
        // values, so both see DI2, Y1 and AI1 at 3.3.
        st500 = addDevice("Overview ST500", "ST500", 1);
        st600 = addDevice("Overview ST600", "ST600", 2);
        st300 = addDevice("Overview ST300", "ST300", 3);
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        stopRefreshAndDisconnect();
        standIn.stop();
    }

    @Test
    void st500OverviewFollowsTheMonitoringRegistersAndShowsTheFunctions() throws Exception {
        // A concurrent set is used because the listener adds texts on the FX side while waitUntil
        // reads them from the test thread. It also catches a status text that is shown only
        // briefly.
        Set<String> statusTexts = ConcurrentHashMap.newKeySet();
        showOverview(st500, true, statusTexts);

        assertInstanceOf(OverviewController.class, ViewController.getInstance().getRightPaneController());
        // 0x7007 = 5 has bits 0 and 2 set, which the check ties to DI1 and DI3; 0x7008 = 16 has
        // only bit 4, tied to RO2.
        waitUntil(() -> red("#digitalInput1") && red("#digitalInput3") && red("#relayOutput2"), "DI1, DI3 and RO2 on");
        // Checked once after the wait, so these must still be off while the lit ones show.
        assertFalse(red("#digitalInput2") || red("#digitalInput8") || red("#digitalOutput1") || red("#relayOutput1"));
        // AI1 250 shows as "2.5" and AI2 1000 as "10.0": divided by 100, with one decimal.
        waitUntil(() -> "2.5".equals(text(node("#analogousInput1"))) && "10.0".equals(text(node("#analogousInput2"))),
                "AI1 and AI2");
        waitUntil(() -> statusTexts.contains(text("rightPanel.overview.controlPanel.running")), "status running forward");

        TableView<?> table = (TableView<?>) node("#deviceRegisterTableView");
        // assertSame shows the table holds the D0 group's own register list.
        assertSame(st500.getParameterGroups().getD0().getRegisters(), fx(() -> table.getItems()));
        // Column 2 of row 0 is D0.00; 0x7000 = 5000 appears there as "50.00", with two decimals.
        waitUntil(() -> "50.00".equals(cell(table, 2, 0)), "D0.00 shown as 50.00 Hz");

        // The inputs area then holds the description text, DI1's function value 2 from 0xF100, and
        // its name.
        click("#digitalInput1");
        assertEquals(text("device.overview.ports.digitalInputs.1.description") + ": 2 (Reverse run (REV))",
                fx(() -> ((TextArea) node("#inputsArea")).getText()));
        // RO1's value 1 comes from 0xF202.
        click("#relayOutput1");
        assertEquals(text("device.overview.ports.relayOutputs.1.description") + ": 1 (Drive running)",
                fx(() -> ((TextArea) node("#outputsArea")).getText()));
    }

    @Test
    void st500ControlPanelNeedsTheSafetySwitchAndWritesEachCommand() throws Exception {
        showOverview(st500, false, null);
        // All six drive buttons are disabled before the safety switch is ticked.
        assertTrue(fx(() -> DRIVE_BUTTONS.stream().allMatch(id -> node(id).isDisabled())));

        tickSafetySwitchAndConfirmBothWarnings(); // F0.11 = 0: not free for control
        int[] commands = {1, 2, 3, 4, 5, 6};
        for (int i = 0; i < DRIVE_BUTTONS.size(); i++) {
            String id = DRIVE_BUTTONS.get(i);
            fx(() -> ((Button) node(id)).fire());
            // The value is read straight after fire with no wait, so the write to 0x2000 must be
            // done by the time fire returns.
            assertEquals(commands[i], readStandIn("2000"), id);
        }

        failedCommandIsReportedAndRefreshResumes("#btn_Vorwärtsstart");
        stopRefresh();

        // Firing the ticked box unticks it, which must disable all buttons again.
        fx(() -> ((CheckBox) node("#Sicherheitsschalter")).fire());
        assertTrue(fx(() -> DRIVE_BUTTONS.stream().allMatch(id -> node(id).isDisabled())));
        write("F00B", 4); // F0.11 = 4: free for control
        // The future must finish within 10 seconds with no window pressed; a dialog left open
        // would keep the call from returning, and the test would fail on the timeout.
        fxLater(() -> {
            ((CheckBox) node("#Sicherheitsschalter")).fire();
            return null;
        }).get(10, TimeUnit.SECONDS); // neither the safety warning (once) nor the F0.11 warning blocks it
        assertFalse(fx(() -> DRIVE_BUTTONS.stream().anyMatch(id -> node(id).isDisabled())));
    }

    @Test
    void st600OverviewFollowsTheMonitoringRegistersAndShowsTheFunctions() throws Exception {
        showOverview(st600, true, null);

        // The ST600 gets its own controller type.
        assertInstanceOf(OverviewControllerST600.class, ViewController.getInstance().getRightPaneController());
        waitUntil(() -> red("#digitalInput2") && red("#digitalInputHDIB") && red("#y1Output"), "DI2, HDIB and Y1 on");
        // 0x110C = 34 has bits 1 and 5 set, which the checks tie to DI2 and HDIB, and 0x110D = 1
        // lights Y1; these others must stay off.
        assertFalse(red("#digitalInput1") || red("#digitalInputHDIA") || red("#hdoOutput") || red("#relayOutput2"));
        waitUntil(() -> "3.3".equals(text(node("#analogousInput1"))) && "5.0".equals(text(node("#analogousInput2"))),
                "AI1 and AI2");
        // Here the label's current text is polled instead of a collected set.
        waitUntil(() -> text("rightPanel.overview.controlPanel.running").equals(text(node("#deviceStatus"))),
                "status running");

        TableView<?> table = (TableView<?>) node("#deviceRegisterTableView");
        assertSame(st600.getParameterGroups().getP17().getRegisters(), fx(() -> table.getItems()));
        // P17.01 is row 1; 0x1101 = 3000 shows as "30.00".
        waitUntil(() -> "30.00".equals(cell(table, 2, 1)), "P17.01 shown as 30.00 Hz");

        click("#digitalInput2");
        // For the ST600, the inputs area holds only the value 2 from 0x0501 and its name, with no
        // description prefix.
        assertEquals("2 (Reverse running)", fx(() -> ((TextArea) node("#inputsArea")).getText()));
        click("#y1Output");
        // Y1's value 2 comes from 0x0601.
        assertEquals(text("device.overview.ports.digitalOutputs.1.description") + ": 2 (Forward running)",
                fx(() -> ((TextArea) node("#outputsArea")).getText()));
    }

    @Test
    void st600ControlPanelWritesEachCommandAndSwitchesCommunication() throws Exception {
        showOverview(st600, false, null);
        assertTrue(fx(() -> DRIVE_BUTTONS.stream().allMatch(id -> node(id).isDisabled())));

        tickSafetySwitchAndConfirmBothWarnings(); // P00.02 = 1: not free for control
        int[] commands = {1, 2, 3, 4, 5, 6};
        for (int i = 0; i < DRIVE_BUTTONS.size(); i++) {
            String id = DRIVE_BUTTONS.get(i);
            // The loop also checks that 0x0001 reads 0 after each command, although it was seeded
            // as 7.
            fx(() -> ((Button) node(id)).fire());
            assertEquals(commands[i], readStandIn("2000"), id);
            assertEquals(0, readStandIn("0001"), id); // switched to 2 for the command, back to 0 after it
        }
        failedCommandIsReportedAndRefreshResumes("#btn_Bremsen");
        stopRefresh();

        fx(() -> ((CheckBox) node("#Sicherheitsschalter")).fire());
        write("0002", 0); // P00.02 = 0: free for control
        fxLater(() -> {
            ((CheckBox) node("#Sicherheitsschalter")).fire();
            return null;
        }).get(10, TimeUnit.SECONDS);
        assertFalse(fx(() -> DRIVE_BUTTONS.stream().anyMatch(id -> node(id).isDisabled())));
    }

    @Test
    void st300OverviewLoadsWithTheP173TableAndFollowsTheRegisters() throws Exception {
        write("0002", 1); // P00.02 = 1 (the ST600 test may have freed it)
        showOverview(st300, true, null);

        // The ST300 has its own controller type but reuses the ST600 monitoring values.
        assertInstanceOf(OverviewControllerST300.class, ViewController.getInstance().getRightPaneController());
        TableView<?> table = (TableView<?>) node("#deviceRegisterTableView");
        // The ST300 table shows the P173 group's own register list.
        assertSame(st300.getParameterGroups().getP173().getRegisters(), fx(() -> table.getItems()));
        waitUntil(() -> red("#digitalInput2") && red("#y1Output") && "3.3".equals(text(node("#analogousInput1"))),
                "DI2, Y1 and AI1");

        tickSafetySwitchAndConfirmBothWarnings(); // P00.02 = 1: not free for control
        failedCommandIsReportedAndRefreshResumes("#btn_Rückwärtsstart");
    }

    /** Sets "constant refresh" and selects the device's Overview item in the tree, as the user does. */
    private static void showOverview(Device device, boolean constantRefresh, Set<String> statusTexts) throws Exception {
        // With statusTexts given, the listener is attached in the same fx call right after the
        // view is selected, once #deviceStatus exists, so it sees each later status change.
        stopRefresh();
        fx(() -> {
            ViewController.getInstance().getRootLayoutController().getConstantRefresh().setSelected(constantRefresh);
            ViewController.getInstance().setSelectedView(device.getOverview());
            if (statusTexts != null) {
                ((Label) node("#deviceStatus")).textProperty().addListener((o, old, text) -> statusTexts.add(text));
            }
        });
    }

    /** Ticks the safety switch, confirms the one-time safety warning and the control-parameter warning. */
    private static void tickSafetySwitchAndConfirmBothWarnings() throws Exception {
        // fxLater is used because the tick blocks on the alerts. They must be answered in this
        // order: the safety warning first, then the control-parameter warning.
        fxLater(() -> {
            ((CheckBox) node("#Sicherheitsschalter")).fire();
            return null;
        });
        press(waitForWindow(text("alert.safetyswitch.titel")), ButtonType.OK);
        press(waitForWindow(text("alert.f011parameter.titel")), ButtonType.OK);
        // The lookup is wrapped so that an exception while the view updates counts as "not yet"
        // and polling goes on.
        waitUntil(() -> {
            try {
                return fx(() -> DRIVE_BUTTONS.stream().noneMatch(id -> node(id).isDisabled()));
            } catch (Exception e) {
                return false;
            }
        }, "drive buttons enabled");
    }

    private static boolean red(String id) {
        try {
            // false on any exception, including a node that is not a Circle, so waitUntil keeps
            // polling.
            return fx(() -> Color.RED.equals(((Circle) node(id)).getFill()));
        } catch (Exception e) {
            return false;
        }
    }

    private static String text(Node label) {
        try {
            // Unlike text with a key string, this reads a Label's current text, giving null on
            // failure.
            return fx(() -> ((Label) label).getText());
        } catch (Exception e) {
            return null;
        }
    }

    private static String cell(TableView<?> table, int column, int row) {
        try {
            // String.valueOf turns a null cell value into "null", which never equals an expected
            // number text.
            return fx(() -> String.valueOf(table.getColumns().get(column).getCellObservableValue(row).getValue()));
        } catch (Exception e) {
            return null;
        }
    }

    /** A primary-button click on the node, as the mouse gives it. */
    private static void click(String id) throws Exception {
        // clickCount 1, no modifier keys, the primary button down and stillSincePress true.
        // fireEvent delivers it straight to the node's handlers.
        fx(() -> Event.fireEvent(node(id), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null)));
    }

    /** Sets a register of the stand-in, as the device's keypad would. */
    private static void write(String register, int value) throws Exception {
        fx(() -> {
            // The register is given as hex digits without 0x, e.g. "0002" for P00.02.
            SerialCommunicationHandler.getInstance().write(register, value, false);
            return null;
        });
    }
}
