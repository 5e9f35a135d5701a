/*
 * Checks in the background whether a newer setup download exists and shows the result. initialize
 * starts a Task on a daemon thread that calls checkForNewVersion, then swaps label visibility on
 * the FX thread once the task succeeds. checkForNewVersion reads the current version from the
 * manifest and calls exists, which sends a HEAD request, for each later version number until one
 * answers. The link it finds becomes the hyperlink's text, and the hyperlink's action opens that
 * text in the browser.
 */
package com.telratec.fuSoftware.View.Dialog.MiscellaneousDialog;

import com.telratec.fuSoftware.View.AbstractController;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;

import java.net.HttpURLConnection;

public class UpdatesDialogController extends AbstractController {
    @FXML
    private Label dlNewVersion;
    @FXML
    private Label newVersionAvailable;
    @FXML
    private Label newestVersion;
    @FXML
    private Hyperlink hpLink;
    @FXML
    private StackPane stackPane;

    @FXML
    public void initialize() {
        ProgressIndicator loadingIndicator;
        Task<String> checkVersionTask;

        // The indicator is built in code and stacked over stackPane's children; it stays hidden
        // until the task reaches RUNNING.
        loadingIndicator = new ProgressIndicator();
        loadingIndicator.setVisible(false);
        stackPane.getChildren().addAll(loadingIndicator);


        checkVersionTask = new Task<String>() {

            @Override protected String call() throws Exception {
                return checkForNewVersion();
            }


            @Override protected void succeeded() {
                // Never null, because checkForNewVersion returns either a link or an empty string,
                // and an empty string means no newer version was found.
                final String link = this.getValue();
                Platform.runLater(() -> {
                    loadingIndicator.setVisible(false);
                    if (!link.isEmpty()) {
                        hpLink.setText(link);
                        newVersionAvailable.setVisible(true);
                        newestVersion.setVisible(false);
                    } else {
                        newVersionAvailable.setVisible(false);
                        newestVersion.setVisible(true);
                    }
                });
            }
        };
        // This reset is queued before the thread starts, so it runs on the FX thread ahead of the
        // task's state changes.
        Platform.runLater(() -> {
            newVersionAvailable.setVisible(false);
            loadingIndicator.setVisible(false);
            newestVersion.setVisible(false);
        });

        // State changes arrive on the FX thread, so controls can be changed directly here.
        checkVersionTask.stateProperty().addListener((obs, oldState, newState) -> {
            if (newState == Worker.State.RUNNING) {
                loadingIndicator.setVisible(true);
                dlNewVersion.setText("");
            }
        });

        Thread checkVersionThread = new Thread(checkVersionTask);
        checkVersionThread.setDaemon(true); // the probing must not keep the program running
        checkVersionThread.start();
        hpLink.setOnAction(event -> {
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().browse(new URI(hpLink.getText()));
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Probes the download server for setup files of versions newer than the
     * current one and returns the link of the first one found.
     *
     * @return the download link, or an empty string if no newer version exists.
     */
    public static String checkForNewVersion() {

        // Fallback for when no manifest gives an Implementation-Version.
        String baseVersion = "2.1.1";
        int maxMajorVersion = 10;
        try {
            String manifestVersion = AboutDialogController.getManifestInfo();
            if (manifestVersion != null) {
                baseVersion = manifestVersion;
            }
        } catch (Exception e) {
        }
        // The version needs at least three dot-separated integers; 2.1.1 gives major 2, minor 1,
        // patch 1.
        String[] versionParts = baseVersion.split("\\.");

        int major = Integer.parseInt(versionParts[0]);
        int minor = Integer.parseInt(versionParts[1]);
        int patch = Integer.parseInt(versionParts[2]);
        // Only later versions are probed, in ascending order. From 2.1.1 it tries 2.1.2 to 2.1.9,
        // then 2.2.0 to 2.9.9, then 3.0.0 up to 10.9.9. Each probe is one blocking request, and
        // the loop stops at the first hit.
        for (int m = major; m <= maxMajorVersion; m++) {
            int startingMinor = m == major ? minor : 0;
            for (int i = startingMinor; i <= 9; i++) {
                int startingPatch = m == major && i == minor ? patch + 1 : 0;
                for (int j = startingPatch; j < 10; j++) {
                    String version = m + "." + i + "." + j;
                    String link = "https://download.vendor.example/ST_Drive-" + version + "-Setup.exe";
                    if (exists(link)) {
                        return link;
                    }
                }
            }
        }
        return "";
    }

    private static boolean exists(String url) {
        try {
            // This static setting applies to every HttpURLConnection in the JVM; with it off, a
            // redirect answer is not 200 and counts as absent.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            // HEAD fetches only the headers, so no file is downloaded; any exception also counts
            // as absent.
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Closes the dialog.
     */
    @FXML
    private void handleClose() {
        // Closing the stage does not cancel checkVersionTask, which keeps probing on its daemon
        // thread.
        ownStage.close();
    }
}
