/*
 * Drives the application's JavaFX window as a lazily created singleton. init loads the root
 * layout, builds the device tree's context menu items and installs a selection listener that
 * reacts to every tree selection. That listener reconnects the serial link when the device node
 * changes, refreshes the device's registers and points the shared Updater at the parameter groups
 * the chosen view needs. It then swaps the right pane through loadRightPane, which caches loaded
 * nodes by fxml path and records their controllers in typed fields. The show methods open modal
 * dialogs through createModalDialog, which stops the Updater; most restart it after the dialog
 * closes. init must run first, since the other methods rely on the stage, bundle, class loader and
 * root layout controller it sets.
 */
package com.telratec.fuSoftware.ModelController;

import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AbstractTreeItem;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.ParameterGroup;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.Errors;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.Graph;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.Logging;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.Overview;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.ParameterGroups;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.QuickSet;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.Root;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.Util.ExportOwnUtils;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.ModalDialog;
import com.telratec.fuSoftware.Util.ReferenceResourceBundle;
import com.telratec.fuSoftware.Util.SerialIOUtils;
import com.telratec.fuSoftware.Util.Settings;
import com.telratec.fuSoftware.View.AbstractController;
import com.telratec.fuSoftware.View.Alert.TwoButtonAlertController;
import com.telratec.fuSoftware.View.Dialog.AddDialog.AddDeviceDialogController;
import com.telratec.fuSoftware.View.Dialog.EditRegisterDialog.CustomListEditDialogController;
import com.telratec.fuSoftware.View.Dialog.EditRegisterDialog.HexBitMaskEditDialogController;
import com.telratec.fuSoftware.View.Dialog.EditRegisterDialog.HexSpinnerEditDialogController;
import com.telratec.fuSoftware.View.Dialog.EditRegisterDialog.ListEditDialogController;
import com.telratec.fuSoftware.View.Dialog.EditRegisterDialog.MultiPartEditDialogController;
import com.telratec.fuSoftware.View.Dialog.EditRegisterDialog.SpinnerEditDialogController;
import com.telratec.fuSoftware.View.Dialog.MiscellaneousDialog.ProgressBarDialogController;
import com.telratec.fuSoftware.View.Dialog.MiscellaneousDialog.UpdatesDialogController;
import com.telratec.fuSoftware.View.Dialog.ToolsDialog.TestConnectivityDialogController;
import com.telratec.fuSoftware.View.RightPanel.AllParameterGroupsController;
import com.telratec.fuSoftware.View.RightPanel.LoggingTest;
import com.telratec.fuSoftware.View.RightPanel.OverviewController;
import com.telratec.fuSoftware.View.RightPanel.OverviewControllerST300;
import com.telratec.fuSoftware.View.RightPanel.OverviewControllerST600;
import com.telratec.fuSoftware.View.RightPanel.ParameterGroupController;
import com.telratec.fuSoftware.View.RootLayoutController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.io.FilenameUtils;

public class ViewController {

    /**
     * Created lazily by getInstance; the private constructor leaves that method as the only way to
     * obtain one.
     */
    private static ViewController instance;
    /**
     * Set by init and used as owner of the dialogs built here; it is null until init runs, which
     * showExceptionDialog checks before calling initOwner.
     */
    private Stage primaryStage;
    /**
     * Controller of the loaded RootLayout.fxml, giving access to the device tree view, the right
     * anchor pane and the bottom bar.
     */
    private RootLayoutController rootLayoutController;
    /**
     * Context class loader of the thread that called init; every fxml, css and font path in this
     * class is resolved through it.
     */
    private ClassLoader classLoader;
    /**
     * Localized bundle handed to every FXMLLoader so key references inside the fxml files resolve,
     * and read directly for dialog titles and texts.
     */
    private ReferenceResourceBundle resourceBundle;
    /**
     * Last non-null tree selection; showDeleteDialog climbs from it to find the device node to
     * remove.
     */
    private TreeItem<AbstractTreeItem> currentTreeItem;
    private Font awesomeFont;
    /**
     * Controller of the most recently loaded right pane; it is not updated when a cached pane is
     * reused from rightPaneNodeMap, so it can belong to a pane that is no longer shown.
     */
    private AbstractController rightPaneController;
    /**
     * Set when LoggingTest.fxml is loaded; the selection listener asks it whether logging is
     * running before letting the user leave or reset the logging view.
     */
    LoggingTest loggingController;
    /**
     * This and the next two fields each hold the controller of one overview fxml variant, filled
     * by setController when that variant is loaded.
     */
    OverviewController overviewController;
    OverviewControllerST600 overviewControllerST600;
    OverviewControllerST300 overviewControllerST300;
    /**
     * Initialized again by the listener every time the parameter-groups view is selected, right
     * after its pane is reloaded.
     */
    AllParameterGroupsController allParameterGroupsController;

    /**
     * Assigned when ParameterGroup.fxml is loaded; on later selections the cached pane keeps this
     * controller and the listener only sets its title, device and group and calls init again.
     */
    ParameterGroupController parameterGroupController;
    /**
     * Device seen by the previous selection; compared with equals to decide whether registers must
     * be refreshed and the pane cache dropped.
     */
    Device previousDevice;
    /**
     * Loaded right-pane nodes keyed by fxml path, so returning to a view shows the same node and
     * controller instead of reloading; emptied whenever the selected device differs from
     * previousDevice.
     */
    Map<String, Node> rightPaneNodeMap = new HashMap<>();

    private ViewController() {
    }

    /**
     * Gets the singleton instance of this class.
     *
     * @return Returns the singleton instance of this class
     */
    public static synchronized ViewController getInstance() {

        // The method is synchronized, so two threads arriving together cannot both see null and
        // create two instances.
        if (instance == null) {
            instance = new ViewController();
        }
        return instance;
    }

    /**
     * Initializes the ViewController. This creates all necessary root elements
     * and the RootLayout and shows the applications primaryStage with the given
     * width and height.
     *
     * @param primaryStage the primaryStage object that the user interface is
     * contained in
     * @param width initial width of the stage
     * @param height initial height of the stage
     */

