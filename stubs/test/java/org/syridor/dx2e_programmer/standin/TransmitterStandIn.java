/*
 * Stand-in for a DX2E or DX3 transmitter (test scope): a device that can't be had here. It holds
 * a RAM image and answers the FSK requests the app sends through the dongle, every answer computed
 * from the request and the image. Tests and runs set its identity, fill its image and give it
 * the telemetry frames to push.
 */
package org.syridor.dx2e_programmer.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every request goes through the synchronized answer method. While silent it counts the miss and
 * returns nothing. Frames opening with two 0x48 bytes go to the bootloader handler; any other
 * frame has its length byte and its 16-bit little-endian checksum (every byte summed onto a fixed
 * base) checked before the method switches on the start byte. A bad frame, or a bootloader request
 * not exactly 526 bytes long, gets an error frame of type 0x80. Reads and writes use triples of
 * little-endian address and value against the 8192-byte image, and public counters and lists
 * record what arrived so tests can check it afterwards.
 */
public class TransmitterStandIn {

    public static final int PRODUCT_DX2E = 0x51, PRODUCT_DX3 = 0x8A;
    /** RAM address whose byte turns telemetry streaming on (1) and off (0). */
    public static final int TELEMETRY_STREAMING = 4997;

    public final byte[] ram = new byte[8192];
    public int productCode = PRODUCT_DX2E;
    public int firmwareMajor = 10, firmwareMinor = 8;
    public int parameterVersion = 1;
    public String serial = "SN0000001";
    /** A transmitter that no longer answers (its link is dead). */
    public boolean silent;
    /** Requests that went unanswered while silent. */
    public int unanswered;
    /** Whether it announces itself with a cable discovery once the dongle listens. */
    public boolean announcesCable;
    public int cableAcks;
    /** The product code the bootloader reports (a dongle's reports 0). */
    public int bootloaderProductCode = PRODUCT_DX2E;
    /** The firmware version the bootloader installs when the app says GO. */
    public int installedMajor = 10, installedMinor = 8;
    public boolean inBootloader;
    /** The payloads the bootloader received, in order, and whether GO ended the transfer. */
    public final List<byte[]> firmwarePayloads = new ArrayList<>();
    public boolean went;
    public int flashSaves;
    public int keepAlives;
    public final List<int[]> writes = new ArrayList<>();

    public int read16(int address) {
        return (short) ((ram[address] & 0xFF) | (ram[address + 1] << 8));
    }

    public void write16(int address, int value) {
        ram[address] = (byte) value;
        ram[address + 1] = (byte) (value >> 8);
    }

    public boolean telemetryEnabled() {
        return ram[TELEMETRY_STREAMING] != 0;
    }

    /** A 64-byte frame: start byte, length, data, then the little-endian checksum. */
    public static byte[] frame(int startByte, byte[] data) {
        byte[] frame = new byte[64];
        frame[0] = (byte) startByte;
        frame[1] = (byte) data.length;
        System.arraycopy(data, 0, frame, 2, data.length);
        int sum = checksum(frame, data.length + 2);
        frame[data.length + 2] = (byte) sum;
        frame[data.length + 3] = (byte) (sum >> 8);
        return frame;
    }

