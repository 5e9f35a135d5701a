/*
 * Tests the license check, which depends on a license.key file in the working directory. With the
 * file absent, checkForLicense shows the missing-license alert and yields false once the alert is
 * answered. A file with the wrong content leaves the program unactivated. The file is deleted
 * after each test so that no key carries over into other tests.
 */
package com.telratec.fuSoftware.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.telratec.fuSoftware.FxTestBase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LicenseUtilsTest extends FxTestBase {
    private final Path keyFile = Path.of("license.key");

    @AfterEach
    void removeKey() throws Exception {
        // Runs even when a test fails, so a key written by refusesAWrongKey never reaches later
        // tests.
        Files.deleteIfExists(keyFile);
    }

    @Test
    void refusesWithoutKeyFileAndShowsTheError() throws Exception {
        // Deleted again in case an earlier run left a key behind.
        Files.deleteIfExists(keyFile);
        assertFalse(LicenseUtils.getInstance().isActivated());
        // Started without waiting, because the alert holds the call until OK is pressed; the
        // result is read only after the alert is answered.
        CompletableFuture<Boolean> checked = fxLater(() -> LicenseUtils.getInstance().checkForLicense());
        Stage alert = waitForWindow(text("license.missing.title"));
        assertEquals(text("license.missing.header"), fx(() -> dialogPane(alert).getHeaderText()));
        press(alert, ButtonType.OK);
        assertFalse(checked.get(10, TimeUnit.SECONDS));
    }

    @Test
    void refusesAWrongKey() throws Exception {
        Files.writeString(keyFile, "not-the-key\n");
        assertFalse(LicenseUtils.getInstance().isActivated());
    }
}
