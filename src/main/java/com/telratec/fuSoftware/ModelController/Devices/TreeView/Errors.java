/*
 * Tree node for the device errors; its label is the localized text of key device.errors, read
 * again on each toString call.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView;

import com.telratec.fuSoftware.Util.I18nUtils;

public class Errors extends AbstractTreeItem {
    @Override
    public String toString() {
        return I18nUtils.getInstance().getNames().getReferenceString("device.errors");
    }
}
