/*
 * Shows the selected device's parameter groups in a three-column table, leaving out D0 entries,
 * and mirrors the table selection in the device tree. initialize runs when the FXML loads and
 * binds each column to a property of its row. init must follow once a device is selected, because
 * it reads that device, fills the rows and adds the selection listener. On each new selection the
 * listener finds the device's node among the tree root's children, expands that node's first child
 * and selects the tree row that the device's parameter-group map gives for the chosen group.
 */
package com.telratec.fuSoftware.View.RightPanel;

import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AbstractTreeItem;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.D0;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.ParameterGroup;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.View.AbstractController;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;

public class AllParameterGroupsController extends AbstractController {

    @FXML
    private TableView<ParameterGroup> parameterGroupTableView;
    @FXML
    private TableColumn<ParameterGroup, String> groupColumn;
    @FXML
    private TableColumn<ParameterGroup, String> nameColumn;
    @FXML
    private TableColumn<ParameterGroup, String> descriptionColumn;

    @FXML
    public void initialize() {
        // Each cell reads the matching property of its row's ParameterGroup, so a change to that
        // property shows in the table without a refresh.
        groupColumn.setCellValueFactory(cellData -> cellData.getValue().groupProperty());
        nameColumn.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
        descriptionColumn.setCellValueFactory(cellData -> cellData.getValue().descriptionProperty());
    }

    public void init() {
        Device selectedDevice = DeviceHandler.getInstance().getSelectedDevice();
        List<VisibleParameterGroup> visibleParameterGroupList = new ArrayList<>();

        for(VisibleParameterGroup visibleParameterGroup : selectedDevice.getParameterGroups().getParameterGroupList()) {
            // Skips every D0 group; all other groups keep their order from the device's list.
            if(!(visibleParameterGroup instanceof D0)) {
                visibleParameterGroupList.add(visibleParameterGroup);
            }
        }
        parameterGroupTableView.setItems(FXCollections.observableArrayList(visibleParameterGroupList));

        // The tree search below uses the device captured above, while the row lookup asks
        // DeviceHandler again for the currently selected device.
        parameterGroupTableView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {

            // Get selected device in treeView
            TreeView<AbstractTreeItem> treeView = ViewController.getInstance().getRootLayoutController().getDeviceTreeView();
            // Compares by reference and stops at the first child holding this device, or at the
            // child count; with children [A, B] and the device B it ends at 1.
            int indexInTreeView = 0;
            while (treeView.getRoot().getChildren().size() > indexInTreeView && treeView.getRoot().getChildren().get(indexInTreeView).getValue() != selectedDevice) indexInTreeView++;

            // Expand All Parameter Group Elements in the treeView
            treeView.getRoot().getChildren().get(indexInTreeView).getChildren().get(0).setExpanded(true);

            // Find the treeViewIndex to select
            int rowToSelect = treeView.getRow(DeviceHandler.getInstance().getSelectedDevice().getParameterGroupTreeItemMap().get(newValue));

            // Set the selected treeItem
            ViewController.getInstance().getRootLayoutController().getDeviceTreeView().getSelectionModel().select(rowToSelect);

            // TreeView.getRow gives -1 when the item is not a visible row of the tree.
            System.out.println("rowToSelect: " + rowToSelect);

            parameterGroupTableView.setOnMouseClicked(event -> { // one handler, however often the selection changes
                // Only a primary-button double click reaches the print; getClickCount counts quick
                // successive clicks.
                if (event.getButton().equals(MouseButton.PRIMARY)) {
                    if (event.getClickCount() == 2) {
                        System.out.println("22");
                    }
                }
            });

        });
    }

}
