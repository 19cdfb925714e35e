/*
 * Drives a BLE dongle through a GATT peripheral callback. After service discovery it binds either
 * the normal dongle service with its reset service, or an OAD profile service, then enables
 * notifications on the data characteristic and broadcasts which mode was found. Outgoing messages
 * are queued as runnables and sent one at a time through a Handler. Each send is confirmed by
 * reading a size characteristic before the next one starts, and is retried, or the connection
 * rejected, after repeated mismatches. Incoming notifications pass through a blocking queue to a
 * daemon thread, which rebuilds field-update, general FSK or telemetry messages and pushes them to
 * the blue layer's queues.
 */
package org.syridor.dx2e_programmer.comm_ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.welie.blessed.BluetoothPeripheral;
import com.welie.blessed.BluetoothPeripheralCallback;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

import org.syridor.dx2e_programmer.Dx2e_Programmer;
import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.field_update_protocol.FieldUpdate_Protocol;
import org.syridor.dx2e_programmer.field_update_protocol.STR_FSK_MESSAGE;

/**
 * Holds characteristic references shared by the callback, the send path and update. Each service
 * discovery replaces them, and in OAD mode the reset characteristic is null, so update does
 * nothing.
 */
public class BT2000 extends BluetoothDongle
{
	public static final String TAG = BT2000.class.getSimpleName();
	public static final String DEVICE_NAME = "BT2000";
	public static final String OAD_NAME = "BT2000_OAD";
	
	/**
	 * UUIDs of the normal dongle service and its characteristics. onServicesDiscovered probes this
	 * service first, so a peripheral that exposes both it and the OAD profile is treated as
	 * normal.
	 */
	private static final String BT2000_SERVICE_UUID = "a960c100-5fc2-462d-861d-c0f567f69d70";
	private static final String BT2K_COMMAND_UUID   = "a960c107-5fc2-462d-861d-c0f567f69d70";
	private static final String BT2K_DATA_UUID      = "a960c104-5fc2-462d-861d-c0f567f69d70";
	private static final String BT2K_SIZE_UUID      = "a960c106-5fc2-462d-861d-c0f567f69d70";
	private static final String OAD_RESET_SERVICE_UUID = "a960c200-5fc2-462d-861d-c0f567f69d70";	
	private static final String OAD_RESET_UUID      = "a960c201-5fc2-462d-861d-c0f567f69d70";
	
	/**
	 * OAD profile service, used only when the normal service is absent; it has no reset
	 * characteristic.
	 */
	private static final String OAD_PROFILE_SERVICE_UUID = "a960c300-5fc2-462d-861d-c0f567f69d70";
	private static final String OAD_DATA_UUID            = "a960c302-5fc2-462d-861d-c0f567f69d70";
	private static final String OAD_COMMAND_UUID         = "a960c304-5fc2-462d-861d-c0f567f69d70";
	private static final String OAD_SIZE_UUID            = "a960c303-5fc2-462d-861d-c0f567f69d70";

	/**
	 * Tells onSizeCharacteristicUpdated which step a size read belongs to: InitialCheck expects
	 * the written message length, and PostWriteCheck expects zero once the dongle has sent the
	 * packet.
	 */
	private enum SizeCheckReasons
	{
		InitialCheck,
		PostWriteCheck,
		None
	}
	
	/**
	 * States of the receive parser in processCommDataThread; None means the next buffered byte is
	 * examined as a start byte.
	 */
	private enum MessageTypes
	{
		FieldUpdate,
		GeneralFsk,
		FskTelemetry,
		None,
	}
	
	private SizeCheckReasons sizeCheckReason;
	
	private final boolean logTraffic = true;
	private final boolean logPartialTraffic = false;

	private final boolean logThread = false;
 	
	/** Characteristic to tell dongle to send packet now */
	private BluetoothGattCharacteristic commandCharacteristic;
	/** Characteristic to write to contains data to be sent */
	private BluetoothGattCharacteristic dataCharacteristic;
	/** Characteristic that indicates the size of the data written to bluetooth dongle, if 0 then last packet transfer
	 * was successful */
	private BluetoothGattCharacteristic sizeCharacteristic;
	/** reset characteristic, read for the firmware version, write to this to reset the dongle into the bootloader */
	private BluetoothGattCharacteristic resetCharacteristic;	

	
	/**
	 * Total length of the message last written, compared against the size read back during
	 * InitialCheck.
	 */
	private int messageSize;
	private int resendCounter;
	private int sizeCheckCounter;

