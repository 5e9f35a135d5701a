package com.telratec.fuSoftware.Util;

import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.BaudRate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javafx.stage.Stage;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class manages the settings stored in {@link Preferences} which are bind
 * to the GUI in {@link com.telratec.fuSoftware.View.Dialog.ToolsDialog.SettingsDialogController} class.
 * @see #save()
 * @see #reload()
 */
public class Settings {
    /**
     * Created eagerly. Its fields stay null or default until reload() is called.
     */
    private static Settings ourInstance = new Settings();
    /**
     * This is null until reload(), so save() called before reload() throws NullPointerException.
     */
    private Preferences prefs;
    private List<Locale> locales = new ArrayList<>(Arrays.asList(Locale.GERMANY, Locale.US, Locale.FRANCE, new Locale("es", "ES")));
    private boolean logging; // true enables logging
    private boolean writeInRAM; // true enables write settings in RAM
    private Integer communicationRetry; // number of retries after a connect or write command failed
    private boolean reportComError; // true enables communication error reporting
    private Stage primaryStage; // primary Stage
    private boolean minimizeOnClose; // if true we don't shut the whole application down if the primary stage is closed.
    
    private String language;
    private String country;

    private String lastExportedPDFFile;
    private String name;
    private String organization;
    private String address;
    private String email;

    private boolean updateOnConnect;

    private String lastExportedOwnFile;

    private String deviceModel;
    private String comPort;
    private BaudRate baudRate;
    private int deviceAddress;

    /**
     * Private constructor. This class only exists as a singleton.
     */
    private Settings() {
    }

    /**
     * Static method to obtain the only Settings instance
     * @return only Settings instance
     */
    public static Settings getInstance() {
        return ourInstance;
    }

    /**
     * Reloads all settings from memory and applies some of them directly.
     */
    public void reload() {
        // setPrimaryStage must be called before this, because the close handler below is installed
        // on primaryStage.
        prefs = Preferences.userNodeForPackage(Main.class);

        // general settings
        language = prefs.get("language", Locale.getDefault().getLanguage());
        country = prefs.get("country", Locale.getDefault().getCountry());
        logging = prefs.getBoolean("logging", true);
        // INFO is restored only when the level is OFF, so a level set by another source is kept.
        if (!logging) {
            Logger.getRootLogger().setLevel(Level.OFF);
        } else if (Logger.getRootLogger().getLevel() == Level.OFF) {
            Logger.getRootLogger().setLevel(Level.INFO); // back to the level of log4j.properties
        }
        // The preference keys differ from the field names ("writeSetting", "workPDFDict",
        // "workOwnDict"). Renaming a key loses the stored value.
        writeInRAM = prefs.getBoolean("writeSetting",false);
        communicationRetry = prefs.getInt("comRetry", 3);
        reportComError = prefs.getBoolean("reportComError",true);
        minimizeOnClose = prefs.getBoolean("minimizeOnClose", false);
        // since this settings setting the window we need to modulate this a bit.
        // distinction of minimize or closing the application will be done here
        if (minimizeOnClose) {
            // Consuming the event keeps the window open and only iconifies it.
            primaryStage.setOnCloseRequest(event -> {
                primaryStage.setIconified(true);
                event.consume();
            });
        } else {
            // An empty handler replaces a minimizing handler installed by an earlier reload(), so
            // closing works normally again.
            primaryStage.setOnCloseRequest(event -> {
            });
        }

        // export PDF settings
        lastExportedPDFFile = prefs.get("workPDFDict","");
        name = prefs.get("name","");
        organization=prefs.get("organization","");
        address=prefs.get("address","");
        email=prefs.get("email","");        
        
        updateOnConnect = prefs.getBoolean("updateOnConnect",true);
        
        lastExportedOwnFile = prefs.get("workOwnDict","");
        

        deviceModel = prefs.get("deviceModel", "ST500");
        comPort = prefs.get("comPort", "");
        deviceAddress = prefs.getInt("deviceAddress", 1);
        // valueOf throws IllegalArgumentException if the stored name is not a BaudRate constant.
        baudRate = BaudRate.valueOf(prefs.get("baudRate", BaudRate.BAUD_RATE_9600.name()));
    }

