package com.telratec.fuSoftware.View.Dialog.MiscellaneousDialog;

import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.LicenseUtils;
import com.telratec.fuSoftware.View.AbstractController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.text.Text;

/**
 * The controller class for the about dialog.
 */
public class AboutDialogController extends AbstractController {

    @FXML
    private Label version;

    @FXML
    private Text activationText;

    /**
     * Returns the content of the Implementation-Version entry from the Manifest.
     *
     * @return the Implementation-Version from the manifest
     */
    public static String getManifestInfo() {

        try {
            // Every manifest visible to the context class loader is listed. The first one with an
            // Implementation-Version wins, and the loader decides the order, so with several jars
            // on the classpath the value may come from any of them.
            Enumeration<URL> resEnum = Thread.currentThread().getContextClassLoader().getResources(JarFile.MANIFEST_NAME);

            while (resEnum.hasMoreElements()) {
                URL url = resEnum.nextElement();
                // Each stream is closed by try-with-resources. A manifest that fails to parse is
                // skipped and the search moves on to the next one.
                try (InputStream is = url.openStream()) {
                    if (is != null) {
                        Manifest manifest = new Manifest(is);
                        Attributes mainAttribs = manifest.getMainAttributes();
                        String version = mainAttribs.getValue("Implementation-Version");
                        if (version != null) {
                            return version;
                        }
                    }
                } catch (Exception e) {
                    // Unreadable manifests on the classpath are skipped
                }

            }
        } catch (IOException e) {
            // No manifest could be listed
        }

        // Reached when no manifest carries the entry. Callers must handle null; checkForNewVersion
        // falls back to its built-in version.
        return null;

    }

    /**
     * Initializes the controller class. This method is automatically called
     * after the fxml file has been loaded.
     */
    @FXML
    private void initialize() {

        version.setText(getManifestInfo());

        // The activation state is read once, when the dialog loads. It is not refreshed while the
        // dialog stays open.
        if (LicenseUtils.getInstance().isActivated()) {
            activationText.setText(I18nUtils.getInstance().getNames().getReferenceString("miscellaneousDialog.AboutDialog.activation.yes"));
        } else {
            activationText.setText(I18nUtils.getInstance().getNames().getReferenceString("miscellaneousDialog.AboutDialog.activation.no"));
        }

    }

    /**
     * Gets the Build-Number entry from the manifest.
     *
     * @return the build number, or an empty string if none was found.
     */
    private String getBuildNumber() {

        try {
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File("manifest.mf"))));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(Thread.currentThread().getContextClassLoader().getResourceAsStream(JarFile.MANIFEST_NAME)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.startsWith("Build-Number")) {
                    System.out.println(line);
                    line = line.replaceFirst("Build-Number: ", "");
                    return line;
                }
                out.write(line);
            }
        } catch (Exception ex) {
            Main.logger.warn("Could not read from MANIFEST!", ex);
        }
        return "";
    }

    /**
     * Closes the dialog.
     */
    @FXML
    private void handleClose() {
        ownStage.close();
    }

    /**
     * Called when the user clicks on licenses. Shows the licenses dialog.
     */
    @FXML
    private void handleLicenses() {
        ViewController.getInstance().showLicensesDialog();
    }
}
