/*
 * Builds and wires one device: the constructor creates its tree node with parameter groups,
 * overview and logging children, adds a node for each visible group except D0, attaches the node
 * to the application's device tree and registers the device with DeviceHandler. It then turns each
 * register's static links into JavaFX bindings to properties of other registers and finally
 * gathers all registers into a flat list. Link text of the form "<register name>.<property>" is
 * resolved by getPropertyFromLinkText through getDeviceRegisterByName. reinitializeAddedDevice
 * repeats the group-node and binding steps on the existing tree node.
 */
package com.telratec.fuSoftware.ModelController.Devices;

import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AbstractTreeItem;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.D0;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.ParameterGroup;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.Logging;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.Overview;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.ParameterGroups;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.BoundInfo;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.SerialIOUtils;
import com.telratec.fuSoftware.Util.StaticLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.NumberBinding;
import javafx.scene.control.TreeItem;

public class Device extends AbstractTreeItem {
    private String name;
    private final String softwareVersion;
    private final SerialPortConfig config;
    private ParameterGroups parameterGroups;
    /**
     * The device's own tree node, whose children keep a fixed order: parameter groups at index 0,
     * then overview, then logging.
     */
    TreeItem<AbstractTreeItem> ownTreeItem;
    /**
     * Maps each group other than D0 to its tree node; reinitializeAddedDevice clears and refills
     * it.
     */
    private Map<ParameterGroup, TreeItem<AbstractTreeItem>> parameterGroupTreeItemMap;
    /**
     * Flat list of every register of every group, D0 included, filled at the end of construction
     * and rebuilt on reinitialization.
     */
    private List<DeviceRegister> deviceRegisters;
    private TreeItem<AbstractTreeItem> overview;


    public TreeItem<AbstractTreeItem> getOverview() {
        return overview;
    }

