package com.telratec.fuSoftware.ModelController.IO;

import java.io.OutputStream;

public class SerialWriter implements Runnable {

    private final OutputStream outputSteam;

    public SerialWriter(OutputStream outputStream) {
        this.outputSteam = outputStream;
    }

    public void run() {
    }

}
