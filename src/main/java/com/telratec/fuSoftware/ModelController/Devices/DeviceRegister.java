/*
 * Builds one device register's display model from resource bundles chosen for the selected device
 * model, looking every entry up by a key built from the register's numeric name. Each constructor
 * runs initFields, which first picks the shared static bundles and then reads description, limits,
 * unit, default, editor, hex and bin flags, a scaling exponent and signedness. Text that is not a
 * decimal number is kept as a StaticLink in the inherited staticLinkList. When the hex or bin flag
 * is set, string properties are bound both ways to the numeric properties through converters.
 * nameProperty turns the display name into a label whose format depends on the model.
 */
package com.telratec.fuSoftware.ModelController.Devices;

import com.telratec.fuSoftware.Util.BoundInfo;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.LinkType;
import com.telratec.fuSoftware.Util.PreferredEditor;
import com.telratec.fuSoftware.Util.ReferenceResourceBundle;
import com.telratec.fuSoftware.Util.SerialIOUtils;
import com.telratec.fuSoftware.Util.StaticLink;

import java.util.MissingResourceException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.util.StringConverter;

public class DeviceRegister extends AbstractDeviceRegister {

    private StringProperty description;
    private IntegerProperty minValue;
    private IntegerProperty maxValue;
    private StringProperty unit;
    /**
     * Set to -1 rather than null when the bundle text is not a decimal number, so getDefaultValue
     * and isDifferent can always read it.
     */
    private IntegerProperty defaultValue;
    private PreferredEditor preferredEditor;
    private BoundInfo boundInfo = new BoundInfo();
    private BooleanProperty isHex;
    private BooleanProperty isBin;
    
    private StringProperty binValue; //String formatted in binary


    
    //Properties for hex representation
    private StringProperty hexMinValue;
    private StringProperty hexMaxValue;
    private StringProperty hexDefaultValue;
    private StringProperty hexValue;
    

    
    private boolean unsigned;


    /**
     * Static, so every register reads from whichever bundle pair the most recent setResourceBundle
     * call selected.
     */
    private static ReferenceResourceBundle langRegisterInfo;
    private static ReferenceResourceBundle generalRegisterInfo;
    
    
    



    /**
     * Each constructor lets the superclass store the name (and value) before initFields, because
     * every bundle key is derived from the name and the hex/bin bindings read the value property.
     */
    public DeviceRegister(Integer name) {
        super(name);
        initFields();
    }


    public DeviceRegister(String name) {
        super(name);
        initFields();
    }

    public DeviceRegister(Integer name, Integer value) {
        super(name, value);
        initFields();
    }
    
    





    
    
