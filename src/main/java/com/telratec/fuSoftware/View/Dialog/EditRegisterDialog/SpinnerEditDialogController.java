/*
 * Edits a register as a scaled decimal. The raw value is divided by the register's representation
 * factor, and a DoubleSpinner shows the result, with min and max scaled the same way. The step is
 * one raw unit, 1/representation. handleOk multiplies the spinner value back by the factor and
 * rounds it to an int for the base write.
 */
package com.telratec.fuSoftware.View.Dialog.EditRegisterDialog;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import javafx.scene.control.SpinnerValueFactory.DoubleSpinnerValueFactory;
import com.telratec.fuSoftware.Util.I18nUtils;

import java.util.MissingResourceException;

import javafx.fxml.FXML;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextFormatter;

public class SpinnerEditDialogController extends AbstractEditController {

    @FXML
    private Spinner<Double> spinner;
    @FXML
    private TextArea textArea;

    private boolean offlineMode = true;


    public void init(DeviceRegister register) {

        this.register = register;


        // Scaled display value: raw 250 with representation 10 shows 25.0.
        double value = (double)register.valueProperty().get()/register.representationProperty().get();
        // Default maximum when the register's max is absent or zero.
        double maxValue = 0xFFFF;
        if(register.maxValueProperty() != null && !(register.maxValueProperty().getValue().intValue() == 0))
            maxValue = (double)register.maxValueProperty().getValue()/register.representationProperty().get();
        double minValue = 0;
        if(register.minValueProperty() != null )
            minValue = (double)register.minValueProperty().getValue()/register.representationProperty().get();

        // Representation 10 gives a step of 0.1, which is one raw unit per click.
        double stepAmount = 1.0/(double)(register.representationProperty().getValue().intValue());

        SpinnerValueFactory<Double> spinnerValueFactory =
                new DoubleSpinnerValueFactory(minValue, maxValue, value, stepAmount);
        spinner.setValueFactory(spinnerValueFactory);


        // The editor formatter uses the factory's own converter; the binding below keeps the typed
        // and stepped values in step.
        TextFormatter<Double> formatter =
                new TextFormatter<>(spinnerValueFactory.getConverter(),
                        spinnerValueFactory.getValue());
        spinner.getEditor().setTextFormatter(formatter);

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
        // 25.3 × 10 is 253; rounding absorbs floating-point results such as 252.99999 that a plain
        // cast would truncate to 252.
        this.newRegisterValue = (int) Math.round(this.register.representationProperty().getValue() * this.spinner.getValue());
        super.handleOk();
    }

}
