/*
 * Holds one surface model as a tree of inner serializable structs, rooted in a channel processor
 * (CP) and a set of six telemetry settings. The constructors build default nested objects, and the
 * copy constructors duplicate only selected fields. Many struct types only allocate a fixed-size
 * asByte buffer and return it from getBytes. Stru_Abs packs and unpacks its fields against that
 * buffer, while Stru_Servo and Stru_Input_Data decode packets through Dx2eRender. Those decoded
 * values go into the shared static Dx2eRender.channelList or are compared with the registerStruct
 * of a new Model.
 */
package org.syridor.dx2e_programmer.models;

import java.io.Serializable;

import org.syridor.dx2e_programmer.Dx2e_Programmer;
import org.syridor.dx2e_programmer.comm_ble.Dx2eRender;
import org.syridor.dx2e_programmer.customodel.ChannelSettingsModel;
import org.syridor.dx2e_programmer.dx2eutils.Log;

/**
 * Every struct below is a non-static inner class, so each instance keeps a reference to an
 * enclosing Structs_Surface, and serializing a struct also serializes that enclosing object.
 */
public class Structs_Surface implements Serializable {
	private static final long serialVersionUID = 1L;

	public CP channelProcessor;

	public TelemetryData telemetryData;

	/**
	 * Creates a CP whose seven servo and seven digital slots are filled, plus a TelemetryData
	 * whose six settings get their per-index defaults.
	 */
	public Structs_Surface() {
		channelProcessor = new CP();
		telemetryData = new TelemetryData();
	}

	/**
	 * The result shares no servo, digital or telemetry objects with the source, but only the
	 * fields the nested copy constructors handle carry over; every other CP field keeps its
	 * default.
	 */
	public Structs_Surface(Structs_Surface structs_Surface) {
		channelProcessor = new CP(structs_Surface.channelProcessor);
		telemetryData = new TelemetryData(structs_Surface.telemetryData);
	}

	public class TelemetrySettings implements Serializable {
		/**
		 * The index picks the default maxRange; for example, index 3 gives 10000. Field
		 * initializers run before this body, so the switch overrides their 0, and an index outside
		 * 0..5 leaves maxRange at 0.
		 */
		public TelemetrySettings(int i) {
			switch (i) {
			case 0:
				maxRange = 12;
				break;
			case 1:
				maxRange = 10;
				break;
			case 2:
				maxRange = 50;
				break;
			case 3:
				maxRange = 10000;
				break;
			case 4:
				maxRange = 212;
				break;
			case 5:
				maxRange = 50;
				break;
			}
		}

		/**
		 * Copies all eight fields, so the copy can be edited without touching the source.
		 */
		public TelemetrySettings(TelemetrySettings telemetrySettings) {
			maxRange = telemetrySettings.maxRange;
			alarmLow = telemetrySettings.alarmLow;
			alarmHigh = telemetrySettings.alarmHigh;
			impRollOut = telemetrySettings.impRollOut;
			metricRollOut = telemetrySettings.metricRollOut;
			pollCount = telemetrySettings.pollCount;
			display = telemetrySettings.display;
			alarm = telemetrySettings.alarm;
		}

		public float maxRange = 0;
		public float alarmLow = 0;
		public float alarmHigh = 0;
		public float metricRollOut = 3.8f;
		public float impRollOut = 1.5f;
		public int pollCount = 2;
		public int display = 1;
		public int alarm = 1;
	}

	public class TelemetryData implements Serializable {
		private static final long serialVersionUID = 1L;

		public TelemetryData() {
			// The array field is initialized before this body runs, so each of the six slots
			// exists to be filled here with the defaults for its index.
			for (int i = 0; i < telemetrySettings.length; i++) {
				telemetrySettings[i] = new TelemetrySettings(i);
			}
		}

		public TelemetryData(TelemetryData telemetryData) {
			// this() fills every slot first, then each slot is replaced by a copy. The loop runs
			// to the source array's length, which is 6 unless the public field was reassigned.
			this();
			for (int i = 0; i < telemetryData.telemetrySettings.length; i++) {
				telemetrySettings[i] = new TelemetrySettings(
						telemetryData.telemetrySettings[i]);
			}
		}