    public Device(String name, SerialPortConfig config){
        this.name = name;
        this.config = config;
        this.parameterGroupTreeItemMap = new HashMap<>();
        // TODO: add getSoftwareVersion method which reads serialPort
        this.softwareVersion = "CurrentlyNotSupported";
        // Selects the device model from the config in the shared SerialIOUtils before the
        // parameter groups are created.
        SerialIOUtils.getInstance().setSelectedDeviceModel(config.getDevice());
        this.parameterGroups = new ParameterGroups();
        TreeItem<AbstractTreeItem> newDevice = new TreeItem<>(this);
        this.ownTreeItem = newDevice;
        this.overview = new TreeItem<>(new Overview());
        // The addAll order fixes the child indices; the next line takes index 0 as the
        // parameter-groups node and casts its value.
        newDevice.getChildren().addAll(new TreeItem<>(parameterGroups), this.overview, new TreeItem<>(new Logging()));
        TreeItem<AbstractTreeItem> parameterGroupsTreeView = newDevice.getChildren().get(0);
        List<VisibleParameterGroup> parameterGroupList = ((ParameterGroups) parameterGroupsTreeView.getValue()).getParameterGroupList();
        for (ParameterGroup parameterGroup : parameterGroupList) {
            // D0 groups get no tree node and no map entry, but the loops below still link their
            // registers and list them in deviceRegisters.
            if (parameterGroup instanceof D0){
                continue;
            }
            TreeItem<AbstractTreeItem> parameterGroupTreeItem = new TreeItem<>(parameterGroup);
            parameterGroupsTreeView.getChildren().add(parameterGroupTreeItem);
            parameterGroupTreeItemMap.put(parameterGroup, parameterGroupTreeItem);
        }
        // Needs the view's root layout and device tree root to exist already, so a Device can only
        // be built after ViewController is initialized.
        ViewController.getInstance().getRootLayoutController().getDeviceTreeView().getRoot().getChildren().add(newDevice);
        // Constructing a Device registers it in DeviceHandler's list, so callers must not add it
        // again.
        DeviceHandler.getInstance().getDevices().add(this);

        //Add the linking functionality for dynamic minValue/maxValue/defaultValue and representation selections/binding
        for (ParameterGroup parameterGroup : parameterGroupList) {
            // Only DeviceRegister entries have the min, max, default and representation properties
            // bound here; others are skipped.
            for (AbstractDeviceRegister abstractDeviceRegister : parameterGroup.getRegisters()) {
                if (!(abstractDeviceRegister instanceof DeviceRegister)){
                    continue;
                }
                // Each static link binds one property of this register to a property of the
                // register named in its text, such as "0A10.maxValue"; several links on one
                // register are applied in list order.
                for (StaticLink staticLink : abstractDeviceRegister.getStaticLinkList()){
                    BoundInfo boundInfo = ((DeviceRegister)abstractDeviceRegister).getBoundInfo();
                    switch (staticLink.getLinkType()){
                        // Once bound, the min value follows its source and can no longer be set
                        // directly, because setting a bound JavaFX property throws; BoundInfo also
                        // records the source register for min and max.
                        case MIN_VALUE:
                            ((DeviceRegister)abstractDeviceRegister).minValueProperty().bind(getPropertyFromLinkText(staticLink));
                            // The part before the dot is the four-character source register name,
                            // e.g. "0A10.maxValue" gives "0A10".
                            boundInfo.setMinValue(getDeviceRegisterByName(staticLink.getLinkText().split("\\.")[0]));
                            break;
                        case MAX_VALUE:
                            ((DeviceRegister)abstractDeviceRegister).maxValueProperty().bind(getPropertyFromLinkText(staticLink));
                            boundInfo.setMaxValue(getDeviceRegisterByName(staticLink.getLinkText().split("\\.")[0]));
                            break;
                        // Default-value links bind the property but record nothing in BoundInfo.
                        case DEFAULT_VALUE:
                            ((DeviceRegister)abstractDeviceRegister).defaultValueProperty().bind(getPropertyFromLinkText(staticLink));
                            break;
                        case REPRESENTATION:
                            // numberBinding follows the linked source property, whose value n acts
                            // as the exponent for this register's representation.
                            NumberBinding numberBinding = getPropertyFromLinkText(staticLink);
                            boundInfo.setRepresentation(getDeviceRegisterByName(staticLink.getLinkText().split("\\.")[0]));
                            NumberBinding finalNumberBinding = numberBinding;
                            // The listener reacts only to later changes of n; the current value is
                            // handled after it.
                            numberBinding.addListener((observable, oldValue, newValue) -> {
                                // Each case rebinds to an expression equal to 10 to the power n
                                // for the n that triggered it: 0+1 is 1, 1*10 is 10, 2/2*100 is
                                // 100, 3/3*1000 is 1000 and 4/4*10000 is 10000.
                                switch (newValue.intValue()){
                                    case 0:
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().unbind();
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(finalNumberBinding.add(1));
                                        break;
                                    case 1:
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().unbind();
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(finalNumberBinding.multiply(10));
                                        break;
                                    case 2:
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().unbind();
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(finalNumberBinding.divide(2).multiply(100));
                                        break;
                                    case 3:
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().unbind();
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(finalNumberBinding.divide(3).multiply(1000));
                                        break;
                                    case 4:
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().unbind();
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(finalNumberBinding.divide(4).multiply(10000));
                                        break;
                                    // An n outside 0 to 4 logs and throws inside the change
                                    // notification, and because no unbind ran the previous binding
                                    // stays in place.
                                    default:
                                        Main.logger.error("Representation must be between 0 and 4! But it is:" + newValue.intValue());
                                        throw new IllegalStateException();
                                }
                            });
                            // Reads n once now; for n of 2 the loop builds 1*10*10, which
                            // evaluates to 100, and an n of 0 or less leaves the value 1.
                            int end = numberBinding.intValue();
                            numberBinding = numberBinding.multiply(0).add(1); // 10^end: the loop multiplies 1, not the exponent
                            for (int i = 0; i < end; i++) {
                                numberBinding = numberBinding.multiply(10);
                            }
                            ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(numberBinding);
                            break;
                        default:
                            // An unknown link type throws out of the constructor after the device
                            // is already in the tree and in DeviceHandler's list.
                            throw new IllegalStateException();
                    }
                }
            }
        }
        // 512 is only an initial capacity; the list grows as needed.
        deviceRegisters = new ArrayList<>(512);
        for (ParameterGroup parameterGroup : parameterGroups.getParameterGroupList()) {
            for (AbstractDeviceRegister deviceRegister : parameterGroup.getRegisters()) {
                // Casts with no type check, so every register in every group, D0 included, must be
                // a DeviceRegister or a ClassCastException ends construction.
                deviceRegisters.add((DeviceRegister) deviceRegister);
            }
         }
    }

