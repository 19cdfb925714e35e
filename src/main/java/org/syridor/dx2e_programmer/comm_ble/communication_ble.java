/*
 * Runs a single communication loop that turns a shared state value into queued protocol messages,
 * writes them one at a time through Dx2e_Programmer.bleLayer and reads the replies back from that
 * layer's receive queue. Callers and timer runnables posted on a Handler pick the work by
 * enqueuing messages and setting comState, which run() dispatches on each pass. The head of the
 * send queue stays in place until its reply is accepted; handleMessage then removes it and
 * tendMessageQueue picks TRANSMIT or WAITING. Replies whose first two bytes are both 72 go to
 * processFieldUpdate for the firmware upload sequence, and all other replies go to
 * processFskMessage. Both update the shared DeviceInfo, broadcast intents and may queue follow-up
 * messages. comState, readState and the send queue are written from both the loop thread and the
 * Handler's thread.
 */
package org.syridor.dx2e_programmer.comm_ble;

import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.syridor.dx2e_programmer.Dx2e_Programmer;
import org.syridor.dx2e_programmer.MainActivity;
import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.dx2eutils.SLIDER;
import org.syridor.dx2e_programmer.field_update_protocol.DeviceInfo;
import org.syridor.dx2e_programmer.field_update_protocol.FieldUpdate_Protocol;
import org.syridor.dx2e_programmer.field_update_protocol.GeneralMessage;
import org.syridor.dx2e_programmer.field_update_protocol.STR_FSK_MESSAGE;

/**
 * Meant to run on its own thread: run() loops until another caller clears linkActive, and the
 * public start and remove methods schedule timer runnables on the Handler around that loop.
 */
public class communication_ble implements Runnable {
    private static final String TAG = "comm_ble";

    /**
     * 90 000 ms between keep-alive attempts; startKeepAlive posts the first one after a sixth of
     * this, 15 000 ms.
     */
    private static final int KEEP_ALIVE_REPEAT = 1000*90;
    /**
     * 60 000 ms between full parameter refreshes; the first also comes this long after
     * startResyncData.
     */
    private static final int RE_SYNC_REPEAT  = (1000* 60);
    /**
     * Period in ms of the reverse-status poll, which re-posts itself each time it runs.
     */
    private static final int KEEP_READ_TX_PARAMS_REPEAT = 300;

    /**
     * Number of writes of one head item before a missing reply ends the link; see RECEIVE in
     * run().
     */
    private static final int MAX_RESEND_ATTEMPTS = 3;

    // Variables for holding the state of the communication and the queue of packets to send
    private List<MessageQueueItem> messageQueue = Collections.synchronizedList(new ArrayList<MessageQueueItem>());
    /**
     * Gathers the READ_RAM_ACK payloads of one channel-settings read in arrival order until the
     * last reply is in. It is cleared on entering READ_ALL, after delivery and by reset. Unlike
     * the send queue in messageQueue, this list is a plain ArrayList.
     */
    private List<byte[]> readDataList = new ArrayList<byte[]>();
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs this
     * object; every timer runnable below is posted here.
     */
    private Handler handler = new Handler();
    /**
     * Read at the top of every loop pass; written by the loop itself, by the Handler runnables and
     * by outside callers, so a later write simply wins.
     */
    public volatile COM_STATE comState = COM_STATE.WAITING;
    /**
     * Decides how a READ_RAM_ACK reply is interpreted in processFskMessage.
     */
    private volatile READ_TYPE readState = READ_TYPE.NONE;
    public volatile boolean linkActive = false;
    /**
     * Set false when a FLASH_SAVE message is queued and back to true on its ACK or by reset.
     */
    public boolean isSaveFlashComplete = true;
    /**
     * Set false when a keep-alive is queued and back to true on its ACK or by reset.
     */
    public boolean isKeepAliveComplete = true;
    /**
     * When true, the ID REQ ACK handler uses BT2000_4_PIN whatever the product byte says, and the
     * upload-done action re-enables auto-connect, clears this flag and starts a fast reconnect.
     */
    public boolean isBT2000update = false;
    /**
     * Cleared by processMessageUI for every reply and set by the two discovery handlers, so
     * handleMessage leaves index 0 in place instead of removing it as answered, and the ACK and ID
     * request they appended keep their place.
     */
    private boolean skipQueueRemoval = false;
    /**
     * Set true by the afterWriteAction of the last packet of a channel read; the next READ_RAM_ACK
     * seen while it is true is taken as the final reply of that read.
     */
    private boolean paramReadComplete = false;
    /**
     * Chooses between the refresh path (setRefresh, ACTION_REFRESH_COMPLETE) and the plain read
     * path (setByte, ACTION_READ_COMPLETE) when a channel read completes.
     */
    private boolean isRefreshing = false;
    /**
     * Counts writes of the current head item. Because the head stays queued until answered, this
     * is the attempt count; it returns to 0 on an accepted reply, after an ack-less write and
     * after the final failure.
     */
    private int resendCounter = 0;

    /**
     * Firmware packets built by prepareSaxPackets; replaced on each call, and its size is read in
     * the progress log.
     */
    private List<FieldUpdate_Protocol> saxPackets;
    /**
     * Counts packet writes during an upload; the per-packet action runs after every write, so a
     * resent packet is counted again.
     */
    public static int saxPacketIndex;

    // Servo and slider data used by the next ACK_LESS_DATA write
    private CommReadWrite.SERVO_READ servoState;
    /**
     * Stored only by the three-argument setComState and consumed when run() reaches ACK_LESS_DATA.
     */
    private SLIDER slider;
    private CommReadWrite commReadWrite;

    // Runnable for Flash Save and KeepAlive
    private Runnable flashRunnableAfterWrite = new Runnable() {
        @Override
        public void run() {
            // Posted 200 ms after an ack-less batch finishes. It moves to FLASH_SAVE only when no
            // transfer state is active, the device is not a DX3 and the telemetry switch is off.
            // It does not re-post itself, so a save skipped here is not tried again by this
            // runnable.
            Log.v(TAG,"flashRunnableAfterWrite "+comState);
            if(comState != COM_STATE.KEEP_ALIVE &&
                    comState != COM_STATE.ACK_LESS_DATA &&
                    comState != COM_STATE.AUX_SLIDER_WRITE &&
                    comState != COM_STATE.TRANSMIT &&
                    comState != COM_STATE.READ_ALL &&
                    comState != COM_STATE.RECEIVE &&
                    !Dx2e_Programmer.getDeviceInfo().Is(DeviceInfo.DEVICES.DX3) &&
                    !MainActivity.isTelemetrySwitch) {
                Log.v(TAG,"flashRunnableAfterWrite isTelemetrySwitch");
                setComState(COM_STATE.FLASH_SAVE);
            }
        }
    };