		public TelemetrySettings telemetrySettings[] = new TelemetrySettings[6];

	}

	/**
	 * setBytes has an empty body, so asByte keeps its six zero bytes unless a caller assigns it
	 * directly. getBytes hands out that same array, so writes into it change this object.
	 */
	public class Stru_ValSwitch implements Serializable {
		private static final long serialVersionUID = 1L;

		byte value[] = new byte[5];
		byte otfID;

		public byte asByte[] = new byte[6];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	}

	/**
	 * None of the named fields are read from or written to asByte; only the 16-byte buffer is
	 * exposed.
	 */
	public class Stru_Traction implements Serializable {
		private static final long serialVersionUID = 1L;

		byte otfID;
		short rampRate[] = new short[5];
		byte conditionID;
		short activepositions;
		short cutOffPct;

		public byte asByte[] = new byte[16];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_Thrcut implements Serializable {
		private static final long serialVersionUID = 1L;

		byte conditionID;
		short activebyteitions;
		short percent;
		short rampspeed;

		public byte asByte[] = new byte[7];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	/**
	 * Only subTrim, the two travel limits and reverse are public, and they are the only fields the
	 * copy constructor and isDataSame use.
	 */
	public class Stru_Servo implements Serializable {
		private static final long serialVersionUID = 1L;

		short _short[] = new short[5];
		public short subTrim;
		short shortDown[] = new short[5];
		public short travelLimitLow;
		public short travelLimitHigh;
		short absLimitLow;
		short absLimitHigh;
		byte conditionID;
		short activebyteitions;
		byte sourceID;
		byte shortMode;
		short shortOutputValue;
		byte otfID;
		byte trimID;
		public byte reverse;
		byte pulse;
		int vSource;
		public byte asByte[] = new byte[86];

		Stru_Curve balance;
		short byteition;
		byte as3xFlag;
		byte useManualName;
		byte name;

		public byte[] getBytes() {
			return asByte;
		}

		/**
		 * Decodes channel i from the packet and checks it field by field against servo i of the
		 * registered struct, returning false at the first mismatch. It returns true when
		 * everything matches, when the struct or its CP is null, or when a NullPointerException is
		 * caught. An i outside 0..6 throws ArrayIndexOutOfBoundsException, which is not caught.
		 */
		public boolean isDataSame(byte[] data, int i) {

			// Compare the decoded servo values with the registered model's
			Dx2eRender render = new Dx2eRender();
			ChannelSettingsModel theModel = render.setByteToViewMembers(data, i);
			Structs_Surface rs = new Model("", 0, 0).registerStruct;
			if (rs != null && rs.channelProcessor != null){
				try {
				Stru_Servo servoObj = rs.channelProcessor.servo[i];

					// Getter values become int and are then narrowed to short, so only their low
					// 16 bits are compared; for example, 70000 becomes 4464.
					if(servoObj.subTrim != (short) (int) theModel.getResetSubTrim())
						return false;
	
					if (servoObj.subTrim != (short) (int) theModel.getResetSubTrim()) {
						return false;
					}
	
					if (servoObj.travelLimitLow != (short) (int) theModel
							.getResetLowTravelLimit()) {
						return false;
					}
	
					if (servoObj.travelLimitHigh != (short) (int) theModel
							.getResetHighTravelLimit()) {
						return false;
					}
	
					// reverse is compared as a byte, so the getter's value is narrowed to its low
					// 8 bits before the test.
					if (servoObj.reverse != (byte) theModel.getIsReverse()) {
						return false;
					}
	

				}catch(NullPointerException e)
				{}
			}

			return true;
		}

		/**
		 * Appends only the first decoded model to the shared channel list and adopts the caller's
		 * packet array as asByte. It does not change subTrim, the travel limits or reverse.
		 */
		public void setReadPackets(byte[] packet) {

			Dx2eRender render = new Dx2eRender();
			ChannelSettingsModel theModel[] = render
					.setReadPacket1(packet);
			
			Dx2eRender.channelList.add(theModel[0]);

			asByte = packet;
		}

		/**
		 * Every call appends one more entry to the shared list, so decoding the same channel twice
		 * leaves two entries. The logged fields are not updated here, so they show earlier values.
		 */
		public void setBytes(byte[] packet, int i) {
			Dx2eRender render = new Dx2eRender();
			ChannelSettingsModel theModel = render.setByteToViewMembers(packet, i);
			Dx2eRender.channelList.add(theModel);
			
		
			asByte = packet;
			
			Log.v("Stru_Servo","Servo "+i);
			Log.v("Stru_Servo",
					"reverse " + reverse);

			Log.v("Stru_Servo", 
					"subTrim " + subTrim);

			Log.v("Stru_Servo",
					"travelLimitLow " + travelLimitLow);

			Log.v("Stru_Servo",
					"travelLimitHigh " + travelLimitHigh);
			
			
		
		}
		/**
		 * Updates only reverse from the decoded packet and adds nothing to the channel list.
		 * reverse is set before the save call runs.
		 */
		public void setStatusBytes(byte[] packet, int i) {
			Dx2eRender render = new Dx2eRender();
			ChannelSettingsModel theModel = render.setByteToViewMembers(packet, i);
			reverse = (byte) theModel.getIsReverse();
			
			asByte = packet;
			
			Log.v("Stru_Servo","Servo "+i);
			Log.v("Stru_Servo",
					"reverse " + reverse);

			Log.v("Stru_Servo", 
					"subTrim " + subTrim);

			Log.v("Stru_Servo",
					"travelLimitLow " + travelLimitLow);

			Log.v("Stru_Servo",
					"travelLimitHigh " + travelLimitHigh);
			
			Dx2e_Programmer.getInstance().modelCache.saveModelManager();
			
		}
		public Stru_Servo() {

		}

		/**
		 * Copies the four public servo values only; asByte and the other fields stay at their
		 * defaults.
		 */
		public Stru_Servo(Stru_Servo servo) {
			subTrim = servo.subTrim;
			travelLimitLow = servo.travelLimitLow;
			travelLimitHigh = servo.travelLimitHigh;
			reverse = servo.reverse;
		}
	}

	public class Stru_Ross implements Serializable {
		private static final long serialVersionUID = 1L;

		byte conditionID;
		short activebyteitions;

		public byte asByte[] = new byte[3];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_Pmix implements Serializable {
		private static final long serialVersionUID = 1L;

		byte outChan;
		byte conditionID;
		byte trimID;
		byte shortID;
		Stru_Curve curve;
		Stru_ComboSW combo;
		int activebyteitions;

		public byte asByte[] = new byte[48];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_Moa implements Serializable {
		private static final long serialVersionUID = 1L;

		short rearRate[] = new short[5];
		byte otfID;
		byte conditionID;
		short activebyteitions;

		public byte asByte[] = new byte[14];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_Input_Trim implements Serializable {
		private static final long serialVersionUID = 1L;

		long trimIncrementMask;
		long trimDecrementMask;
		byte trimRepeat;
		byte trimNextRepeat;
		byte trimRepeatReload;
		byte trimNextRepeatReload;
		byte trimNextDelta;
		byte trimMinRepeat;
		byte trimMode;
		short trimOldOutputValue;
		byte trimCtrl;
		Stru_Input_Data input_data;

		/**
		 * Each of these per-trim arrays has five entries, the same count as the five-element
		 * arrays in the servo, rates and curve structs.
		 */
		short trimClicks[] = new short[5];
		short trimMaxClicks[] = new short[5];
		byte trimStepSize[] = new byte[5];

		public byte asByte[] = new byte[62];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_Input_Digital implements Serializable {
		private static final long serialVersionUID = 1L;

		byte toggle;
		public Stru_Input_Data input_data;

		public byte asByte[] = new byte[9];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}

		public Stru_Input_Digital() {
			input_data = new Stru_Input_Data();
		}

		public Stru_Input_Digital(Stru_Input_Digital digital) {
			input_data = new Stru_Input_Data(digital.input_data);
		}
	};

	public class Stru_Input_Data implements Serializable {
		private static final long serialVersionUID = 1L;

		short adcValue;
		public short pos0;
		public short pos1;
		public short pos2;

		public byte asByte[] = new byte[8];

		/**
		 * Writes the decoded high, medium and low throttle-limiter values into entry 0 of the
		 * shared channel list. The list must already hold an entry, or get(0) throws
		 * IndexOutOfBoundsException. pos0 to pos2 and asByte are not set here.
		 */
		public void setBytes(byte data[]) {
			// Read throttle limiter data
			Dx2eRender render = new Dx2eRender();
			ChannelSettingsModel theModel = render.setThrottleLimiterBytesToViewMembers(data);
			ChannelSettingsModel channelObject = Dx2eRender.channelList.get(0);
			channelObject.setResetHighThrottleLimitter(theModel.getResetHighThrottleLimitter());
			channelObject.setResetMediumThrottleLimitter(theModel.getResetMediumThrottleLimitter());
			channelObject.setResetLowThrottleLimitter(theModel.getResetLowThrottleLimitter());
			// Puts the same object back at index 0; its fields were already updated in place
			// above.
			Dx2eRender.channelList.set(0, channelObject);
			Log.v("Stru_Input_Data","pos0 "+theModel.getResetHighThrottleLimitter());
			Log.v("Stru_Input_Data","pos1 "+theModel.getResetMediumThrottleLimitter());
			Log.v("Stru_Input_Data","pos2 "+theModel.getResetLowThrottleLimitter());

		}

		byte[] getBytes() {
			return asByte;
		}

		/**
		 * Copies the three positions; adcValue and asByte keep their defaults.
		 */
		public Stru_Input_Data(Stru_Input_Data input_data) {
			pos0 = input_data.pos0;
			pos1 = input_data.pos1;
			pos2 = input_data.pos2;
		}

		public Stru_Input_Data() {

		}

		/**
		 * Always checks digital slot 3 of the registered struct, matching pos0, pos1 and pos2 to
		 * the high, medium and low limiter values. It returns true if that slot is null, if the
		 * registered struct or its CP is null, or if a NullPointerException occurs.
		 */
		public boolean isDataSame(byte[] data) {
			// Read throttle limiter data
			Dx2eRender render = new Dx2eRender();
			ChannelSettingsModel theModel = render.setThrottleLimiterBytesToViewMembers(data);
			Structs_Surface rs = new Model("", 0, 0).registerStruct;
			if (rs != null && rs.channelProcessor != null){
				try {
				Stru_Input_Digital digital = rs.channelProcessor.digital[3];
				if(digital != null){
					Stru_Input_Data digitalInputData = digital.input_data;
	
					if (digitalInputData.pos0 != (short) (int) theModel.getResetHighThrottleLimitter()) {
						return false;
					}
	
					if (digitalInputData.pos1 != (short) (int) theModel.getResetMediumThrottleLimitter()) {
						return false;
					}
	
					if (digitalInputData.pos2 != (short) (int) theModel.getResetLowThrottleLimitter()) {
						return false;
					}
				}
				}catch(NullPointerException e)
				{
					// The exception is swallowed after its trace is refreshed, and execution falls
					// through to return true.
					e.fillInStackTrace();
				}
			}

			return true;

		}
	};

	public class Stru_Idle_Up implements Serializable {
		private static final long serialVersionUID = 1L;

		byte conditionID;
		short activebyteitions;
		short value;

		public byte asByte[] = new byte[5];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_DriveMode implements Serializable {
		private static final long serialVersionUID = 1L;

		byte priorityMode[] = new byte[3];
		short priorityModeActivebyteitions;
		byte switch_a;
		byte switch_b;
		byte switch_c;
		byte switch_d;
		short activebyteitions;
		/**
		 * Five rows of ten output bytes: 50 bytes of the 62-byte buffer.
		 */
		byte outputTable[][] = new byte[5][10];

		public byte asByte[] = new byte[62];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	/**
	 * The 30-byte buffer equals the size of points plus seven x and seven y shorts (2 + 14 + 14),
	 * but nothing here copies between them.
	 */
	public class Stru_Curve implements Serializable {
		private static final long serialVersionUID = 1L;

		short points;
		short x[] = new short[7];
		short y[] = new short[7];

		public byte asByte[] = new byte[30];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_ComboSW implements Serializable {
		private static final long serialVersionUID = 1L;

		short activebyteitions1;
		short activebyteitions2;
		byte conditionID1;
		byte conditionID2;
		short relation;

		public byte asByte[] = new byte[8];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_Chan_Rates implements Serializable {
		private static final long serialVersionUID = 1L;

		short rates[][] = new short[5][2];
		short overrideActivebyteition;
		byte overrideID;
		byte overrideRate;
		byte otfID;
		byte conditionID;
		short activebyteitions;

		public byte asByte[] = new byte[28];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_Chan_Curves implements Serializable {
		private static final long serialVersionUID = 1L;

		byte assignedCurve[] = new byte[5];
		short rate[] = new short[5];
		/**
		 * The five curve slots start null and no code here fills them.
		 */
		Stru_Curve curve[] = new Stru_Curve[5];
		byte shortID;
		byte trimmerID;
		byte delay;
		byte conditionID;
		int activebyteitions;
		byte trimActiveMAsk;

		public byte asByte[] = new byte[172];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_Aws_Dm {
		private static final long serialVersionUID = 1L;

		Stru_Curve curve[] = new Stru_Curve[2];
		byte trimMatch[] = new byte[4];
		byte awsMode;

		public byte asByte[] = new byte[65];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_Aws implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * The five dmData slots start null.
		 */
		Stru_Aws_Dm dmData[] = new Stru_Aws_Dm[5];
		byte conditionalID;
		short activebyteitoins;

		public byte asByte[] = new byte[334];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_AVC implements Serializable {
		private static final long serialVersionUID = 1L;

		byte doAutoConfig;
		Stru_ValSwitch throttleGain;
		Stru_ValSwitch steeringGain;
		Stru_ValSwitch steeringPriority;
		byte conditionID;
		short activebyteition;
		public byte asByte[] = new byte[28];

		void setBytes(byte data[]) {

		}

		byte[] getBytes() {
			return asByte;
		}
	};

	public class Stru_Abs implements Serializable {
		private static final long serialVersionUID = 1L;

		byte pulses[] = new byte[5];
		byte delay[] = new byte[5];
		short point[] = new short[5];
		short width[] = new short[5];
		byte conditionID;
		short activebyteitions;
		public byte asByte[] = new byte[33];

		/**
		 * Layout: byte 0 is conditionID, bytes 1-2 are activebyteitions, 3-7 are pulses, 8-12 are
		 * delay, 13-22 are points and 23-32 are widths, 33 bytes in all. Shorter data throws
		 * ArrayIndexOutOfBoundsException. asByte becomes the caller's array, so a later getBytes
		 * writes into it.
		 */
		void setBytes(byte data[]) {
			asByte = data;
			conditionID = data[0];
			// Masking undoes sign extension. For example, bytes 0x12 and (byte)0xF0 give 0x12F0 =
			// 4848; without the 0xff mask, 0xF0 would widen to 0xFFFFFFF0 and the result would be
			// -16.
			activebyteitions = (short) (data[1] << 8 & 0xff00 | data[2] & 0xff);
			int offset = 3;
			System.arraycopy(asByte, offset, pulses, 0, pulses.length);
			offset += pulses.length;
			System.arraycopy(asByte, offset, delay, 0, delay.length);
			offset += delay.length;
			// Short values take two bytes each, high byte first
			for (int j = 0; j < point.length; j++) {
				point[j] = (short) (asByte[offset] << 8 & 0xff00 | asByte[offset + 1] & 0xff);
				offset += 2;
			}
			for (int j = 0; j < width.length; j++) {
				width[j] = (short) (asByte[offset] << 8 & 0xff00 | asByte[offset + 1] & 0xff);
				offset += 2;
			}

		}

		/**
		 * Writes the fields back into asByte in the same order setBytes reads them, so a round
		 * trip returns the same 33 bytes. If setBytes installed a shorter array, this throws.
		 */
		byte[] getBytes() {
			asByte[0] = conditionID;
			int offset = 1;
			// The short widens to int before masking. For -16 (0xFFF0), this stores 0xFF, then the
			// next line stores 0xF0.
			asByte[offset++] = (byte) ((activebyteitions & 0xFF00) >> 8);
			asByte[offset++] = (byte) (activebyteitions & 0x00FF);
			System.arraycopy(pulses, 0, asByte, offset, pulses.length);
			offset += pulses.length;
			System.arraycopy(delay, 0, asByte, offset, delay.length);
			offset += delay.length;
			// Short values take two bytes each, high byte first
			for (short value : point) {
				asByte[offset++] = (byte) ((value & 0xFF00) >> 8);
				asByte[offset++] = (byte) (value & 0x00FF);
			}
			for (short value : width) {
				asByte[offset++] = (byte) ((value & 0xFF00) >> 8);
				asByte[offset++] = (byte) (value & 0x00FF);
			}
			return asByte;
		}
	};

	/**
	 * Only servo and digital are filled by the constructors; analog, trim, pMix, the curves, rates
	 * and the single struct fields stay null. asByte is a 3510-byte buffer that setBytes leaves
	 * untouched.
	 */
	public class CP implements Serializable {
		private static final long serialVersionUID = 1L;

		public byte type;
		public byte subTypeA;
		public byte subTypeB;
		public byte subTypeC;
		public byte subTypeD;
		public byte frameRate;
		public byte serialProtocol;
		public byte dualBreakOn;
		public byte rfAllowMask;
		public Stru_Input_Data analog[] = new Stru_Input_Data[12];

		public byte trimMode;
		public byte trimID[] = new byte[7];

		public Stru_Idle_Up surfIdleUp;

		public Stru_Input_Trim trim[] = new Stru_Input_Trim[15];

		public Stru_Pmix pMix[] = new Stru_Pmix[16];

		public Stru_AVC surfAvc;

		public Stru_Moa surfMoa;

		public byte surfBrkTrimId;

		public Stru_Chan_Curves chanCurves[] = new Stru_Chan_Curves[2];
		public Stru_Aws surfAws;
		public Stru_Abs surfAbs;
		public Stru_Ross surfRoss;
		public Stru_Thrcut thrCut;
		public Stru_Traction surfTraction;
		public short dModeshort[] = new short[5];
		public int trimTypeMask;
		public byte surfDualSteeringOn;
		public byte getSurfDualThrottleOn;
		public Stru_Chan_Rates surfChanRates[] = new Stru_Chan_Rates[3];

		public Stru_DriveMode driveMode;

		public byte asByte[] = new byte[3510];

		public byte thrTrimRev;

		public Stru_Servo servo[] = new Stru_Servo[7];

		public Stru_Input_Digital digital[] = new Stru_Input_Digital[7];

		public void setBytes(byte data[]) {

		}

		public byte[] getBytes() {
			return asByte;
		}

		public CP() {
			// One loop fills both arrays because servo and digital each have seven slots;
			// shrinking digital alone would make this loop throw.
			for (int i = 0; i < servo.length; i++) {
				servo[i] = new Stru_Servo();
				digital[i] = new Stru_Input_Digital();
			}
		}

		public CP(CP cP) {
			// this() first builds fresh servos and digital inputs, which are then replaced by
			// copies. Any null entry in the source throws NullPointerException.
			this();
			for (int i = 0; i < servo.length; i++) {
				servo[i] = new Stru_Servo(cP.servo[i]);
				digital[i] = new Stru_Input_Digital(cP.digital[i]);
			}
		}
	};

}
