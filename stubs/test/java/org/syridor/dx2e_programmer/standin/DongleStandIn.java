/*
 * Stand-in for the Bluetooth LE dongle plugged into the transmitter (test scope): a BT2000
 * (advertised as "BT2000") or a BT1000 (advertised as "Horizon BLE"), devices that can't be had
 * here. It advertises on Robolectric's BLE scanner shadow, accepts the app's GATT connection,
 * offers the dongle's services, carries the app's frames to the TransmitterStandIn through the
 * dongle's own transfer steps, and notifies its answers and telemetry back.
 */
package org.syridor.dx2e_programmer.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class DongleStandIn {

    public static final String BT2000 = "BT2000", BT2000_OAD = "BT2000_OAD", BT1000 = "Horizon BLE";
    private static final String BASE = "-5fc2-462d-861d-c0f567f69d70";
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final TransmitterStandIn transmitter;
    public String name;
    /** The BT2000's own bootloader, which takes a new dongle image in OAD mode. */
    public final TransmitterStandIn oadBootloader = new TransmitterStandIn();
    private boolean rebootToOad;
    public final BluetoothDevice device;
    /** Version bytes of a BT2000's reset characteristic (after a leading byte), a BT1000's text. */
    public byte[] bt2000Version = {0, 0, 0, 6};
    public String bt1000Version = "1.0.3";
    public int connections;
    /** A dongle that turns every connection attempt down. */
    public boolean refuse;

    private final BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic data, size, command, reset, mode, telemetry, version;

    public DongleStandIn(TransmitterStandIn transmitter, String name, String address) {
        this.transmitter = transmitter;
        this.name = name;
        oadBootloader.bootloaderProductCode = 0;
        oadBootloader.serial = BT2000;
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
    }

    /** Starts advertising: a scan from now on finds the dongle under its name. */
    public DongleStandIn advertise() {
        forgetAdvertisements();
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt newGatt) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        accept(newGatt);
                    }
                });
            }
        });
        ScanResult advertisement = advertisement(device, name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement);
        // Scans under way hear it too.
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
        return this;
    }

    /** What a device advertising under the name is heard as. */
    public static ScanResult advertisement(BluetoothDevice device, String name) {
        byte[] record = new byte[name.length() + 2];
        record[0] = (byte) (name.length() + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name.getBytes(), 0, record, 2, name.length());
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -40, 0);
    }

    /** A restarted dongle advertises anew: the scanner forgets what it heard before. */
    private void forgetAdvertisements() {
        try {
            java.lang.reflect.Field results = shadowOf(adapter.getBluetoothLeScanner()).getClass().getDeclaredField("scanResults");
            results.setAccessible(true);
            ((java.util.Set<?>) results.get(shadowOf(adapter.getBluetoothLeScanner()))).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How long a dongle takes to boot before it advertises again. */
    private static final long BOOT_MILLIS = 2000;

    /**
     * Restarts under another name once the link is down, advertising when it has booted, as a
     * dongle does after a reset.
     */
    private void restartAs(final String newName) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                name = newName;
                advertise();
            }
        }, BOOT_MILLIS);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    private static BluetoothGattService service(String uuid) {
        return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        connections++;
        app = shadowOf(gatt).getGattCallback();
        if (refuse) {
            app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        shadowOf(gatt).setGattCallback(relay);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        if (BT1000.equals(name)) {
            BluetoothGattService bt1000 = service("a960c0e0" + BASE);
            data = characteristic(bt1000, "a960c0e1" + BASE, write | notify);
            mode = characteristic(bt1000, "a960c0e2" + BASE, write);
            telemetry = characteristic(bt1000, "a960c0e5" + BASE, notify);
            BluetoothGattService info = service("0000180a-0000-1000-8000-00805f9b34fb");
            version = characteristic(info, "00002a28-0000-1000-8000-00805f9b34fb", read);
            shadowOf(gatt).addDiscoverableService(bt1000);
            shadowOf(gatt).addDiscoverableService(info);
            shadowOf(gatt).allowCharacteristicNotification(telemetry);
        } else if (BT2000_OAD.equals(name)) {
            BluetoothGattService oad = service("a960c300" + BASE);
            data = characteristic(oad, "a960c302" + BASE, write | notify);
            size = characteristic(oad, "a960c303" + BASE, read);
            command = characteristic(oad, "a960c304" + BASE, write);
            reset = null;
            shadowOf(gatt).addDiscoverableService(oad);
        } else {
            BluetoothGattService bt2000 = service("a960c100" + BASE);
            command = characteristic(bt2000, "a960c107" + BASE, write);
            data = characteristic(bt2000, "a960c104" + BASE, write | notify);
            size = characteristic(bt2000, "a960c106" + BASE, read);
            BluetoothGattService resetService = service("a960c200" + BASE);
            reset = characteristic(resetService, "a960c201" + BASE, read | write);
            shadowOf(gatt).addDiscoverableService(bt2000);
            shadowOf(gatt).addDiscoverableService(resetService);
        }
        shadowOf(gatt).allowCharacteristicNotification(data);
        updateReadables();
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** Drops the link, as when the dongle loses power. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void notify(BluetoothGattCharacteristic characteristic, byte[] bytes) {
        for (int from = 0; from < bytes.length; from += 20) {
            characteristic.setValue(Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + 20)));
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }

    private void deliver(byte[] request) {
        boolean oad = BT2000_OAD.equals(name);
        for (byte[] answer : (oad ? oadBootloader : transmitter).answer(request)) {
            notify(data, answer);
        }
        if (oad && oadBootloader.went) {
            // The new image runs: the dongle restarts as a plain BT2000.
            oadBootloader.went = false;
            restartAs(BT2000);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    forgetAdvertisements();
                    drop();
                }
            });
        }
    }

    /** Pushes one 16-byte telemetry packet (QOS, RPM, ESC or GPS) while streaming is on. */
    public void pushTelemetry(byte[] packet) {
        if (BT1000.equals(name)) {
            if (telemetryMode) {
                notify(telemetry, packet);
            }
        } else if (transmitter.telemetryEnabled()) {
            byte[] slot = new byte[20];
            System.arraycopy(packet, 0, slot, 4, Math.min(16, packet.length));
            notify(data, TransmitterStandIn.frame(0x9B, slot));
        }
    }

    private boolean telemetryMode;

    private void written(BluetoothGattCharacteristic c, byte[] value) {
        if (c == reset) {
            // "BOOTLOADER": the dongle restarts into its bootloader when the link goes down.
            rebootToOad = new String(value).equals("BOOTLOADER");
        } else if (c == data) {
            pending.write(value, 0, value.length);
        } else if (c == command) {
            // 1: send the buffered message now; 3: clear the buffer.
            if (value[0] == 1 && pending.size() > 0) {
                deliver(pending.toByteArray());
            }
            pending.reset();
        } else if (c == mode) {
            // BT1000: 1 opens a message, 0 closes it (and ends telemetry), 2 streams telemetry.
            if (value[0] == 0 && pending.size() > 0) {
                deliver(pending.toByteArray());
            }
            pending.reset();
            telemetryMode = value[0] == 2;
        }
    }

    /** Readable values are kept current: the GATT shadow takes a read's value before answering. */
    private void updateReadables() {
        if (size != null) {
            int count = pending.size();
            size.setValue(new byte[]{(byte) count, (byte) (count >> 8), (byte) (count >> 16), (byte) (count >> 24)});
            if (reset != null) {
                reset.setValue(bt2000Version);
            }
        } else {
            version.setValue(bt1000Version.getBytes());
        }
    }

    private final BluetoothGattCallback relay = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            boolean reboot = newState == BluetoothProfile.STATE_DISCONNECTED && rebootToOad;
            if (reboot) {
                // Restarting, the dongle no longer advertises as before.
                rebootToOad = false;
                forgetAdvertisements();
            }
            app.onConnectionStateChange(g, status, newState);
            if (reboot) {
                restartAs(BT2000_OAD);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written(c, c.getValue());
            updateReadables();
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            if (BT2000_OAD.equals(name) && d.getCharacteristic() == data) {
                // The bootloader announces itself once the app listens.
                DongleStandIn.this.notify(data, oadBootloader.bootloaderDiscovery());
            }
            if (BT1000.equals(name) && d.getCharacteristic() == data && transmitter.announcesCable) {
                DongleStandIn.this.notify(data, TransmitterStandIn.frame(0x05, new byte[0]));
            }
        }
    };
}