    private Runnable keepFlashRunnable = new Runnable() {
        // Posted once by startKeepFlash, 1 s later; it saves only while the servo view is shown
        // and does not repeat.
        @Override
        public void run() {
            if (MainActivity.isServoView){
                executeFlash();
            }
        }
    };

    private Runnable getThrStrRev_Runnable = new Runnable() {
        @Override
        public void run() {
            // Queues the reverse-status read packets as response-expected items, marks the read as
            // REVERSE so the replies go to setReverse, and moves to KEEP_READ_STATUS_TX_PARAMS,
            // which run() turns into TRANSMIT. Polls that land during an active transfer or in
            // telemetry mode are skipped but still rescheduled.
            Log.v(TAG,"getThrStrRev_Runnable "+comState);
            if(comState != COM_STATE.TRANSMIT &&
                    comState != COM_STATE.ACK_LESS_DATA &&
                    comState != COM_STATE.AUX_SLIDER_WRITE &&
                    comState != COM_STATE.READ_ALL &&
                    comState != COM_STATE.UPLOAD_SAXFILE &&
                    comState != COM_STATE.ACK_LESS_ALL_WRITE &&
                    comState != COM_STATE.RECEIVE &&
                    Dx2e_Programmer.getInstance().dataMode != DataMode.TELEMETRY){
                List<STR_FSK_MESSAGE> messageList = commReadWrite.readReversePackets();
                for(STR_FSK_MESSAGE m : messageList)
                {
                    messageQueue.add(new MessageQueueItem(m, true));
                }
                readState = READ_TYPE.REVERSE;
                setComState(COM_STATE.KEEP_READ_STATUS_TX_PARAMS);
            }
            // Re-posted whether or not it queued anything, so polling continues until the
            // callbacks are removed.
            handler.postDelayed(this, KEEP_READ_TX_PARAMS_REPEAT);
        }
    };

    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            // Every 90 s asks the loop for a keep-alive unless a transfer or reply wait is in
            // progress; a skipped beat waits for the next period.
            Log.v(TAG,"keepAliveRunnable "+comState);
            if(comState != COM_STATE.TRANSMIT &&
                    comState != COM_STATE.ACK_LESS_DATA &&
                    comState != COM_STATE.AUX_SLIDER_WRITE &&
                    comState != COM_STATE.READ_ALL &&
                    comState != COM_STATE.RECEIVE &&
                    comState != COM_STATE.ACK_LESS_ALL_WRITE &&
                    comState != COM_STATE.ACK_LESS_RESET_SLIDER_WRITE) {
                setComState(COM_STATE.KEEP_ALIVE);

            }
            handler.postDelayed(this, KEEP_ALIVE_REPEAT);
        }
    };

    private Runnable resyncRunnable = new Runnable() {
        @Override
        public void run() {
            // readAcklessData removes every pending Handler callback, including the keep-alive and
            // reverse poll. Only this runnable is re-posted afterwards by the next line, so the
            // other timers stay stopped until restarted.
            Log.v(TAG,"resyncRunnable "+comState);
            if(comState != COM_STATE.TRANSMIT &&
                    comState != COM_STATE.ACK_LESS_DATA &&
                    comState != COM_STATE.AUX_SLIDER_WRITE &&
                    comState != COM_STATE.READ_ALL &&
                    comState != COM_STATE.RECEIVE &&
                    comState != COM_STATE.ACK_LESS_ALL_WRITE &&
                    comState != COM_STATE.ACK_LESS_RESET_SLIDER_WRITE) {
                readAcklessData();
            }
            handler.postDelayed(this, RE_SYNC_REPEAT);
        }
    };

    public void executeFlash(){
        // Same busy-state guard as flashRunnableAfterWrite but without the telemetry-switch check;
        // when the guard fails the request is dropped, not deferred.
        Log.v(TAG,"executeFlash "+comState);
        if(comState != COM_STATE.KEEP_ALIVE &&
                comState != COM_STATE.ACK_LESS_DATA &&
                comState != COM_STATE.AUX_SLIDER_WRITE &&
                comState != COM_STATE.TRANSMIT &&
                comState != COM_STATE.READ_ALL &&
                comState != COM_STATE.RECEIVE &&
				!Dx2e_Programmer.getDeviceInfo().Is(DeviceInfo.DEVICES.DX3)) {
            setComState(COM_STATE.FLASH_SAVE);

        }
    }

    public void startKeepFlash(){
        Log.v(TAG,"startKeepFlash");
        // One-shot: keepFlashRunnable does not re-post, so each call yields at most one save.
        handler.postDelayed(keepFlashRunnable, 1000);
    }

    public void removeKeepFlash(){
        handler.removeCallbacks(keepFlashRunnable);
    }

    public void startKeepAlive(){
        Log.v(TAG,"startKeepAlive");
        // The first beat comes at 15 000 ms; later beats are re-posted by the runnable every 90
        // 000 ms.
        handler.postDelayed(keepAliveRunnable, KEEP_ALIVE_REPEAT/6);
    }

    public void startResyncData(){
        Log.v(TAG,"startResyncData");
        handler.postDelayed(resyncRunnable, RE_SYNC_REPEAT);
    }

    public void removeKeepAlive(){
        handler.removeCallbacks(keepAliveRunnable);
    }

    public void startGetThrStrRevRunnable(){
        Log.v("keep_Handler","startGetThrStrRevRunnable");
        // Overwrites whatever state was current, so the first poll's guard passes unless another
        // writer changes the state within the 300 ms delay.
        setComState(COM_STATE.WAITING);
        handler.postDelayed(getThrStrRev_Runnable, KEEP_READ_TX_PARAMS_REPEAT);
    }

    public void removeAllCallbacks(){
        // A null token removes every runnable and message on this handler, including the timers
        // and any pending flashRunnableAfterWrite.
        handler.removeCallbacksAndMessages(null);
    }


    // Helper classes and variables required for the communication handling
    public enum COM_STATE {
        /**
         * run() has its own branch for most of these states; WAITING, PROCESSING_MESSAGE and
         * UPLOAD_SAXFILE fall to the default branch, which only sleeps 10 ms.
         */
        WAITING,
        TRANSMIT,
        RECEIVE,
        STARTUP_RECEIVE,
        BOOTLOADER,
        IDREQ,
        FLASH_SAVE,
        UPLOAD_SAXFILE,
        READ_ALL,
        KEEP_ALIVE,
        KEEP_READ_STATUS_TX_PARAMS,
        ACK_LESS_DATA,
        ACK_LESS_ALL_WRITE,
        ACK_LESS_RESET_SLIDER_WRITE,
        AUX_SLIDER_WRITE,
        PROCESSING_MESSAGE
    }
    public enum READ_TYPE{
        /**
         * Consulted only when a READ_RAM_ACK arrives; NONE makes such a reply do nothing beyond
         * being accepted.
         */
        REVERSE,
        CHANNEL_SETTINGS,
        AVC_CHECK,
        NONE
    }

    // All messages in the send queue either expect a response or not.
    // Each message may carry an action that is run once the message has been written.
    private static class MessageQueueItem {
        /**
         * Runs on the loop thread straight after each write of this item and before its reply is
         * read; null means no action.
         */
        Runnable afterWriteAction;
        GeneralMessage item;
        boolean expectsResponse;
        MessageQueueItem(GeneralMessage message, boolean isRsp){
            this.item = message;
            this.expectsResponse = isRsp;
            this.afterWriteAction = null;
        }
    }

    public communication_ble()
    {
        // The field initialisers also build the Handler here, so the constructing thread needs a
        // Looper.
        commReadWrite = new CommReadWrite();
    }

    //region Runnable Implementation / Communication handler
    @Override
    public void run() {

        // Handle communication
        Log.v(TAG, "linkActive initCommunication" + comState);
        // Set true on entry, so a false written before the thread starts does not stop the loop.
        linkActive = true;
        while(linkActive){
            switch(comState){
                case IDREQ:
                    Log.i(TAG, "Id Req Send");
                    // Queues one ID request that needs a reply, then sends it on the next pass.
                    messageQueue.add(new MessageQueueItem(generateBasicFskMessage(STR_FSK_MESSAGE.START_BYTE_ID_REQ), true));
                    setComState(COM_STATE.TRANSMIT);
                    break;
                case FLASH_SAVE:
                    if(Dx2e_Programmer.getDeviceInfo().Is(DeviceInfo.DEVICES.DX3)){
                        // Flash saving is skipped on a DX3
                        tendMessageQueue();
                    }
                    else {
                        Log.i(TAG, "FLASH_SAVE Send");
                        // Marked incomplete until START_BYTE_FLASH_SAVE_ACK arrives in
                        // processFskMessage.
                        isSaveFlashComplete = false;
                        messageQueue.add(new MessageQueueItem(generateBasicFskMessage(STR_FSK_MESSAGE.START_BYTE_FLASH_SAVE), true));
                        setComState(COM_STATE.TRANSMIT);
                    }
                    break;
                case KEEP_ALIVE:
                    // Queued behind anything already waiting, so the keep-alive goes out only
                    // after earlier items are answered.
                    messageQueue.add(new MessageQueueItem(generateBasicFskMessage(STR_FSK_MESSAGE.START_BYTE_KEEP_ALIVE), true));
                    Log.v(TAG, "Keep Alive");
                    isKeepAliveComplete = false;
                    setComState(COM_STATE.TRANSMIT);
                    break;
                case BOOTLOADER:
                    messageQueue.add(new MessageQueueItem(generateBasicFskMessage(STR_FSK_MESSAGE.START_BYTE_BOOTLOAD_MODE), true));
                    setComState(COM_STATE.TRANSMIT);
                    break;
                case READ_ALL:
                    // Previous read results are discarded here. The read packets themselves were
                    // queued earlier by readChannelSetupParams, readAcklessData or
                    // checkAvcCondition.
                    readDataList.clear();
                    Log.v(TAG, "READ_ALL");
                    setComState(COM_STATE.TRANSMIT);
                    break;
                case KEEP_READ_STATUS_TX_PARAMS:
                    // The reverse-status packets were queued by getThrStrRev_Runnable before this
                    // state was set.
                    Log.v(TAG, "Keep Reading Status TX Params");
                    setComState(COM_STATE.TRANSMIT);
                    break;
                case TRANSMIT:
                    Log.v(TAG, "TRANSMIT - " + messageQueue.size() + " messages");

                    if(messageQueue.size() == 0){
                        Log.e(TAG, "FSK queue is empty.");
                        setComState(COM_STATE.WAITING);
                        break;
                    }

                    // Until the BLE layer exists, continue re-enters the loop at once, skipping
                    // the trailing comSleep(0), and the state stays TRANSMIT.
                    if (Dx2e_Programmer.bleLayer == null){
                        continue;
                    }

                    if (messageQueue.isEmpty()){
                        // This implies a logic error... somehow we're asking to transmit a message
                        // but the queue is empty.
                        Log.e(TAG, "Made it into TRANSMIT without a message to send.");
                        Dx2e_Programmer.bleLayer.AbortConnection();
                        break;
                    }

                    MessageQueueItem currentMessage;
                    // A null head or a head without a message is discarded so the queue can keep
                    // moving, with a 100 ms pause before the next item.
                    if (messageQueue.get(0) == null || messageQueue.get(0).item == null){
                        // Just in case there's no data, we want it to recover
                        messageQueue.remove(0);
                        if(messageQueue.isEmpty()){
                            setComState(COM_STATE.WAITING);
                        } else {
                            comSleep(100);
                        }
                        // TODO we need to let the user know that they just should resend the
                        // data as we had a corruption internally
                        break;
                    }
                    try {
                        currentMessage = messageQueue.get(0);
                        // Incremented before each write; the head is not removed until answered,
                        // so three timeouts on one item bring this to 3.
                        resendCounter++;
                        Dx2e_Programmer.bleLayer.SendData(currentMessage.item.getAsBytes());

                        // Response-expected items stay at index 0 while RECEIVE waits;
                        // handleMessage removes them once the reply is accepted.
                        if (currentMessage.expectsResponse){
                            setComState(COM_STATE.RECEIVE);
                        } else {
                            // Ack-less items are done once written. The state stays TRANSMIT, so
                            // the next item follows after a 100 ms gap, and WAITING is set only
                            // after the last one.
                            resendCounter = 0;
                            MessageQueueItem messageToBeRemoved = messageQueue.remove(0);
                            if(messageQueue.isEmpty()){
                                setComState(COM_STATE.WAITING);
                            }else {
                                comSleep(100);
                            }
                        }

                        // Run after every write of the item, including resends, so the action can
                        // run more than once for one item. It runs here, before the reply is read.
                        if(currentMessage.afterWriteAction != null){
                            currentMessage.afterWriteAction.run();
                        }
                    } catch (IndexOutOfBoundsException e){
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    break;
                case ACK_LESS_DATA:
                    // queue the servo and slider values without waiting for acks
                    List<STR_FSK_MESSAGE> messageList = commReadWrite.writeSlidersPacket(servoState, slider);
                    // Uses the servo and slider values stored by setComState(state, servoRead,
                    // slider); each resulting packet is sent without waiting for a reply.
                    Log.v(TAG, "ACK_LESS_DATA");
                    for(STR_FSK_MESSAGE m : messageList){
                        messageQueue.add(new MessageQueueItem(m, false));
                    }
                    setComState(COM_STATE.TRANSMIT);
                    break;
                case AUX_SLIDER_WRITE:
                    // process aux and channel processing
                    STR_FSK_MESSAGE message = commReadWrite.getAuxWritePacket();
                    // A single aux packet, sent without waiting for a reply.
                    messageQueue.add(new MessageQueueItem(message, false));
                    setComState(COM_STATE.TRANSMIT);
                    break;
                case ACK_LESS_ALL_WRITE:
                    // Nothing is built here; the ack-less messages were queued beforehand by the
                    // caller.
                    Log.v(TAG,"ACK_LESS_ALL_WRITE");
                    setComState(COM_STATE.TRANSMIT);
                    break;
                case ACK_LESS_RESET_SLIDER_WRITE:
                    Log.v(TAG,"ACK_LESS_RESET_SLIDER_WRITE");
                    setComState(COM_STATE.TRANSMIT);
                    break;
                case RECEIVE:
                    Log.v(TAG, "RECEIVE Blocking for 1 second for message reception");
                    try {
                        // Blocks for up to 1000 ms on the BLE layer's receive queue; a null result
                        // means nothing arrived in that time.
                        byte[] msg = Dx2e_Programmer.bleLayer.messageQueue.poll(1000, TimeUnit.MILLISECONDS);

                        if (msg == null) {
                            // With MAX_RESEND_ATTEMPTS = 3, the head is sent at counts 1, 2 and 3;
                            // a timeout after the third send fails, and clears the count and the
                            // queue.
                            if (resendCounter < MAX_RESEND_ATTEMPTS){
                                Log.v(TAG, "Expected response but none received.  Attempting a resend");
                                setComState(COM_STATE.TRANSMIT);
                            } else {
                                Log.e(TAG, "No response after " + MAX_RESEND_ATTEMPTS + " attempts.  Closing connection.");
                                // On final failure the whole queue is dropped, not just the head,
                                // then the link is disconnected and the loop returns to WAITING.
                                resendCounter = 0;
                                messageQueue.clear();
                                broadcastUpdate(Dx2eActions.ACTION_RESEND_FAIL);
                                Dx2e_Programmer.bleLayer.disconnect();
                                setComState(COM_STATE.WAITING);
                            }

                            break;
                        }

                        Log.v(TAG, "Received a message " + msg.length + " bytes long.");
                        // handleMessage decides the next state: TRANSMIT or WAITING from the
                        // queue, RECEIVE if a handler asked to keep listening, or WAITING after a
                        // bad packet.
                        handleMessage(msg);
                    } catch (Exception e) {
                        Log.e(TAG, "RECEIVE exception - " + e.getMessage());
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    break;
                case STARTUP_RECEIVE:
                    // A non-blocking poll; with nothing received, the loop keeps polling in this
                    // state, with only the zero-length sleep between passes.
                    byte[] msg = Dx2e_Programmer.bleLayer.messageQueue.poll();

                    // Nothing was sent in this state, so a reply found here is handled the same
                    // way, and the discovery handlers queue the first outgoing messages.
                    if (msg == null){
                        break;
                    }

                    Log.v(TAG, "Startup received a message " + msg.length + " bytes long.");
                    handleMessage(msg);

                    break;
                default:
                    // Just to make sure this loop timing doesn't get messed up running as fast as possible
                    // Ideally we should try and catch the case where we accidentally fall into this path
                    comSleep(10);
                    // Paces idle states such as WAITING and PROCESSING_MESSAGE to one pass every
                    // 10 ms.
                    break;
            }
            comSleep(0);
        }
        Log.e(TAG, "Comm thread exiting");
    }
    //endregion

    //region Communication Functions
    public void reset(){
        // Puts the completion flags back to done and drops all queued work and partial read data
        // before returning to WAITING.
        isSaveFlashComplete = true;
        isKeepAliveComplete = true;
        isRefreshing = false;
        skipQueueRemoval = false;
        messageQueue.clear();
        readDataList.clear();
        // new Handler() binds to the Looper of the thread calling reset. Runnables already posted
        // to the old handler are removed first.
        removeAllCallbacks();
        // From here on, timers and the post-write flash save run on the Looper of the thread that
        // called reset.
        handler = new Handler();
        setReadType(READ_TYPE.NONE);
        setComState(COM_STATE.WAITING);
    }

    private void broadcastUpdate(final String action) {
        // The intent carries only the action string and is sent through the application context
        // held by Dx2e_Programmer.
        final Intent intent = new Intent(action);
        Dx2e_Programmer.mContext.sendBroadcast(intent);
    }
    //endregion

    //region Message Interpretation

    private void handleMessage(byte[] message){
        // Do the UI handling
        if (processMessageUI(message)){
            // On an accepted reply the attempt count restarts, the answered head is removed unless
            // a discovery handler asked to keep it, and tendMessageQueue chooses the next state.
            // With an empty queue nothing is removed and the state stays as processMessageUI left
            // it, usually PROCESSING_MESSAGE, which run() treats as idle.
            try {
                resendCounter = 0;
                if (messageQueue != null && messageQueue.size() > 0){
                    // TODO run what ever action from the queue item

                    if (!skipQueueRemoval){
                        // Index 0 is the item the reply answers, since TRANSMIT never advances
                        // past a response-expected head.
                        MessageQueueItem messageToBeRemoved = messageQueue.remove(0);
                    }

                    tendMessageQueue();
                }
            } catch (IndexOutOfBoundsException e){
                Log.e(TAG,Log.getStackTraceString(e));
            }
        } else {
            // TODO we had an issue with the packet and we couldn't progress.  Not sure what to do
            // now other than throw up an error message to the user until we come up with a better plan.
            Log.e(TAG, "Unable to process packet.  Closing connection");
            // A reply that cannot be processed ends the link; the send queue is left as it is for
            // reset to clear.
            broadcastUpdate(Dx2eActions.ACTION_BAD_PACKET);
            Dx2e_Programmer.bleLayer.disconnect();
            setComState(COM_STATE.WAITING);
        }
    }

    private void tendMessageQueue(){
        // Acts only from PROCESSING_MESSAGE, so a state a handler set while processing, such as
        // RECEIVE after START_BYTE_GO_ACK or START_BYTE_BOOTLOAD_MODE_ACK, is kept.
        if (comState == COM_STATE.PROCESSING_MESSAGE) {
            if (!messageQueue.isEmpty()){
                setComState(COM_STATE.TRANSMIT);
            } else {
                setComState(COM_STATE.WAITING);
            }
        }
    }


    private boolean processFieldUpdate(byte[] message){

        // Bytes 0 and 1 were both 72 and processMessageUI checked that byte 2 exists; any opcode
        // not listed returns false, which makes handleMessage disconnect.
        byte opcode = message[2];

        switch (opcode & 0xFF){
            case FieldUpdate_Protocol.START_BYTE_NACK:
                FieldUpdate_Protocol response;
                Log.v(TAG,"BOOTLOADING START_BYTE_NACK");

                // build retry packet
                response = new FieldUpdate_Protocol(5);
                // A NACK queues a fresh ID request at the tail of the queue; the item that drew
                // the NACK is removed as answered by handleMessage.
                response.packetType = FieldUpdate_Protocol.START_BYTE_ID_REQ;
                response.updateCRC();

                // Queues the same ID request that the bootloader discovery sends.
                messageQueue.add(new MessageQueueItem(response, true));
                break;
            case FieldUpdate_Protocol.START_BYTE_GO_ACK:
                Log.v(TAG,"BOOTLOADING START_BYTE_GO_ACK ");
                comSleep(10);
                // Stays listening after the GO acknowledgement; tendMessageQueue keeps RECEIVE
                // because the state is no longer PROCESSING_MESSAGE.
                setComState(COM_STATE.RECEIVE);
                break;
            case FieldUpdate_Protocol.START_BYTE_ID_REQ_ACK:
                Log.v(TAG,"BOOTLOADING START_BYTE_ID_REQ_ACK ");
                // Byte 58 is read below and bytes 4 to 33 are copied as the serial number, so
                // anything shorter than 59 bytes is rejected.
                if (message.length < 59){
                    Log.e(TAG, "ID REQ ACK too short: " + message.length + " bytes");
                    return false;
                }
                System.arraycopy(message, 4,
                        Dx2e_Programmer.getDeviceInfo().SerialNumber, 0,
                        30);
                DeviceInfo.DEVICES detectedDevice = null;
                DeviceInfo deviceInfo = Dx2e_Programmer.getDeviceInfo();

                // Device choice: the BT2000 flag wins. Otherwise a zero at byte 58 means DX2E on a
                // BT1000 adapter and BT2000_4_PIN on any other adapter, and a nonzero byte is
                // stored as the product code and mapped through getDeviceCode.
                if (isBT2000update){
                    detectedDevice = DeviceInfo.DEVICES.BT2000_4_PIN;
                    deviceInfo.ProductCode = detectedDevice.getDeviceCode();
                }else if (Dx2e_Programmer.bleLayer.adapterIsBt1000()){
                    if (message[58] == 0){
                        // A product code of 0 falls back to the DX2E
                        detectedDevice = DeviceInfo.DEVICES.DX2E;
                        deviceInfo.ProductCode = detectedDevice.getDeviceCode();
                    } else {
                        deviceInfo.ProductCode = message[58];
                        detectedDevice = deviceInfo.getDeviceCode();
                    }

                } else {
                    if (message[58] == 0){
                        detectedDevice = DeviceInfo.DEVICES.BT2000_4_PIN;
                        deviceInfo.ProductCode = detectedDevice.getDeviceCode();
                    } else {
                        deviceInfo.ProductCode = message[58];
                        detectedDevice = deviceInfo.getDeviceCode();
                    }

                }

                Log.v(TAG,"BOOTLOADING Product ID code is " + Integer.toHexString(deviceInfo.ProductCode));

                // Writes the chosen device's code back, so ProductCode matches detectedDevice in
                // every branch. The SAX file is then checked against that device before any packet
                // is queued.
                Dx2e_Programmer.getDeviceInfo().ProductCode = detectedDevice.getDeviceCode();

                // Now process the SAX file
                broadcastUpdate(Dx2eActions.ACTION_SHOW_PROGRESS);

                // Verify the file
                if (MainActivity.upgradeHelper.fileIsValid(detectedDevice)){
                    // Populate the packets into the queue from the upgrade helper
                    prepareSaxPackets(MainActivity.upgradeHelper.getPackets(detectedDevice));

                    // Build function callbacks for the sax packet transmit
                    Runnable packetCounter = new Runnable() {
                        // Shared by every packet item, so it runs once per write, resends
                        // included.
                        @Override
                        public void run() {
                            saxPacketIndex++;
                            Log.v(TAG,"BOOTLOADING - UploadSaxFile packetCount " + saxPacketIndex + " of " + saxPackets.size());
                        }
                    };

                    // Attached to the final GO message; it runs after that write and before the GO
                    // reply is read.
                    Runnable uploadDone = new Runnable() {
                        @Override
                        public void run() {
                            if(isBT2000update){
                                Dx2e_Programmer.bleLayer.doAutoconnect = true;
                                isBT2000update = false;
                                Dx2e_Programmer.bleLayer.AttemptFastReconnect(false);
                            }
                            broadcastUpdate(Dx2eActions.ACTION_UPLOAD_COMPLETE);
                        }
                    };

                    // Add all of the packet send and count increases
                    int packetCount = saxPackets.size();
                    // Counting starts again for each upload; the loop below queues every packet as
                    // its own response-expected item, so the next packet goes only after the
                    // previous one's acknowledgement.
                    saxPacketIndex = 0;
                    for (int i = 0; i < packetCount; i++){
                        FieldUpdate_Protocol packet = saxPackets.get(i);

                        MessageQueueItem item = new MessageQueueItem(packet, true);
                        item.afterWriteAction = packetCounter;
                        messageQueue.add(item);
                    }

                    // Add the final FIELD UPDATE subcommand to the queue.
                    final FieldUpdate_Protocol doneMessage = new FieldUpdate_Protocol(5);
                    // The GO command is queued after the last data packet, so it is sent only once
                    // every packet has been acknowledged.
                    doneMessage.packetType = FieldUpdate_Protocol.START_BYTE_GO;
                    doneMessage.updateCRC();

                    MessageQueueItem itemDone = new MessageQueueItem(doneMessage, true);
                    itemDone.afterWriteAction = uploadDone;
                    messageQueue.add(itemDone);

                } else {
                    // The file can't be resent, so the connection is closed.
                    Log.e(TAG, "Sax file can't be processed.  Closing the connection.");
                    broadcastUpdate(Dx2eActions.ACTION_SAX_CORRUPT);
                    Dx2e_Programmer.bleLayer.disconnect();
                    setComState(COM_STATE.WAITING);
                }
                break;
            case FieldUpdate_Protocol.START_BYTE_ERASE_ENCRYPTED_ACK:
            case FieldUpdate_Protocol.START_BYTE_WRITE_ENCRYPTED_ACK:
            case FieldUpdate_Protocol.START_BYTE_ERASE_ENCRYPTED_DEFAULT_ACK:
            case FieldUpdate_Protocol.START_BYTE_WRITE_ENCRYPTED_DEFAULT_ACK:
                // Progress acknowledgements during the upload
                broadcastUpdate(Dx2eActions.ACTION_UPDATE_PROGRESS);
                // The data packets are acknowledged with these opcodes; each one removes the
                // answered packet, and tendMessageQueue sends the next.
                break;
            case FieldUpdate_Protocol.START_BYTE_BOOTLOADER_DISCOVERY:
                // Trace with an empty queue in STARTUP_RECEIVE: the discovery ACK (no reply
                // expected) and the ID request are appended, skipQueueRemoval keeps both, the ACK
                // is written and dropped, then the ID request goes out and RECEIVE waits for the
                // ID REQ ACK.
                Dx2e_Programmer.getDeviceInfo().DeviceMode = DeviceInfo.DEVICEMODE.BOOTLOADER;

                // Make sure the autoconnect function is turned off
                response = new FieldUpdate_Protocol(0);
                response.packetType = (byte) FieldUpdate_Protocol.START_BYTE_BOOTLOADER_DISCOVERY_ACK;
                response.updateCRC();

                messageQueue.add(new MessageQueueItem(response, false));

                // Ask for the ID
                response = new FieldUpdate_Protocol(5);
                response.packetType = FieldUpdate_Protocol.START_BYTE_ID_REQ;
                response.updateCRC();

                messageQueue.add(new MessageQueueItem(response, true));

                skipQueueRemoval = true;


                Log.v(TAG,"FIELD_UPDATE - START_BYTE_BOOTLOADER_DISCOVERY");
                break;
            default:
                return false;
        }
        return true;
    }

    private boolean processFskMessage(byte[] message) {
        // cast signed byte to be unsigned
        byte tmpByte;
        tmpByte = message[0];

        // FSK replies carry their opcode in byte 0; opcodes not listed return false and lead to a
        // disconnect.
        int opcode = tmpByte & 0xFF;

        DeviceInfo info = Dx2e_Programmer.getDeviceInfo();

        STR_FSK_MESSAGE response;
        switch (opcode) {
            case STR_FSK_MESSAGE.START_BYTE_KEEP_ALIVE_ACK:
                // The ACK also removes the keep-alive from the queue head in handleMessage.
                isKeepAliveComplete = true;
                break;
            case STR_FSK_MESSAGE.START_BYTE_FLASH_SAVE_ACK:
                isSaveFlashComplete = true;
                break;
            case STR_FSK_MESSAGE.START_BYTE_CABLE_DISCOVERY:
                Log.v(TAG, " START_BYTE_CABLE_DISCOVERY");
                // We both defer the ACK and wait for a response to this so we can continue processing
                // Queue up the ACK
                messageQueue.add(new MessageQueueItem(generateBasicFskMessage(STR_FSK_MESSAGE.START_BYTE_CABLE_ACK), false));


                // Ask for the ID
                response = generateBasicFskMessage(STR_FSK_MESSAGE.START_BYTE_ID_REQ);
                // The ACK is written first without a reply; the ID request then waits for
                // START_BYTE_ID_REQ_ACK.
                messageQueue.add(new MessageQueueItem(response, true));

                // The items just queued must stay at the front, as for the bootloader discovery.
                skipQueueRemoval = true;

                // Reaching cable discovery means the device is running its application rather than
                // the bootloader.
                info.DeviceMode = DeviceInfo.DEVICEMODE.VALID_APP;
                break;
            case STR_FSK_MESSAGE.START_BYTE_ID_REQ_ACK:
                Log.i(TAG, "Id Req Ack Received");
                // The serial copy reads bytes 4 to 33, so at least 34 bytes are needed; product,
                // firmware and parameter bytes 6 to 9 are read from inside that same range.
                if (message.length < 34){
                    Log.e(TAG, "Id Req Ack too short: " + message.length + " bytes");
                    return false;
                }
                info.DeviceMode = DeviceInfo.DEVICEMODE.VALID_APP;
                info.ProductCode = message[6];
                info.setFirmwareVersion(message[7], message[8]);
                info.ParameterVersion = message[9];

                System.arraycopy(message, 4,
                        info.SerialNumber, 0,
                        30);

                // Queue the follow-up request
                response = new STR_FSK_MESSAGE();
                response.startByte = STR_FSK_MESSAGE.START_BYTE_SERIAL_REQ;
                // 0x22 is 34, the same length the START_BYTE_SERIAL_ACK check below requires.
                response.packetSize = 0x22;
                response.updateCRC();

                messageQueue.add(new MessageQueueItem(response, true));
                break;
            case STR_FSK_MESSAGE.START_BYTE_BOOTLOAD_MODE_ACK:
                info.DeviceMode = DeviceInfo.DEVICEMODE.BOOTLOADER;
                // move to receive mode now
                // need to sleep here a bit to see the results.
                comSleep(500);

                // After the 500 ms pause the loop waits for the next reply without sending;
                // tendMessageQueue keeps RECEIVE.
                Log.v(TAG,"START_BYTE_BOOTLOAD_MODE_ACK");
                setComState(COM_STATE.RECEIVE);
                break;
            case STR_FSK_MESSAGE.START_BYTE_SERIAL_ACK: // device connected
                // Only the 30 serial bytes at offsets 4 to 33 are used here, hence the 34-byte
                // minimum.
                if (message.length < 34){
                    Log.e(TAG, "Device connected message too short: " + message.length + " bytes");
                    return false;
                }
                System.arraycopy(message, 4,
                        info.SerialNumber, 0,
                        30);

                Log.v(TAG," ACTION_DEVICE_CONNECTED SerialNumber "+new String(message));
                broadcastUpdate(Dx2eActions.ACTION_DEVICE_CONNECTED);
                break;

            case STR_FSK_MESSAGE.START_BYTE_READ_RAM_ACK:
                // Reverse replies are handed to Dx2eRender one at a time, and readState stays
                // REVERSE, so later READ_RAM_ACKs are handled the same way until another read type
                // is set.
                if (readState == READ_TYPE.REVERSE){
                    Dx2eRender saveToReverse = new Dx2eRender();
                    saveToReverse.setReverse(message);
                    broadcastUpdate(Dx2eActions.ACTION_KEEP_ALIVE_RESPONSE);
                } else if (readState == READ_TYPE.CHANNEL_SETTINGS){

                    // The last packet's afterWriteAction sets the flag right after its write and
                    // before its reply is read, so this branch catches exactly that reply. Example
                    // with three read packets: replies one and two are appended with a 100 ms
                    // pause each, packet three is written, the flag goes true, and reply three is
                    // appended and the list of three is delivered.
                    if (paramReadComplete){
                        paramReadComplete = false; // Only want to run the read handler once
                        readDataList.add(message);

                        Dx2eRender saveToRam = new Dx2eRender();
                        if (isRefreshing){
                            isRefreshing = false;
                            Log.v(TAG, "refreshReadPacket readDataList size " + readDataList.size());
                            saveToRam.setRefresh(readDataList);
                            broadcastUpdate(Dx2eActions.ACTION_REFRESH_COMPLETE);
                        } else {
                            Log.v(TAG, "saveReadPacket readDataList size " + readDataList.size());
                            saveToRam.setByte(readDataList);
                            broadcastUpdate(Dx2eActions.ACTION_READ_COMPLETE);
                        }

                        // Emptied so the next read starts with no leftovers.
                        readDataList.clear();
                    } else {
                        readDataList.add(message);
                        Log.v(TAG, "readDataList read_ram_0d "+ comState);
                        comSleep(100);
                    }
                } else if (readState == READ_TYPE.AVC_CHECK){

                    // Check the AV Config value for the preset
                    if (message.length < 5){
                        // Byte 4 holds the value checked below.
                        Log.e(TAG, "AVC read response too short: " + message.length + " bytes");
                        return false;
                    }
                    // Zero sends ACTION_PRESET_VALUE_DETECTED and any other value sends
                    // ACTION_PRESET_VALUES_CLEAR; either way the read type returns to NONE.
                    if ((message[4] & 0xFF) == 0){
                        Log.v(TAG, "AVC doAutoConfig value = " + message[4] + " - initiating wipe");
                        broadcastUpdate(Dx2eActions.ACTION_PRESET_VALUE_DETECTED);
                    } else {
                        Log.v(TAG, "AVC doAutoConfig value is set, no need to do the preset reset");

                        // Now we can go back to the list view
                        broadcastUpdate(Dx2eActions.ACTION_PRESET_VALUES_CLEAR);
                    }

                    readState = READ_TYPE.NONE;
                    Log.v(TAG, "AVC read type processed, setting it back to none");
                }
                break;
            default:
                return false;
        }

        return true;
    }

    private boolean processMessageUI(byte[] message){
        // TODO should do more differentiation between the
        // different types of handling that need to go on here
        if (message == null || message.length <= 0){
            // Rejected input makes handleMessage broadcast ACTION_BAD_PACKET and disconnect.
            return false;
        }

        // Set before dispatch so the handlers can replace it, for example with RECEIVE, and
        // tendMessageQueue only advances when they did not.
        setComState(COM_STATE.PROCESSING_MESSAGE);
        skipQueueRemoval = false;

        byte tmpByte;

        // Grab the first two bytes of data as unsigned values
        tmpByte = message[0];
        int byte0 = tmpByte & 0xFF;
        // -1 can never equal 72, so a one-byte reply always goes down the FSK path.
        int byte1 = -1;
        if (message.length > 1){
            tmpByte = message[1];
            byte1 = tmpByte & 0xFF;
        }

        // Both leading bytes equal to 72 mark a field-update frame, whose opcode is byte 2; three
        // bytes is therefore the minimum.
        if (byte0 == 72 && byte1 == 72)
        {
            if (message.length < 3){
                return false;
            }
            Log.v(TAG, "Message is field update, opcode is " + Integer.toHexString(message[2] & 0xFF));
            // The message is Field Update protocol data
            return processFieldUpdate(message);
        }

        Log.v(TAG, "Message is FSK, opcode is " + Integer.toHexString(message[0] & 0xFF));
        // The message is FSK protocol data
        return processFskMessage(message);
    }

    private STR_FSK_MESSAGE generateBasicFskMessage(int opcode){
        STR_FSK_MESSAGE message = new STR_FSK_MESSAGE();
        // A bare message: only the start byte is set, the payload size is zero, and the CRC is
        // computed over that.
        message.startByte = (char)opcode;
        message.packetSize = 0;
        message.updateCRC();
        return message;
    }
    //endregion

    //region Parameter Helpers
    public void prepareSaxPackets(ArrayList<byte[]> dataPackets){
        Log.v(TAG, "prepareSaxPackets dataPackets size " + dataPackets.size());
        // Replaces any earlier packet list. Each entry's byte 0 becomes the packet type and length
        // minus 3 bytes from offset 1 become the payload, so for a 10-byte entry bytes 1 to 7 are
        // copied and bytes 8 and 9 are left out.
        saxPackets = new ArrayList<>();

        for (int i = 0; i < dataPackets.size(); i++){
            byte[] dataForPacket = dataPackets.get(i);
            FieldUpdate_Protocol saxPacket = new FieldUpdate_Protocol(1);
            saxPacket.packetType = dataForPacket[0];
            // An entry shorter than 3 bytes gives a negative length, which System.arraycopy
            // rejects with IndexOutOfBoundsException.
            System.arraycopy(dataForPacket, 1, saxPacket.payload, 0, (dataForPacket.length - 3));
            saxPacket.updateCRC();

            saxPackets.add(saxPacket);
        }
    }
    //endregion

    //region Communication Static Helpers
    public void setComState(COM_STATE state){
        Log.v(TAG, "Setting state to " + state);
        // Unconditional; any thread may call it and the loop picks the new state up on its next
        // pass.
        this.comState = state;
    }

    public void setComState(COM_STATE state, CommReadWrite.SERVO_READ servoRead, SLIDER slider){
        // Ignored while a read, a transmit or a keep-alive is in progress; in that case the servo
        // and slider values are not stored either, so a later ACK_LESS_DATA uses the previous
        // ones.
        if(comState != COM_STATE.READ_ALL && comState != COM_STATE.TRANSMIT &&
                comState != COM_STATE.KEEP_ALIVE) {
            Log.v(TAG, "Setting state to " + state +" (slider)");
            this.comState = state;
            this.servoState = servoRead;
            this.slider = slider;
        }
    }

    private void setReadType(READ_TYPE type){
        Log.v(TAG, "Setting read type to " + type);
        this.readState = type;
    }

    private void comSleep(int length){
        try {
            // A throwing sleep clears the interrupt status and the exception is only logged, so
            // interrupting the thread does not end the loop; only linkActive does.
            Thread.sleep(length);
        } catch (InterruptedException e) {
            Log.v(TAG, "Sleep interrupted");
        }
    }
    //endregion

    //region Auto Read Channel Setup
    public void readChannelSetupParams(){
        Log.v(TAG, "readChannelSetupParams");
        // The read packets come from a fresh CommReadWrite rather than the field.
        CommReadWrite commReadWrite = new CommReadWrite();
        List<STR_FSK_MESSAGE> messageList = commReadWrite.readPackets();
        for (STR_FSK_MESSAGE m : messageList){
            messageQueue.add(new MessageQueueItem(m, true));
        }
        // Cleared before the last item's action is attached, so only the write of that last packet
        // can mark the read complete.
        paramReadComplete = false;
        messageQueue.get(messageQueue.size() - 1).afterWriteAction = new Runnable() {
            public void run() {
                Log.v(TAG,"Read ackless data complete, paramReadComplete = true");
                paramReadComplete = true;
            }
        };
        // The read type is set before READ_ALL here, so the loop already sees CHANNEL_SETTINGS
        // when the first reply arrives.
        setReadType(READ_TYPE.CHANNEL_SETTINGS);
        setComState(COM_STATE.READ_ALL);
    }

    private void readAcklessData(){
        CommReadWrite commReadWrite = new CommReadWrite();
        // Stops every pending timer, including the keep-alive and reverse poll; when called from
        // resyncRunnable, only that runnable re-posts itself afterwards.
        removeAllCallbacks();
        List<STR_FSK_MESSAGE> messageList = commReadWrite.readPackets();

        for (STR_FSK_MESSAGE m : messageList){
            messageQueue.add(new MessageQueueItem(m, true));
        }

        paramReadComplete = false;
        messageQueue.get(messageQueue.size() - 1).afterWriteAction = new Runnable() {
            public void run() {
                Log.v(TAG,"Read ackless data complete, paramReadComplete = true");
                paramReadComplete = true;
            }
        };
        // The 150 ms pause blocks the calling thread, which is the Handler's thread when
        // resyncRunnable calls this.
        comSleep(150);
        // Sends the completed read down the refresh path, which also clears this flag.
        isRefreshing = true;
        setComState(COM_STATE.READ_ALL);
        setReadType(READ_TYPE.CHANNEL_SETTINGS);
    }
    //endregion

    //region AVC Check
    public void checkAvcCondition(){
        CommReadWrite commReadWrite = new CommReadWrite();
        // Like readAcklessData, this drops every pending timer before queuing the single AVC read.
        removeAllCallbacks();
        messageQueue.add(new MessageQueueItem(commReadWrite.getAvcCheckPacket(), true));

        comSleep(150);
        // The one reply is judged by its byte 4 in the AVC_CHECK branch of processFskMessage.
        setComState(COM_STATE.READ_ALL);
        setReadType(READ_TYPE.AVC_CHECK);
    }
    //endregion

    public void addAcklessMessages(List<STR_FSK_MESSAGE> messages){
        for (STR_FSK_MESSAGE currentMessage : messages){
            // Appends without changing state, so the messages go out only when something later
            // sets TRANSMIT.
            messageQueue.add(new MessageQueueItem(currentMessage, false));
        }
    }

    public void doAcklessWrite(List<STR_FSK_MESSAGE> messages){
        addAcklessMessages(messages);
        // The action attaches to whatever item is last after the append, which is the final
        // message of this batch.
        messageQueue.get(messageQueue.size() - 1).afterWriteAction = new Runnable() {
            @Override
            public void run() {
                // Runs on the comm thread after the last message has been written; the flash save
                // is tried 200 ms later under the guard in flashRunnableAfterWrite.
                handler.postDelayed(flashRunnableAfterWrite, 200);
                // Runs on the loop thread after the last write; the flash save is tried 200 ms
                // later under the guard in flashRunnableAfterWrite.
                broadcastUpdate(Dx2eActions.WRITE_COMPLETE);
            }
        };
        // Starts sending at once, replacing whatever state was current.
        setComState(COM_STATE.TRANSMIT);
    }
}
