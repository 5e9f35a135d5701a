/*
 * Fills a JavaFX table with the registers of one named parameter group of a device and formats
 * each register's raw numbers for display. JavaFX calls initialize first to install the cell value
 * factories. The caller must then call setDevice and setSelectedParameterGroup before init, which
 * binds the rows and wires the reset-to-factory context menu and the keyboard and double-click
 * shortcuts to the edit dialog. Raw values are scaled by the register's representation property
 * or, while that is still -1, by a power of ten taken from the register's bound info. The value -1
 * marks a value that has not been set, and whether the shared Updater is running decides how such
 * values are shown.
 */
package com.telratec.fuSoftware.View.RightPanel;

import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.AbstractDeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.SerialIOUtils;
import com.telratec.fuSoftware.View.AbstractController;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;

public class ParameterGroupController extends AbstractController {


    @FXML
    private Label title;

    @FXML
    private TableView<AbstractDeviceRegister> deviceRegisterTableView;
    @FXML
    private TableColumn<DeviceRegister, String> descriptionColumn;
    @FXML
    private TableColumn<DeviceRegister, String> unitColumn;
    @FXML
    private TableColumn<DeviceRegister, String> defaultValueColumn;
    @FXML
    private TableColumn<DeviceRegister, String> rangeColumn;
    @FXML
    private TableColumn<DeviceRegister, String> valueColumn;
    @FXML
    private TableColumn<DeviceRegister, String> nameColumn;

    /**
     * Source of the table rows; init dereferences it, so it must be set first.
     */
    private Device device;
    /**
     * Name used in init to look up the group whose registers fill the table.
     */
    private String selectedParameterGroup;

