package com.telratec.fuSoftware.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javafx.scene.control.Alert;

/**
 * Checks the licence key: the file {@value #LICENSE_FILE} in the working directory whose trimmed content has the
 * SHA-256 hash {@link #LICENSE_HASH}.
 */
public class LicenseUtils {
    private static final String LICENSE_FILE = "license.key";
    private static final String LICENSE_HASH = "114b7069dcca615bf716e886df1825d81494284707e49e45ac56e52062c02955";
    private static LicenseUtils instance;

    private LicenseUtils() {
    }

    public static synchronized LicenseUtils getInstance() {
        if (instance == null) {
            instance = new LicenseUtils();
        }
        return instance;
    }

    /**
     * @return true if a valid licence key is installed
     */
    public boolean isActivated() {
        Path keyFile = Path.of(LICENSE_FILE);
        if (!Files.isRegularFile(keyFile)) {
            return false;
        }
        try {
            byte[] key = Files.readString(keyFile, StandardCharsets.UTF_8).trim().getBytes(StandardCharsets.UTF_8);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
            return LICENSE_HASH.equals(String.format("%064x", new BigInteger(1, hash)));
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * Checks the licence and shows an error alert if it is missing or wrong.
     *
     * @return true if a valid licence key is installed
     */
    public boolean checkForLicense() {
        if (isActivated()) {
            return true;
        }
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("license.missing.title"));
        alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("license.missing.header"));
        alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("license.missing.text"));
        alert.showAndWait();
        return false;
    }
}
