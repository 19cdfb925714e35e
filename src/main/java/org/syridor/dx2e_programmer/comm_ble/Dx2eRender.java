/*
 * Decodes byte packets read over BLE into a static staging InMemoryModel and can then copy the
 * decoded values into the application's current model. setRefresh and setByte hand the first three
 * or four packets of a message list to decodePacket1–4 in order. Each decoder reads values at
 * fixed offsets, with 16-bit values split across two bytes three apart and joined by translate.
 * setRefresh then copies servo, throttle limiter and aux switch values from readModel into
 * Dx2e_Programmer.getModel() and saves them, while setByte only refreshes readModel.
 */
package org.syridor.dx2e_programmer.comm_ble;

import java.util.ArrayList;
import java.util.List;

import org.syridor.dx2e_programmer.Dx2e_Programmer;
import org.syridor.dx2e_programmer.customodel.ChannelSettingsModel;
import org.syridor.dx2e_programmer.dx2eutils.Log;
import org.syridor.dx2e_programmer.models.inMemoryModel.InMemoryModel;

public class Dx2eRender {
    public static List<ChannelSettingsModel> channelList = new ArrayList<>();
    /**
     * Static, so every Dx2eRender instance decodes into and copies from the same staging model,
     * which holds whatever the last decoded packets set.
     */
    public static InMemoryModel readModel = new InMemoryModel();

    public ChannelSettingsModel[] setReadPacket1(byte[] bytes){
        return null;
    }

    public ChannelSettingsModel setByteToViewMembers(byte[] bytes, int channel){
        return null;
    }
    /**
     * Only servos 0 and 1 are set, from bytes 4 and 7, and any nonzero byte means reversed;
     * nothing happens when no application model is loaded.
     */
    public void setReverse(byte []bytes){
        //read boolean switch from bytes and set model here
        InMemoryModel inMemoryModel = Dx2e_Programmer.getModel();
        if (inMemoryModel != null){
            inMemoryModel.servos[0].reverse = (bytes[4]& 0xFF) != 0;
            inMemoryModel.servos[1].reverse = (bytes[7]& 0xFF) != 0;
        }

    }
    public ChannelSettingsModel setThrottleLimiterBytesToViewMembers(byte[] bytes){
        return null;
    }
    public void setRefresh(List<byte[]> listOfByteMsgs){
        Log.v("Dx2eRender","setRefresh");

        InMemoryModel inMemoryModel = Dx2e_Programmer.getModel();

        try{
            // Servo and throttle limiter values span packets 1–3, so a null or shorter list ends
            // the BLE connection instead of being decoded.
            if (listOfByteMsgs == null || listOfByteMsgs.size() < 3) {
                Log.e("Dx2eRender", "The packet list is either null or has too few messages");
                Dx2e_Programmer.bleLayer.AbortConnection();
            }else {
                this.decodePacket1(listOfByteMsgs.get(0));
                this.decodePacket2(listOfByteMsgs.get(1));
                this.decodePacket3(listOfByteMsgs.get(2));
                // Aux switch data comes only in the optional fourth packet, so without it the
                // application model keeps its previous aux switch values.
                if (listOfByteMsgs.size()>3 && inMemoryModel != null) {
                    this.decodePacket4(listOfByteMsgs.get(3));
                    // update the local view model with the new config values
                    for (int i = 0; i < inMemoryModel.auxSwitch.positions.length; i++) {
                        inMemoryModel.auxSwitch.positions[i] = readModel.auxSwitch.positions[i];
                    }
                    inMemoryModel.auxSwitch.trimType = readModel.auxSwitch.trimType;
                }
                if (inMemoryModel != null) {
                    // The loop is bounded by the application model's servo array, so readModel
                    // needs at least as many servos.
                    for (int index = 0; index < inMemoryModel.servos.length; index++) {
                        inMemoryModel.servos[index].reverse = readModel.servos[index].reverse;
                        inMemoryModel.servos[index].travelLimitLow = readModel.servos[index].travelLimitLow;
                        inMemoryModel.servos[index].travelLimitHigh = readModel.servos[index].travelLimitHigh;
                        inMemoryModel.servos[index].subTrim = readModel.servos[index].subTrim;
                    }
                    inMemoryModel.throttleLimiter.high = readModel.throttleLimiter.high;
                    inMemoryModel.throttleLimiter.medium = readModel.throttleLimiter.medium;
                    inMemoryModel.throttleLimiter.low = readModel.throttleLimiter.low;
                    //persist the latest model changes
                    Dx2e_Programmer.getInstance().modelCache.saveModelManager();
                }
            }}
        catch (NullPointerException e){

        }
    }
    public void setByte(List<byte[]> listOfByteMsgs){
        Log.v("Dx2eRender","setByte");
        // A list of one or two packets throws IndexOutOfBoundsException partway through, which is
        // caught, so readModel ends up with new values from the earlier packets and old values for
        // the rest.
        if (listOfByteMsgs != null && listOfByteMsgs.size() > 0){
            try {
                this.decodePacket1(listOfByteMsgs.get(0));
                this.decodePacket2(listOfByteMsgs.get(1));
                this.decodePacket3(listOfByteMsgs.get(2));
                if (listOfByteMsgs.size()>3) {
                    this.decodePacket4(listOfByteMsgs.get(3));
                }
            }
            catch (IndexOutOfBoundsException e){

            }
        }
    }
    //packet 1 contains all servo 1-5 sub trim and travel limit high percent values
    private void decodePacket1(byte[] packet){
        // Each value sits in a six-byte slot starting at offset 4, with its low byte at the slot
        // start and its high byte three bytes later, so servo n uses bytes 4+6n and 7+6n; the high
        // travel limits continue the same stride from offset 34.
        this.readModel.servos[0].subTrim =translate(packet[4],packet[7]);
        this.readModel.servos[1].subTrim =translate(packet[10],packet[13]);
        this.readModel.servos[2].subTrim =translate(packet[16],packet[19]);
        this.readModel.servos[3].subTrim =translate(packet[22],packet[25]);
        this.readModel.servos[4].subTrim =translate(packet[28],packet[31]);
        this.readModel.servos[0].travelLimitHigh = translate(packet[34],packet[37]);
        this.readModel.servos[1].travelLimitHigh = translate(packet[40],packet[43]);
        this.readModel.servos[2].travelLimitHigh = translate(packet[46],packet[49]);
        this.readModel.servos[3].travelLimitHigh = translate(packet[52],packet[55]);
        this.readModel.servos[4].travelLimitHigh = translate(packet[58],packet[61]);
    }

