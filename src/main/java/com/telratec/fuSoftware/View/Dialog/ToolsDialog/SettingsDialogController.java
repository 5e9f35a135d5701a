/*
 * Loads the shared Settings instance into the dialog's controls when the FXML is loaded, and
 * writes the values back only on save. initialize fills each tab's controls from the stored
 * values. handleSaveSettings reads the same controls, stores their values through the setters,
 * then saves and reloads before closing. Some controls map values by position rather than by text,
 * so the list order built in initialize and the index checks on save must stay in step.
 * handleDiscardSettings closes without touching Settings.
 */
package com.telratec.fuSoftware.View.Dialog.ToolsDialog;

import com.telratec.fuSoftware.ModelController.BaudRate;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.SerialIOUtils;
import com.telratec.fuSoftware.Util.Settings;
import com.telratec.fuSoftware.View.AbstractController;

import java.util.Arrays;
import java.util.Locale;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.util.Callback;

/**
 * The controller class for the settings dialog.
 */
public class SettingsDialogController extends AbstractController {

    /**
     * initialize and handleSaveSettings both work on this instance; the device tab code also calls
     * Settings.getInstance() directly.
     */
    private Settings settings = Settings.getInstance();

    @FXML
    private ComboBox<Locale> languageComboBox;

    @FXML
    private CheckBox loggingCheckBox;

    @FXML
    private ComboBox<String> writeSettingsComboBox;

    @FXML
    private ComboBox<Integer> comRetryComboBox;

    @FXML
    private CheckBox reportErrorCheckBox;

    @FXML
    private CheckBox minimizeOnCloseCheckBox;

    @FXML
    private TextField nameTextField;

    @FXML
    private TextField organizationTextField;

    @FXML
    private TextField emailTextField;

    @FXML
    private TextField addressTextField;

    @FXML
    private CheckBox updateDeviceConnectCheckBox;

    @FXML
    private ComboBox<String> comPortsComboBox;

    @FXML
    private ComboBox<BaudRate> baudRateComboBox;

    @FXML
    private Spinner<Integer> addressSpinner;

    @FXML
    private TabPane tabPane;

    @FXML
    private Tab quickSetTab;

    /**
     * Initializes the controller class. This method is automatically called
     * after the fxml file has been loaded.
     */
    @FXML
    public void initialize() {
        // The tab declared in the FXML is removed from the pane, so it is never shown, though its
        // field stays injected.
        this.tabPane.getTabs().remove(this.quickSetTab);
        // Init language settings tab
        this.languageComboBox.setItems(FXCollections.observableArrayList(settings.getLocales()));
        // One factory serves both the drop-down list and the button cell, so a locale reads the
        // same in each. A cell shows the locale's language name in the default locale, with "
        // (Beta)" appended for fr and es.
        Callback <ListView<Locale>, ListCell<Locale>> cellFactory = new Callback<ListView<Locale>, ListCell<Locale>>() {
            @Override
            public ListCell<Locale> call(ListView<Locale> param) {
                return new ListCell<Locale>() {
                    @Override
                    protected void updateItem(Locale item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null && !empty) {
                            if (item.getLanguage().equals("fr")) {
                                setText(item.getDisplayLanguage() + " (Beta)");
                            } else if (item.getLanguage().equals("es")) {
                                setText(item.getDisplayLanguage() + " (Beta)");
                            } else {
                                setText(item.getDisplayLanguage());
                            }
                        } else {
                            // Empty cells get no text from this branch and no graphic.
                            setGraphic(null);
                        }
                    }
                };
            }
        };
        // call(null) builds a cell with no list view; it only renders the selected locale in the
        // closed combo box.
        this.languageComboBox.setButtonCell(cellFactory.call(null));
        this.languageComboBox.setCellFactory(cellFactory);

