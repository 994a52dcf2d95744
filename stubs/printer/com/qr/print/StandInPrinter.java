package com.qr.print;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth CPCL printer (a device, not rebuilt), on Robolectric's Bluetooth
 * shadows. It takes the paired device's RFCOMM socket, which Robolectric hands the app too, and
 * reads what the app writes on a thread of its own: ESC h is answered with the status byte that
 * its caller sets, a checksummed block (0x1F 0x99 lo hi and 72 bytes) with 0x1F 0x99 0x00 when
 * the sum matches, else 0x1F 0x99 0x01, and everything else, NUL bytes dropped, is kept as text.
 */
public class StandInPrinter {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothSocket socket;
    private final InputStream fromApp;
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private volatile int status = 0;

    public StandInPrinter(BluetoothDevice device) throws IOException {
        socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        fromApp = shadowOf(socket).getOutputStreamSink();
        final OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(toApp);
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** What the app has sent as text so far, GBK-decoded, once every byte written is taken. */
    public String received() throws Exception {
        while (true) {
            synchronized (this) {
                if (fromApp.available() == 0) {
                    return new String(text.toByteArray(), Charset.forName("GBK"));
                }
            }
            Thread.sleep(2);
        }
    }

    private void serve(OutputStream toApp) {
        boolean wasConnected = false;
        try {
            while (true) {
                int count;
                synchronized (this) {
                    count = fromApp.available();
                    for (int i = 0; i < count; i++) {
                        take((byte) fromApp.read(), toApp);
                    }
                }
                if (count > 0) {
                    // Wakes an app that waits for room in the pipe.
                    synchronized (fromApp) {
                        fromApp.notifyAll();
                    }
                } else if (wasConnected && !socket.isConnected()) {
                    return;
                } else {
                    wasConnected |= socket.isConnected();
                    Thread.sleep(2);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The app closed its end.
        }
    }

    private void take(byte b, OutputStream toApp) throws IOException {
        if (command.size() == 0 && b != 0x1B && b != 0x1F) {
            if (b != 0) {
                text.write(b);
            }
            return;
        }
        command.write(b);
        byte[] c = command.toByteArray();
        if (c[0] == 0x1B && c.length == 2) {
            command.reset();
            toApp.write(status);
            toApp.flush();
        } else if (c[0] == 0x1F && c.length == 76) {
            command.reset();
            int sum = 0;
            for (int i = 4; i < 76; i++) {
                sum += c[i];
            }
            boolean matches = c[2] == (byte) sum && c[3] == (byte) (sum >> 8);
            toApp.write(new byte[]{0x1F, (byte) 0x99, (byte) (matches ? 0 : 1)});
            toApp.flush();
        }
    }
}