    static int checksum(byte[] bytes, int length) {
        int sum = 368;
        for (int i = 0; i < length; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum & 0xFFFF;
    }

    /** A bootloader frame of 77 bytes: preamble, type, then data, the checksum in the last two. */
    public static byte[] fieldUpdateFrame(int type, byte[] data) {
        byte[] frame = new byte[77];
        frame[0] = 0x48;
        frame[1] = 0x48;
        frame[2] = (byte) type;
        System.arraycopy(data, 0, frame, 4, Math.min(data.length, 71));
        int sum = checksum(frame, 75);
        frame[75] = (byte) sum;
        frame[76] = (byte) (sum >> 8);
        return frame;
    }

    /** The bootloader's announcement once it has started. */
    public byte[] bootloaderDiscovery() {
        return fieldUpdateFrame(0x02, new byte[0]);
    }

    private List<byte[]> answerFieldUpdate(byte[] request) {
        List<byte[]> answers = new ArrayList<>();
        int length = request.length;
        int sum = (request[length - 2] & 0xFF) | ((request[length - 1] & 0xFF) << 8);
        if (length != 526 || sum != checksum(request, length - 2)) {
            answers.add(fieldUpdateFrame(0x80, new byte[0]));
            return answers;
        }
        int type = request[2] & 0xFF;
        if (type == 0x87) { // the app turning autoconnect off: no answer
            return answers;
        }
        if (type == 0x01) { // ID: the serial block, and the product code at frame byte 58
            byte[] id = new byte[71];
            byte[] text = serial.getBytes();
            System.arraycopy(text, 0, id, 0, Math.min(30, text.length));
            id[54] = (byte) bootloaderProductCode;
            answers.add(fieldUpdateFrame(0x86, id));
            return answers;
        }
        if (type == 0x09) { // GO: the new firmware runs
            went = true;
            inBootloader = false;
            firmwareMajor = installedMajor;
            firmwareMinor = installedMinor;
        } else {
            firmwarePayloads.add(Arrays.copyOfRange(request, 4, 524));
        }
        answers.add(fieldUpdateFrame(type + 0x85, new byte[0]));
        return answers;
    }

    /** The answers to one request frame, none for an ackless write. */
    public synchronized List<byte[]> answer(byte[] request) {
        List<byte[]> answers = new ArrayList<>();
        if (silent) {
            unanswered++;
            return answers;
        }
        if (request.length > 2 && request[0] == 0x48 && request[1] == 0x48) {
            return answerFieldUpdate(request);
        }
        int start = request[0] & 0xFF;
        int length = request[1] & 0xFF;
        int sum = (request[length + 2] & 0xFF) | ((request[length + 3] & 0xFF) << 8);
        if (length > 60 || sum != checksum(request, length + 2)) {
            answers.add(frame(0x80, new byte[0]));
            return answers;
        }
        byte[] data = Arrays.copyOfRange(request, 2, 2 + length);
        switch (start) {
            case 0x01: { // ID request: product, firmware and parameter version inside the serial block
                byte[] id = new byte[32];
                id[4] = (byte) productCode;
                id[5] = (byte) firmwareMajor;
                id[6] = (byte) firmwareMinor;
                id[7] = (byte) parameterVersion;
                answers.add(frame(0x89, id));
                break;
            }
            case 0x0B: { // serial request
                byte[] block = new byte[32];
                byte[] text = serial.getBytes();
                System.arraycopy(text, 0, block, 2, Math.min(30, text.length));
                answers.add(frame(0x8B, block));
                break;
            }
            case 0x88: // the app's cable discovery ack
                cableAcks++;
                break;
            case 0x0A:
                keepAlives++;
                answers.add(frame(0x8A, new byte[0]));
                break;
            case 0x07:
                flashSaves++;
                answers.add(frame(0x87, new byte[0]));
                break;
            case 0x0C: // bootloader mode: acknowledged, then the bootloader announces itself
                inBootloader = true;
                answers.add(frame(0x8C, new byte[0]));
                answers.add(bootloaderDiscovery());
                break;
            case 0x0D: { // RAM read: the triples come back with the image's bytes
                byte[] reply = data.clone();
                for (int i = 0; i + 2 < reply.length; i += 3) {
                    reply[i + 2] = ram[(reply[i] & 0xFF) | ((reply[i + 1] & 0xFF) << 8)];
                }
                answers.add(frame(0x8D, reply));
                break;
            }
            case 0x06: // ackless RAM write
                for (int i = 0; i + 2 < data.length; i += 3) {
                    int address = (data[i] & 0xFF) | ((data[i + 1] & 0xFF) << 8);
                    ram[address] = data[i + 2];
                    writes.add(new int[]{address, data[i + 2]});
                }
                break;
            default:
                answers.add(frame(0x80, new byte[0]));
        }
        return answers;
    }
}