    /**
     * setResourceBundle must run first, since every lookup below goes through the static bundles
     * it assigns, and getDisplayRegisterName gives keys such as "0a05.minvalue" once lowercased.
     */
    private void initFields() {
    	
    	setResourceBundle();
        // The looked-up text is encoded and decoded again with the platform default charset before
        // it is wrapped.
        description = new SimpleStringProperty(new String(
                langRegisterInfo.getReferenceString(getDisplayRegisterName().toLowerCase() + ".description").getBytes()));
        String minValue = generalRegisterInfo.getReferenceString(getDisplayRegisterName().toLowerCase() + ".minValue");
        try {
            // Base 10 only, so "100" gives 100. Non-empty text that fails to parse, such as a
            // register reference, is stored as a MIN_VALUE link and the property stays at 0. Empty
            // text leaves minValue null.
            this.minValue = new SimpleIntegerProperty(Integer.parseInt(minValue, 10));
        } catch (NumberFormatException e) {
            this.minValue = new SimpleIntegerProperty();
            if (!minValue.isEmpty()) {
                staticLinkList.add(new StaticLink(LinkType.MIN_VALUE, minValue));
            } else {
                // A null here makes minValueProperty return null, which is why the hex binding
                // below checks for it.
                this.minValue = null;
            }
        }
        String maxValue = generalRegisterInfo.getReferenceString(getDisplayRegisterName().toLowerCase() + ".maxValue");
        try {
            this.maxValue = new SimpleIntegerProperty(Integer.parseInt(maxValue, 10));
        } catch (NumberFormatException e) {
            this.maxValue = new SimpleIntegerProperty();
            if (!maxValue.isEmpty()) {
                staticLinkList.add(new StaticLink(LinkType.MAX_VALUE, maxValue));
            } else {
                this.maxValue = null;
            }
        }
        unit = new SimpleStringProperty(generalRegisterInfo.getReferenceString(getDisplayRegisterName().toLowerCase() + ".unit"));
        String defaultValue = generalRegisterInfo.getReferenceString(getDisplayRegisterName().toLowerCase() + ".defaultValue");
        try {
            this.defaultValue = new SimpleIntegerProperty(Integer.parseInt(defaultValue, 10));
        } catch (NumberFormatException e) {
            // Unlike min and max, the default is never null; a link is only added when the text is
            // non-empty.
            this.defaultValue = new SimpleIntegerProperty(-1);
            if (!defaultValue.isEmpty()) {
                staticLinkList.add(new StaticLink(LinkType.DEFAULT_VALUE, defaultValue));
            }
        }
        try {
            // valueOf needs the exact enum constant name; anything else throws
            // IllegalArgumentException and falls back to the spinner.
            preferredEditor = PreferredEditor.valueOf(generalRegisterInfo.getReferenceString(getDisplayRegisterName().toLowerCase() + ".preferredEditor"));
        } catch (IllegalArgumentException e) { // nothing set or it's garbage
            preferredEditor = PreferredEditor.SPINNER_EDIT;
        }
        
        try {
        
        
        	// parseBoolean yields true only for "true" in any case; any other text, including
        	// empty, yields false.
        	isHex = new SimpleBooleanProperty(Boolean.parseBoolean(generalRegisterInfo.getReferenceString(getDisplayRegisterName().toLowerCase() + ".hex")));
        } catch (MissingResourceException e) {
        	isHex = new SimpleBooleanProperty(false);
        }
        
        try {
        
        	isBin = new SimpleBooleanProperty(Boolean.parseBoolean(generalRegisterInfo.getReferenceString(getDisplayRegisterName().toLowerCase() + ".bin")));
        } catch (MissingResourceException e) {
        	isBin = new SimpleBooleanProperty(false);
        }
        
        
        
        try {
            // representation is stored as an exponent: 10^x
            String representation = generalRegisterInfo.getReferenceString(getDisplayRegisterName().toLowerCase() + ".representation");
            try {
                // The bundle stores a power of ten, so "2" gives 10^2 = 100. Non-numeric,
                // non-empty text becomes a REPRESENTATION link with a factor of 1.
                this.representation.setValue(Math.pow(10, Integer.parseInt(representation, 10)));
            } catch (NumberFormatException e) {
                this.representation.setValue(1);
                if (!representation.isEmpty()) {
                    staticLinkList.add(new StaticLink(LinkType.REPRESENTATION, representation));
                }
            }
        } catch (MissingResourceException e) {
            this.representation.setValue(1);
        }
        
        

        try {
            // parseBoolean itself never throws, so the catch only covers a failed lookup. A
            // missing entry therefore means unsigned, while present text other than "true" means
            // signed.
            unsigned = Boolean.parseBoolean(generalRegisterInfo.getReferenceString(getDisplayRegisterName().toLowerCase() + ".unsigned"));
        } catch (Exception e) {
            unsigned = true;
        }
        
        
        //Helper converters
        StringConverter<Number> hexConverter = new StringConverter<Number>() {

            @Override
            public String toString(Number object) {
            	// Example: 255 gives "0xff". Negative ints show their 32-bit two's complement, so
            	// -1 gives "0xffffffff".
            	return "0x" + Integer.toHexString(object.intValue());
            }

            @Override
            public Number fromString(String string) {
            	// Removes the first "0x" and parses the rest as base 16, so "0xff" gives 255.
            	return Integer.parseInt(string.replaceFirst("0x",""),16);
            }
        	
        };
        
        StringConverter<Number> binConverter = new StringConverter<Number>() {

			@Override
			public String toString(Number object) {
				// Example: 5 gives "101".
				return Integer.toBinaryString(object.intValue());
			}

			@Override
			public Number fromString(String string) {
				return 0;
			}
        	
        };

            //Bind properties that depend on value
            if(isHex.get()) {
                
            	// The hex string properties exist only when the hex flag is set; otherwise their
            	// getters return null.
            	hexMinValue = new SimpleStringProperty();
                hexMaxValue = new SimpleStringProperty();
                hexDefaultValue = new SimpleStringProperty();
                hexValue = new SimpleStringProperty();
               
                // The null checks matter because minValue and maxValue are null when their bundle
                // text was empty.
                if(this.minValueProperty() != null)
                	this.hexMinValue.bindBidirectional(this.minValueProperty(), hexConverter);
                if(this.maxValueProperty() != null)
                	this.hexMaxValue.bindBidirectional(this.maxValueProperty(), hexConverter);
                if(this.defaultValueProperty() != null)
                	this.hexDefaultValue.bindBidirectional(this.defaultValueProperty(), hexConverter);
                if(this.valueProperty() != null)
                	this.hexValue.bindBidirectional(this.valueProperty(), hexConverter);
         
            }
            
            if(isBin.get()) {
                // binValue is created only for bin registers; otherwise binValueProperty returns
                // null.
                binValue = new SimpleStringProperty();
                
                if(this.valueProperty() != null)
                	this.binValue.bindBidirectional(this.valueProperty(), binConverter);
            }
            
            

        
    }
    