    /**
     * split takes a regular expression, so the dot is escaped to split on a literal dot.
     */
    private NumberBinding getPropertyFromLinkText(StaticLink staticLink) {
        String[] linkText = staticLink.getLinkText().split("\\.");
        try{
            // The length check runs only when assertions are enabled; the AssertionError is logged
            // with the link text and rethrown.
            assert linkText.length == 2;
        }
        catch (AssertionError e){
            String errMsg = "This staticLink is probably broken: " + staticLink.getLinkText();
            Main.logger.error(errMsg, e);
            throw e;
        }
        // A well-formed name that matches no register gives null here, and the property call below
        // then throws NullPointerException.
        DeviceRegister deviceRegister = getDeviceRegisterByName(linkText[0]);
        switch (linkText[1]){
            case "minValue":
                // multiply(1) wraps each property in a NumberBinding so all cases share one return
                // type, and the binding keeps following the source value.
                return deviceRegister.minValueProperty().multiply(1);
            case "maxValue":
                return deviceRegister.maxValueProperty().multiply(1);
            case "defaultValue":
                return deviceRegister.defaultValueProperty().multiply(1);
            case "representation":
                return deviceRegister.representationProperty().multiply(1);
            case "value":
                return deviceRegister.valueProperty().multiply(1);
            default:
                // Property names are case-sensitive; anything other than the five listed logs a
                // warning and throws IllegalArgumentException.
                Main.logger.warn("Could not find any Property for: " + linkText[1]);
                throw new IllegalArgumentException("Could not find any Property for: " + linkText[1]);
        }
    }

    /**
     * Clears only the group-to-node map; nodes already under the parameter-groups node are not
     * removed here, so the new ones are appended after them.
     */
    public void reinitializeAddedDevice(){
        parameterGroupTreeItemMap.clear();
        // Relies on the parameter-groups node staying at child index 0, as the constructor placed
        // it.
        TreeItem<AbstractTreeItem> parameterGroupsTreeView = this.ownTreeItem.getChildren().get(0);
        List<VisibleParameterGroup> parameterGroupList = ((ParameterGroups) parameterGroupsTreeView.getValue()).getParameterGroupList();
        for (ParameterGroup parameterGroup : parameterGroupList) {
            if (parameterGroup instanceof D0){
                continue;
            }
            TreeItem<AbstractTreeItem> parameterGroupTreeItem = new TreeItem<>(parameterGroup);
            parameterGroupsTreeView.getChildren().add(parameterGroupTreeItem);
            parameterGroupTreeItemMap.put(parameterGroup, parameterGroupTreeItem);
        }
        //Add the linking functionality for dynamic minValue/maxValue/defaultValue and representation selections/binding
        for (ParameterGroup parameterGroup : parameterGroupList) {
            for (AbstractDeviceRegister abstractDeviceRegister : parameterGroup.getRegisters()) {
                if (!(abstractDeviceRegister instanceof DeviceRegister)){
                    continue;
                }
                // bind on an already bound property replaces its earlier binding, so the links are
                // applied again; each REPRESENTATION link adds its listener to a newly created
                // binding.
                for (StaticLink staticLink : abstractDeviceRegister.getStaticLinkList()){
                    BoundInfo boundInfo = ((DeviceRegister)abstractDeviceRegister).getBoundInfo();
                    switch (staticLink.getLinkType()){
                        case MIN_VALUE:
                            ((DeviceRegister)abstractDeviceRegister).minValueProperty().bind(getPropertyFromLinkText(staticLink));
                            boundInfo.setMinValue(getDeviceRegisterByName(staticLink.getLinkText().split("\\.")[0]));
                            break;
                        case MAX_VALUE:
                            ((DeviceRegister)abstractDeviceRegister).maxValueProperty().bind(getPropertyFromLinkText(staticLink));
                            boundInfo.setMaxValue(getDeviceRegisterByName(staticLink.getLinkText().split("\\.")[0]));
                            break;
                        case DEFAULT_VALUE:
                            ((DeviceRegister)abstractDeviceRegister).defaultValueProperty().bind(getPropertyFromLinkText(staticLink));
                            break;
                        case REPRESENTATION:
                            NumberBinding numberBinding = getPropertyFromLinkText(staticLink);
                            boundInfo.setRepresentation(getDeviceRegisterByName(staticLink.getLinkText().split("\\.")[0]));
                            NumberBinding finalNumberBinding = numberBinding;
                            numberBinding.addListener((observable, oldValue, newValue) -> {
                                switch (newValue.intValue()){
                                    case 0:
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().unbind();
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(finalNumberBinding.add(1));
                                        break;
                                    case 1:
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().unbind();
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(finalNumberBinding.multiply(10));
                                        break;
                                    case 2:
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().unbind();
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(finalNumberBinding.divide(2).multiply(100));
                                        break;
                                    case 3:
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().unbind();
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(finalNumberBinding.divide(3).multiply(1000));
                                        break;
                                    case 4:
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().unbind();
                                        ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(finalNumberBinding.divide(4).multiply(10000));
                                        break;
                                    default:
                                        Main.logger.error("Representation must be between 0 and 4! But it is:" + newValue.intValue());
                                        throw new IllegalStateException();
                                }
                            });
                            int end = numberBinding.intValue();
                            numberBinding = numberBinding.multiply(0).add(1); // 10^end: the loop multiplies 1, not the exponent
                            for (int i = 0; i < end; i++) {
                                numberBinding = numberBinding.multiply(10);
                            }
                            ((DeviceRegister)abstractDeviceRegister).representationProperty().bind(numberBinding);
                            break;
                        default:
                            throw new IllegalStateException();
                    }
                }
            }
        }
        // Rebuilt from scratch so it matches the current groups.
        deviceRegisters = new ArrayList<>(512);
        for (ParameterGroup parameterGroup : parameterGroups.getParameterGroupList()) {
            for (AbstractDeviceRegister deviceRegister : parameterGroup.getRegisters()) {
                deviceRegisters.add((DeviceRegister) deviceRegister);
            }
         }
    }

