/*
 * Checks the Help menu through three tests. About shows the version read from the program's
 * manifest and the activation state, and it opens and closes the licences dialog. The update check
 * with no server answer shows the newest-version label and an empty link. The manual opens without
 * holding the JavaFX thread, and a missing localized manual is reported in the exception dialog.
 * The context class loader of the JavaFX thread is swapped only while About opens.
 */
package com.telratec.fuSoftware.View;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telratec.fuSoftware.FxTestBase;
import com.telratec.fuSoftware.View.Dialog.MiscellaneousDialog.AboutDialogController;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class HelpMenuTest extends FxTestBase {

    /**
     * Surefire starts the tests from its manifest-only booter jar, whose manifest (with Surefire's own
     * Implementation-Version) comes first; the start command has the program's classes first. This loader
     * lists the program's manifest first, as the start command does.
     */
    private static ClassLoader programManifestFirst(ClassLoader parent) throws Exception {
        // The program's manifest lies in the jar or directory that AboutDialogController was
        // loaded from.
        URL programManifest = new URL(AboutDialogController.class.getProtectionDomain().getCodeSource().getLocation(),
                "META-INF/MANIFEST.MF");
        return new ClassLoader(parent) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                List<URL> urls = new ArrayList<>(Collections.list(super.getResources(name)));
                if (name.equals("META-INF/MANIFEST.MF")) {
                    // Placed first, so code that takes the first manifest found reads the
                    // program's manifest.
                    urls.add(0, programManifest);
                }
                return Collections.enumeration(urls);
            }
        };
    }

    @Test
    void aboutShowsVersionAndActivationAndOpensLicences() throws Exception {
        // The JavaFX thread's loader is swapped because About is opened on that thread. It is
        // restored once the dialog shows, so later code sees the usual loader.
        ClassLoader fxLoader = fx(() -> Thread.currentThread().getContextClassLoader());
        ClassLoader programFirst = programManifestFirst(fxLoader);
        fx(() -> Thread.currentThread().setContextClassLoader(programFirst));
        CompletableFuture<Void> about = clickMenu("rootLayout.top.Help.About");
        Stage dialog = waitForWindow(text("miscellaneousDialog.AboutDialog.title"));
        fx(() -> Thread.currentThread().setContextClassLoader(fxLoader));
        assertEquals("2.1.1", fx(() -> ((Label) lookup(dialog, "version")).getText()));
        assertEquals(text("miscellaneousDialog.AboutDialog.activation.no"), fx(() -> ((Text) lookup(dialog, "activationText")).getText()));

        CompletableFuture<Void> licences = click(dialog, "miscellaneousDialog.AboutDialog.licenses");
        Stage licencesDialog = waitForWindow(text("miscellaneousDialog.AboutDialog.licenses.title"));
        assertTrue(fx(() -> licencesDialog.getScene().getRoot().lookupAll(".label").stream()
                .anyMatch(n -> text("miscellaneousDialog.LicensesDialog.j2mod").equals(((Label) n).getText()))));
        click(licencesDialog, "miscellaneousDialog.LicensesDialog.close");
        licences.get(10, TimeUnit.SECONDS);
        // Closing the licences dialog leaves About open.
        assertTrue(fx(dialog::isShowing));

        click(dialog, "miscellaneousDialog.AboutDialog.close");
        about.get(10, TimeUnit.SECONDS);
        assertFalse(fx(dialog::isShowing));
    }

    @Test
    void updateCheckWithoutServerSaysNewestVersionInstalled() throws Exception {
        long start = System.currentTimeMillis();
        CompletableFuture<Void> updates = clickMenu("rootLayout.top.Help.Update");
        Stage dialog = waitForWindow(text("miscellaneousDialog.UpdatesDialog.title"));
        Label newest = (Label) fx(() -> lookup(dialog, "newestVersion"));
        // Waits until the result label is visible; the printed duration is for information only.
        waitUntil(newest::isVisible, "update check result");
        System.out.println("update check took " + (System.currentTimeMillis() - start) + " ms");
        assertFalse(fx(() -> lookup(dialog, "newVersionAvailable").isVisible()));
        // With no newer version the link text stays empty.
        assertEquals("", fx(() -> ((javafx.scene.control.Hyperlink) lookup(dialog, "hpLink")).getText()));

        click(dialog, "miscellaneousDialog.UpdatesDialog.close");
        updates.get(10, TimeUnit.SECONDS);
    }

    /** java.awt.Desktop blocks the JavaFX thread for good under GTK: the manual opens on its own thread. */
    @Test
    void manualLeavesTheMainWindowAnsweringAndAMissingManualShowsTheError() throws Exception {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US); // as File > Settings sets English (United States): manual/ST500_en_US.pdf
            clickMenu("rootLayout.top.Help.ST500").get(10, TimeUnit.SECONDS);
            // Opening About while the manual opens shows that the JavaFX thread still answers.
            CompletableFuture<Void> about = clickMenu("rootLayout.top.Help.About");
            click(waitForWindow(text("miscellaneousDialog.AboutDialog.title")), "miscellaneousDialog.AboutDialog.close");
            Thread fxThread = fx(Thread::currentThread);
            // Done once no thread other than the JavaFX thread has a RootLayoutController frame on
            // its stack, meaning the thread that opened the manual has finished.
            waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey() != fxThread)
                    .noneMatch(thread -> Arrays.stream(thread.getValue())
                            .anyMatch(frame -> frame.getClassName().startsWith(RootLayoutController.class.getName()))), "the open call to end");
            fx(FxTestBase::closeDialogs); // the open's error where no PDF viewer is installed, which may hold About's return
            about.get(10, TimeUnit.SECONDS);

            Locale.setDefault(Locale.ITALY); // there is no manual/ST500_it_IT.pdf
            clickMenu("rootLayout.top.Help.ST500").get(10, TimeUnit.SECONDS);
            Stage error = waitForAlert("exceptionDialog.default.header");
            // The error's expandable text names the missing file.
            assertTrue(fx(() -> ((TextArea) dialogPane(error).getExpandableContent().lookup(".text-area")).getText())
                    .contains("ST500_it_IT.pdf doesn't exist"));
            press(error, ButtonType.OK);
        } finally {
            // Restored even on failure, since later tests read the default locale.
            Locale.setDefault(locale);
        }
    }
}
