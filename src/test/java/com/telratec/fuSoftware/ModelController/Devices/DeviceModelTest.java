/*
 * Builds devices without a connection and checks, per model, register defaults, the parameter
 * group count and the device's tree entries. It also checks how raw register numbers map to
 * display names and lookup keys, and that the upper bound of F0.12 follows F0.10. Devices are
 * created through the shared DeviceHandler, and each test finds its device in the main tree by
 * identity.
 */
package com.telratec.fuSoftware.ModelController.Devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telratec.fuSoftware.FxTestBase;
import com.telratec.fuSoftware.ModelController.BaudRate;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AbstractTreeItem;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.D0;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.Logging;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.Overview;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.ParameterGroups;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.Util.SerialIOUtils;

import java.util.List;

import javafx.scene.control.TreeItem;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

class DeviceModelTest extends FxTestBase {

    /**
     * Creates a device on ttyUSB0 at 19200 baud with the last flag false, then returns the
     * handler's selected device; this relies on initializeNewDevice selecting the device it
     * creates.
     */
    private static Device addOffline(String model) throws Exception {
        return fx(() -> {
            DeviceHandler.getInstance().initializeNewDevice("model test " + model,
                    new SerialPortConfig(BaudRate.BAUD_RATE_19200, 1, "ttyUSB0", model), false);
            return DeviceHandler.getInstance().getSelectedDevice();
        });
    }

    /**
     * Columns: the model, the expected parameter group count, and space-separated register names
     * that must resolve on that model.
     */
    @ParameterizedTest
    @CsvSource({"ST500, 21, 7041 F011 F206 F610 F611 7000",
            "ST600, 12, 0002 0505 0604 1100 1120 1119",
            "ST300, 12, 0002 0505 0604 1100 1120 1119"})
    void deviceIsBuiltOfflineWithItsGroupsAndDefaults(String model, int groups, String registersTheViewsRead) throws Exception {
        Device device = addOffline(model);
        assertEquals(groups, device.getParameterGroups().getParameterGroupList().size());
        // Nothing is read from a device, so every register must still hold its default value; the
        // assertion message names the register that fails.
        for (DeviceRegister register : device.getDeviceRegisters()) {
            assertEquals(register.getDefaultValue(), register.getIntValue(), register.getDisplayRegisterName());
        }
        for (String name : registersTheViewsRead.split(" ")) {
            assertNotNull(fx(() -> device.getDeviceRegisterByName(name)), name);
        }

        // The device's node is found among the tree root's children by identity. Its first three
        // children must be the parameter groups node, the overview node and the logging node, in
        // that order.
        TreeItem<AbstractTreeItem> deviceItem = fx(() -> getRootItem().getChildren().stream()
                .filter(item -> item.getValue() == device).findFirst().orElseThrow());
        List<TreeItem<AbstractTreeItem>> children = deviceItem.getChildren();
        assertTrue(children.get(0).getValue() instanceof ParameterGroups);
        assertTrue(children.get(1).getValue() instanceof Overview);
        assertTrue(children.get(2).getValue() instanceof Logging);
        // The ST500 tree shows one group fewer than its list holds, because no D0 group is shown;
        // for example, 21 groups give 20 nodes. For the other models the two counts match.
        int visibleGroups = model.equals("ST500") ? groups - 1 : groups;
        assertEquals(visibleGroups, children.get(0).getChildren().size());
        assertTrue(children.get(0).getChildren().stream().noneMatch(item -> item.getValue() instanceof D0));
        if (model.equals("ST300")) {
            assertTrue(fx(() -> device.getParameterGroups().getP173().toString()).startsWith("P17 "));
        }
    }

    private static TreeItem<AbstractTreeItem> getRootItem() {
        return com.telratec.fuSoftware.ModelController.ViewController.getInstance().getRootLayoutController()
                .getDeviceTreeView().getRoot();
    }

    /**
     * Columns: the model, the raw register number, the display name, the name shown in the view,
     * and the lookup name. For example, on an ST500 the number 28713 is 0x7029: it is displayed as
     * D041, shown as d.041 and looked up as 7041.
     */
    @ParameterizedTest
    @CsvSource({"ST500, 61450, F010, F0.10, F010", "ST500, 28713, D041, d.041, 7041", "ST500, 40963, E003, e.003, A003",
            "ST500, 49157, Y005, y.005, C005", "ST600, 1282, 0502, P05.02, 0502", "ST600, 4372, 1120, P17.20, 1120",
            "ST600, 6656, 1A00, P26.00, 1A00"})
    void displayNamesMapRegistersToTheirDataKeys(String model, int register, String displayName, String shownName,
                                                 String lookupName) {
        // Register names depend on the globally selected model, so the model is set before the
        // register is built.
        SerialIOUtils.getInstance().setSelectedDeviceModel(model);
        DeviceRegister deviceRegister = new DeviceRegister(register);
        assertEquals(displayName, deviceRegister.getDisplayRegisterName());
        assertEquals(shownName, deviceRegister.nameProperty().get());
        // The lookup name must convert to the register as four lowercase hex digits. In these rows
        // the first two characters are kept and the last two are read as decimal: 7041 gives 70
        // followed by 41 = 0x29, so 7029; 1120 gives 1114, which is 4372.
        assertEquals(String.format("%04x", register), SerialIOUtils.partlyHexString2HexString(lookupName).toLowerCase());
    }

    @Test
    void upperFrequencyLimitFollowsMaximumFrequency() throws Exception {
        Device device = addOffline("ST500");
        fx(() -> device.getDeviceRegisterByName("F010").setValue(4000));
        // Setting F0.10 to 4000 must raise the maximum of F0.12 to 4000. Its bound info holds the
        // F010 register object itself as the maximum, not a copied number.
        assertEquals(4000, fx(() -> device.getDeviceRegisterByName("F012").maxValueProperty().get()));
        assertEquals(device.getDeviceRegisterByName("F010"), device.getDeviceRegisterByName("F012").getBoundInfo().getMaxValue());
    }
}