	/**
	 * Command codes carried in the first byte of the four-byte command characteristic writes
	 * below.
	 */
	private static final int CMD_SEND_AS_PKT_NOW      = 1;
	private static final int CMD_CLEAR_PKT_BUFFER     = 3;

	// Command characteristic messages.
	private byte[] sendMsgNow = new byte[] { CMD_SEND_AS_PKT_NOW, 0, 0, 0 };
	private byte[] clearPktBuff = new byte[] { CMD_CLEAR_PKT_BUFFER, 0, 0, 0 };
	
	/**
	 * With both limits at 5, a message is written at most six times (the first send plus five
	 * resends), each followed by up to five delayed size re-reads, before the connection is
	 * rejected.
	 */
	private static final int MAX_RESENDS = 5;
	private static final int MAX_SIZE_CHECKS = 5;

	/**
	 * sendQueue keeps the in-flight message at its head until confirmed. internalQueue holds
	 * received bytes and is used only by the data thread. handoverQueue carries notification
	 * payloads from the callback to that thread, up to 2048 arrays.
	 */
	private Handler handler;
	private LinkedList<Runnable> sendQueue;
	private LinkedList<Byte> internalQueue;
	private ArrayBlockingQueue<byte[]> handoverQueue;
	private boolean threadKeepRunning;

	public BT2000(Context appContext, BlueLayer blueLayer)
	{
		super(appContext, blueLayer);
		
		// The no-argument Handler binds to the Looper of the thread constructing this object, so
		// posted sends and delayed size re-reads run on that thread.
		handler = new Handler();
		sendQueue = new LinkedList<Runnable>();
		internalQueue = new LinkedList<Byte>();
		handoverQueue = new ArrayBlockingQueue<byte[]>(2048);
		
		threadKeepRunning = true;
		// The receive parser runs as a daemon thread so it does not keep the process alive; it
		// loops until close clears threadKeepRunning.
		Thread dataThread = new Thread(new Runnable()
		{			
			@Override
			public void run()
			{
				processCommDataThread();
			}
		});
		
		dataThread.setDaemon(true);
		dataThread.start();
	}

	@Override
	public BluetoothPeripheralCallback getCallback()
	{
		return peripheralCallback;
	}