    /**
     * Picks the bundle pair by model name. For a model other than the three listed, the static
     * fields keep their previous values, or stay null if never set.
     */
    public void setResourceBundle() {
    	String device = SerialIOUtils.getInstance().getSelectedDeviceModel();
        if (device.equals("ST500")) {
        	generalRegisterInfo = I18nUtils.getInstance().getGeneralRegisterInfo500();
            langRegisterInfo = I18nUtils.getInstance().getLangRegisterInfo500();
        } else if (device.equals("ST600")) {
        	generalRegisterInfo = I18nUtils.getInstance().getGeneralRegisterInfo600();
            langRegisterInfo = I18nUtils.getInstance().getLangRegisterInfo600();
        } else if (device.equals("ST300")) {
        	generalRegisterInfo = I18nUtils.getInstance().getGeneralRegisterInfo300();
            langRegisterInfo = I18nUtils.getInstance().getLangRegisterInfo300();
        }
    }
    
    




    public String getDisplayRegisterName() {
        // The high byte is written in hex and the low byte as two decimal digits. Example: 2565
        // (0x0A05) gives 2565 >> 8 = 10, so "a"; 2565 - 2560 = 5, so "05". That makes "a05",
        // uppercased to "A05".
        String registerName = Integer.toHexString(name.get() >> 8) + String.format("%02d", name.get() - ((name.get() >> 8) << 8));
        assert registerName.length() == 4;
        registerName = registerName.toUpperCase();
        String device = SerialIOUtils.getInstance().getSelectedDeviceModel();
        // The first character stands for the high byte. Each case either keeps the name, swaps in
        // a letter, or pads it to two hex digits, depending on the model.
        switch (registerName.charAt(0)) {
            // On ST500, high bytes 7, A and C become the letters D, E and Y, so "A05" becomes
            // "E05". On other models they are padded to "07", "0A" and "0C", so "A05" becomes
            // "0A05".
            case '7':
                if (device.equals("ST500")) {
                    return "D" + registerName.substring(1);
                } else {
                    return "07" + registerName.substring(1);
                }
            case 'A':
                if (device.equals("ST500")) {
                    return "E" + registerName.substring(1);
                } else {
                    return "0A" + registerName.substring(1);
                }
            // B, D, E and F are padded only for ST600 and ST300; every other model keeps the name
            // unchanged.
            case 'B':
            	if(device.equals("ST600") || device.equals("ST300")) {

            		return "0B" + registerName.substring(1);
            	}
            	return registerName;
            case 'C':
                if (device.equals("ST500")) {
                    return "Y" + registerName.substring(1);
                } else {
                    return "0C" + registerName.substring(1);
                }
            case 'D':
            	if (device.equals("ST600") || device.equals("ST300")) {

                    return "0D" + registerName.substring(1);
                }
            	return registerName;
            case 'E':
            	if (device.equals("ST600") || device.equals("ST300")) {

                    return "0E" + registerName.substring(1);
                }
            	return registerName;
            case 'F':
            	if (device.equals("ST600") || device.equals("ST300")) {

                    return "0F" + registerName.substring(1);
                }
            	return registerName;
            case '1':
            	// A four-character name starting with '1' has a high byte of 0x10 to 0x1F and is
            	// kept as is. A shorter one has high byte 1 and is padded, so "105" becomes
            	// "0105".
            	if(registerName.length() == 4) {
            		return registerName;
            	} else {
            		return "01" + registerName.substring(1);
            	}
               
            // Digits 0 and 2 to 9 are padded for every model.
            case '0':
            
            	
                return "00" + registerName.substring(1);

            case '2':
                return "02" + registerName.substring(1);
            case '3':
                return "03" + registerName.substring(1);
            case '4':
                return "04" + registerName.substring(1);
            case '5':
                return "05" + registerName.substring(1);
            case '6':
                return "06" + registerName.substring(1);
                
            case '9':
            	
            	
                return "09" + registerName.substring(1);
            case '8':
                return "08" + registerName.substring(1);
            // Any other first character passes through unchanged.
            default:
                return registerName;
            
        }
    }

