/*
 * Base for a numbered device register that keeps its number, a numeric value and an exponent named
 * representation as JavaFX properties, plus a list of static links that Device reads to bind
 * registers to each other. The number is shown as four lowercase hex digits, with a second
 * volatile form that swaps the leading digit. getDoubleValue scales the raw value down by a power
 * of ten.
 */
package com.telratec.fuSoftware.ModelController.Devices;

import com.telratec.fuSoftware.Util.StaticLink;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;

public abstract class AbstractDeviceRegister {
    protected IntegerProperty name;
    protected DoubleProperty value;
    List<StaticLink> staticLinkList;
    IntegerProperty representation;

    /**
     * Value starts at -1.0 and representation at 0, so a register that was never set reports -1
     * from getIntValue and -1.0 from getDoubleValue.
     */
    public AbstractDeviceRegister(Integer name) {
        this.name = new SimpleIntegerProperty(name);
        this.value = new SimpleDoubleProperty(-1.0);
        this.representation = new SimpleIntegerProperty();
        this.staticLinkList = new ArrayList<>();
    }

    public AbstractDeviceRegister(String name) {
        // Parses the name as hex, e.g. "00A3" gives 163; the length assert runs only after parsing
        // and only when assertions are enabled.
        this(Integer.parseInt(name, 16));
        assert name.length() == 4;
    }

    public AbstractDeviceRegister(Integer name, Integer value) {
        this.name = new SimpleIntegerProperty(name);
        this.value = new SimpleDoubleProperty(value);
        this.representation = new SimpleIntegerProperty();
        this.staticLinkList = new ArrayList<>();
    }

    public String getRegisterName(){
        // Integer.toHexString gives lowercase digits without padding, so 0x1A becomes "1a" and is
        // padded below to "001a"; numbers above 0xFFFF keep more than four digits.
        String hexString = Integer.toHexString(name.get());
        if (hexString.length() == 1){
            hexString = "000" + hexString;
        }
        if (hexString.length() == 2){
            hexString = "00" + hexString;
        }
        if (hexString.length() == 3){
            hexString = "0" + hexString;
        }
        assert hexString.length() == 4;
        return hexString;
    }

    public String getVolatileRegisterName(){
        // Maps a leading f to 0, a to 4, b to 5 and c to 6 and keeps the other three digits, e.g.
        // "f012" becomes "0012"; any other leading digit returns the name unchanged.
        switch (getRegisterName().toLowerCase().charAt(0)){
            case 'f':
                return "0" + getRegisterName().substring(1);
            case 'a':
                return "4" + getRegisterName().substring(1);
            case 'b':
                return "5" + getRegisterName().substring(1);
            case 'c':
                return "6" + getRegisterName().substring(1);
            default:
                return getRegisterName();
        }
    }

    public Integer getIntValue(){
        if (this.value == null){
            return null;
        }
        return this.value.intValue();
    }

    public double getDoubleValue(){
        // Shifts the decimal point left by representation places, e.g. value 1234 with
        // representation 2 gives 12.34.
        return this.value.getValue() / Math.pow(10, this.representation.get());
    }

    public void setValue(Integer value){
        // A new property replaces a null value so the setter does not fail on a cleared field.
        if(this.value == null){
            this.value = new SimpleDoubleProperty();
        }
        this.value.setValue(value);
    }

    public DoubleProperty valueProperty() {
        return value;
    }

    public List<StaticLink> getStaticLinkList() {
        return staticLinkList;
    }
}