        // Preselects the locale that is the default now; handleSaveSettings replaces it with
        // Locale.setDefault.
        this.languageComboBox.getSelectionModel().select(Locale.getDefault());
        // Init logging settings tab
        this.loggingCheckBox.selectedProperty().set(settings.isLogging());
        // The entries are localized, so the choice is tracked by index: 0 is EEPROM, 1 is RAM.
        this.writeSettingsComboBox.setItems(FXCollections.observableArrayList(
            Arrays.asList(
                I18nUtils.getInstance().getNames().getReferenceString("editDialog.eeprom"),
                I18nUtils.getInstance().getNames().getReferenceString("editDialog.ram")
            )
        ));
        if (settings.isWriteInRAM()) {
            this.writeSettingsComboBox.getSelectionModel().select(1);
        } else {
            this.writeSettingsComboBox.getSelectionModel().select(0);
        }
        //Init miscellaneous tab
        Integer[] tmpArray = new Integer[11];
        // Item i sits at index i, for values 0 to 10, so the index-based select below picks the
        // stored retry count itself; a count of 3 selects index 3, which holds 3.
        for (int i=0;i<tmpArray.length;i++) tmpArray[i] = i;
        this.comRetryComboBox.setItems(
                FXCollections.observableArrayList(
                    Arrays.asList(tmpArray)
                )
        );
        this.comRetryComboBox.getSelectionModel().select(settings.getCommunicationRetry());
        this.reportErrorCheckBox.selectedProperty().set(settings.isReportComError());
        this.minimizeOnCloseCheckBox.selectedProperty().set(settings.isMinimizeOnClose());
        // Init information settings tab
        this.nameTextField.setText(settings.getName());
        this.organizationTextField.setText(settings.getOrganization());
        this.emailTextField.setText(settings.getEmail());
        this.addressTextField.setText(settings.getAddress());
        // Init device settings tab
        this.updateDeviceConnectCheckBox.selectedProperty().set(settings.isUpdateOnConnect());

        // The stored port is then selected by value from the ports SerialIOUtils lists now.
        ObservableList<String> portList = SerialIOUtils.getInstance().getCOMPorts();
        this.comPortsComboBox.setItems(portList);
        this.comPortsComboBox.getSelectionModel().select(Settings.getInstance().getComPort());
        this.baudRateComboBox.setItems(FXCollections.observableArrayList(BaudRate.values()));
        this.baudRateComboBox.getSelectionModel().select(Settings.getInstance().getBaudRate());
        // Addresses run from 1 to 247 in steps of 1, starting at the stored address.
        SpinnerValueFactory spinnerValueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(
                        1, 247, Settings.getInstance().getDeviceAddress(), 1);
        this.addressSpinner.setValueFactory(spinnerValueFactory);
        // The formatter parses typed text with the factory's converter. Its value is bound both
        // ways to the factory's value, so typed numbers reach the spinner once committed, not only
        // changes from the step buttons.
        TextFormatter formatter = new TextFormatter(spinnerValueFactory.getConverter(), spinnerValueFactory.getValue());
        this.addressSpinner.getEditor().setTextFormatter(formatter);
        spinnerValueFactory.valueProperty().bindBidirectional(formatter.valueProperty());

    }

    /**
     * Called when the user clicks on save settings button.
     */
    @FXML
    public void handleSaveSettings(){
        // Set language settings tab data
        Locale.setDefault(this.languageComboBox.getSelectionModel().getSelectedItem());
        // logging settings tab data
        this.settings.setLogging(this.loggingCheckBox.isSelected());
        // Index 1 is RAM, matching the order set in initialize; index 0 stores false.
        this.settings.setWriteInRAM(this.writeSettingsComboBox.getSelectionModel().getSelectedIndex() == 1);
        // miscellaneous tab data
        this.settings.setCommunicationRetry(this.comRetryComboBox.getValue());
        this.settings.setReportComError(this.reportErrorCheckBox.selectedProperty().get());
        this.settings.setMinimizeOnClose(this.minimizeOnCloseCheckBox.selectedProperty().get());
        // information settings tab data
        this.settings.setName(this.nameTextField.getText());
        this.settings.setOrganization(this.organizationTextField.getText());
        this.settings.setEmail(this.emailTextField.getText());
        this.settings.setAddress(this.addressTextField.getText());
        // Set device settings tab data
        this.settings.setUpdateOnConnect(this.updateDeviceConnectCheckBox.selectedProperty().get());
        this.settings.setComPort(comPortsComboBox.getSelectionModel().getSelectedItem());
        this.settings.setBaudRate(baudRateComboBox.getSelectionModel().getSelectedItem());
        // Reads the factory value, which the editor's formatter feeds, so a typed address is saved
        // once it is committed.
        this.settings.setDeviceAddress(this.addressSpinner.getValue());

        // Values reach storage only through save; the stage closes after both save and reload
        // return.
        this.settings.save();
        this.settings.reload();
        this.ownStage.close();
    }

    /**
     * Called when the user clicks on discard settings button.
     */
    @FXML
    public void handleDiscardSettings(){
        // Nothing is copied from the controls, so Settings and the default locale keep their
        // previous values.
        this.ownStage.close();
    }

}
