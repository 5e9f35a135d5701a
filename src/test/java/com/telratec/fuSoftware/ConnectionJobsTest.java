/*
 * The tests share one StandIn and two devices created in startStandInAndAddDevices, and each test
 * builds on the state the one before left. Test 6 writes F605 to 0, and test 7 relies on the
 * StandIn restart bringing it back to 9. Test 9 leaves no device at all. Every UI action runs on
 * the JavaFX thread through fx, which waits for the action to finish. An action whose handler
 * blocks in a modal alert goes through fxLater instead, and the test thread then finds that alert
 * by title or header and presses its button.
 */
package com.telratec.fuSoftware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telratec.fuSoftware.ModelController.BaudRate;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AbstractTreeItem;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.ParameterGroup;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.View.RootLayoutController;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The connection jobs against the device stand-in (unit 1 answers, other addresses do not): add device,
 * device information, parameter groups, a group's registers, communication menu, reset to factory values,
 * connection lost, the adapter gone, rename and delete. Ordered: the last test deletes every device.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnectionJobsTest extends FxTestBase {
    /**
     * Passed to StandIn.start here and again in test 7. The tests read back the values given for
     * F605 (9), F703 (8) and F901 (7).
     */
    private static final String[] STAND_IN = {"1", "F60A=500", "F60B=123", "F605=9", "F703=8", "F901=7"};
    /**
     * Replaced in test 7 after it is stopped, so stopStandIn stops whichever instance is current.
     */
    private static StandIn standIn;
    private static Device device;
    /**
     * Added with connected set to false at address 2; tests 2 and 5 use it as the device that does
     * not answer.
     */
    private static Device silent;

    /**
     * The StandIn starts before the devices are added, because the first device is initialized
     * with connected set to true.
     */
    @BeforeAll
    static void startStandInAndAddDevices() throws Exception {
        standIn = StandIn.start(STAND_IN);
        device = addDevice("Jobs", 1, true);
        silent = addDevice("Jobs silent", 2, false);
    }

    /**
     * JUnit runs this before the inherited closeDialogsAndRemoveDevices, so the StandIn is already
     * stopped when the base class disconnects and clears the devices.
     */
    @AfterAll
    static void stopStandIn() {
        standIn.stop();
    }

    @Test
    @Order(1)
    void addDeviceDialogAddsAnsweringDeviceConnectedAndSilentOneOfflineWithDefaults() throws Exception {
        // The expected default name is numbered one past this count. With only the two devices
        // from startStandInAndAddDevices present, before is 2 and the name must end in " #3".
        int before = fx(() -> DeviceHandler.getInstance().getDevices().size());
        // An empty name makes the dialog fall back to the "[model] device #n" name checked below.
        Stage dialog = openAddDialog(1, "");
        fx(() -> ((Button) dialog.getScene().lookup("#addButton")).fire());
        Device connected = fx(() -> DeviceHandler.getInstance().getSelectedDevice());
        assertEquals("[ST500] " + text("device.device") + " #" + (before + 1), connected.getName());
        waitUntil(() -> connected.getDeviceRegisterByName("F610").getIntValue() == 500, "registers read on connect");
        waitUntil(() -> text("rootLayout.bottom.SerialPortStatus.connected").equals(status("#portStatus")), "connected");

        Stage wrongAddress = openAddDialog(2, "Jobs offline");
        // fxLater, not fx: the add handler blocks in the modal no-device-found alert, so fx would
        // wait on it until its 60-second timeout.
        fxLater(() -> {
            ((Button) wrongAddress.getScene().lookup("#addButton")).fire();
            return null;
        });
        press(waitForWindow(text("alert.noDeviceFound.title")), ButtonType.OK);
        // The add dialog only closes once the alert is answered, and the selected device is read
        // only after that.
        waitClosed(wrongAddress);
        Device offline = fx(() -> DeviceHandler.getInstance().getSelectedDevice());
        assertEquals("Jobs offline", offline.getName());
        assertEquals(0, offline.getDeviceRegisterByName("F605").getIntValue()); // default, the stand-in holds 9
        waitUntil(() -> text("rootLayout.bottom.SerialPortStatus.offline").equals(status("#portStatus")), "offline");
    }

    @Test
    @Order(2)
    void selectingDeviceShowsItsInformation() throws Exception {
        // The silent device comes first, so the later assertions show that the right pane is
        // rebuilt for the answering device.
        select(item(silent));
        assertEquals("2", fx(() -> field(root().getAnchorPaneRight(), "#deviceAddress")));
        assertEquals("", fx(() -> field(root().getAnchorPaneRight(), "#softwareVersion"))); // it does not answer

        select(item(device));
        Node pane = fx(() -> root().getAnchorPaneRight());
        assertEquals("1", fx(() -> field(pane, "#deviceAddress")));
        // Port and baud rate come from the SerialPortConfig in this class's addDevice, which uses
        // 9600 rather than the base class's 19200.
        assertEquals("ttyUSB0", fx(() -> field(pane, "#comPort")));
        assertEquals("9600", fx(() -> field(pane, "#baudRate")));
        assertEquals("500", fx(() -> field(pane, "#deviceSeries")));
        assertEquals("1.23", fx(() -> field(pane, "#softwareVersion")));
        // The status bar fields must follow the selected device's config as well as the right
        // pane.
        assertEquals("1", status("#currentDeviceAddress"));
        assertEquals("ttyUSB0", status("#currentComPort"));
        assertEquals("9600", status("#currentBaudRate"));
    }

    @Test
    @Order(3)
    @SuppressWarnings("unchecked")
    void parameterGroupsTableSelectsChosenGroupInTree() throws Exception {
        // The first child of a device item is its parameter-groups entry, which shows the group
        // table.
        select(item(device).getChildren().get(0));
        TableView<ParameterGroup> table = fx(() -> (TableView<ParameterGroup>) root().getAnchorPaneRight().lookup("#parameterGroupTableView"));
        ParameterGroup f6 = device.getParameterGroups().getParameterGroupByName("F6");
        assertEquals(20, fx(() -> table.getItems().size())); // F0 ... Y1, D0 hidden
        fx(() -> table.getSelectionModel().select(f6));
        // assertSame checks identity: picking a row moves the tree selection to the very
        // ParameterGroup object shown in that row.
        assertSame(f6, fx(() -> tree().getSelectionModel().getSelectedItem().getValue()));
    }

    @Test
    @Order(4)
    void parameterGroupShowsRegistersRefreshedLiveWhileConstantRefreshIsOn() throws Exception {
        selectGroup("F6");
        TableView<?> table = registerTable();
        assertEquals(22, fx(() -> table.getItems().size()));
        assertEquals("F6.11", fx(() -> cell(table, "nameColumn", 11)));
        // The description is taken from the register-info bundle for the 500 series, resolved the
        // same way the table does it.
        assertEquals(I18nUtils.getInstance().getLangRegisterInfo500().getReferenceString("f611.description"),
                fx(() -> cell(table, "descriptionColumn", 11)));
        assertEquals("1.23", fx(() -> cell(table, "valueColumn", 11)));

        setConstantRefresh(true);
        waitUntil(() -> SerialCommunicationHandler.getInstance().isConnected(), "updater connected");
        // The value is written straight through the serial handler, bypassing the table, so only
        // the running refresh can bring 42 into row 7.
        SerialCommunicationHandler.getInstance().write("F607", 42, true);
        // cellOrEmpty turns any failure into "", so the poll keeps going instead of throwing while
        // the table is updated.
        waitUntil(() -> cellOrEmpty(table, 7).equals("42"), "live value in the table");
        // Turned off again so that later tests start without a refresh using the link.
        setConstantRefresh(false);
    }

    @Test
    @Order(5)
    void communicationMenuUpdatesDisconnectsReconnectsAndChecksDeviceBeforeRefresh() throws Exception {
        selectGroup("F6");
        setConstantRefresh(false);
        // With refresh off, only the Update Device menu item can bring 55 into the model, which
        // the next wait checks.
        SerialCommunicationHandler.getInstance().write("F608", 55, true);
        fx(() -> menuItem("rootLayout.top.Communication.UpdateDevice").fire());
        waitUntil(() -> device.getDeviceRegisterByName("F608").getIntValue() == 55, "update device read the register");

        fx(() -> menuItem("rootLayout.top.Communication.Disconnect").fire());
        // Checked at once because fx returned only after the Disconnect handler finished.
        assertFalse(SerialCommunicationHandler.getInstance().isConnected());
        waitUntil(() -> text("rootLayout.bottom.SerialPortStatus.disconnected").equals(status("#portStatus")), "disconnected");

        // Not awaited: the Reconnect handler's effects are polled for below.
        clickMenu("rootLayout.top.Communication.Reconnect");
        waitUntil(() -> onFx(() -> tree().getSelectionModel().getSelectedItem() == device.getOverview()), "reconnected to the overview");
        assertTrue(fx(() -> root().getConstantRefresh().isSelected()));
        assertTrue(SerialCommunicationHandler.getInstance().isConnected());

        select(item(silent).getChildren().get(0)); // its "Parameter groups": the information view would read it
        fxLater(() -> {
            // setSelected followed by fire reproduces a user click on the check menu item, which
            // toggles it and then runs its action.
            root().getConstantRefresh().setSelected(true);
            root().getConstantRefresh().fire();
            return null;
        });
        press(waitForWindow(text("alert.noDeviceFound.title")), ButtonType.OK);
        // A failed device check must untick constant refresh again.
        assertFalse(fx(() -> root().getConstantRefresh().isSelected()));
        waitUntil(() -> text("rootLayout.bottom.SerialPortStatus.disconnected").equals(status("#portStatus")), "disconnected");
    }

    @Test
    @Order(6)
    void resetToFactoryValuesOfRegisterGroupAndDeviceWritesDefaults() throws Exception {
        selectGroup("F6");
        setConstantRefresh(false);
        TableView<?> table = registerTable();
        fx(() -> table.getSelectionModel().select(5));
        // Finds the rendered TableRow for index 5 among the table's row cells, so the context-menu
        // request below comes from that row.
        TableRow<?> row = fx(() -> table.lookupAll(".table-row-cell").stream().map(n -> (TableRow<?>) n)
                .filter(r -> r.getIndex() == 5).findFirst().orElseThrow());
        // The context menu is requested on row 5 and then hidden, and its first item, reset
        // register, is fired directly.
        fx(() -> Event.fireEvent(row, new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 0, 0, 0, 0, false, null)));
        MenuItem resetRegister = fx(() -> table.getContextMenu().getItems().get(0));
        fx(() -> table.getContextMenu().hide());
        // null because a single-register reset shows only the success alert, with no confirmation.
        fireAndConfirm(resetRegister, null);
        // F605 held 9 from STAND_IN, so 0 proves the reset wrote the default.
        assertEquals(0, readStandIn("F605"));

        selectGroup("F7");
        fireAndConfirm(fx(() -> tree().getContextMenu().getItems().get(0)), "miscellaneousDialog.ResetDialog.confirmation.group.header");
        assertEquals(0, readStandIn("F703"));
        // F901 still holds 7, which shows the group reset wrote only group F7's registers.
        assertEquals(7, readStandIn("F901"));

        select(item(device).getChildren().get(0));
        // Confirms the selection really moved, because the tree's context menu acts on the
        // selected item.
        assertSame(item(device).getChildren().get(0), fx(() -> tree().getSelectionModel().getSelectedItem()));
        fireAndConfirm(fx(() -> tree().getContextMenu().getItems().get(0)), "miscellaneousDialog.ResetDialog.confirmation.device.header");
        assertEquals(0, readStandIn("F901"));
    }

    @Test
    @Order(7)
    void connectionLostAlertOffersToRebuildTheConnection() throws Exception {
        selectGroup("F6");
        setConstantRefresh(true);
        waitUntil(() -> SerialCommunicationHandler.getInstance().isConnected(), "updater connected");
        // The StandIn is stopped while the updater is connected, so the next refresh loses the
        // link and opens the connection-lost alert.
        standIn.stop();
        Stage lost = waitForWindow(text("alert.connectionLost.title"));
        // Restarted with the same values before Rebuild is pressed, so the rebuild finds an
        // answering device, and F605 is 9 again after the earlier reset.
        standIn = StandIn.start(STAND_IN);
        // Rebuild is a custom ButtonType, so it is found by its translated text rather than by a
        // standard constant.
        ButtonType rebuild = fx(() -> dialogPane(lost).getButtonTypes().stream()
                .filter(b -> b.getText().equals(text("alert.connectionLost.rebuild"))).findFirst().orElseThrow());
        press(lost, rebuild);
        waitUntil(() -> onFx(() -> tree().getSelectionModel().getSelectedItem() == device.getOverview()), "connection rebuilt");
        assertTrue(SerialCommunicationHandler.getInstance().isConnected());
        waitUntil(() -> device.getDeviceRegisterByName("F605").getIntValue() == 9, "registers read again"); // reset to 0 before
        waitUntil(() -> onFx(() -> Updater.getInstance().isRunning())
                && text("rootLayout.bottom.SerialPortStatus.connected").equals(status("#portStatus")), "refresh running again");
        // After a second the refresh is checked again, which catches a refresh that starts after
        // the rebuild but ends soon after.
        Thread.sleep(1000);
        assertTrue(fx(() -> Updater.getInstance().isRunning()), "the rebuilt connection keeps its refresh");
    }

    @Test
    @Order(8)
    void withTheAdapterGoneUpdateDeviceEnds() throws Exception {
        // The refresh is stopped first so that it cannot reopen the link on ttyUSB0 after the
        // disconnect.
        stopRefresh();
        fx(() -> {
            SerialCommunicationHandler.getInstance().disconnect();
            device.getConfig().setPortName("ttyUSB9"); // its adapter is unplugged
        });
        try {
            // get fails with a timeout if the Update Device handler never returns, so the test
            // passes only if the handler ends even though the port cannot be opened.
            clickMenu("rootLayout.top.Communication.UpdateDevice").get(60, TimeUnit.SECONDS); // its progress dialog closes
        } finally {
            // Restored in finally so that later tests and the base class's cleanup see the working
            // port even when the wait fails.
            device.getConfig().setPortName("ttyUSB0");
        }
    }

    @Test
    @Order(9)
    void renameAndDeleteDevicesThenUpdateAsksForADevice() throws Exception {
        setConstantRefresh(false);
        select(item(device));
        // Not awaited: the rename dialog is modal and is answered from this thread.
        clickMenu("rootLayout.top.Edit.Rename");
        Stage rename = waitForWindow(text("miscellaneousDialog.RenameDialog.title"));
        fx(() -> ((TextField) dialogPane(rename).lookup(".text-field")).setText("Jobs new name"));
        press(rename, ButtonType.OK);
        waitUntil(() -> "Jobs new name".equals(device.getName()), "renamed");
        // Looked up again after the rename; the assertions below use this item for its new text
        // and its later removal.
        TreeItem<AbstractTreeItem> renamed = item(device);
        assertTrue(fx(() -> renamed.getValue().toString().startsWith("Jobs new name")));

        // Delete is taken from the tree's context menu, found by text; the loop below uses the
        // menu bar's Edit → Delete.
        MenuItem delete = fx(() -> tree().getContextMenu().getItems().stream()
                .filter(i -> i.getText().equals(text("rootLayout.top.Edit.Delete"))).findFirst().orElseThrow());
        deleteSelected(delete);
        assertFalse(DeviceHandler.getInstance().getDevices().contains(device));
        assertFalse(fx(() -> tree().getRoot().getChildren().contains(renamed)));

        // every other device through Edit → Delete; then no device is selected
        while (fx(() -> !tree().getRoot().getChildren().isEmpty())) {
            // A child of the first device item is selected, not the device item itself, before
            // Edit → Delete is used.
            select(fx(() -> tree().getRoot().getChildren().get(0).getChildren().get(0)));
            // deleteSelected waits until the root has fewer children, so each pass removes one
            // device and the loop ends once the root is empty.
            deleteSelected(fx(() -> menuItem("rootLayout.top.Edit.Delete")));
        }
        clickMenu("rootLayout.top.Communication.UpdateDevice");
        // With no device left, Update Device must show its error alert instead of starting a read.
        press(waitForWindow(text("rootLayout.top.Communication.updateDevice.error.title")), ButtonType.OK);
    }

    // ---- helpers

    private static Device addDevice(String name, int address, boolean connected) throws Exception {
        // The link is closed first, so each device starts from a disconnected handler. The newly
        // initialized device is returned as the selected one.
        return fx(() -> {
            SerialCommunicationHandler.getInstance().disconnect();
            DeviceHandler.getInstance().initializeNewDevice(name,
                    new SerialPortConfig(BaudRate.BAUD_RATE_9600, address, "ttyUSB0", "ST500"), connected);
            return DeviceHandler.getInstance().getSelectedDevice();
        });
    }

    /** Mouse clicks on the floating "+" → "add one device", as a user does, then fills the dialog (model ST500, stand-in port). */
    @SuppressWarnings("unchecked")
    private static Stage openAddDialog(int address, String name) throws Exception {
        Parent list = (Parent) fx(() -> getPrimaryStage().getScene().lookup(".jfx-nodes-list"));
        // Child 0 of the floating list opens it, and child 1 is the "add one device" row.
        GridPane openRow = (GridPane) fx(() -> list.getChildrenUnmodifiable().get(0));
        GridPane addOneRow = (GridPane) fx(() -> list.getChildrenUnmodifiable().get(1));
        clickInsideTreePane(openRow, openRow.getChildren().get(0));
        // That row holds a label and a button, and the click goes to the button.
        clickInsideTreePane(addOneRow, addOneRow.getChildren().stream().filter(n -> n instanceof Button).findFirst().orElseThrow());
        Stage dialog = waitForWindow(text("addDialog.AddDeviceDialog.title"));
        // The model ST500 is what gives test 1's expected name its "[ST500]" prefix.
        fx(() -> {
            ((ComboBox<String>) dialog.getScene().lookup("#devicePicker")).setValue("ST500");
            ((ComboBox<String>) dialog.getScene().lookup("#comPort")).setValue("ttyUSB0");
            ((Spinner<Integer>) dialog.getScene().lookup("#deviceAddress")).getValueFactory().setValue(address);
            ((TextField) dialog.getScene().lookup("#displayedAs")).setText(name);
        });
        return dialog;
    }

    /** Waits until the row (label and button) lies wholly, at full size, inside the tree pane, then clicks the button. */
    private static void clickInsideTreePane(GridPane row, Node button) throws Exception {
        // Polls until the row is visible, drawn at least 0.5 short of its full width, and inside
        // the tree's screen bounds. For example, a row 120 wide passes at 119.6 and fails at 100
        // during its entry animation.
        waitUntil(() -> {
            try {
                return fx(() -> {
                    Bounds rowBounds = row.localToScreen(row.getLayoutBounds());
                    return row.isVisible() && rowBounds.getWidth() >= row.getWidth() - 0.5
                            && tree().localToScreen(tree().getLayoutBounds()).contains(rowBounds);
                });
            } catch (Exception e) {
                return false;
            }
        }, "floating button inside the tree pane");
        fx(() -> {
            Bounds bounds = button.localToScreen(button.getLayoutBounds());
            // JavaFX's Robot must be created and used on the JavaFX thread, so the move and click
            // happen inside fx, at the button's screen center.
            Robot robot = new Robot();
            robot.mouseMove(bounds.getCenterX(), bounds.getCenterY());
            robot.mouseClick(MouseButton.PRIMARY);
        });
    }

    private static void deleteSelected(MenuItem delete) throws Exception {
        // The child count before the delete; the wait below needs it to detect that one device
        // item is gone.
        int before = fx(() -> tree().getRoot().getChildren().size());
        // fxLater because the delete handler blocks in the modal delete-confirmation dialog.
        fxLater(() -> {
            delete.fire();
            return null;
        });
        press(waitForWindow(text("miscellaneousDialog.DeleteDialog.title")), ButtonType.OK);
        waitUntil(() -> onFx(() -> tree().getRoot().getChildren().size() < before), "device deleted");
    }

    /** Fires a reset menu item, answers its confirmation (if any) and the success alert. */
    private static void fireAndConfirm(MenuItem item, String confirmationHeader) throws Exception {
        // fxLater because the reset handler blocks in its confirmation or success alert.
        fxLater(() -> {
            item.fire();
            return null;
        });
        if (confirmationHeader != null) {
            press(waitForAlert(confirmationHeader), ButtonType.OK);
        }
        // Every reset, including a single-register one, ends with this success alert, so the
        // method returns only once the reset is done.
        press(waitForAlert("miscellaneousDialog.ResetDialog.success.header"), ButtonType.OK);
    }

    private static void selectGroup(String group) throws Exception {
        // Maps the group object to its TreeItem through the device's map; selecting that item
        // opens the group's register table.
        select(fx(() -> device.getParameterGroupTreeItemMap().get(device.getParameterGroups().getParameterGroupByName(group))));
    }

    private static void select(TreeItem<AbstractTreeItem> item) throws Exception {
        fx(() -> tree().getSelectionModel().select(item));
    }

    private static TreeItem<AbstractTreeItem> item(Device d) throws Exception {
        // Matches the root's children by identity of their value; orElseThrow fails the test if
        // the device has no tree item.
        return fx(() -> tree().getRoot().getChildren().stream().filter(i -> i.getValue() == d).findFirst().orElseThrow());
    }

    private static TableView<?> registerTable() throws Exception {
        return fx(() -> (TableView<?>) root().getAnchorPaneRight().lookup("#deviceRegisterTableView"));
    }

    private static String cell(TableView<?> table, String columnId, int row) {
        // The column is picked by its fx:id and its cell data turned into text with
        // String.valueOf, so a null cell value reads as "null". Callers run it on the JavaFX
        // thread.
        return String.valueOf(table.getColumns().stream().filter(c -> columnId.equals(c.getId()))
                .map(c -> (TableColumn<?, ?>) c).findFirst().orElseThrow().getCellData(row));
    }

    private static String cellOrEmpty(TableView<?> table, int row) {
        try {
            // Any failure gives "", so waitUntil keeps polling instead of ending the test.
            return fx(() -> cell(table, "valueColumn", row));
        } catch (Exception e) {
            return "";
        }
    }

    private static String field(Node pane, String id) {
        // Must run on the JavaFX thread. It fails with an exception if the id is missing or the
        // node is not a TextField.
        return ((TextField) pane.lookup(id)).getText();
    }

    private static String status(String id) {
        try {
            // Returns "" on failure so that status comparisons inside waitUntil stay false instead
            // of throwing.
            return fx(() -> ((Label) getPrimaryStage().getScene().lookup(id)).getText());
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean onFx(Callable<Boolean> check) {
        try {
            // Any exception counts as false, so a waitUntil over this check keeps polling until
            // its own timeout.
            return fx(check);
        } catch (Exception e) {
            return false;
        }
    }

    private static RootLayoutController root() {
        return ViewController.getInstance().getRootLayoutController();
    }
}
