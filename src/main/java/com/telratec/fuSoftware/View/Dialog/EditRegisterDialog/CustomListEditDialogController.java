/*
 * List editor in which each row maps to a value from the register's customListEdit entry rather
 * than to its row position. init parses the values and selects the row matching the register's
 * current value, and getSelectedValue maps the chosen row back.
 */
package com.telratec.fuSoftware.View.Dialog.EditRegisterDialog;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.Util.I18nUtils;

import java.util.Arrays;

/**
 * List editor for registers whose list entries carry their own values: <code>&lt;reg&gt;.listEdit</code> holds the
 * texts and <code>&lt;reg&gt;.customListEdit</code> the matching register values.
 */
public class CustomListEditDialogController extends ListEditDialogController {

    private int[] values;

    @Override
    public void init(DeviceRegister register) {
        super.init(register);
        // Example: "0; 2; 5" gives {0, 2, 5}, and a non-numeric entry throws
        // NumberFormatException. The i-th value belongs to the i-th list row.
        values = Arrays.stream(I18nUtils.getInstance().getLangRegisterInfo()
                .getReferenceString(register.getDisplayRegisterName().toLowerCase() + ".customListEdit").split(";"))
                .mapToInt(value -> Integer.parseInt(value.trim())).toArray();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == register.getIntValue()) {
                listView.getSelectionModel().select(i);
            }
        }
    }

    @Override
    protected int getSelectedValue() {
        // With {0, 2, 5}, picking row 2 returns 5. No selection gives index -1 and an
        // ArrayIndexOutOfBoundsException.
        return values[listView.getSelectionModel().getSelectedIndex()];
    }
}