    @FXML
    public void initialize(){
        descriptionColumn.setCellValueFactory(cellData -> cellData.getValue().descriptionProperty());
        unitColumn.setCellValueFactory(cellData -> cellData.getValue().unitProperty());

        // A default of -1 means no default is known, so the cell shows an empty string.
        defaultValueColumn.setCellValueFactory(cellData -> {

            if(cellData.getValue().defaultValueProperty().get()==-1){
                return new SimpleStringProperty();
            }else{
                // While the representation is still -1 and the Updater is idle, the default is
                // scaled by 10^n, with n taken from the bound info's representation; for example
                // raw 1234 with n = 2 displays 12.34.
                if(cellData.getValue().representationProperty().intValue()==-1 && !Updater.getInstance().isRunning()){
                        return cellData.getValue()
                                .defaultValueProperty()
                                .divide(Math.pow(10, cellData.getValue().getBoundInfo().getRepresentation().getDefaultValue().intValue()))
                                .asString();
                }else if(cellData.getValue().isHexProperty().get()){

                    // Hex registers show their prepared hex string property, so the cell follows
                    // changes to it.
                    return cellData.getValue().hexDefaultValueProperty();
                }else {
                    int decimalPlaces =0;
                    int representation = cellData.getValue().representationProperty().intValue();

                    System.out.println("Representation: " + representation);

                    if(representation>1) {
                        try {
                            representation = (int) Math.pow(10, representation);

                        } catch (Exception e) {
                            System.out.println("Error:" + e.getMessage());
                        }
                    }
                    System.out.println("Decimalplaces: " + decimalPlaces + " Representation: " + representation);

                    if (decimalPlaces>0 ){
                        return cellData.getValue()
                                .defaultValueProperty()
                                .divide(cellData.getValue().representationProperty())
                                .asString("%."+ decimalPlaces + "f");
                    }
                    else{
                        // The bound quotient is recalculated when either the default or the
                        // representation changes; a default of 500 with representation 10 gives
                        // 50.
                        return cellData.getValue()
                                .defaultValueProperty()
                                .divide(cellData.getValue().representationProperty())
                                .asString();
                    }
                }
            }

        });


        // The range cell shows "min - max", built either from live bindings or, while values are
        // still unset, from fixed strings.
        rangeColumn.setCellValueFactory(cellData -> {
            DeviceRegister register = cellData.getValue();

            // Without both bound properties there is no range to show, so the cell is empty.
            if (register.minValueProperty() == null || register.maxValueProperty() == null) {
                return new SimpleStringProperty();
            } else if (register.isHexProperty().get()){

                // Hex registers join their two hex strings with " - ".
                return register.hexMinValueProperty().concat(" - ").concat(register.hexMaxValueProperty());

            }else if (Updater.getInstance().isRunning() == false && (register.representationProperty().get() == -1 | register.minValueProperty().get() == -1 | register.maxValueProperty().get() == -1)) {

                // With the Updater idle and at least one of representation, min or max still -1,
                // each -1 is replaced by the default from the bound info. These results are fixed
                // strings that change only when the factory runs again.
                if(register.representationProperty().intValue() == -1 && register.minValueProperty().intValue() == -1 && register.maxValueProperty().intValue()==-1){
                    // representation min max = -1
                    assert (register.getBoundInfo().getRepresentation() != null && register.getBoundInfo().getMinValue() != null  && register.getBoundInfo().getMaxValue() != null);
                    // Example: a bound min of 0, a bound max of 5000 and a bound representation of
                    // 2 divide by 100 and give "0.0 - 50.0".
                    String min = (register.getBoundInfo().getMinValue().getDefaultValue().doubleValue()/   Math.pow(10, register.getBoundInfo().getRepresentation().getDefaultValue().intValue()))  + "";
                    String max = (register.getBoundInfo().getMaxValue().getDefaultValue().doubleValue()/  Math.pow(10,register.getBoundInfo().getRepresentation().getDefaultValue().intValue())) +"";
                    return new SimpleStringProperty(min + " - " + max);

                }else if(register.representationProperty().intValue() == -1 && register.minValueProperty().intValue() == -1 && register.maxValueProperty().intValue() != -1){
                    // representation and min = -1
                    assert (register.getBoundInfo().getRepresentation() != null && register.getBoundInfo().getMinValue() != null  && register.getBoundInfo().getMaxValue() == null);
                    String min = (register.getBoundInfo().getMinValue().getDefaultValue().doubleValue()/   Math.pow(10, register.getBoundInfo().getRepresentation().getDefaultValue().intValue()))  + "";
                    // Only min is unset here, so max comes from the live property but is still
                    // scaled by the bound representation.
                    String max = (register.maxValueProperty().getValue().doubleValue()/  Math.pow(10,register.getBoundInfo().getRepresentation().getDefaultValue().intValue())) +"";
                    return new SimpleStringProperty(min + " - " + max);

                }else if(register.representationProperty().intValue() == -1 && register.minValueProperty().intValue() != -1 && register.maxValueProperty().intValue()== -1){
                    // representation and max = -1
                    assert (register.getBoundInfo().getRepresentation() != null && register.getBoundInfo().getMinValue() == null  && register.getBoundInfo().getMaxValue() != null);
                    String min = (register.minValueProperty().getValue().doubleValue()/   Math.pow(10, register.getBoundInfo().getRepresentation().getDefaultValue().intValue()))  + "";
                    String max = (register.getBoundInfo().getMaxValue().getDefaultValue().doubleValue()/  Math.pow(10,register.getBoundInfo().getRepresentation().getDefaultValue().intValue())) +"";
                    return new SimpleStringProperty(min + " - " + max);

                }else if(register.representationProperty().intValue() == -1 && register.minValueProperty().intValue() != -1 && register.maxValueProperty().intValue()!= -1){
                    // representation = -1
                    assert (register.getBoundInfo().getRepresentation() != null && register.getBoundInfo().getMinValue() == null  && register.getBoundInfo().getMaxValue() == null);
                    String min = (register.minValueProperty().getValue().doubleValue()/   Math.pow(10, register.getBoundInfo().getRepresentation().getDefaultValue().intValue()))  + "";
                    String max = (register.maxValueProperty().getValue().doubleValue()/  Math.pow(10,register.getBoundInfo().getRepresentation().getDefaultValue().intValue())) +"";
                    return new SimpleStringProperty(min + " - " + max);

                }else if(register.representationProperty().intValue() != -1 && register.minValueProperty().intValue() == -1 && register.maxValueProperty().intValue()== -1){
                    // min and max = -1
                    assert (register.getBoundInfo().getRepresentation() == null && register.getBoundInfo().getMinValue() != null  && register.getBoundInfo().getMaxValue() != null);
                    // Once the representation is known, it is used as the divisor directly; a
                    // bound min of 10 with representation 10 gives "1.0".
                    String min = (register.getBoundInfo().getMinValue().getDefaultValue().doubleValue()/   register.representationProperty().get())  + "";
                    String max = (register.getBoundInfo().getMaxValue().getDefaultValue().doubleValue()/  register.representationProperty().get()) +"";
                    return new SimpleStringProperty(min + " - " + max);

                }else if(register.representationProperty().intValue() != -1 && register.minValueProperty().intValue() == -1 && register.maxValueProperty().intValue()!= -1){
                    // min = -1
                    assert (register.getBoundInfo().getRepresentation() == null && register.getBoundInfo().getMinValue() != null  && register.getBoundInfo().getMaxValue() == null);
                    String min = (register.getBoundInfo().getMinValue().getDefaultValue().doubleValue()/register.representationProperty().get()) +"";
                    String max = (register.maxValueProperty().get()/register.representationProperty().get()) +"";
                    return new SimpleStringProperty(min + " - " + max);

                }else if(register.representationProperty().intValue() != -1 && register.minValueProperty().intValue() != -1 && register.maxValueProperty().intValue()== -1){
                    // max = -1
                    assert (register.getBoundInfo().getRepresentation() == null && register.getBoundInfo().getMinValue() == null  && register.getBoundInfo().getMaxValue() != null);
                    String min = (register.minValueProperty().getValue().doubleValue()/register.representationProperty().get()) +"";
                    String max = (register.getBoundInfo().getMaxValue().getDefaultValue().doubleValue()/register.representationProperty().get()) +"";
                    return new SimpleStringProperty(min + " - " + max);


                }else{
                    // unreachable: at least one of the values is -1 here
                    Main.logger.error("Miracle Exception");
                    throw new IllegalStateException("Cannot happen");
                }
            } else {
                // In all other cases both ends are live bindings divided by representation * 1.0,
                // printed with log10(representation) decimals. Representation 100 gives "%.2f", so
                // min 150 and max 5000 show "1.50 - 50.00"; representation 1 gives "%.0f". The
                // format string is fixed when the factory runs.
                return register.minValueProperty().divide(register.representationProperty().multiply(1.0F)).asString("%." + (int) Math.log10(cellData.getValue().representationProperty().intValue()) + "f").concat(" - ").concat(register.maxValueProperty().divide(register.representationProperty().multiply(1.0F)).asString("%." + (int) Math.log10(cellData.getValue().representationProperty().intValue()) + "f"));
            }
        });

        // The value cell shows the register value as hex, binary or scaled decimal.
        valueColumn.setCellValueFactory(cellData ->{
            // A value of -1 while the Updater is idle means the value has not been read, so the
            // cell stays blank.
            if(cellData.getValue().valueProperty().getValue().doubleValue() == -1 && !Updater.getInstance().isRunning()){
                return new SimpleStringProperty ();
            }else if(cellData.getValue().isHexProperty().get()){
                return cellData.getValue()
                        .hexValueProperty();
            }else if(cellData.getValue().isBinProperty().get()){

                // Binary registers show their prepared bit string property.
                return  cellData.getValue().binValueProperty();
            }
            else{
                // The decimal places follow the representation, so value 2345 with representation
                // 10 is formatted with "%.1f" as "234.5".
                return cellData.getValue().valueProperty()
                        .divide(cellData.getValue().representationProperty())
                        .asString("%." + (int)Math.log10(cellData.getValue().representationProperty().intValue()) + "f");
            }
        });
        nameColumn.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
    }

