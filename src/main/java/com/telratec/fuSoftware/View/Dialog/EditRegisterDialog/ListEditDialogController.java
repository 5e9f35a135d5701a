/*
 * Edits a register whose values form an enumeration. Each entry of a localized ';'-separated
 * string becomes a list row prefixed with its position. The row index plus the register minimum is
 * the register value. init selects the row matching the current value. Selecting a row shows that
 * entry's description. Double-clicking or pressing OK stores the selected value and hands off to
 * the base write.
 */
package com.telratec.fuSoftware.View.Dialog.EditRegisterDialog;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.Util.I18nUtils;

import java.util.MissingResourceException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;

public class ListEditDialogController extends AbstractEditController {


    @FXML
    protected ListView<String> listView;
    @FXML
    protected  TextArea textArea;

    /**
     * Rows are appended in resource order, so a row's position is its offset from the register
     * minimum.
     */
    private ObservableList<String> items = FXCollections.observableArrayList();


    @Override
    public void init(DeviceRegister register) {
        this.register = register;

        textArea.setWrapText(true);
        loadListViewItems(register);
        configureSelectionListener();
        configureDoubleClickForOk();

        this.listView.setItems(this.items);
        // Maps value to row: min 2 and value 5 select row 3, and values below min clamp to row 0.
        int selectedIndex = Math.max(0, register.getIntValue() - register.minValueProperty().get());
        this.listView.getSelectionModel().select(selectedIndex);

    }


    // Load items into ListView
    private void loadListViewItems(DeviceRegister register) {
        String entriesKey = register.getDisplayRegisterName().toLowerCase() + ".listEdit";
        String entries = I18nUtils.getInstance().getLangRegisterInfo().getReferenceString(entriesKey);
        String[] entryArray = entries.split(";");

        for (int i = 0; i < entryArray.length; i++) {
            // Labels are numbered from 0 regardless of the minimum, e.g. "0 Off", "1 On".
            items.add(i + " " + entryArray[i]);
        }
    }

    // Configure listener for ListView selection
    private void configureSelectionListener() {
        this.listView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> updateDescription());
    }

    private void updateDescription() {
        int selectedIndex = this.listView.getSelectionModel().getSelectedIndex();
        try {
            // Each row has its own optional description key suffixed with its index; if it is
            // missing, the text is cleared.
            String descriptionKey = register.getDisplayRegisterName().toLowerCase() + ".listEdit.description." + selectedIndex;
            String description = I18nUtils.getInstance().getLangRegisterInfo().getReferenceString(descriptionKey);
            textArea.setText(description);
        } catch (MissingResourceException e) {
            textArea.setText("");
        }
    }


    // Configure double-click to trigger the "Ok" button action
    private void configureDoubleClickForOk() {
        listView.setOnMouseClicked(event -> {
            // A double-click runs the full OK path, including the write and closing the dialog.
            if (event.getClickCount() == 2) {
                handleOk();
            }
        });
    }



    @Override
    @FXML
    protected void handleOk() {
        this.newRegisterValue = getSelectedValue();
        super.handleOk();
    }

    protected int getSelectedValue() {
        // Inverse of the mapping in init: row 3 with min 2 gives 5.
        return this.listView.getSelectionModel().getSelectedIndex() + register.minValueProperty().get();
    }

}
