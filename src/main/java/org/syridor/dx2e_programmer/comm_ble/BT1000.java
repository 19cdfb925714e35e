/*
 * Connects to a BLE dongle that exposes a vendor GATT service plus the standard Device Information
 * service, and adapts it to the BluetoothDongle interface. Setup is a chain of callbacks: service
 * discovery checks and stores the four characteristics and starts a software-version read, and the
 * read result enables notifications, switches dataMode and broadcasts that services were
 * discovered. Outgoing messages go through send, which writes mode 0x01, the packets and then mode
 * 0x00 while holding a lock. Incoming data notifications are handed through handoverQueue to a
 * daemon thread that rebuilds framed messages byte by byte and posts them to
 * blueLayer.messageQueue. Telemetry notifications are filtered on a Handler and posted to
 * blueLayer.telemetryQueue.
 */
package org.syridor.dx2e_programmer.comm_ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.welie.blessed.BluetoothPeripheral;
import com.welie.blessed.BluetoothPeripheralCallback;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.syridor.dx2e_programmer.Dx2e_Programmer;
import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.field_update_protocol.FieldUpdate_Protocol;
import org.syridor.dx2e_programmer.field_update_protocol.STR_FSK_MESSAGE;

public class BT1000 extends BluetoothDongle
{
    /**
     * When true, send logs every outgoing message and enqueueMessage logs every accepted incoming
     * frame in hex.
     */
    private final boolean logTraffic = true;
    private final boolean logPartialTraffic = false;
    private final boolean logThread = false;

    public final static String DEVICE_NAME = "Horizon BLE";

    /**
     * The vendor service and its data, mode and telemetry characteristics; onServicesDiscovered
     * calls rejectConnection unless all of them are found.
     */
    private static final String SERVICE_UUID = "a960c0e0-5fc2-462d-861d-c0f567f69d70";
    private static final String DATA_CHAR_UUID = "a960c0e1-5fc2-462d-861d-c0f567f69d70";
    private static final String MODE_CHAR_UUID = "a960c0e2-5fc2-462d-861d-c0f567f69d70";
    private static final String TELEM_CHAR_UUID = "a960c0e5-5fc2-462d-861d-c0f567f69d70";

    /**
     * Standard Bluetooth Device Information service (0x180A) and its Software Revision String
     * characteristic (0x2A28), read once during setup.
     */
    private static final String DEVICE_INFO_UUID = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String SW_VERS_CHAR_UUID = "00002a28-0000-1000-8000-00805f9b34fb";

    private static final String CLIENT_CONFIG_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * These stay null until discovery finds them, which is why enableTelemetry, disableTelemetry
     * and send check them before any write.
     */
    private BluetoothGattCharacteristic dataCharacteristic;
    private BluetoothGattCharacteristic modeCharacteristic;
    private BluetoothGattCharacteristic telemCharacteristic;
    private BluetoothGattCharacteristic swVersionCharacteristic;

    /**
     * Runs telemetry filtering off the BLE callback, on the thread whose Looper was current when
     * the constructor ran.
     */
    private Handler bt1kHandler;

    /**
     * internalQueue is used only by the comm thread. handoverQueue is the thread-safe bridge from
     * the callback, holding at most 2048 pending chunks.
     */
    private LinkedList<Byte> internalQueue;
    private ArrayBlockingQueue<byte []> handoverQueue;

    /**
     * Held by send for a whole mode/data/mode write sequence, so the writes of two messages cannot
     * interleave.
     */
    private ReentrantLock lock;

    /**
     * Checked only at the top of the comm thread's outer loop, so a thread blocked in
     * handoverQueue.take keeps waiting until more data arrives.
     */
    private boolean threadKeepRunning;

