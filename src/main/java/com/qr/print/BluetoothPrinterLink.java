/*
 * Drives a Bluetooth serial (RFCOMM) link to a printer: connect waits for the adapter to turn on,
 * opens a socket to the given address and keeps its input and output streams, and disconnect
 * closes them. Every read and write first checks the public connected flag, so each returns false
 * until connect succeeds and again after disconnect. Writes go straight to the output stream as
 * raw bytes, as GBK text ending in a zero byte, or as a checksummed 72-byte block the printer must
 * acknowledge. Reads poll available() and sleep between checks instead of blocking, so each gives
 * up after a clamped timeout.
 */
package com.qr.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class BluetoothPrinterLink {
    public final static String AUTHOR="jdoe(jdoe@mail.example)微信：jdoeQQ: 10000";
    private BluetoothAdapter adapter;
    private String deviceAddress;
    private BluetoothSocket socket;
    /**
     * Scratch buffer shared by writeChars and sendNullByte, holding the one or two bytes of each
     * write.
     */
    private byte[] commandBuffer = new byte[2];
    /**
     * Set true only once connect holds both streams; the read and write methods check it before
     * touching them.
     */
    public boolean connected = false;
    private OutputStream outStream = null;
    private InputStream inStream = null;
    /**
     * Stays empty until connect reads the remote device's name, and disconnect does not reset it.
     */
    private String deviceName = "";

    public BluetoothPrinterLink() {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.socket = null;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * Polls every 50 ms, timeoutMs / 50 times: 1000 ms gives 20 checks, while any value below 50
     * gives none and returns false at once even if the adapter is already on.
     */
    public boolean waitAdapterOn(int timeoutMs) {
        for (int nChecks = timeoutMs / 50; nChecks > 0; nChecks--) {
            if (this.adapter.getState() == BluetoothAdapter.STATE_ON) {
                return true;
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
        return false;
    }

    /**
     * Returns false if GBK is unavailable or either write fails.
     */
    public boolean writeText(String sData) {
        byte[] buf;
        try {
            buf = sData.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            Log.e("PP", "Sting getBytes('GBK') failed");
            return false;
        }
        if (!writeBytes(buf, 0, buf.length)) {
            return false;
        }
        return sendNullByte();
    }

    public boolean connect(String address, int connect_timeout) {
        this.connected = false;
        if (address == null) {
            return false;
        }
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.deviceAddress = address;
        // Clamp the timeout to 1000..6000 ms, so 500 becomes 1000 and 10000 becomes 6000; the same
        // limit bounds the adapter wait below.
        if (connect_timeout < 1000) {
            connect_timeout = 1000;
        }
        if (connect_timeout > 6000) {
            connect_timeout = 6000;
        }
        long nStartTime = SystemClock.elapsedRealtime();
        // Poll every 200 ms until the adapter reports on; an interrupt aborts the connect.
        while (BluetoothAdapter.STATE_ON != this.adapter.getState()) {
            if (SystemClock.elapsedRealtime() - nStartTime > connect_timeout) {
                Log.e("PP", "adapter state on timeout");
                return false;
            }
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
                return false;
            }
        }
        BluetoothSocket bluetoothSocket = null;
        try {
            BluetoothDevice remoteDevice = this.adapter.getRemoteDevice(this.deviceAddress);
            // Uses the well-known Serial Port Profile UUID; a malformed address or a socket
            // creation error lands in the catch below.
            bluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            this.deviceName = remoteDevice.getName();
        } catch (Exception e3) {
            Log.e("PP", "createRfcommSocketToServiceRecord exception");
            this.connected = false;
            return false;
        }
        this.socket = bluetoothSocket;
        long nConnectStartTime = SystemClock.elapsedRealtime();
        try {
            // One blocking attempt only: on failure the socket is closed and false returned, yet
            // the field still refers to it, so a later disconnect takes its not-connected branch
            // and just clears it.
            this.socket.connect();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PP", "connect exception");
            try {
                this.socket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if (SystemClock.elapsedRealtime() - nConnectStartTime > connect_timeout) {
                this.connected = false;
                Log.e("PP", "connet timeout");
                return false;
            }
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            return false;
        }
        try {
            this.outStream = this.socket.getOutputStream();
            this.inStream = this.socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        this.connected = true;
        Log.e("PP", "connect ok");
        return true;
    }

    // Sends a 4-byte header carrying the checksum, then a 72-byte block, and waits for the printer's acknowledgement.
    public boolean sendChecksummedBlock(byte[] buffer) {
        // Bytes are summed as signed values (200 counts as -56); the header sends the sum's low
        // byte then its next byte, so a sum of 300 goes out as 31, 153, 44, 1. The buffer must
        // hold at least 72 bytes.
        int nTempSum = 0;
        for (int nCount = 0; nCount < 72; nCount++) {
            nTempSum = buffer[nCount] + nTempSum;
        }
        byte[] data = new byte[]{(byte) 31, (byte) 153, (byte) (nTempSum & 255), (byte) ((nTempSum & 65280) >> 8)};
        if (!writeBytes(data, 0, 4) || !writeBytes(buffer, 0, 72)) {
            return false;
        }
        byte[] reply = new byte[3];
        boolean bResult = true;
        // Success needs a 3-byte reply within 500 ms that echoes 31, 153 followed by 0; a short,
        // late or different reply gives false.
        if (readBytes(reply, 3, 500)) {
            if (reply[0] != (byte) 31 || reply[1] != (byte) 153 || reply[2] != (byte) 0) {
                bResult = false;
            }
        } else {
            bResult = false;
        }
        return bResult;
    }

    /**
     * Writes the range in one call; false when not connected, when the socket or stream is
     * missing, or when the write throws.
     */
    public boolean writeBytes(byte data[], int offset, int length) {
        if (!this.connected) {
            return false;
        } else if (this.socket == null) {
            Log.e("PP", "mmBtSocket null");
            return false;
        } else if (this.outStream == null) {
            Log.e("PP", "mmOutStream null");
            return false;
        } else {
            try {
                this.outStream.write(data, offset, length);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public boolean readBytesWithTimeout(byte[] data, int offset, int length, int read_timeout) {
        if (!this.connected) {
            return false;
        }
        int nOffset = offset;
        // Clamp the timeout to 200..5000 ms, so 100 becomes 200 and 9000 becomes 5000.
        int nTimeout = read_timeout >= 200 ? read_timeout : 200;
        try {
            if (nTimeout > 5000) {
                nTimeout = 5000;
            }
            long nStartTime = SystemClock.elapsedRealtime();
            while (true) {
                // Read only when bytes are waiting, then advance the offset and shrink the
                // remaining count: for 3 bytes arriving as 2 then 1, the offset goes 0, 2, 3 and
                // the length 3, 1, 0.
                int nAvailable = this.inStream.available();
                if (nAvailable > 0) {
                    int nRead = this.inStream.read(data, nOffset, length);
                    nOffset += nRead;
                    length -= nRead;
                }
                if (length == 0) {
                    return true;
                }
                if (SystemClock.elapsedRealtime() - nStartTime > nTimeout) {
                    return false;
                }
                // Sleep 20 ms between polls; an interrupt or stream error falls to the catch and
                // returns false.
                Thread.sleep(20L);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends each char as its low byte when char_bytes is 1, otherwise as low byte then high byte,
     * so 0x4E2D goes out as 0x2D, 0x4E; it returns true whatever the individual writes report.
     */
    public boolean writeChars(char[] buffer, int offset, int length, int char_bytes) {
        int i;
        if (char_bytes == 1) {
            for (i = offset; i < offset + length; i++) {
                this.commandBuffer[0] = (byte) buffer[i];
                writeBytes(this.commandBuffer, 0, 1);
            }
        } else {
            for (i = offset; i < offset + length; i++) {
                this.commandBuffer[0] = (byte) buffer[i];
                this.commandBuffer[1] = (byte) (buffer[i] >> 8);
                writeBytes(this.commandBuffer, 0, 2);
            }
        }
        return true;
    }

    /**
     * No socket gives false; a socket without a live link is just dropped, giving true; otherwise
     * the streams then the socket are closed, and a close error clears connected but leaves the
     * socket field set and returns false.
     */
    public boolean disconnect() {
        if (this.socket == null) {
            this.connected = false;
            Log.e("PP", "mmBtSocket null");
            return false;
        } else if (!this.connected) {
            this.socket = null;
            return true;
        } else {
            try {
                if (this.outStream != null) {
                    this.outStream.close();
                    this.outStream = null;

                }
                if (this.inStream != null) {
                    this.inStream.close();
                    this.inStream = null;
                }
                this.socket.close();
                Log.e("PP", "close success");
            } catch (Exception e) {
                this.connected = false;
                Log.e("PP", "close exception");
                return false;
            }
            this.connected = false;
            this.socket = null;
            return true;
        }
    }

    public boolean readBytes(byte data[], int length, int read_timeout) {
        return readBytesWithTimeout(data, 0, length, read_timeout);
    }

    /**
     * Drains pending input in chunks of up to 64 bytes every 10 ms and returns once nothing is
     * waiting; a stream error returns false.
     */
    public boolean flushInput() {
        int nAvailable;
        byte[] buf = new byte[64];
        if (!this.connected) {
            return false;
        }
        while (true) {
            try {
                nAvailable = this.inStream.available();
                if (nAvailable != 0) {
                    if (nAvailable > 0) {
                        if (nAvailable > 64) {
                            nAvailable = 64;
                        }
                        this.inStream.read(buf, 0, nAvailable);
                    }
                } else {
                    return true;
                }
            } catch (IOException e) {
                return false;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e2) {
            }
        }
    }

    /**
     * Writes one zero byte, which ends every writeText message.
     */
    public boolean sendNullByte() {
        this.commandBuffer[0] = 0;
        return writeBytes(this.commandBuffer, 0, 1);
    }

    /**
     * With no link, or on a stream error, which closes the link, this reports 0 bytes.
     */
    public int available() {
        int nAvailable = 0;
        if (!this.connected) {
            return 0;
        }
        try {
            nAvailable = this.inStream.available();
        } catch (IOException e2) {
            Log.e("PP", "read exception");
            disconnect();
        }
        return nAvailable;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        disconnect();
    }
}