    /**
     * Must run after initialize, setDevice and setSelectedParameterGroup. The group is looked up
     * by name, and its register list becomes the table's items, so changes to that list show up in
     * the table.
     */
    public void init(){
        deviceRegisterTableView.setItems(device.getParameterGroups().getParameterGroupByName(selectedParameterGroup).getRegisters());

        //fill context menu
        MenuItem resetToFactoryMenuItem = new MenuItem(I18nUtils.getInstance().getNames().getReferenceString("rightPanel.parameterGroup.context.reset"));


        // The selection is read when the item is clicked, wrapped as a one-element list for the
        // serial reset task, and then the Updater is started; the cell factories above check
        // whether the Updater is running.
        resetToFactoryMenuItem.setOnAction(event -> {
            SerialIOUtils.getInstance().resetRegistersTask(new ArrayList<>(Arrays.asList((DeviceRegister) deviceRegisterTableView.getSelectionModel().getSelectedItem())));
            Updater.getInstance().start();
        });

        // A single menu is shared by every row. It starts empty, gets its item the first time a
        // non-empty row requests it, and keeps that item afterwards.
        ContextMenu contextMenu = new ContextMenu();
        deviceRegisterTableView.setContextMenu(contextMenu);
        System.out.println(deviceRegisterTableView);

        // Each row gets its own click and context-menu handlers, which check whether the row holds
        // an item.
        deviceRegisterTableView.setRowFactory(tv -> {
            TableRow<AbstractDeviceRegister> row = new TableRow<>();

            //row on click
            row.setOnMouseClicked(mouseEvent -> {
                if(!isRowEmpty(row)){
                    // A primary double-click opens the edit dialog for the row's register. The
                    // cast requires every row item to be a DeviceRegister, or a ClassCastException
                    // is thrown.
                    if(mouseEvent.getButton() == MouseButton.PRIMARY && mouseEvent.getClickCount()==2){
                        ViewController.getInstance().showEditRegisterDialog((DeviceRegister) row.getItem());
                        System.out.println(nameColumn.getCellFactory());
                    }
                }
            });

            // Fills the shared menu just before it is shown for a non-empty row.
            row.setOnContextMenuRequested(event ->{
                if(!isRowEmpty(row)){
                    contextMenu.getItems().setAll(resetToFactoryMenuItem);
                }
            });

            return row;
        });

        //on key pressed open the edit dialog for the selected register
        deviceRegisterTableView.setOnKeyPressed(event -> {
            DeviceRegister register = (DeviceRegister) deviceRegisterTableView.getSelectionModel().getSelectedItem();
            // Enter or Space opens the editor only if a register is selected and its value is not
            // -1, that is, not unread; the double-click path has no such value check.
            if((event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.SPACE) && register != null && register.valueProperty().getValue().doubleValue() != ((double) -1)){
                ViewController.getInstance().showEditRegisterDialog(register);
            }

        });

        // The refresh is queued on the FX thread, so the cells are rebuilt with the factories and
        // values after the current event handling has finished.
        Platform.runLater(()-> deviceRegisterTableView.refresh());
    }

    /**
     * True for rows that have no register, such as the filler rows below the last item.
     */
    private boolean isRowEmpty(TableRow<AbstractDeviceRegister> row){
        return row.isEmpty();
    }




    //getters and setters

    public Label getTitle() {
        return title;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getSelectedParameterGroup() {
        return selectedParameterGroup;
    }

    public void setSelectedParameterGroup(String selectedParameterGroup) {
        this.selectedParameterGroup = selectedParameterGroup;
    }

    /**
     * Gives callers access to the table itself, for example to read the selection or refresh it.
     */
    public TableView<AbstractDeviceRegister> getDeviceRegisterTableView() {
        return deviceRegisterTableView;
    }
}