    /**
     * Accepts only a non-null four-character name; the name is converted with
     * partlyHexString2HexString and the groups are searched in list order, with the first match
     * winning.
     */
    public DeviceRegister getDeviceRegisterByName(String hexName) {
        DeviceRegister deviceRegister = null;
        if (hexName != null && hexName.length() == 4) {
            for (ParameterGroup parameterGroup : parameterGroups.getParameterGroupList()) {
                // The conversion depends only on hexName, yet it is repeated and logged once per
                // group searched.
                String hexString = SerialIOUtils.partlyHexString2HexString(hexName);
                Main.logger.info("Converted hexName to hexString: " + hexString);
                deviceRegister = (DeviceRegister) parameterGroup.getRegisterByName(hexString);
                if (deviceRegister != null) {
                    break;
                }
            }
            // A missing register is logged but null is returned rather than thrown, so callers
            // must handle null.
            if (deviceRegister == null) {
                Main.logger.error("No DeviceRegister found for: " + hexName);
            }
            return deviceRegister;
        }
        // Null or wrong-length names are printed to standard output, logged and rejected with
        // IllegalArgumentException.
        System.out.println("Invalid hexName provided:  " + hexName);
        Main.logger.error("Invalid hexName provided: " + hexName);
        throw new IllegalArgumentException("hexName must be exactly 4 characters long");
    }

    @Override
    public String toString() {
        // Combines the name, the localized "device.addr" label and the port address, e.g. "Pump"
        // at address 3 gives "Pump (<label> 3)".
        return name+" (" + I18nUtils.getInstance().getNames().getReferenceString("device.addr") + " "+ this.config.getAddress() + ")";
    }

    public ParameterGroups getParameterGroups() {
        return parameterGroups;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public SerialPortConfig getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<ParameterGroup, TreeItem<AbstractTreeItem>> getParameterGroupTreeItemMap() {
        // Returns the live map, so changes made by callers affect this device.
        return parameterGroupTreeItemMap;
    }

    public List<DeviceRegister> getDeviceRegisters() {
        return deviceRegisters;
    }
}