    private final BluetoothPeripheralCallback peripheralCallback = new BluetoothPeripheralCallback() {
        @Override
        public void onServicesDiscovered(BluetoothPeripheral peripheral) {
            // Each failure path ends in rejectConnection, so a missing object stops setup instead
            // of leaving fields partly filled.
            if(peripheral == null) {
                Log.e(TAG, "Services discovered but unavailable due to null.");
                rejectConnection();
            } else {
                // Verify that the desired BLE services/characteristics are present.
                UUID bt1UUID = UUID.fromString(SERVICE_UUID);
                UUID diUUID = UUID.fromString(DEVICE_INFO_UUID);
                BluetoothGattService bt1Service = peripheral.getService(bt1UUID);
                BluetoothGattService diService = peripheral.getService(diUUID);

                // Both services are required: the vendor one for traffic and Device Information
                // for the version read that continues setup.
                if(bt1Service != null && diService != null) {
                    // Save the BLE objects for use later.
                    dataCharacteristic = bt1Service.getCharacteristic(UUID.fromString(DATA_CHAR_UUID));
                    modeCharacteristic = bt1Service.getCharacteristic(UUID.fromString(MODE_CHAR_UUID));
                    telemCharacteristic = bt1Service.getCharacteristic(UUID.fromString(TELEM_CHAR_UUID));
                    swVersionCharacteristic = diService.getCharacteristic(UUID.fromString(SW_VERS_CHAR_UUID));

                    if(dataCharacteristic != null && modeCharacteristic != null &&
                            telemCharacteristic != null && swVersionCharacteristic != null) {
                        // The version value arrives later in onCharacteristicUpdate, which
                        // finishes the setup chain; only a failure to start the read is handled
                        // here.
                        if (!peripheral.readCharacteristic(swVersionCharacteristic)) {
                            Log.e(TAG, "Couldn't read the version characteristic");
                            rejectConnection();
                        }
                    } else {
                        Log.e(TAG, "At least one characteristic is null, rejecting connection.");
                        rejectConnection();
                    }
                } else {
                    // Builds "detected" or "not detected" for each service so the log shows which
                    // one was missing.
                    String bt1Res = bt1Service == null ? "not " : "";
                    bt1Res += "detected";

                    String diRes = diService == null ? "not " : "";
                    diRes += "detected";

                    Log.e(TAG, "At least one service wasn't detected:  BT1000 Service (" + bt1Res +
                    ")  Device Info (" + diRes + ")");
                    rejectConnection();
                }
            }
        }

        @Override
        public void onNotificationStateUpdate(BluetoothPeripheral peripheral, BluetoothGattCharacteristic characteristic, int status) {
            if(peripheral == null || characteristic == null) {
                Log.e(TAG, "Got a notification update, but can't process it.");
                rejectConnection();
            } else {
                // A failed notification change is only logged here and does not reject the
                // connection.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (peripheral.isNotifying(characteristic)) {
                        Log.i(TAG, "SUCCESS: Notify set to 'on' for " + characteristic.getUuid());
                    } else {
                        Log.i(TAG, "SUCCESS: Notify set to 'off' for %s" + characteristic.getUuid());
                    }
                } else {
                    Log.e(TAG, "ERROR: Changing notification state failed for " + characteristic.getUuid());
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, int status) {
            // A successful write is silent; only a null argument or a non-success status counts.
            if(peripheral == null || value == null) {
                Log.e(TAG, "Got a characteristic write notification, but can't process it.");
                rejectConnection();
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "Detected an error writing to characteristic " + characteristic.getUuid().toString() + ".");
                rejectConnection();
            }
        }