    // - Packet 2 contains all servos 1-5 travel limit low and reverse values
    private void decodePacket2(byte[] packet){
        this.readModel.servos[0].travelLimitLow = translate(packet[4],packet[7]);
        this.readModel.servos[1].travelLimitLow = translate(packet[10],packet[13]);
        this.readModel.servos[2].travelLimitLow = translate(packet[16],packet[19]);
        this.readModel.servos[3].travelLimitLow = translate(packet[22],packet[25]);
        this.readModel.servos[4].travelLimitLow = translate(packet[28],packet[31]);

        // Reverse flags are single bytes spaced three apart from offset 34, unlike the six-byte
        // slots above.
        this.readModel.servos[0].reverse = (packet[34]& 0xFF) != 0;
        this.readModel.servos[1].reverse = (packet[37]& 0xFF) != 0;
        this.readModel.servos[2].reverse = (packet[40]& 0xFF) != 0;
        this.readModel.servos[3].reverse = (packet[43]& 0xFF) != 0;
        this.readModel.servos[4].reverse = (packet[46]& 0xFF) != 0;
    }

    //Packet 3 contains the Throttle Limiter HIGH, Medium and low values
    private void decodePacket3(byte[] packet){
        this.readModel.throttleLimiter.high = translate(packet[4],packet[7]);
        this.readModel.throttleLimiter.medium = translate(packet[10],packet[13]);
        this.readModel.throttleLimiter.low = translate(packet[16],packet[19]);
    }

    // - Packet 4 has aux switch position values 1-5 and the trim type
    private void decodePacket4(byte[] packet){
        this.readModel.auxSwitch.positions[0] = translate(packet[4], packet[7]);
        this.readModel.auxSwitch.positions[1] = translate(packet[10],packet[13]);
        this.readModel.auxSwitch.positions[2] = translate(packet[16],packet[19]);
        this.readModel.auxSwitch.positions[3] = translate(packet[22],packet[25]);
        this.readModel.auxSwitch.positions[4] = translate(packet[28],packet[31]);

        // Trim type is one unsigned byte, so it ranges from 0 to 255.
        this.readModel.auxSwitch.trimType = packet[34] & 0xFF;
    }

    private short translate(byte b1, byte b2){
        // b1 is the low byte and b2 the high byte, and masking with 0xFF stops sign extension; for
        // example, b1=0x10 and b2=0x01 give 0x0110 = 272 before getValue.
        return this.getValue((short)((( b2 & 0xFF ) << 8 )| (b1 & 0xFF)));
    }

    // two's complement conversion of a negative value
    private short getValue(short negTemp){
        short temp = 1;
        short inverse = 0;
        short positiveEquivalent = 0;
        short result =0 ;

        if((negTemp & 0x80) == 1){
            inverse = (short)~negTemp;
            positiveEquivalent = (short)(inverse + temp);
            result = (short) (positiveEquivalent * -1);
        } else{
            result =  negTemp;
        }

        return result;
    }
}
