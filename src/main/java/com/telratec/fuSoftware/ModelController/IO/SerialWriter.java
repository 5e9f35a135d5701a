/*
 * Runnable that stores an output stream given at construction; its run method has an empty body.
 */
package com.telratec.fuSoftware.ModelController.IO;

import java.io.OutputStream;

public class SerialWriter implements Runnable {

    private final OutputStream outputStream;

    public SerialWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void run() {
    }

}
