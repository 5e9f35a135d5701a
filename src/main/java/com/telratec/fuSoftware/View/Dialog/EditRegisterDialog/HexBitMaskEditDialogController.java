/*
 * Edits a register as a bit mask. Each list row stands for one bit, and several rows can be
 * selected at once. The labels come from a localized string split on ';' and reversed, so row i is
 * bit i. init selects the rows whose bits are set in the current value, and handleOk adds up
 * 2^index over the selected rows. For example, value 5 (binary 101) selects rows 0 and 2, and
 * confirming gives 1 + 4 = 5.
 */
package com.telratec.fuSoftware.View.Dialog.EditRegisterDialog;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.Util.I18nUtils;

import java.util.MissingResourceException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextArea;

import org.apache.commons.lang3.ArrayUtils;

public class HexBitMaskEditDialogController extends AbstractEditController  {

    @FXML
    private ListView<String> listView;
    @FXML
    TextArea textArea;


    public void init(DeviceRegister register){
        this.register = register;

        this.textArea.setWrapText(true);
        this.listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        String entries = I18nUtils.getInstance().getLangRegisterInfo().getReferenceString(register.getDisplayRegisterName().toLowerCase()+".hexBitMask");

        String[] entryArray = entries.split(";");
        // The resource lists the highest bit first; after reversal, row 0 is bit 0.
        ArrayUtils.reverse(entryArray);
        ObservableList<String> items= FXCollections.observableArrayList(entryArray);

        listView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            try{
                // Description key uses the most recently selected row's index; a missing key
                // blanks the text.
                textArea.setText(I18nUtils.getInstance().getLangRegisterInfo().getReferenceString(register.getDisplayRegisterName().toLowerCase()+".hexBitMask.description." + listView.getSelectionModel().getSelectedIndex()));
            }catch (MissingResourceException e){
                textArea.setText("");
            }
        });

        listView.setItems(items);

        int selectedHex = register.getIntValue();

        // Shifts the value right once per row, testing the low bit: value 6 (110) selects rows 1
        // and 2, and bits beyond the row count are ignored.
        for (int i = 0; i< items.size(); i++) {
            if (selectedHex%2==1) {
                listView.getSelectionModel().select(i);
            }
            selectedHex >>= 1;
        }

    }


    @Override
    protected void handleOk() {

        ObservableList<Integer> selectedIndices = listView.getSelectionModel().getSelectedIndices();

        for (Integer selectedIndex : selectedIndices) {
            // Selected rows 0 and 3 give 1 + 8 = 9; the compound assignment narrows the double
            // from Math.pow back to int.
            newRegisterValue += Math.pow(2, selectedIndex);
        }

        super.handleOk();
    }




}