	private final BluetoothPeripheralCallback peripheralCallback = new BluetoothPeripheralCallback()
	{
		@Override
		public void onServicesDiscovered(BluetoothPeripheral peripheral)
		{
			if (peripheral == null)
			{
				Log.e(TAG, "Services discovered but unavailable due to null.");
				rejectConnection();

				return;
			}

			// Only when the normal service is absent is the OAD profile tried; neither present
			// means the connection is rejected.
			if (peripheral.getService(UUID.fromString(BT2000_SERVICE_UUID)) != null)
			{
				doNormalServiceDetection(peripheral);
			}
			else if (peripheral.getService(UUID.fromString(OAD_PROFILE_SERVICE_UUID)) != null)
			{
				doOadServiceDetection(peripheral);
			}
			else
			{
				Log.e(TAG, "No services detected, considering the connection failed.");
				rejectConnection();
			}
		}
		
		private void doNormalServiceDetection(BluetoothPeripheral peripheral)
		{
			UUID bt2000Uuid = UUID.fromString(BT2000_SERVICE_UUID);
			UUID oadResetUuid = UUID.fromString(OAD_RESET_SERVICE_UUID);

			BluetoothGattService bt2kService = peripheral.getService(bt2000Uuid);
			BluetoothGattService resetService = peripheral.getService(oadResetUuid);
			
			// Both services are required in normal mode, because the reset service supplies the
			// version read that finishes discovery.
			if (bt2kService == null || resetService == null)
			{
				String bt2kStatus = (bt2kService == null ? "not " : "") + "detected";
				String resetStatus = (resetService == null ? "not " : "") + "detected";

				Log.e(TAG, "At least one service wasn't detected: " +
					" BT2000 Service (" + bt2kStatus + ")" +
					"  OAD Reset Service (" + resetStatus + ")");

				rejectConnection();

				return;
			}
			
			commandCharacteristic = bt2kService.getCharacteristic(UUID.fromString(BT2K_COMMAND_UUID));
			dataCharacteristic = bt2kService.getCharacteristic(UUID.fromString(BT2K_DATA_UUID));
			sizeCharacteristic = bt2kService.getCharacteristic(UUID.fromString(BT2K_SIZE_UUID));
			resetCharacteristic = resetService.getCharacteristic(UUID.fromString(OAD_RESET_UUID));

			if (commandCharacteristic == null || dataCharacteristic == null || sizeCharacteristic == null || resetCharacteristic == null)
			{
				Log.e(TAG, "At least one characteristic is null, rejecting connection.");
				rejectConnection();

				return;
			}

			// Discovery finishes asynchronously: the reset characteristic's value carries the
			// firmware version, and onResetUpdated completes setup. A read that cannot be queued
			// rejects the connection.
			if (!peripheral.readCharacteristic(resetCharacteristic))
			{
				Log.e(TAG, "Couldn't read the version characteristic");
				rejectConnection();

				return;
			}
		}

		private void doOadServiceDetection(BluetoothPeripheral peripheral)
		{
			UUID oadProfileUuid = UUID.fromString(OAD_PROFILE_SERVICE_UUID);
			BluetoothGattService oadProfileService = peripheral.getService(oadProfileUuid);
			
			if (oadProfileService == null)
			{
				Log.e(TAG, "The OAD Profile service wasn't detected.");
				rejectConnection();

				return;
			}

			commandCharacteristic = oadProfileService.getCharacteristic(UUID.fromString(OAD_COMMAND_UUID));
			dataCharacteristic = oadProfileService.getCharacteristic(UUID.fromString(OAD_DATA_UUID));
			sizeCharacteristic = oadProfileService.getCharacteristic(UUID.fromString(OAD_SIZE_UUID));
			// Cleared so update refuses to run in OAD mode, and so no read result matches the
			// reset branch in onCharacteristicUpdate.
			resetCharacteristic = null;

			if (commandCharacteristic == null || dataCharacteristic == null || sizeCharacteristic == null)
			{
				Log.e(TAG, "At least one characteristic is null, rejecting connection.");
				rejectConnection();

				return;
			}

			// OAD setup has no version read, so notifications are enabled and the mode is
			// broadcast right here rather than in onResetUpdated.
			peripheral.setNotify(dataCharacteristic, true);

			Log.v(TAG, "All OAD characteristics discovered");
			Dx2e_Programmer.getInstance().dataMode = DataMode.COMMUNICATION;
			broadcastUpdate(Dx2eActions.ACTION_BT2000_OAD_DETECTED);
		}
		
		@Override
		public void onNotificationStateUpdate(BluetoothPeripheral peripheral, BluetoothGattCharacteristic characteristic, int status)
		{			
			if (peripheral == null || characteristic == null)
			{
				Log.e(TAG, "Got a notification update, but can't process it.");
				rejectConnection();

				return;
			}
			
			// A failed notification change is only logged; unlike write and read errors, it does
			// not reject the connection.
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				String isNowNotifying = peripheral.isNotifying(characteristic) ? "on" : "off";

				Log.i(TAG, "SUCCESS: Notify set to '" + isNowNotifying + "' for " + characteristic.getUuid());
			}
			else
			{
				Log.e(TAG, "ERROR: Changing notification state failed for " + characteristic.getUuid());
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, int status)
		{
			if (peripheral == null || value == null)
			{
				Log.e(TAG, "Got a characteristic write notification, but can't process it.");
				rejectConnection();

				return;
			}
			
			// Any failed write, including data packets and commands, ends the connection.
			if (status != BluetoothGatt.GATT_SUCCESS)
			{
				Log.e(TAG, "Detected an error writing to characteristic " + characteristic.getUuid().toString() + ".");
				rejectConnection();

				return;
			}
		}

		@Override
		public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, int status)
		{
			if (peripheral == null || value == null)
			{
				Log.e(TAG, "Got a characteristic update notification, but can't process it.");
				rejectConnection();

				return;
			}
			
			if (status != BluetoothGatt.GATT_SUCCESS)
			{
				Log.e(TAG, "Detected an error reading from characteristic " + characteristic.getUuid().toString() + ".");
				rejectConnection();

				return;
			}

			// Routes by comparing against the stored characteristic objects: data notifications go
			// to the receive thread, size reads drive the send handshake, and the reset read
			// completes normal discovery.
			if (characteristic.equals(dataCharacteristic))
			{
				onDataCharacteristicUpdated(peripheral, value);
			}
			else if (characteristic.equals(sizeCharacteristic))
			{
				onSizeCharacteristicUpdated(peripheral, value);
			}
			else if (characteristic.equals(resetCharacteristic))
			{
				onResetUpdated(peripheral, value);
			}
		}
	};
	
	private void onDataCharacteristicUpdated(BluetoothPeripheral peripheral, byte[] value)
	{
		if (value != null)
		{
			// offer never blocks the BLE callback; when all 2048 slots are taken, the payload is
			// dropped and only logged.
			if (!handoverQueue.offer(value))
			{
				Log.e(TAG, "Couldn't add to RX queue");
			}
		}
	}
	
	private void onResetUpdated(BluetoothPeripheral peripheral, byte[] value)
	{
		// Four bytes are needed because bytes 1 to 3 are formatted below; a shorter value rejects
		// the connection.
		if (value.length < 4)
		{
			Log.e(TAG, "The firmware version number is malformed - only " + value.length + " bytes.");
			rejectConnection();

			return;
		}
		
		// Byte 0 is not used; for example {0, 1, 2, 3} gives "1.02.03".
		firmwareVersion = String.format(Locale.getDefault(), "%1$d.%2$02d.%3$02d",
			value[1], value[2], value[3]);
			
		// Data notifications are enabled only after the version read, so received traffic starts
		// once discovery is complete.
		peripheral.setNotify(dataCharacteristic, true);

		Log.v(TAG, "All services and characteristics discovered");
		Dx2e_Programmer.getInstance().dataMode = DataMode.COMMUNICATION;
		broadcastUpdate(Dx2eActions.ACTION_GATT_SERVICES_DISCOVERED);
	}
	
	/**
	 * The size value is reversed byte by byte so that ByteBuffer's default big-endian getInt reads
	 * it as little-endian; for example {0x10, 0, 0, 0} becomes {0, 0, 0, 0x10} and gives 16.
	 */
	private void onSizeCharacteristicUpdated(BluetoothPeripheral peripheral, byte[] value)
	{
		int length = value.length;
		byte [] swapped = new byte[length];
		
		for (int n1 = 0; n1 < length; n1++)
		{
			swapped[n1] = value[length-1-n1];
		}
		
		ByteBuffer temp = ByteBuffer.wrap(swapped);
		int size = temp.getInt();
		
		if (sizeCheckReason == SizeCheckReasons.InitialCheck)
		{
			// A mismatch means the dongle has not yet buffered every written byte, so the re-read
			// and resend path is taken.
			if (size != messageSize)
			{
				if (logTraffic)
				{
					Log.v(TAG, "size characteristic value (" + size + ") mismatches message size (" + messageSize + ")");
				}

				handleSizeCheckFailure(peripheral);

				return;
			}

			if (commandCharacteristic == null || sizeCharacteristic == null)
			{
				Log.e(TAG, "Doing size check but command and/or size characteristics are null");
				rejectConnection();

				return;
			}

			// Initial check succeeded, all is well.
			resendCounter = 0;
			sizeCheckCounter = 0;
			// Tells the dongle to send its buffered bytes as a packet now. The write has no
			// response, so success is judged only by a later size read.
			peripheral.writeCharacteristic(commandCharacteristic, sendMsgNow, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

			// With nothing queued behind it, the message is removed without a post-write check.
			// With more queued, the size is read again and must fall to zero before the next
			// message is posted.
			if (sendQueue.size() == 1)
			{
				// We can drop the message on the floor, the send has been issued.
				sendQueue.remove();
			}
			else
			{
				peripheral.readCharacteristic(sizeCharacteristic);
				sizeCheckReason = SizeCheckReasons.PostWriteCheck;
			}
		}
		else if (sizeCheckReason == SizeCheckReasons.PostWriteCheck)
		{
			// Zero means the dongle's packet buffer has been emptied, so the head message counts
			// as delivered.
			if (size == 0)
			{
				sizeCheckReason = SizeCheckReasons.None;
				
				// Drop the now-sent message from the top of the queue
				if (sendQueue.size() >= 1) sendQueue.remove();

				if (sendQueue.size() != 0)
				{
					resendCounter = 0;
					sizeCheckCounter = 0;
					
					// Process the next message in the queue.
					Runnable nextMsg = sendQueue.peek();
					// The next message is posted rather than run inline, so its writes start from
					// the handler after this callback returns.
					if (nextMsg != null) handler.post(nextMsg);
				}
			}
			else
			{
				// A nonzero post-write size leaves sizeCheckReason at PostWriteCheck, so the
				// delayed re-reads keep waiting for zero.
				Log.v(TAG, "Post-write check, packet buffer not empty (" + size + ")");
				handleSizeCheckFailure(peripheral);
			}
		}
	}

	/**
	 * Retries first by re-reading the size after a delay, keeping sizeCheckReason unchanged. Once
	 * MAX_SIZE_CHECKS re-reads have failed, it clears the dongle's packet buffer and reposts the
	 * head message, which rewrites every packet and starts again with an InitialCheck.
	 */
	private void handleSizeCheckFailure(final BluetoothPeripheral peripheral)
	{
		if (sizeCheckCounter < MAX_SIZE_CHECKS)
		{
			checkSizeCharacteristic(peripheral);
		}
		else
		{
			// Size checks exhausted.
			if (peripheral == null || commandCharacteristic == null)
			{
				Log.e(TAG, "Can't check the size characteristic, either the peripheral or command characteristic is null.");
				rejectConnection();

				return;
			}

			// Clearing first keeps bytes from the failed attempt out of the next size count, which
			// must equal the message length exactly.
			peripheral.writeCharacteristic(commandCharacteristic, clearPktBuff, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

			// Send clear packet, retry send message
			if (resendCounter < MAX_RESENDS)
			{
				if (sendQueue.size() == 0)
				{
					Log.e(TAG, "Attempted to resend a message after " + (resendCounter + 1) + " attempts, but the queue is empty.");
					resendCounter = 0;
					sizeCheckCounter = 0;
					rejectConnection();

					return;
				}

				resendCounter++;
				sizeCheckCounter = 0;
				
				Runnable nextSend = sendQueue.peek();
				if (nextSend != null) handler.post(nextSend);
			}
			else
			{
				Log.e(TAG, "Failed to send a message after " + MAX_RESENDS + " attempts.");
				resendCounter = 0;
				sizeCheckCounter = 0;
				rejectConnection();

				return;
			}
		}
	}

	/**
	 * The counter is increased when the re-read is scheduled, not when it answers. The read runs
	 * on the handler 100 ms later.
	 */
	private void checkSizeCharacteristic(final BluetoothPeripheral peripheral)
	{
		final int checkDelayMs = 100;
		
		sizeCheckCounter++;
		
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				peripheral.readCharacteristic(sizeCharacteristic);
			}
		}, checkDelayMs);
	}

	/**
	 * Builds a RAM write message without acknowledgement that carries one field, set to 1 to start
	 * streaming or 0 to stop. The CRC is updated after the field is added, and the bytes are sent
	 * through the blue layer's normal send path; nothing is sent when blueLayer is null.
	 */
	private void sendStreamingCommand(boolean start)
	{
		if (blueLayer != null)
		{
			STR_FSK_MESSAGE message = new STR_FSK_MESSAGE();
			
			message.startByte = STR_FSK_MESSAGE.START_BYTE_WRITE_ACKLESS_RAM;
			message.addField(4997, 1, start ? 1 : 0);
			message.updateCRC();
			
			blueLayer.SendData(message.getAsBytes());
		}
	}
	
	@Override
	public void enableTelemetry(BluetoothPeripheral bluetoothPeripheral)
	{
		Log.i(TAG, "Enabling telemetry");
		sendStreamingCommand(true);
	}

	@Override
	public void disableTelemetry(BluetoothPeripheral bluetoothPeripheral)
	{
		Log.i(TAG, "Disabling telemetry");
		sendStreamingCommand(false);
	}
	
	/**
	 * Queues the message, but starts it at once only when the queue was empty. Otherwise the
	 * post-write path of the message ahead posts it once that one is confirmed.
	 */
	@Override
	public void send(final BluetoothPeripheral peripheral, final byte[] data)
	{
		if (dataCharacteristic == null || sizeCharacteristic == null)
		{
			Log.e(TAG, "Couldn't send a message because either the data or size characteristic is null.");
			rejectConnection();

			return;
		}

		// Runs on each send and each resend. It writes every packet from packetizeMessage in
		// order, stopping at the first write that cannot be queued, then reads the size
		// characteristic to start the InitialCheck.
		sendQueue.add(new Runnable()
		{
			@Override
			public void run()
			{
				if (logTraffic)
				{
					Log.i(TAG, "Send length:  " + data.length);
					Log.i(TAG, "Sent Data = " + byteArrayToHexString(data, data.length));
				}
				lastSentMessage = data;

				boolean writeSucceeded = true;

				List<byte[]> pkts = packetizeMessage(data);
				Iterator<byte[]> it = pkts.iterator();

				while (writeSucceeded && it.hasNext())
				{
					writeSucceeded = peripheral.writeCharacteristic(dataCharacteristic, it.next(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				}

				if (writeSucceeded && peripheral.readCharacteristic(sizeCharacteristic))
				{
					sizeCheckReason = SizeCheckReasons.InitialCheck;
					// The check compares against the whole message length, not a single packet,
					// because all packets accumulate in the dongle's buffer.
					messageSize = data.length;
				}
				else
				{
					Log.e(TAG, "Couldn't send a message, rejecting the connection.");
					rejectConnection();
				}
			}
		});

		if (sendQueue.size() == 1)
		{
			resendCounter = 0;
			sizeCheckCounter = 0;
			
			Runnable nextSend = sendQueue.peek();
			if (nextSend != null) handler.post(nextSend);
		}
	}

	@Override
	public void close()
	{
		// The data thread checks this flag only at the top of its outer loop, after its wait for
		// incoming bytes has returned.
		threadKeepRunning = false;
	}

	@Override
	public void update(BluetoothPeripheral peripheral)
	{
		if (resetCharacteristic == null)
		{
			Log.e(TAG, "Update attempted, exiting because there's no recorded reset characteristic.");
			return;
		}

		// The ASCII text BOOTLOADER goes to the reset characteristic, followed by the send-now
		// command; neither write waits for a response.
		byte[] oadResetMessage = new byte[] { 'B', 'O', 'O', 'T', 'L', 'O', 'A', 'D', 'E', 'R' };
		peripheral.writeCharacteristic(resetCharacteristic, oadResetMessage, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		peripheral.writeCharacteristic(commandCharacteristic, sendMsgNow, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
	}

	/**
	 * Reassembles a byte stream from notifications that may split or join messages. It waits until
	 * enough bytes are buffered, classifies a message by its start byte, and then takes a fixed 64
	 * bytes for FSK types or a length read from the header for field updates. The state and needed
	 * length carry over between iterations, so a message is finished once more data arrives.
	 */
	private synchronized void processCommDataThread()
	{
		MessageTypes currentMessage = MessageTypes.None;
		// Collects bytes dropped as unrecognized start bytes; they are logged and emptied only
		// when logDiscarded runs after a rejected field-update length.
		LinkedList<Byte> junkQueue = new LinkedList<Byte>();
		byte[] data;
		// Bytes needed before the current message can be processed; reset after each complete message.
		int messageLength = 0;
		
		try
		{
			while (threadKeepRunning)
			{
				int listSize = internalQueue.size();

				// Blocks until at least one byte is buffered and, when a length is known, at least
				// messageLength bytes; with messageLength 64 and 20 bytes buffered, it keeps
				// taking notifications. Interrupts are ignored, so the wait simply resumes.
				while (listSize == 0 || listSize < messageLength)
				{
					try
					{
						data = handoverQueue.take();
						
						for (byte b: data)
						{
							internalQueue.add(b);
						}
						
						listSize = internalQueue.size();
					}
					catch (InterruptedException e)
					{
						// No worries
					}
				}

				switch (currentMessage)
				{
				case None:

					// Check for a complete message in the queue.
					Byte firstByte = internalQueue.peek();
					if (firstByte != null)
					{
						if (FieldUpdate_Protocol.startByteIsFieldUpdate(firstByte))
						{
							currentMessage = MessageTypes.FieldUpdate;
						}
						else if (firstByte.byteValue() == (byte) STR_FSK_MESSAGE.START_BYTE_GET_TELEMETRY_ACK)
						{
							currentMessage = MessageTypes.FskTelemetry;
						}
						else if (STR_FSK_MESSAGE.startByteIsFsk(firstByte))
						{
							currentMessage = MessageTypes.GeneralFsk;
						}
						else
						{
							// Unrecognized packet, ditch the start byte.
							junkQueue.add(internalQueue.remove());
						}
					}

					break; // MessageTypes.NONE

				case FieldUpdate:

					// The length comes from the byte at index 2. Until three bytes are buffered,
					// messageLength is set to 3 so the wait collects them. If the length is 12 and
					// 8 bytes are present, messageLength becomes 12 and the state stays
					// FieldUpdate until all 12 arrive.
					if (listSize >= 3)
					{
						int hdrLength = FieldUpdate_Protocol.getExpectedMessageLength(internalQueue.get(2));
						
						messageLength = hdrLength;
						
						// A zero length is treated as invalid. Only the start byte is dropped, so
						// scanning resumes at the next byte, which may begin a real message.
						if (hdrLength == 0)
						{
							// Invalid length byte.  Drop the start byte.
							junkQueue.add(internalQueue.remove());
							logDiscarded(junkQueue);
							currentMessage = MessageTypes.None;
						}
						else if (listSize >= hdrLength)
						{
							sendCommMessage(hdrLength);
							currentMessage = MessageTypes.None;
							messageLength = 0;
						}
					}
					else
					{
						messageLength = 3;
					}

					break;

				case GeneralFsk:
					// FALL THROUGH
				case FskTelemetry:

					// Both FSK kinds are fixed 64-byte frames; they differ only in where the
					// finished frame goes.
					messageLength = 64;
					if (listSize >= messageLength)
					{
						if (currentMessage == MessageTypes.GeneralFsk)
						{
							sendCommMessage(messageLength);
						}
						else
						{
							sendTelemetryMessage();
						}
						
						currentMessage = MessageTypes.None;
						messageLength = 0;
					}
	
					break;

				} // outer switch statement
			}
		}
		catch (Exception e)
		{
			// Any exception ends the thread, and received data is then no longer parsed.
			Log.e(TAG, Log.getStackTraceString(e));
		}

		Log.e(TAG, "Comm processor exiting");
	}

	/**
	 * Copies the collected bytes for logging, then clears the list so the same bytes are not
	 * logged twice; the clear happens even when traffic logging is off.
	 */
	private void logDiscarded(LinkedList<Byte> bytes)
	{
		int length = bytes.size();
		Byte[] wrappedBytes = new Byte[length];
		bytes.toArray(wrappedBytes);
		bytes.clear();

		if (logTraffic)
		{
			Log.v(TAG, "Discarding " + byteArrayToHexString(wrappedBytes, length));
		}
	}

	/**
	 * Takes exactly length bytes from the front of the buffer into one packet for the blue layer's
	 * message queue and broadcasts that data arrived. When too few bytes are buffered, it logs and
	 * consumes nothing.
	 */
	private void sendCommMessage(int length)
	{
		if (internalQueue.size() < length)
		{
			Log.e(TAG, "Too few bytes in queue.  Expected " + length + ", have " + internalQueue.size());
			return;
		}

		byte[] packet = new byte[length];

		for (int index = 0; index < length; index++)
		{
			packet[index] = internalQueue.remove();
		}
		
		if (logTraffic)
		{
			Log.v(TAG, "Received packet of length " + length);
			Log.v(TAG, "Read Data = " + byteArrayToHexString(packet, length));
		}
		
		blueLayer.messageQueue.add(packet);
		broadcastUpdate(Dx2eActions.ACTION_GATT_SENSOR_DATA_RECEIVED);
	}
	
	private void sendTelemetryMessage()
	{
		// Without 64 buffered bytes, nothing is consumed and the state is still reset by the
		// caller.
		if (internalQueue.size() < 64)
		{
			Log.e(TAG, "Too few bytes in queue.  Expected 64, have " + internalQueue.size());
			return;
		}
		
		byte[] packet = new byte[64];

		for (int index = 0; index < 64; index++)
		{
			packet[index] = internalQueue.remove();
		}

		Log.v(TAG, "Received packet of length 64: " + byteArrayToHexString(packet, 64));
		
		STR_FSK_MESSAGE message = new STR_FSK_MESSAGE(packet);
		// packetSize / 20 gives the number of 20-byte sensor records. Each record contributes the
		// 16 bytes starting at 4 + 20 * n in message.data, so a packetSize of 60 gives three
		// records copied from offsets 4, 24 and 44.
		int sensorCount = message.packetSize / 20;
		byte[] telemetryPacket;
		
		for (int n1 = 0; n1 < sensorCount; n1++)
		{
			telemetryPacket = new byte[16];
			System.arraycopy(message.data, 4 + (20 * n1), telemetryPacket, 0, 16);
			blueLayer.telemetryQueue.add(telemetryPacket);
		}
	}
}