    public void init(Stage primaryStage, int width, int height) {
        this.primaryStage = primaryStage;
        resourceBundle = I18nUtils.getInstance().getNames();
        // The context class loader is kept so later resource lookups go through the same loader
        // that finds these files.
        classLoader = Thread.currentThread().getContextClassLoader();
        // try-with-resources closes the font stream once the icon font is loaded at size 25; an
        // IOException is only logged, so startup continues with whatever awesomeFont holds.
        try (InputStream fontAwesomeAsStream = classLoader.getResourceAsStream("fonts/fontawesome-webfont.ttf")) {
            awesomeFont = Font.loadFont(fontAwesomeAsStream, 25);
        } catch (IOException e) {
            Main.logger.error(e.getMessage(), e);
        }
        try {
            URL fxmlURL = classLoader.getResource("fxmls/RootLayout.fxml");

            // Passing the bundle lets the fxml's localized key references resolve while loading.
            FXMLLoader loader = new FXMLLoader(fxmlURL, resourceBundle);
            Parent parent = loader.load();
            // A loader's controller exists only after load() returns, so it is read here and not
            // earlier.
            rootLayoutController = loader.getController();

            // Hands the bundle and the icon font loaded above to the root layout's setUpFAB.
            rootLayoutController.setUpFAB(resourceBundle, awesomeFont);

            // The scene uses the caller's width and height, and the stylesheet is attached before
            // the stage is shown.
            Scene rootScene = new Scene(parent, width, height);
            rootScene.getStylesheets().add(classLoader.getResource("css/jfoenix-components.css").toExternalForm());
            primaryStage.setTitle("Telratec ST®Drive");

            primaryStage.setScene(rootScene);
            primaryStage.show();

            // The version check runs on its own thread so a slow lookup does not block the JavaFX
            // thread; the update dialog is opened back on that thread through Platform.runLater,
            // because stages must be created there. A non-empty string from checkForNewVersion is
            // what triggers the dialog.
            new Thread(() -> {
                String newVersion = UpdatesDialogController.checkForNewVersion();
                if (!newVersion.isEmpty()) {
                    Platform.runLater(this::showUpdateDialog);
                }
                System.out.println("New Version available: " + newVersion);
            }).start();

        } catch (IOException io) {
            // If the root layout cannot be loaded, the error is printed, logged and shown, and the
            // stage is closed.
            System.out.println(io.getMessage());
            Main.logger.error(io.getMessage(), io);
            showExceptionDialog(null, null, null, io);
            primaryStage.close();
        }

        // A Root placeholder anchors the tree and device items sit directly beneath it;
        // getRelatedDeviceTreeItem and showDeleteDialog both depend on that layout.
        TreeItem<AbstractTreeItem> root = new TreeItem<>(new Root());
        rootLayoutController.getDeviceTreeView().setRoot(root);
        //hides the root item of the tree view so that it acts like a needed root item
        rootLayoutController.getDeviceTreeView().setShowRoot(false);

        // Menu items are built once and reused; the selection listener swaps which of them the
        // shared context menu shows for each node type.
        MenuItem renameMenuItem = new MenuItem(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.top.Edit.Rename"));
        renameMenuItem.setOnAction(event -> showRenameDialog());

        MenuItem deleteMenuItem = new MenuItem(I18nUtils.getInstance().getNames().getReferenceString("rootLayout.top.Edit.Delete"));
        deleteMenuItem.setOnAction(event -> showDeleteDialog());

        // Group reset: after confirmation, the selected tree item's value is cast to
        // VisibleParameterGroup and only that group's registers go to the reset task.
        MenuItem resetToFactoryGroupMenuItem = new MenuItem(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.parameterGroup.context.reset"));
        resetToFactoryGroupMenuItem.setOnAction(event -> {
            Alert confirmation = new Alert(Alert.AlertType.CONFIRMATION);
            confirmation.setTitle(I18nUtils.getInstance().getNames().getString("miscellaneousDialog.ResetDialog.confirmation.title"));
            confirmation.setHeaderText(I18nUtils.getInstance().getNames().getString("miscellaneousDialog.ResetDialog.confirmation.group.header"));
            confirmation.setContentText(I18nUtils.getInstance().getNames().getString("miscellaneousDialog.ResetDialog.confirmation.content"));
            confirmation.initOwner(primaryStage);
            Optional<ButtonType> result = confirmation.showAndWait();
            if (result.get() == ButtonType.OK) {
                SerialIOUtils.getInstance().resetRegistersTask(((VisibleParameterGroup) rootLayoutController.getDeviceTreeView().getSelectionModel().getSelectedItem().getValue()).getDeviceRegisters());
                // The Updater is started after the reset task is handed its registers.
                Updater.getInstance().start();
            }
        });

        MenuItem importDeviceMenuItem = new MenuItem(resourceBundle.getReferenceString("importDialog.context.device"));
        importDeviceMenuItem.setOnAction(event -> showImportOwnDialog());
        
        // Device reset shares the group reset's menu label but uses the device header text and
        // passes every register of the device selected in DeviceHandler.
        MenuItem resetToFactoryDeviceMenuItem = new MenuItem(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.parameterGroup.context.reset"));
        resetToFactoryDeviceMenuItem.setOnAction(event -> {
            Alert confirmation = new Alert(Alert.AlertType.CONFIRMATION);
            confirmation.setTitle(I18nUtils.getInstance().getNames().getString("miscellaneousDialog.ResetDialog.confirmation.title"));
            confirmation.setHeaderText(I18nUtils.getInstance().getNames().getString("miscellaneousDialog.ResetDialog.confirmation.device.header"));
            confirmation.setContentText(I18nUtils.getInstance().getNames().getString("miscellaneousDialog.ResetDialog.confirmation.content"));
            confirmation.initOwner(primaryStage);
            Optional<ButtonType> result = confirmation.showAndWait();
            if (result.get() == ButtonType.OK) {
                SerialIOUtils.getInstance().resetRegistersTask(DeviceHandler.getInstance().getSelectedDevice().getDeviceRegisters());
                Updater.getInstance().start();
            }
        });

        // One context menu serves the whole tree; its items are replaced on each selection rather
        // than a menu being built per node.
        ContextMenu contextMenu = new ContextMenu();
        rootLayoutController.getDeviceTreeView().setContextMenu(contextMenu);

        /**
         * Fills the right panel with the selected view
         */
        rootLayoutController.getDeviceTreeView().getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Leaving the logging view while logging runs needs confirmation. If the user
            // declines, the old item is selected again and this call returns; that re-selection
            // fires the listener once more with the values swapped, and it runs the normal Logging
            // setup below.
            if ((oldValue != null && oldValue.getValue() != null) && (oldValue.getValue() instanceof Logging && (newValue == null || !(newValue.getValue() instanceof Logging)))) {
                if ((loggingController != null && loggingController.isLoggingRunning())) {
                    Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                    alert.setTitle((I18nUtils.getInstance().getNames().getReferenceString("alert.stopLogging.title")));
                    alert.setHeaderText((I18nUtils.getInstance().getNames().getReferenceString("alert.stopLogging.header")));
                    alert.setContentText((I18nUtils.getInstance().getNames().getReferenceString("alert.stopLogging.text")));
                    alert.initModality(Modality.APPLICATION_MODAL);
                    alert.initOwner(getInstance().getPrimaryStage());
                    Optional<ButtonType> result = alert.showAndWait();
                    // Any answer other than OK keeps logging running and the logging view
                    // selected.
                    if (result.get() != ButtonType.OK) {
                        rootLayoutController.getDeviceTreeView().getSelectionModel().select(oldValue);
                        return;
                    } else {
                        loggingController.stopLogging();
                    }
                }

            } else {
                // Re-selecting the same Logging entry while logging runs is ignored, so the
                // Updater reset below does not interrupt the session.
                if (loggingController != null && loggingController.isLoggingRunning() && newValue != null && oldValue != null && newValue.getValue() instanceof Logging && newValue.getValue() == oldValue.getValue()) {
                    return;
                }
            }

            // A null new value, such as the intermediate step in setSelectedView, skips all view
            // setup.
            if (newValue != null) {
                // Remembered so showDeleteDialog can find the device node later.
                currentTreeItem = newValue;

                // Cancelling and clearing drops the groups watched for the previous view; each
                // branch below adds back only what its own view needs.
                Updater.getInstance().cancel();
                Updater.getInstance().clear();

                // getRelatedDeviceTreeItem climbs to the child of the hidden root, and the cast
                // assumes each such child holds a Device.
                Device selectedDevice = (Device) getRelatedDeviceTreeItem(newValue).getValue();

                // The serial link is rebuilt only on the first selection or when the device node
                // changes (compared by identity); moving between views of one device keeps the
                // open connection. Disconnect precedes connect so the previous port is released
                // first. A failure is logged and shown, and the rest of the setup still runs.
                if (oldValue == null || (getRelatedDeviceTreeItem(newValue) != getRelatedDeviceTreeItem(oldValue))) {
                    DeviceHandler.getInstance().setSelectedDevice(selectedDevice);
                    try {
                        SerialCommunicationHandler.getInstance().disconnect();
                        SerialCommunicationHandler.getInstance().connect(((Device) getRelatedDeviceTreeItem(newValue).getValue()).getConfig());
                    } catch (Exception e) {
                        Main.logger.error(e.getMessage(), e);
                        showExceptionDialog(I18nUtils.getInstance().getNames().getReferenceString("exceptionDialog.connectError.title"), I18nUtils.getInstance().getNames().getReferenceString("exceptionDialog.connectError.header"), I18nUtils.getInstance().getNames().getReferenceString("exceptionDialog.connectError.content"), e);
                    }
                }
                // The bottom bar is refreshed after the device and connection may have changed.
                rootLayoutController.updateBottomBar();
                
                if (previousDevice == null || !previousDevice.equals(selectedDevice)) { // only renew registers if new device or device has been changed since the last selection
                    SerialIOUtils.getInstance().setSelectedDeviceModel(selectedDevice.getConfig().getDevice());
                    DeviceHandler.getInstance().updateRegisters(selectedDevice);
                    rightPaneNodeMap.clear(); // the right panes read the selected device when they load
                }
                // Taken from DeviceHandler, which holds selectedDevice when the device node
                // changed above and otherwise keeps its earlier value.
                previousDevice = DeviceHandler.getInstance().getSelectedDevice();

                // Each branch picks the context-menu items and right pane for the node type; the
                // instanceof checks run in order, so the first matching type wins.
                if (newValue.getValue() instanceof Device) {
                    // Device nodes offer delete, rename and import and show the basic information
                    // pane; this branch does not start the Updater again.
                    contextMenu.getItems().setAll(deleteMenuItem, renameMenuItem, importDeviceMenuItem);
                    loadRightPane("fxmls/RightPanel/BasicDeviceInformation.fxml");

                } else if (newValue.getValue() instanceof ParameterGroups) {
                    contextMenu.getItems().clear();
                    // The Updater is stopped and pointed at the selected device, and this branch
                    // does not start it.
                    Updater.getInstance().stop();
                    Updater.getInstance().changeDevice(selectedDevice);
                    contextMenu.getItems().setAll(resetToFactoryDeviceMenuItem);
                    rightPaneNodeMap.remove("fxmls/RightPanel/AllParameterGroups.fxml"); // init() adds a listener each time: a kept table would bounce to its old row
                    loadRightPane("fxmls/RightPanel/AllParameterGroups.fxml");
                    // Runs after loadRightPane, because allParameterGroupsController is assigned
                    // only when the fxml is loaded, and the pane is always reloaded on this path.
                    allParameterGroupsController.init();

                } else if (newValue.getValue() instanceof Logging) {
                    // The Updater is halted, pointed at the selected device, given the live-value
                    // group for the device's model family and then started; model families are
                    // matched with contains on the device string.
                    Updater.getInstance().stop();
                    Updater.getInstance().changeDevice(DeviceHandler.getInstance().getSelectedDevice());

                    // add items to be updated immediately for logging view
                    if (selectedDevice.getConfig().getDevice().contains("ST500")) {
                        Updater.getInstance().add(DeviceHandler.getInstance().getSelectedDevice().getParameterGroups().getD0());
                    } else if (selectedDevice.getConfig().getDevice().contains("ST600")) {
                        Updater.getInstance().add(DeviceHandler.getInstance().getSelectedDevice().getParameterGroups().getP17());
                    } else if (selectedDevice.getConfig().getDevice().contains("ST300")) {
                        Updater.getInstance().add(DeviceHandler.getInstance().getSelectedDevice().getParameterGroups().getP173());
                    }


                    // All three families load the same LoggingTest.fxml; if the model string
                    // matches none, nothing is added, the Updater stays stopped and the right pane
                    // keeps its previous content.
                    if (selectedDevice.getConfig().getDevice().contains("ST300")) {
                        Updater.getInstance().start();
                        loadRightPane("fxmls/RightPanel/LoggingTest.fxml");
                    } else if (selectedDevice.getConfig().getDevice().contains("ST500")) {
                        Updater.getInstance().start();
                        loadRightPane("fxmls/RightPanel/LoggingTest.fxml");
                    } else if (selectedDevice.getConfig().getDevice().contains("ST600")) {
                        Updater.getInstance().start();
                        loadRightPane("fxmls/RightPanel/LoggingTest.fxml");
                    }

                } else if (newValue.getValue() instanceof Overview) {
                    // Overview views watch two groups, the family's live-value group and
                    // getOverviewGroup, and each family has its own overview fxml, so a different
                    // controller field is filled for each.
                    contextMenu.getItems().clear();
                    Updater.getInstance().stop();
                    Updater.getInstance().changeDevice(selectedDevice);
                    // A model string matching none of the three families leaves the Updater
                    // stopped and the old pane in place.
                    if (selectedDevice.getConfig().getDevice().contains("ST500")) {
                        // add items to be updated immediately for overview view
                        Updater.getInstance().add(DeviceHandler.getInstance().getSelectedDevice().getParameterGroups().getD0());
                        Updater.getInstance().add(DeviceHandler.getInstance().getSelectedDevice().getParameterGroups().getOverviewGroup());
                        Updater.getInstance().start();
                        loadRightPane("fxmls/RightPanel/Overview.fxml");
                    } else if (selectedDevice.getConfig().getDevice().contains("ST600")) {
                        Updater.getInstance().add(DeviceHandler.getInstance().getSelectedDevice().getParameterGroups().getP17());
                        Updater.getInstance().add(DeviceHandler.getInstance().getSelectedDevice().getParameterGroups().getOverviewGroup());
                        Updater.getInstance().start();
                        loadRightPane("fxmls/RightPanel/Overview600.fxml");
                    } else if (selectedDevice.getConfig().getDevice().contains("ST300")) {
                        Updater.getInstance().add(DeviceHandler.getInstance().getSelectedDevice().getParameterGroups().getP173());
                        Updater.getInstance().add(DeviceHandler.getInstance().getSelectedDevice().getParameterGroups().getOverviewGroup());
                        Updater.getInstance().start();

                        loadRightPane("fxmls/RightPanel/Overview300.fxml");
                    }
                } else if (newValue.getValue() instanceof QuickSet) {
                    // QuickSet, Graph and Errors only swap the pane and clear the menu; the
                    // Updater stays cancelled and cleared from the top of the listener.
                    contextMenu.getItems().clear();
                    loadRightPane("fxmls/RightPanel/QuickSet.fxml");

                } else if (newValue.getValue() instanceof Graph) {
                    contextMenu.getItems().clear();
                    loadRightPane("fxmls/RightPanel/Graph.fxml");

                } else if (newValue.getValue() instanceof Errors) {
                    contextMenu.getItems().clear();
                    loadRightPane("fxmls/RightPanel/Errors.fxml");

                } else if (newValue.getValue() instanceof ParameterGroup) {
                    // The pane is loaded first so parameterGroupController is assigned on a fresh
                    // load; on later visits the cached pane and its existing controller are
                    // reused.
                    contextMenu.getItems().setAll(resetToFactoryGroupMenuItem);
                    loadRightPane("fxmls/RightPanel/ParameterGroup.fxml");

                    Device newDevice = (Device) getRelatedDeviceTreeItem(newValue).getValue();
                    ParameterGroup selectedParameterGroup = (ParameterGroup) newValue.getValue();

                    // The device is taken from this node's device ancestor and set as selected,
                    // then the Updater is pointed at it with only this group and started.
                    DeviceHandler.getInstance().setSelectedDevice(newDevice);
                    Updater.getInstance().changeDevice(newDevice);
                    Updater.getInstance().add(selectedParameterGroup);
                    Updater.getInstance().start();
                    parameterGroupController.getTitle().setText(selectedParameterGroup.getHeadingName());
                    parameterGroupController.setDevice(newDevice);
                    // The group is identified to the controller by the simple name of its runtime
                    // class, not by an instance.
                    parameterGroupController.setSelectedParameterGroup(selectedParameterGroup.getClass().getSimpleName());
                    // init runs last, after title, device and group are set, so it sees all three.
                    parameterGroupController.init();
                }
            }
        });
    }

    /**
     * Is used to search for the related device tree item of the given tree item
     *
     * @param treeItem whose related device is searched
     * @return the Tree item which points to the Device object of the given tree
     * item null if there isn't a related device item
     */

    private TreeItem<AbstractTreeItem> getRelatedDeviceTreeItem(TreeItem<AbstractTreeItem> treeItem) {
        if (treeItem == null) {
            return null;
        }

        // A node without a parent is the hidden root itself, which has no device, so null is
        // returned.
        TreeItem<AbstractTreeItem> valueCheckParent = treeItem.getParent();
        if (valueCheckParent == null) {
            return null;
        }

        // Two cursors climb in step with valueCheckParent one level above valueCheck; when
        // valueCheckParent reaches the root, valueCheck is the root's direct child. For root >
        // device > ParameterGroups > group, starting at group the loop runs twice and returns
        // device; starting at device it runs zero times.
        TreeItem<AbstractTreeItem> valueCheck = treeItem;

        while (valueCheckParent.getParent() != null) {
            valueCheckParent = valueCheckParent.getParent();
            valueCheck = valueCheck.getParent();
        }

        return valueCheck;
    }

    /**
     * Sets the right pane of the RootLayout to the content of the given fxml
     * file, or clears it if no path is given
     *
     * @param fxmlPath path of the relevant fxml file
     */
    private Node loadRightPane(String fxmlPath) {
        try {
            Node pane;
            // A null or empty path empties the right pane and returns null; showDeleteDialog uses
            // this after removing a device.
            if (fxmlPath == null || fxmlPath.isEmpty()) {
                rootLayoutController.getAnchorPaneRight().getChildren().clear();
                return null;
            }
            // A cached node is reused without reloading, so its controller keeps its state and
            // setController is not called.
            if (rightPaneNodeMap.get(fxmlPath) != null) {
                pane = rightPaneNodeMap.get(fxmlPath);
            } else {
                URL fxmlURL = classLoader.getResource(fxmlPath);
                FXMLLoader loader = new FXMLLoader(fxmlURL, resourceBundle);
                AnchorPane localPane = loader.load();
                pane = localPane;
                // Typed controller fields change only on a fresh load.
                setController(loader);
            }

            /**
             * Sets the edges of the anchor pane to anchor with the root
             * layout's borders
             *
             */
            AnchorPane.setTopAnchor(pane, 5.0);
            // Each edge is pinned 5.0 from the right pane's border, so the view stretches with the
            // window while keeping that margin.
            AnchorPane.setBottomAnchor(pane, 5.0);
            AnchorPane.setLeftAnchor(pane, 5.0);
            AnchorPane.setRightAnchor(pane, 5.0);

            // setAll replaces the shown view with this single node, which is then cached under its
            // path, replacing any earlier entry.
            rootLayoutController.getAnchorPaneRight().getChildren().setAll(pane);
            rightPaneNodeMap.put(fxmlPath, pane);
            return pane;
        } catch (IOException e) {
            System.out.println("fehler beim laden der fxml: " + e.getMessage());
            Main.logger.error(e.getMessage(), e);
            showExceptionDialog(null, null, null, e);
            return null;
        }
    }

    /**
     * Only the first matching instanceof branch assigns a typed field; a controller of any other
     * type updates rightPaneController alone.
     */
    private void setController(FXMLLoader loader) {
        rightPaneController = loader.getController();
        if (rightPaneController instanceof LoggingTest) {
            loggingController = (LoggingTest) rightPaneController;
        } else if (rightPaneController instanceof AllParameterGroupsController) {
            allParameterGroupsController = (AllParameterGroupsController) rightPaneController;
        } else if (rightPaneController instanceof ParameterGroupController) {
            parameterGroupController = (ParameterGroupController) rightPaneController;
        } else if (rightPaneController instanceof OverviewController) {
            overviewController = (OverviewController) rightPaneController;
        } else if (rightPaneController instanceof OverviewControllerST600) {
            overviewControllerST600 = (OverviewControllerST600) rightPaneController;
        } else if (rightPaneController instanceof OverviewControllerST300) {
            overviewControllerST300 = (OverviewControllerST300) rightPaneController;
        }
    }

    /**
     * Loads the fxml only to obtain its controller; the loaded node is discarded and an
     * IOException is rethrown unchecked.
     */
    private AbstractController getController(String fxmlPath) {
        URL fxmlURL = classLoader.getResource(fxmlPath);
        FXMLLoader loader = new FXMLLoader(fxmlURL, resourceBundle);
        try {
            loader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return loader.getController();
    }

    /**
     * Method to create a dialog.
     *
     * @param fxmlPath Path to the fxml file
     * @param rbTitlePath Path to the title-String in the ResourceBundle
     * @return ModalDialog
     */
    private ModalDialog createModalDialog(String fxmlPath, String rbTitlePath) {
        // The Updater is halted before the dialog loads, so it is stopped while a modal dialog is
        // open; callers start it after showAndWait returns.
        Updater.getInstance().stop();
        try {
            //loads fxml
            URL fxmlURL = classLoader.getResource(fxmlPath);
            FXMLLoader loader = new FXMLLoader(fxmlURL, resourceBundle);
            AnchorPane pane = loader.load();
            //create stage
            Stage dialogStage = new Stage();
            dialogStage.setTitle(resourceBundle.getString(rbTitlePath));
            // WINDOW_MODAL with the primary stage as owner blocks input to the main window while
            // the dialog is open.
            dialogStage.initModality(Modality.WINDOW_MODAL);
            dialogStage.initOwner(primaryStage);
            dialogStage.getIcons().add(new Image("images/telratec_icon.png"));
            Scene scene = new Scene(pane);
            dialogStage.setScene(scene);
            dialogStage.setResizable(false);

            AbstractController controller = loader.getController();
            // The controller is given its own stage so it can close the dialog itself.
            controller.setOwnStage(dialogStage);
            //return Dialog
            return new ModalDialog(dialogStage, controller);
        } catch (IOException e) {
            // On a load failure the error is shown and null is returned, with the Updater already
            // stopped.
            Main.logger.error(e.getMessage(), e);
            showExceptionDialog(null, null, null, e);
        }
        return null;
    }

    /**
     * Shows a modal dialog that displays the user settings screen
     */
    public void showSettingsDialog() {

        // showAndWait blocks until the dialog closes; the Updater stopped by createModalDialog is
        // started afterwards.
        ModalDialog settingsDialog = createModalDialog("fxmls/Dialog/ToolsDialog/SettingsDialog.fxml",
                "toolsDialog.Settings.title");
        settingsDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    /**
     * Shows a modal dialog that displays the export as own file screen
     */
    public void showExportAsOwnFileDialog() {

        ModalDialog exportAsOwnFileDialog = createModalDialog("fxmls/Dialog/ExportDialog/ExportAsOwnDialog.fxml",
                "exportDialog.ExportAsOwnDialog.title");
        exportAsOwnFileDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    public void showImportOwnDialog() {

        // Both checks stop use before init, since the chooser title and the dialog owner come from
        // these fields.
        if (resourceBundle == null) {
            throw new IllegalStateException("resourceBundle must be initialized");
        }
        if (primaryStage == null) {
            throw new IllegalStateException("primaryStage must be initialized");
        }

        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(resourceBundle.getReferenceString("exportDialog.ExportAsPDFDialog.fileLocator.title"));

        // The chooser opens in the folder of the last exported own file, where getFullPath keeps
        // the directory part; if that folder does not exist, the user's home directory is used.
        File initPath = new File(FilenameUtils.getFullPath(Settings.getInstance().getLastExportedOwnFile()));

        if (!initPath.exists()) {
            initPath = new File(System.getProperty("user.home"));
        }

        fileChooser.setInitialDirectory(initPath);
        // The own-file extension filter limits the chooser to that file type.
        fileChooser.getExtensionFilters().add(ExportOwnUtils.OWN_FILE_EXTENSION_FILTER);
        // A null result means the chooser was cancelled, and the method returns before any
        // confirmation or reconnect.
        File file = fileChooser.showOpenDialog(primaryStage);

        if (file == null) {
            return;
        }

        Alert confirmation = new Alert(Alert.AlertType.CONFIRMATION);
        confirmation.setTitle(resourceBundle.getReferenceString("importDialog.confirmation.title"));
        confirmation.setHeaderText(resourceBundle.getReferenceString("importDialog.confirmation.header"));
        confirmation.setContentText(resourceBundle.getReferenceString("importDialog.confirmation.text"));
        confirmation.initOwner(primaryStage);
        Optional<ButtonType> result = confirmation.showAndWait();

        // After confirmation: with no selected device, a new device is built from the file; with a
        // selected device that checkForDeviceTask accepts, its settings are overwritten and the
        // Updater started; otherwise the import is still run onto the selected device without
        // starting the Updater.
        if (result.isPresent() && result.get() == ButtonType.OK) {
            if(DeviceHandler.getInstance().getSelectedDevice() == null)
            {
                try {
                    // Any exception while building the new device is shown in an exception dialog
                    // rather than propagated.
                    ExportOwnUtils.getInstance().initializeNewDeviceFromFile(file);
                } catch (Exception e) {
                    showExceptionDialog(null, null, null, e);
                }
            }
            else if (SerialIOUtils.getInstance().checkForDeviceTask(DeviceHandler.getInstance().getSelectedDevice().getConfig())) {

                System.out.println(DeviceHandler.getInstance().getSelectedDevice().getConfig());
                ExportOwnUtils.getInstance().importAndOverwriteDeviceTask(DeviceHandler.getInstance().getSelectedDevice(), file);
                Updater.getInstance().start();
            } else {
                if (DeviceHandler.getInstance().getSelectedDevice() != null) {
                    ExportOwnUtils.getInstance().importAndOverwriteDeviceTask(DeviceHandler.getInstance().getSelectedDevice(), file);
                } else {
                        System.out.println("no device" + DeviceHandler.getInstance().getSelectedDevice().getConfig());
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.initOwner(primaryStage);
                        alert.setTitle(resourceBundle.getReferenceString("importDialog.noDevice.title"));
                        alert.setHeaderText(resourceBundle.getReferenceString("importDialog.noDevice.header"));
                        alert.setContentText(resourceBundle.getReferenceString("importDialog.noDevice.text"));
                        alert.showAndWait();
                }
            }
        }
        // Runs whether or not the import was confirmed; a reconnect failure is rethrown unchecked
        // with its cause attached.
        try {
            Updater.getInstance().reconnectToDevice();
        } catch (Exception e) {
            throw new RuntimeException("Failed to reconnect to device", e);
        }
    }

    public void showExportAsPDFDialog() {

        // Same open, wait and restart pattern as the other file dialogs, using the PDF export
        // fxml.
        ModalDialog exportAsPDFDialog = createModalDialog("fxmls/Dialog/ExportDialog/ExportAsPDFDialog.fxml",
                "exportDialog.ExportAsPDFDialog.title");
        exportAsPDFDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    /**
     * Shows a modal dialog that displays the add device dialog screen
     */
    public void showAddDeviceDialog() {

        ModalDialog addDeviceDialog = createModalDialog("fxmls/Dialog/AddDialog/AddDeviceDialog.fxml",
                "addDialog.AddDeviceDialog.title");
        // When the add dialog's controller reports isNoPorts, its stage is closed without being
        // shown; the Updater is started in both cases.
        if (!((AddDeviceDialogController) addDeviceDialog.getController()).isNoPorts()) {
            addDeviceDialog.getStage().showAndWait();
        }else{
            addDeviceDialog.getStage().close();
        }

        Updater.getInstance().start();

    }

    public void showPrintDialog() {

        // Print dialog follows the shared pattern: createModalDialog stops the Updater,
        // showAndWait blocks, then the Updater starts.
        ModalDialog printDialog = createModalDialog("fxmls/Dialog/ExportDialog/PrintDialog.fxml",
                "exportDialog.printDialog.title");
        printDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    /**
     * Shows a modal dialog that displays the add multiple devices screen
     */
    public void showAddMultipleDevices() {

        // Blocks until the add-multiple dialog closes, then starts the Updater again.
        ModalDialog addMultipleDevicesDialog = createModalDialog("fxmls/Dialog/AddDialog/AddMultipleDevicesDialog.fxml",
                "addDialog.AddMultipleDevices.title"
        );
        addMultipleDevicesDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    public void showSearchDevicesDialog() {

        // Loads the same fxml and title key as showAutoDetectDeviceDialog, so both methods open
        // the same dialog.
        ModalDialog searchDevicesDialog = createModalDialog("fxmls/Dialog/AddDialog/AutoDetectDeviceDialog.fxml",
                "addDialog.SearchDevices.title"
        );
        searchDevicesDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    public void showAutoDetectDeviceDialog() {

        ModalDialog searchDevicesDialog = createModalDialog("fxmls/Dialog/AddDialog/AutoDetectDeviceDialog.fxml",
                "addDialog.SearchDevices.title"
        );
        searchDevicesDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    public void showCopyDevicesDialog() {

        // Blocks until the copy-settings dialog closes, then starts the Updater again.
        ModalDialog copyDevicesDialog = createModalDialog("fxmls/Dialog/ToolsDialog/CopySettingsDialog.fxml",
                "toolsDialog.copySettingsDialog.title"
        );
        copyDevicesDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    public void showTestConnectivityDialog() {

        ModalDialog testConnectivityDialog = createModalDialog("fxmls/Dialog/ToolsDialog/TestConnectivityDialog.fxml",
                "toolsDialog.RunConnectivityTestDialog.title"
        );
        testConnectivityDialog.getStage().showAndWait();

        // The run dialog opens only when the first dialog's controller reports getWasClicked; that
        // nested call stops and starts the Updater itself, and this method starts it once more
        // afterwards.
        if (((TestConnectivityDialogController) testConnectivityDialog.getController()).getWasClicked()) {
            showRunConnectivityTestDialog();
        }

        Updater.getInstance().start();

    }

    public void showRunConnectivityTestDialog() {

        ModalDialog runConnectivityTestDialog = createModalDialog("fxmls/Dialog/ToolsDialog/RunConnectivityTestDialog.fxml",
                "toolsDialog.RunConnectivityTestDialog.title"
        );
        runConnectivityTestDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    public void showAboutDialog() {

        // Blocks until the about dialog closes, then starts the Updater again.
        ModalDialog aboutDialog = createModalDialog("fxmls/Dialog/MiscellaneousDialog/AboutDialog.fxml",
                "miscellaneousDialog.AboutDialog.title"
        );
        aboutDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    public void showUpdateDialog() {

        // Reached from the version-check thread through Platform.runLater in init, so it always
        // runs on the JavaFX thread from there.
        ModalDialog updatesDialog = createModalDialog("fxmls/Dialog/MiscellaneousDialog/UpdatesDialog.fxml",
                "miscellaneousDialog.UpdatesDialog.title"
        );
        updatesDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    public void showLicensesDialog() {

        ModalDialog licensesDialog = createModalDialog("fxmls/Dialog/MiscellaneousDialog/LicensesDialog.fxml",
                "miscellaneousDialog.AboutDialog.licenses.title");
        // Made resizable after createModalDialog fixed it, which works because the stage has not
        // been shown yet.
        licensesDialog.getStage().setResizable(true);
        licensesDialog.getStage().showAndWait();
        Updater.getInstance().start();

    }

    public Stage showProgressBarDialog(ReadOnlyDoubleProperty progressProperty, String title) {
        // title is passed to createModalDialog as a bundle key, not as display text; the Updater
        // stopped there is not started by this method.
        ModalDialog progressDialog = createModalDialog("fxmls/Dialog/MiscellaneousDialog/ProgressBarDialog.fxml",
                title
        );
        // initStyle is only allowed before a stage is shown, and the returned stage has not been
        // shown; the caller decides when to show and close it.
        progressDialog.getStage().initStyle(StageStyle.DECORATED);
        ((ProgressBarDialogController) progressDialog.getController()).getProgressBar().progressProperty().bind(progressProperty);

        return progressDialog.getStage();
    }

    public void showRenameDialog() {
        // Does nothing without a selected device; the text field starts with the current name.
        if (DeviceHandler.getInstance().getSelectedDevice() != null) {
            TextInputDialog renameDialog = new TextInputDialog(DeviceHandler.getInstance().getSelectedDevice().getName());
            renameDialog.setTitle(I18nUtils.getInstance().getNames().getReferenceString("miscellaneousDialog.RenameDialog.title"));
            renameDialog.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("miscellaneousDialog.RenameDialog.header"));
            renameDialog.setContentText(I18nUtils.getInstance().getNames().getReferenceString("miscellaneousDialog.RenameDialog.text"));
            renameDialog.initOwner(ViewController.getInstance().getPrimaryStage());
            Optional<String> result = renameDialog.showAndWait();

            // Cancelling leaves the name unchanged; the tree is refreshed so its cells show a new
            // name.
            result.ifPresent(name -> DeviceHandler.getInstance().getSelectedDevice().setName(name));

            rootLayoutController.getDeviceTreeView().refresh();
        }

    }

    public void showDeleteDialog() {

        Alert deleteAlert = new Alert(Alert.AlertType.CONFIRMATION);
        deleteAlert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("miscellaneousDialog.DeleteDialog.title"));
        deleteAlert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("miscellaneousDialog.DeleteDialog.header"));
        deleteAlert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("miscellaneousDialog.DeleteDialog.text"));
        deleteAlert.initOwner(primaryStage);
        Optional<ButtonType> result = deleteAlert.showAndWait();

        // On OK the device is removed from DeviceHandler's list and deselected, the right pane is
        // emptied, and its tree node, found by climbing from currentTreeItem, is removed from the
        // root.
        if (result.get() == ButtonType.OK) {
            DeviceHandler.getInstance().getDevices().remove(DeviceHandler.getInstance().getSelectedDevice());
            DeviceHandler.getInstance().setSelectedDevice(null);
            loadRightPane(null);
            rootLayoutController.getDeviceTreeView().getRoot().getChildren().remove(getRelatedDeviceTreeItem(currentTreeItem));
        }

    }

    public String showTwoButtonAlertDialog(String rbTitlePath, String rbTextPath, String rbButton1Path, String rbButton2Path) {
        // All four arguments are bundle keys: the title goes through createModalDialog, the other
        // three are looked up with getString below.
        ModalDialog twoButtonAlertDialog = createModalDialog("fxmls/Alert/TwoButtonAlert.fxml",
                rbTitlePath);

        ((TwoButtonAlertController) twoButtonAlertDialog.getController()).setText(resourceBundle.getString(rbTextPath));
        ((TwoButtonAlertController) twoButtonAlertDialog.getController()).setButton1Text(resourceBundle.getString(rbButton1Path));
        ((TwoButtonAlertController) twoButtonAlertDialog.getController()).setButton2Text(resourceBundle.getString(rbButton2Path));

        twoButtonAlertDialog.getStage().showAndWait();
        Updater.getInstance().start();
        // Read after showAndWait returns, so it reflects the button the controller recorded before
        // the dialog closed.
        return ((TwoButtonAlertController) twoButtonAlertDialog.getController()).getPressedButton();
    }

    public void showEditRegisterDialog(DeviceRegister register) {
        // Opens the dialog matching the register's preferred editor, passes the register to its
        // controller's init and blocks until it closes; paths that neither return nor throw end by
        // starting the Updater.
        switch (register.getPreferredEditor()) {
            case LIST_EDIT:
                ModalDialog editListDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/ListEditDialog.fxml",
                        "editDialog.title");
                ((ListEditDialogController) editListDialog.getController()).init(register);
                editListDialog.getStage().showAndWait();
                break;
            // The four multi-part editors share one dialog family; the part count selects an fxml
            // named by that count, so a length of 4 loads MultiPartEditDialog_4.fxml.
            case MULTI_PART:
            case ST600_MULTI_PART:
            case HEX_MULTI_PART: // fallthrough
            case BYTE_MULTI_PART:
                int length = detectMultiPartLength(register);
                ModalDialog editMultiPartDialog;
                switch (length) {

                    case 2:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_2.fxml",
                                "editDialog.title");
                        break;
                    case 3:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_3.fxml",
                                "editDialog.title");
                        break;
                    case 4:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_4.fxml",
                                "editDialog.title");
                        break;
                    case 5:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_5.fxml",
                                "editDialog.title");
                        break;
                    case 6:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_6.fxml",
                                "editDialog.title");
                        break;
                    case 7:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_7.fxml",
                                "editDialog.title");
                        break;
                    case 8:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_8.fxml",
                                "editDialog.title");
                        break;
                    case 9:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_9.fxml",
                                "editDialog.title");
                        break;
                    case 10:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_10.fxml",
                                "editDialog.title");
                        break;
                    case 11:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_11.fxml",
                                "editDialog.title");
                        break;
                    case 12:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_12.fxml",
                                "editDialog.title");
                        break;
                    case 13:
                        editMultiPartDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/MultiPartEditDialog/MultiPartEditDialog_13.fxml",
                                "editDialog.title");
                        break;
                    // A length outside 2 to 13 shows an error dialog and returns before any dialog
                    // is created or the Updater is started.
                    default:
                        showExceptionDialog(null, "Error in device_information.properties", "length must be between 2 and 12 but is: " + length + "!", new IllegalStateException());
                        return;
                }
                ((MultiPartEditDialogController) editMultiPartDialog.getController()).init(register);
                editMultiPartDialog.getStage().showAndWait();
                break;
            case HEX_SPINNER_EDIT:
                ModalDialog editHexDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/HexSpinnerEditDialog.fxml",
                        "editDialog.title");
                ((HexSpinnerEditDialogController) editHexDialog.getController()).init(register);
                editHexDialog.getStage().showAndWait();
                break;
            case SPINNER_EDIT:
                ModalDialog editSpinnerDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/SpinnerEditDialog.fxml",
                        "editDialog.title");
                ((SpinnerEditDialogController) editSpinnerDialog.getController()).init(register);
                editSpinnerDialog.getStage().showAndWait();
                break;
            case HEX_BITMASK:
                ModalDialog editHexBitMaskDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/HexBitMaskEditDialog.fxml", "editDialog.title"
                );
                ((HexBitMaskEditDialogController) editHexBitMaskDialog.getController()).init(register);
                editHexBitMaskDialog.getStage().showAndWait();
                break;
            case CUSTOM_LIST_EDIT:
                ModalDialog editCustomListDialog = createModalDialog("fxmls/Dialog/EditRegisterDialog/CustomListEditDialog.fxml",
                        "editDialog.title");
                ((CustomListEditDialogController) editCustomListDialog.getController()).init(register);
                editCustomListDialog.getStage().showAndWait();
                break;
            // A non-editable register opens nothing; the Updater is stopped here and started again
            // below.
            case NON_EDITABLE:
                Updater.getInstance().stop();
                break;
            default:
                // Reached only for an editor value that none of the cases lists.
                throw new UnsupportedOperationException("No preferred editor set");
        }
        Updater.getInstance().start();

    }

    private int detectMultiPartLength(DeviceRegister register) {
        // The part count is read from the general register info bundle under the lowercased
        // display name plus ".length"; a display name "ABC" gives key "abc.length", and a value
        // "3" yields 3. A missing key and a non-numeric value both end in the catch.
        try {
            return Integer.parseInt(
                    I18nUtils.getInstance().getGeneralRegisterInfo().getReferenceString(register.getDisplayRegisterName().toLowerCase() + ".length")
            );
        } catch (Exception e) {
            return 5; // falls back to five parts if no length is configured
        }
    }

    /**
     * Shows an exception dialog with given title, header, content and exception
     *
     * @param title the title of the dialog
     * @param header the header of the dialog
     * @param content the content message
     * @param ex the exception whose stacktrace should be shown
     */
    public void showExceptionDialog(String title, String header, String content, Exception ex) {
        // A null exception fails at once with NullPointerException, before any dialog is built,
        // because its stack trace fills the expandable area.
        Objects.requireNonNull(ex);

        // Null or empty title, header and content each fall back on their own to a localized
        // default, so callers may pass null for any of them.
        if (title == null || title.equals("")) {
            title = I18nUtils.getInstance().getNames().getReferenceString("exceptionDialog.default.title");
        }
        if (header == null || header.equals("")) {
            header = I18nUtils.getInstance().getNames().getReferenceString("exceptionDialog.default.header");
        }
        if (content == null || content.equals("")) {
            content = I18nUtils.getInstance().getNames().getReferenceString("exceptionDialog.default.content");
        }

        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(title);
        alert.setHeaderText(header);
        alert.setContentText(content);

        // Create expandable Exception.
        if (primaryStage != null) {
            // Before init has set a stage, the alert is shown without an owner.
            alert.initOwner(primaryStage);
        }
        // The full stack trace is printed through a PrintWriter into a StringWriter, then shown in
        // a read-only, wrapping text area.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String exceptionText = sw.toString();
        Label label = new Label(I18nUtils.getInstance().getNames().getReferenceString("exceptionDialog.stacktrace") + ":");
        TextArea textArea = new TextArea(exceptionText);
        textArea.setEditable(false);
        textArea.setWrapText(true);
        textArea.setMaxWidth(Double.MAX_VALUE);
        textArea.setMaxHeight(Double.MAX_VALUE);
        // Grow priorities let the text area take all extra space when the details are expanded.
        GridPane.setVgrow(textArea, Priority.ALWAYS);
        GridPane.setHgrow(textArea, Priority.ALWAYS);

        GridPane expContent = new GridPane();
        expContent.setMaxWidth(Double.MAX_VALUE);
        expContent.add(label, 0, 0);
        expContent.add(textArea, 0, 1);
        // Set expandable Exception into the dialog pane.
        alert.getDialogPane().setExpandableContent(expContent);

        // Blocks until closed; unlike the modal dialogs here, this leaves the Updater untouched.
        alert.showAndWait();
    }

    public void showWriteExceptionDialog(Exception ex) {
        // Fills title, header and content from the write-error keys and delegates to
        // showExceptionDialog.
        String title = I18nUtils.getInstance().getNames().getReferenceString("exceptionDialog.writeError.title");
        String header = I18nUtils.getInstance().getNames().getReferenceString("exceptionDialog.writeError.header");
        String content = I18nUtils.getInstance().getNames().getReferenceString("exceptionDialog.writeError.content");
        showExceptionDialog(title, header, content, ex);

    }

    public RootLayoutController getRootLayoutController() {
        return rootLayoutController;
    }

    /**
     * May belong to a pane no longer shown, since reusing a cached pane does not update it.
     */
    public AbstractController getRightPaneController() {
        return rightPaneController;
    }

    /**
     * Null until the logging pane has been loaded once.
     */
    public LoggingTest getLoggingController() {
        return loggingController;
    }

    public OverviewController getOverviewController() {
        return overviewController;
    }

    public Stage getPrimaryStage() {
        return primaryStage;
    }

    /**
     * Selects a new view.
     *
     * @param viewEntry Entry from TreeView that will be selected (like Logging,
     * Errors, ...)
     */
    public void setSelectedView(TreeItem<AbstractTreeItem> viewEntry) {
        // Selecting null first makes the second call a real change even when viewEntry is already
        // selected, so the listener in init runs its setup again. The listener then sees a null
        // old value, so it reconnects the serial link for the entry's device; if a running logging
        // view was selected, the stop-logging confirmation appears at the null step.
        rootLayoutController.getDeviceTreeView().getSelectionModel().select(null);
        rootLayoutController.getDeviceTreeView().getSelectionModel().select(viewEntry);

    }
}