    /**
     * Returns the register value as a lowercase hex string.
     */
    public String getRegisterValue() {

        return Integer.toHexString(value.intValue());
    }


    public Integer getName() {
        return this.name.getValue();
    }

    public String getDescription() {
        return this.description.get();
    }

    public String getUnit() {
        return this.unit.get();
    }

    public Integer getDefaultValue() {
        return this.defaultValue.getValue();
    }

    public PreferredEditor getPreferredEditor() {
        return preferredEditor;
    }

    public boolean isUnsigned() {
        return unsigned;
    }

    public boolean isDifferent() {
        // Because a non-numeric default is stored as -1, such a register counts as different
        // whenever its value is not -1.
        return defaultValue.get() != valueProperty().getValue().intValue();
    }

    public BoundInfo getBoundInfo() {
        return boundInfo;
    }

    public void setBoundInfo(BoundInfo boundInfo) {
        this.boundInfo = boundInfo;
    }

    public StringProperty nameProperty() {
    	// A new property is built on each call and is not kept in sync. For ST600 and ST300 the
    	// first two hex digits are shown in decimal after "P", so "0A05" gives 10, and the label
    	// is "P10.05".
    	if(SerialIOUtils.getInstance().getSelectedDeviceModel().equals("ST600") || SerialIOUtils.getInstance().getSelectedDeviceModel().equals("ST300")) {
    		String registerName = this.getDisplayRegisterName();
    		String hexName = registerName.substring(0,2);
    		int decimal = Integer.parseInt(hexName,16);
    		String decName = decimal +"";
    		if(decName.length() == 1)decName = "0"+decName;
    		return new SimpleStringProperty("P"+decName+"."+registerName.substring(2,4));
    	}
    	else {
    		 String displayNameString = this.getDisplayRegisterName();
    	        // On other models a name starting with 'F' keeps its first two characters before
    	        // the dot. Otherwise the first character is lowercased and followed by a dot, so
    	        // "E05" gives "e.05".
    	        if (displayNameString.charAt(0) == 'F') {
    	            displayNameString = displayNameString.substring(0, 2).toUpperCase() + "." + displayNameString.substring(2);
    	        } else {
    	            displayNameString = displayNameString.substring(0, 1).toLowerCase() + "." + displayNameString.substring(1);
    	        }
    	        return new SimpleStringProperty(displayNameString);
    	}
       
    }


    /**
     * Null when the bundle's minValue text was empty; the same holds for maxValueProperty.
     */
    public IntegerProperty minValueProperty() {
        return minValue;
    }

    public IntegerProperty maxValueProperty() {
        return maxValue;
    }

    public IntegerProperty representationProperty() {
        return representation;
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public StringProperty unitProperty() {
        return unit;
    }

    public IntegerProperty defaultValueProperty() {
        return defaultValue;
    }
    
    /**
     * These hex getters return null unless the register was built with the hex flag set.
     */
    public StringProperty hexMinValueProperty() {
    	return this.hexMinValue;
    }
    

    public StringProperty hexMaxValueProperty() {
    	return this.hexMaxValue;
    }
    
    public StringProperty hexDefaultValueProperty() {
    	return this.hexDefaultValue;
    }
    
    public StringProperty hexValueProperty() {
    	return this.hexValue;
    }
    
    public StringProperty binValueProperty() {
    	return this.binValue;
    }
    
    public BooleanProperty isHexProperty() {
    	return this.isHex;
    }
    
    public BooleanProperty isBinProperty() {
    	return this.isBin;
    }

    /**
     * Returns the bundles shared by all registers, which are null until a known model has been
     * selected.
     */
    public static ReferenceResourceBundle getLangRegisterInfo() {
        return langRegisterInfo;
    }
    
    public static ReferenceResourceBundle getGeneralRegisterInfo() {
        return generalRegisterInfo;
    }
    
    public double getRepresentation() {
    	return this.representation.get();
    }
    
   

    
    @Override
    public void setValue(Integer value) {
    	super.setValue(value);
    }
}
