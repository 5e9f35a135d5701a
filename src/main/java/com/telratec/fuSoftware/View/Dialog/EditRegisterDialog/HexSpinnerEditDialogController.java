/*
 * Edits a register as a hexadecimal number. The spinner holds bare hex-digit strings and is
 * bounded by the register's min and max. The max falls back to 0xFFFF when it is absent or zero. A
 * converter shows the value with a 0x prefix and strips it back off on input. A TextFormatter
 * bound both ways keeps the typed text and the spinner value in step. handleOk parses the final
 * string in base 16.
 */
package com.telratec.fuSoftware.View.Dialog.EditRegisterDialog;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.Util.HexSpinnerValueFactory;
import com.telratec.fuSoftware.Util.I18nUtils;

import java.util.MissingResourceException;

import javafx.fxml.FXML;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;

public class HexSpinnerEditDialogController extends AbstractEditController {

    @FXML
    private Spinner<String> spinner;
    @FXML
    private TextArea textArea;

    public void init(DeviceRegister register) {

        this.register = register;


        // Fallback upper bound when the register has no max or a max of zero.
        int maxValue = 0xFFFF;
        if(register.maxValueProperty() != null && !(register.maxValueProperty().getValue() == 0))
            maxValue = register.maxValueProperty().getValue();
        int minValue = 0;
        if(register.minValueProperty() != null)
            minValue = register.minValueProperty().getValue();



        SpinnerValueFactory<String>  spinnerValueFactory =
                new HexSpinnerValueFactory(minValue, maxValue, register.getIntValue());

        spinnerValueFactory.setConverter(new StringConverter<String>() {
            @Override
            public String toString(final String object) {


                // Display form: "1A" becomes "0x1a", and any character outside 0-9/a-f is dropped.
                return ("0x" + ( object ).toLowerCase().replaceAll("[^0-9a-f]", ""));
            }
            @Override
            public String fromString(final String string) {

                // Input form: "0X1F" is lowercased, then loses its first "0x" and becomes "1f";
                // other non-hex characters are removed.
                return (string.toLowerCase().replaceFirst("0x","")
                        .replaceAll("[^0-9a-f]", ""));
            }
        });

        spinner.setValueFactory(spinnerValueFactory);

            // The editor formatter shares the factory's converter, so typed text goes through the
            // same 0x normalization.
            TextFormatter<String> formatter =
                    new TextFormatter<>(spinnerValueFactory.getConverter(),
                            spinnerValueFactory.getValue());

        spinner.getEditor().setTextFormatter(formatter);

        // Two-way binding pushes a committed editor value into the spinner and spinner steps back
        // into the editor.
        spinnerValueFactory.valueProperty().bindBidirectional(formatter.valueProperty());


        try{
            // Optional help text; a missing resource key leaves the area empty.
            textArea.setText(I18nUtils.getInstance().getLangRegisterInfo().getReferenceString(register.getDisplayRegisterName().toLowerCase()+".spinnerEdit.description"));
        }catch (MissingResourceException e){
            textArea.setText("");
        }
    }

    @Override
    @FXML
    protected void handleOk() {
        // The value is a bare hex string, so for example "1a" gives 26.
        this.newRegisterValue = Integer.parseInt(spinner.getValue(), 16);
        super.handleOk();
    }

}
