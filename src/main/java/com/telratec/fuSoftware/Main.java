/*
 * JavaFX entry point: main hands control to launch, and start registers the primary stage with the
 * shared Settings and reloads settings kept for a restart. It then adds the window icon and builds
 * the main view at 1224 by 720, but only when the license check passes. stop only logs before the
 * default shutdown.
 */
package com.telratec.fuSoftware;

import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.LicenseUtils;
import com.telratec.fuSoftware.Util.Settings;

import javafx.application.Application;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main extends Application {
    public final static Logger logger = LoggerFactory.getLogger(Main.class);

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        // get default Settings Instance and re-parse previous settings for reboot
        Settings.getInstance().setPrimaryStage(primaryStage);
        Settings.getInstance().reloadRestart();

        logger.info("Starting Application...");
        primaryStage.getIcons().add(new Image("images/telratec_icon.png"));
        // If the license check returns false, start returns after adding the icon and initializes
        // no view.
        if (LicenseUtils.getInstance().checkForLicense()) {
            ViewController.getInstance().init(primaryStage, 1224, 720);
        }
    }

    @Override
    public void stop() throws Exception {
        logger.info("Exiting Application...");
        super.stop();
    }

    public Main getMain() {
        return this;
    }
}
