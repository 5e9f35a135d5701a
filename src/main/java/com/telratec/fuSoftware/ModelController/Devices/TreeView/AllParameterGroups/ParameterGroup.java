/*
 * Base for tree-view parameter groups: it holds the group's ordered register list and its tree
 * position, and derives every display text from the runtime subclass's simple class name.
 * toString, getHeadingName, nameProperty and descriptionProperty turn that name into a translation
 * key under "device.parameterGroups." and read the text through I18nUtils; all of them except
 * groupProperty first consult DeviceHandler's selected device, so a device must be selected before
 * they are called. Subclasses fill registers in their constructors after calling super.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.AbstractDeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AbstractTreeItem;
import com.telratec.fuSoftware.Util.I18nUtils;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public abstract class ParameterGroup extends AbstractTreeItem
{
    //-- Variables ------------------------------------------------------------
    public final ObservableList<AbstractDeviceRegister> registers = FXCollections.observableArrayList();
    public final int INDEX_IN_TREEVIEW;

    //-- Constructors ---------------------------------------------------------
    /**
     * Constructor to create a new ParameterGroup.
     * @param inTreeView Index of the group in the tree view.
     */
    public ParameterGroup(int inTreeView)
    {
        this.INDEX_IN_TREEVIEW = inTreeView;
    }

    //-- Methods --------------------------------------------------------------
    /**
     * Method to display the group as a String.
     * @return A String representation of the group.
     */
    @Override
    public String toString()
    {
        String classname = this.getClass().getSimpleName();

        System.out.println("classname = " + classname);

        // When the selected device's config names ST300, the class name is cut to its first three
        // characters before any further rule applies.
        if (DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST300"))
        {
            classname = classname.substring(0,3);
        }

        // Names longer than three characters are shortened to three; an initial 'f' gives an
        // upper-case prefix, anything else lower case, while names of three or fewer characters
        // are always upper-cased. For example "P20" yields "P20 " followed by the text for key
        // "device.parameterGroups.p20".
        if (classname.length() > 3)
        {
            classname = classname.substring(0, 3);
            if (!(classname.isEmpty()) && classname.toLowerCase().charAt(0) == 'f')
            {
                return classname.toUpperCase() + " " + I18nUtils.getInstance().getNames().getReferenceString("device.parameterGroups." + classname.toLowerCase());
            }
            else
            {
                return classname.toLowerCase() + " " + I18nUtils.getInstance().getNames().getReferenceString("device.parameterGroups." + classname.toLowerCase());
            }
        }
        else
        {
            return classname.toUpperCase() + " " + I18nUtils.getInstance().getNames().getReferenceString("device.parameterGroups." + classname.toLowerCase());
        }
    }

    public String getHeadingName()
    {
        String classname = this.getClass().getSimpleName();
        if (DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST300"))
        {
            classname = classname.substring(0,3);
        }
        // Uses the same class-name-derived key as toString, but always upper-cases the prefix and
        // joins it with " - ".
        return classname.toUpperCase() + " - " + I18nUtils.getInstance().getNames().getReferenceString("device.parameterGroups." + classname.toLowerCase());
    }

    /**
     * Method to get a List of all registers of this ParameterGroup.
     * @return List of registers.
     */
    public ObservableList<AbstractDeviceRegister> getRegisters()
    {
        return registers;
    }

    /**
     * Scans registers in order and returns the first whose name matches ignoring case, so "f01B"
     * finds a register named "F01b"; returns null when none matches.
     */
    public AbstractDeviceRegister getRegisterByName(String hexName)
    {
        String lowHexName = hexName.toLowerCase();

        for (AbstractDeviceRegister register : registers)
        {
            if (register.getRegisterName().toLowerCase().equals(lowHexName))
            {
                return register;
            }
        }
        return null;
    }

    //-- JavaFX properties
    public StringProperty groupProperty()
    {
        // Unlike the other texts, this does not check the selected device; it keeps at most three
        // characters, upper-cased when the name starts with 'f' and lower-cased otherwise, so "F0"
        // stays "F0" while "B0" becomes "b0".
        String classname = this.getClass().getSimpleName();
        if (classname.length() > 3)
        {
            classname = classname.substring(0, 3);
        }
        if (!(classname.isEmpty()) && classname.toLowerCase().charAt(0) == 'f')
        {
            return new SimpleStringProperty(classname.toUpperCase());
        }
        return new SimpleStringProperty(classname.toLowerCase());
    }

    public StringProperty nameProperty()
    {
        String classname = this.getClass().getSimpleName();
        if (DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST300"))
        {
            classname = classname.substring(0, 3);
        }

        // Each call builds a fresh property holding the text looked up at call time, so it does
        // not follow later language or device changes.
        return new SimpleStringProperty(I18nUtils.getInstance().getNames().getReferenceString("device.parameterGroups." + classname.toLowerCase()));
    }

    public StringProperty descriptionProperty()
    {
        String classname = this.getClass().getSimpleName();
        if (DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST300"))
        {
            classname = classname.substring(0, 3);
        }
        // Uses the separate "device.parameterGroups.description." key prefix, with the same
        // optional ST300 truncation as nameProperty.
        return new SimpleStringProperty(I18nUtils.getInstance().getNames().getReferenceString("device.parameterGroups.description." + classname.toLowerCase()));
    }


}
