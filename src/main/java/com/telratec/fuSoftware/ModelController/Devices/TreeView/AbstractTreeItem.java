package com.telratec.fuSoftware.ModelController.Devices.TreeView;

/**
 * Base of every value shown in the device tree; the tree shows {@link #toString()}.
 */
public abstract class AbstractTreeItem {
}
