/*
 * DeviceStandIn: a stand-in for a Telratec frequency inverter, for tries and tests. It is NOT a model
 * of the device: it is j2mod's own Modbus RTU serial slave on a serial port (normally the far end of a
 * socat pty pair, see start-device.sh) with 65536 holding registers that keep what is written and return
 * what they hold. No canned answers, no drive logic. One register image is shared by all unit addresses
 * given; addresses not given get no answer (the master times out).
 *
 * Run (Java 17 single-file launcher, classpath with j2mod, jSerialComm, slf4j-api):
 *   java -cp <classpath> stubs/DeviceStandIn.java <port> <unit>... [<register>=<value>]...
 *   e.g. java -cp "$CP" stubs/DeviceStandIn.java /tmp/st-device 1 2 0x7000=5000 F00A=5000
 * Registers are hex (with or without 0x), values decimal. Prints "stand-in ready" once the port is open.
 * With ST_PORT set (start-device.sh sets it), the program's end of the pty pair is kept fit for parity opens.
 */

import com.fazecast.jSerialComm.SerialPort;
import com.ghgande.j2mod.modbus.Modbus;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;
import com.ghgande.j2mod.modbus.util.SerialParameters;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class DeviceStandIn {
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: DeviceStandIn <port> <unit>... [<hexRegister>=<value>]...");
            System.exit(2);
        }
        SimpleProcessImage image = new SimpleProcessImage();
        for (int i = 0; i < 65536; i++) {
            image.addRegister(new SimpleRegister(0));
        }
        List<Integer> units = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            if (kv.length == 2) {
                String reg = kv[0].toLowerCase().startsWith("0x") ? kv[0].substring(2) : kv[0];
                image.getRegister(Integer.parseInt(reg, 16)).setValue(Integer.parseInt(kv[1]) & 0xFFFF);
            } else {
                units.add(Integer.parseInt(args[i]));
            }
        }

        SerialParameters params = new SerialParameters();
        params.setPortName(args[0]);
        params.setBaudRate(19200);
        params.setDatabits(8);
        params.setStopbits(1);
        params.setParity("none");
        params.setEncoding(Modbus.SERIAL_ENCODING_RTU);
        params.setEcho(false);
        ModbusSlave slave = ModbusSlaveFactory.createSerialSlave(params);
        for (int unit : units) {
            slave.addProcessImage(unit, image);
        }
        slave.open();

        // The listener opens the port on its own thread: wait until this process holds it open.
        Path port = Path.of(args[0]).toRealPath();
        for (int i = 0; i < 100; i++) {
            if (slave.getError() != null) {
                System.err.println("stand-in failed: " + slave.getError());
                System.exit(1);
            }
            boolean open;
            try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
                open = fds.anyMatch(fd -> port.equals(link(fd)));
            }
            if (open) {
                System.out.println("stand-in ready on " + args[0] + " for units " + units);
                System.out.flush();
                keepParityOpensWorking(System.getenv("ST_PORT"));
                Thread.currentThread().join(); // serve until killed
            }
            Thread.sleep(50);
        }
        System.err.println("stand-in failed: port " + args[0] + " not opened");
        System.exit(1);
    }

    // A pty drops PARENB, and Debian's glibc tcsetattr then fails (EINVAL) if the call changed nothing else:
    // after one parity session (jSerialComm leaves INPCK set) the next parity open of the program's end
    // failed ("cannot be opened after [3] attempts"). A no-parity open in between clears INPCK, so do one
    // whenever that end is free (jSerialComm flock()s a port while it is open: a session is never touched).
    private static void keepParityOpensWorking(String programEnd) {
        if (programEnd == null) {
            return;
        }
        SerialPort port = SerialPort.getCommPort(programEnd);
        port.setComPortParameters(19200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        Thread t = new Thread(() -> {
            while (true) {
                if (port.openPort()) {
                    port.closePort();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "parity-reset");
        t.setDaemon(true);
        t.start();
    }

    private static Path link(Path fd) {
        try {
            return Files.readSymbolicLink(fd);
        } catch (Exception e) {
            return null;
        }
    }
}