        @Override
        public void onCharacteristicUpdate(BluetoothPeripheral peripheral, final byte[] data, BluetoothGattCharacteristic characteristic, int status) {
            // Dispatch is by characteristic: data chunks go unchanged to the comm thread,
            // telemetry is checked on the handler, and the version read completes setup.
            if(peripheral == null || data == null) {
                Log.e(TAG, "Got a characteristic update notification, but can't process it.");
                rejectConnection();
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "Detected an error reading from characteristic " + characteristic.getUuid().toString() + ".");
                rejectConnection();
            } else if(characteristic.equals(dataCharacteristic)) {
                // Data received.
                if (!handoverQueue.offer(data)) {
                    // offer does not block, so when 2048 chunks are already waiting this chunk is
                    // dropped and only logged.
                    Log.e(TAG, "Couldn't add to RX queue");
                }
            } else if(characteristic.equals(telemCharacteristic)) {
                // Telemetry data, ignored when all bytes are zero.
                bt1kHandler.post(new Runnable() {
                    public void run() {
                        // Telemetry counts only if some byte is non-zero; for example {0,0,0,0} is
                        // neither logged nor queued.
                        boolean nonZero = false;
                        for(byte val : data) {
                            if (val != 0) {
                                nonZero = true;
                                break;
                            }
                        }

                        if(nonZero) {
                            Log.i(TAG, "Telemetry Data: " + byteArrayToHexString(data, data.length));

                            blueLayer.telemetryQueue.add(data);
                        }
                    }
                });
            } else if(characteristic.equals(swVersionCharacteristic)) {
                // Received the firmware version.
                firmwareVersion = new String(data);

                // Enable GATT data notifications for the data & telemetry characteristics.
                peripheral.setNotify(dataCharacteristic, true);
                peripheral.setNotify(telemCharacteristic, true);

                Log.v(TAG, "All services and characteristics discovered");

                // Kick off communication with the dongle.
                Dx2e_Programmer.getInstance().dataMode = DataMode.COMMUNICATION;
                // Reached only after the version read, so this broadcast marks the end of the
                // chain begun in onServicesDiscovered.
                broadcastUpdate(Dx2eActions.ACTION_GATT_SERVICES_DISCOVERED);
            }
        }
    };

    /**
     * Each instance starts its own framing thread at once, before any peripheral is connected; the
     * thread blocks on handoverQueue until data arrives.
     */
    public BT1000(Context context, BlueLayer blueLayer) {
        super(context, blueLayer);

        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, such as the main thread.
        bt1kHandler = new Handler();

        internalQueue = new LinkedList<>();
        handoverQueue = new ArrayBlockingQueue<>(2048);

        lock = new ReentrantLock();

        threadKeepRunning = true;
        final Thread commThread = new Thread(new Runnable() {
            @Override
            public void run() {
                processCommDataThread();
            }
        });
        // As a daemon thread, it does not keep the process alive on its own.
        commThread.setDaemon(true);
        commThread.start();
    }

    /**
     * Nothing to do; all handling for this dongle happens in the callback.
     */
    @Override
    public void update(BluetoothPeripheral peripheral) {}

    @Override
    public BluetoothPeripheralCallback getCallback() {
        return peripheralCallback;
    }

    /**
     * Writing 0x02 to the mode characteristic turns telemetry on. A failed write is only logged,
     * while a missing characteristic rejects the connection.
     */
    @Override
    public void enableTelemetry(BluetoothPeripheral peripheral) {
        if(modeCharacteristic != null) {
            if(!peripheral.writeCharacteristic(modeCharacteristic, new byte[]{0x02}, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)) {
                Log.e(TAG, "Failed to enable telemetry.");
            } else {
                Log.v(TAG, "Enabled telemetry");
            }
        } else {
            Log.e(TAG, "Attempting to enable telemetry, but the mode characteristic is unavailable.");
            rejectConnection();
        }
    }

    @Override
    public void disableTelemetry(BluetoothPeripheral peripheral) {
        // 0x00 is the same mode value that send writes after each message.
        if(modeCharacteristic != null) {
            if(!peripheral.writeCharacteristic(modeCharacteristic, new byte[]{0x00}, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)) {
                Log.e(TAG, "Failed to disable telemetry.");
            } else {
                Log.v(TAG, "Disabled telemetry");
            }
        } else {
            Log.e(TAG, "Attempting to enable telemetry, but the mode characteristic is unavailable.");
            rejectConnection();
        }
    }

    @Override
    public void send(BluetoothPeripheral peripheral, byte[] message) {
        if (modeCharacteristic != null && dataCharacteristic != null) {
            // Polls every 20 ms while another thread holds the lock; lock() still blocks if a
            // different caller takes it between the poll and this call.
            while(lock.isLocked()) {
                try {
                    Thread.sleep(20);
                }catch(Exception e){}
            }
            lock.lock();

            Log.i(TAG, "Send length:  " + message.length);

            if (logTraffic) {
                Log.i(TAG, "Sent Data = " + byteArrayToHexString(message, message.length));
            }

            // Stored before writing so that enqueueMessage can drop an incoming frame identical to
            // this one as an echo.
            lastSentMessage = message;

            LinkedList<byte []> packets = packetizeMessage(message);

            // The order is mode 0x01, each packet to the data characteristic, then mode 0x00. The
            // first false return stops the rest: if the second of three packets fails, the third
            // is not written and the mode is not reset.
            boolean success = peripheral.writeCharacteristic(modeCharacteristic, new byte[]{0x01}, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            if(success) {
                // Send all the packets.
                for (byte[] packet : packets) {
                    if (!success) {
                        break;
                    } else {
                        success = peripheral.writeCharacteristic(dataCharacteristic, packet, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                }
            }

            if(success) {
                // Set the mode characteristic back to 0.
                success = peripheral.writeCharacteristic(modeCharacteristic, new byte[]{0x00}, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }

            if(!success) {
                Log.e(TAG, "Couldn't send a message, rejecting the connection.");
                rejectConnection();
            }

            // Also reached after rejectConnection, so a failed send still releases the lock for
            // the next caller.
            lock.unlock();
        } else  {
            Log.e(TAG, "Attempting to send data, but either the mode or data characteristic is unavailable.");
            rejectConnection();
        }
    }

    /**
     * Only clears the loop flag; the framing thread stops the next time it reaches the top of its
     * outer loop.
     */
    @Override
    public void close() {
        threadKeepRunning = false;
    }

    /**
     * Framing state: None means the next byte must be read as a start byte; the others fix how the
     * frame length is found.
     */
    private enum MessageTypes {
        None,
        FieldUpdate,
        GeneralFsk
    }

    public static final String TAG = BT1000.class.getSimpleName();

    /**
     * A state machine that turns the byte stream into frames. requiredQueueSize is the byte count
     * the current state needs before deciding again, and priorQueueSize is the queue size seen
     * when the wait ended.
     */
    private synchronized void processCommDataThread() {
        int priorQueueSize = 0;
        int requiredQueueSize = 0;

        MessageTypes currMessString = MessageTypes.None;

        // Skipped bytes collect here and are printed and cleared only by logDiscarded, which the
        // loop calls when a field-update length lookup returns 0.
        LinkedList<Byte> bytesToDiscard = new LinkedList<>();

        try {
            outerLoop: while (threadKeepRunning) {
                // Waits until at least one byte is queued and there are at least requiredQueueSize
                // bytes. For example, needing 3 with 1 queued, one 20-byte chunk makes 21 and the
                // wait ends. Interrupts are ignored and the wait resumes.
                while ((priorQueueSize = internalQueue.size()) == 0 || priorQueueSize < requiredQueueSize) {
                    try {
                        byte[] data = handoverQueue.take();
                        for (byte dataByte : data) {
                            internalQueue.add(dataByte);
                        }
                    } catch (InterruptedException ignored) {}
                }

                if (currMessString == MessageTypes.None) {
                    // Make sure we have a valid start byte.
                    Byte startByte = internalQueue.peek();
                    if(startByte == null) {
                        continue outerLoop;
                    }

                    // An unrecognized first byte is removed alone and the next byte is tried, so
                    // the stream resynchronizes one byte at a time.
                    if (FieldUpdate_Protocol.startByteIsFieldUpdate(startByte)) {
                        currMessString = MessageTypes.FieldUpdate;
                    } else if (STR_FSK_MESSAGE.startByteIsFsk(startByte)) {
                        currMessString = MessageTypes.GeneralFsk;
                    } else {
                        // Discard
                        bytesToDiscard.add(internalQueue.remove());
                        continue outerLoop;
                    }
                }

                if (currMessString == MessageTypes.FieldUpdate) {
                    // The length comes from the byte at index 2, so at least 3 bytes are needed.
                    // If a length of 10 is read with 7 bytes present, requiredQueueSize becomes
                    // 10, and the state stays FieldUpdate until 10 bytes are there.
                    if (priorQueueSize >= 3) {
                        int messageLen = FieldUpdate_Protocol.getExpectedMessageLength(internalQueue.get(2));

                        // A length of 0 means the start byte was not real: only that byte is
                        // dropped and scanning restarts at the next one.
                        if (messageLen == 0) {
                            currMessString = MessageTypes.None;
                            requiredQueueSize = 0;
                            bytesToDiscard.add(internalQueue.remove());
                            logDiscarded(bytesToDiscard);
                            continue outerLoop;
                        } else if (priorQueueSize >= messageLen) {  // enough data to create component message
                            enqueueMessage(messageLen);
                            currMessString = MessageTypes.None;
                            requiredQueueSize = 0;

                            continue outerLoop;
                        } else {
                            requiredQueueSize = messageLen;

                            continue outerLoop;
                        }
                    } else {
                        requiredQueueSize = 3;

                        continue outerLoop;
                    }
                } else {
                    // General FSK frames have a fixed length of 64 bytes whatever their content.
                    int messageLen = 64;

                    if (priorQueueSize >= messageLen) {  // enough data to create component message
                        enqueueMessage(messageLen);
                        currMessString = MessageTypes.None;
                        requiredQueueSize = 0;

                        continue outerLoop;
                    } else {
                        requiredQueueSize = messageLen;

                        continue outerLoop;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception that escapes the loop ends the framing thread after its stack trace is
            // logged.
            Log.e(TAG, Log.getStackTraceString(e));
        }

        Log.e(TAG, "Comm processor exiting");
    }

    private void logDiscarded(LinkedList<Byte> bytesToDiscard) {
        // Copies the list into an array for hex logging, then empties it so the next log starts
        // fresh.
        Byte[] data = new Byte[bytesToDiscard.size()];
        bytesToDiscard.toArray(data);
        bytesToDiscard.clear();

        Log.v(TAG, "Discarding " + byteArrayToHexString(data, data.length));
    }

    /**
     * Removes messageLen bytes from the front of the queue as one frame. A frame equal to
     * lastSentMessage is dropped as an echo; for example, after sending {0x10,0x20,0x30}, an
     * identical 3-byte frame never reaches messageQueue.
     */
    private void enqueueMessage(int messageLen) {
        if (internalQueue.size() >= messageLen) {
            byte[] queueMessage = new byte[messageLen];
            for(int ii = 0; ii < messageLen; ii++) {
                queueMessage[ii] = internalQueue.remove();
            }

            if(lastSentMessage != null && lastSentMessage.length == messageLen &&
                    Arrays.equals(lastSentMessage, queueMessage)) {
                Log.v(TAG, "Removing a comm echo.");
            } else {
                blueLayer.messageQueue.add(queueMessage);
                if (logTraffic) {
                    Log.v(TAG, "Received packet of length " + messageLen);
                    Log.v(TAG, "Read Data = " + byteArrayToHexString(queueMessage, messageLen));
                }
            }
        } else {
            // Callers only pass a length the queue already holds, so this branch is reached only
            // if that check and the queue disagree.
            Log.e(TAG, "Too few bytes in queue.  Expected " + messageLen + ", have " + internalQueue.size());
        }
    }
}