    /**
     * Save all settings from {@link com.telratec.fuSoftware.View.Dialog.ToolsDialog.SettingsDialogController} to memory
     */
    public void save() {
        // This stores the current JVM default locale, not the language and country fields.
        prefs.put("language", Locale.getDefault().getLanguage());
        prefs.put("country", Locale.getDefault().getCountry());
        prefs.putBoolean("logging", logging);
        prefs.putBoolean("writeSetting", writeInRAM);
        // Preferences.put rejects null values, so every string field, communicationRetry and
        // baudRate must be non-null here. reload() supplies non-null defaults.
        prefs.putInt("comRetry", communicationRetry);
        prefs.putBoolean("reportComError",reportComError);
        prefs.putBoolean("minimizeOnClose", minimizeOnClose);
        
        prefs.put("workPDFDict", lastExportedPDFFile);
        prefs.put("name",name);
        prefs.put("organization", organization);
        prefs.put("address", address);
        prefs.put("email", email);
        
        prefs.putBoolean("updateOnConnect", updateOnConnect);
        
        prefs.put("workOwnDict", lastExportedOwnFile);

        prefs.put("deviceModel", deviceModel);
        prefs.put("comPort", comPort);
        prefs.putInt("deviceAddress", deviceAddress);
        prefs.put("baudRate",baudRate.name());
    }

    /**
     * This procedure will issue due change of {@link Locale} settings.<br/>
     * The application should be restarted soon after invoking this method!
     */
    public void reloadRestart() {
        // The fields are reloaded from Preferences before setting the locale.
        reload();
        
        // update locale, which will be applied after restart of the program
        Locale.setDefault(new Locale(language, country));
    }

    /**
     * A gettter for {@link #locales}
     * @return {@link #locales}
     */
    public List<Locale> getLocales() {
        // The internal list is returned, so changes made by callers affect it.
        return locales;
    }

    public boolean isLogging() {
        return logging;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isWriteInRAM() {
        return writeInRAM;
    }

    public void setWriteInRAM(boolean writeInRAM) {
        this.writeInRAM = writeInRAM;
    }

    public Integer getCommunicationRetry() {
        return communicationRetry;
    }

    public void setCommunicationRetry(Integer communicationRetry) {
        // This is checked only when assertions are enabled with -ea. Otherwise values outside 0 to
        // 10 are stored.
        assert (communicationRetry >= 0 && communicationRetry <= 10);
        this.communicationRetry = communicationRetry;
    }

    public boolean isReportComError() {
        return reportComError;
    }

    public void setReportComError(boolean reportComError) {
        this.reportComError = reportComError;
    }
    
    public void setPrimaryStage(Stage primaryStage){
        this.primaryStage = primaryStage;
    }

    public boolean isMinimizeOnClose() {
        return minimizeOnClose;
    }

    public void setMinimizeOnClose(boolean minimizeOnClose) {
        this.minimizeOnClose = minimizeOnClose;
    }

    public String getLastExportedPDFFile() {
        return lastExportedPDFFile;
    }

    public void setLastExportedPDFFile(String lastExportedPDFFile) {
        this.lastExportedPDFFile = lastExportedPDFFile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isUpdateOnConnect() {
        return updateOnConnect;
    }

    public void setUpdateOnConnect(boolean updateOnConnect) {
        this.updateOnConnect = updateOnConnect;
    }

    public String getLastExportedOwnFile() {
        return lastExportedOwnFile;
    }

    public void setLastExportedOwnFile(String lastExportedOwnFile) {
        this.lastExportedOwnFile = lastExportedOwnFile;
    }

    public String getComPort() {
        return comPort;
    }

    public void setComPort(String comPort) {
        this.comPort = comPort;
    }
    public BaudRate getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(BaudRate baudRate) {
        this.baudRate = baudRate;
    }

    public int getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(int deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
    
    public String getDeviceModel() {
        return deviceModel;
    }
    
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
