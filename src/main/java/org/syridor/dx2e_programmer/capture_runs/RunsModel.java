/*
 * Holds one captured run as a plain mutable bean: descriptive text about the model and its parts,
 * the capture time, duration, unit type and position, six peak float readings, and nested RPMModel
 * and QOSModel objects. Every setter stores its argument as given with no validation, and every
 * getter returns the stored value unchanged, so the class carries no logic or shared state of its
 * own.
 */
package org.syridor.dx2e_programmer.capture_runs;

import org.syridor.dx2e_programmer.customodel.QOSModel;
import org.syridor.dx2e_programmer.customodel.RPMModel;

/**
 * One captured run as stored in the .srd file. Each field has a matching JSON key in
 * RunsMarshalling. A new field is persisted only if it is added to both writeRunsModel and readRuns.
 */
public class RunsModel {
    /**
     * Text fields start as empty strings, so a run built by the default constructor returns a
     * non-null value from each text getter until a setter is passed null.
     */
    private String modelName = "";
    private boolean isShared;
    private String captureStartTime = "";
    private String duration = "";
    /**
     * No range is enforced here; any int is stored, and a run whose unit type was never set
     * reports 0.
     */
    private int unitType;
    /**
     * Both coordinates default to 0.0, so a run whose position was never set looks the same as one
     * recorded at latitude 0, longitude 0.
     */
    private double latitude, longitude;
    private String modelType = "";
    private String motorType = "";
    private String ESCType = "";
    private String batteryType = "";
    private String gearRatio = "";

    /**
     * These six float readings default to 0.0f and, like every other field, accept any value,
     * including negative numbers or NaN.
     */
    private float rollOut;
    private float dpVoltageMax;
    private float rxVoltageMax;
    private float speedMax;
    private float tachoMax;
    private float tempMax;
    /**
     * Unlike the text fields, the two nested models start as null and stay null until their
     * setters run, so callers of getRpmModel and getQosModel must handle null.
     */
    private RPMModel rpmModel;
    private QOSModel qosModel;
    
    public float getRollOut() {
		return rollOut;
	}


	public void setRollOut(float rollOut) {
		this.rollOut = rollOut;
	}


	public float getDpVoltageMax() {
		return dpVoltageMax;
	}


	public void setDpVoltageMax(float dpVoltageMax) {
		this.dpVoltageMax = dpVoltageMax;
	}


	public float getRxVoltageMax() {
		return rxVoltageMax;
	}


	public void setRxVoltageMax(float rxVoltageMax) {
		this.rxVoltageMax = rxVoltageMax;
	}


	public float getSpeedMax() {
		return speedMax;
	}


	public void setSpeedMax(float speedMax) {
		this.speedMax = speedMax;
	}


	public float getTachoMax() {
		return tachoMax;
	}


	public void setTachoMax(float tachoMax) {
		this.tachoMax = tachoMax;
	}


	public float getTempMax() {
		return tempMax;
	}


	public void setTempMax(float tempMax) {
		this.tempMax = tempMax;
	}


	public String getCaptureStartTime() {
        return captureStartTime;
    }

    public void setCaptureStartTime(String captureStartTime) {
        this.captureStartTime = captureStartTime;
    }

    public RPMModel getRpmModel() {
        return rpmModel;
    }

    public void setRpmModel(RPMModel rpmModel) {
        this.rpmModel = rpmModel;
    }

    public QOSModel getQosModel() {
        return qosModel;
    }

    public void setQosModel(QOSModel qosModel) {
        this.qosModel = qosModel;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public boolean isShared() {
        return isShared;
    }

    /**
     * The boolean getter is named isShared() while the setter is setShared; both read or write the
     * same isShared field.
     */
    public void setShared(boolean shared) {
        isShared = shared;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getMotorType() {
        return motorType;
    }

    public void setMotorType(String motorType) {
        this.motorType = motorType;
    }

    public String getESCType() {
        return ESCType;
    }

    public void setESCType(String ESCType) {
        this.ESCType = ESCType;
    }

    public String getBatteryType() {
        return batteryType;
    }

    public void setBatteryType(String batteryType) {
        this.batteryType = batteryType;
    }

    public String getGearRatio() {
        return gearRatio;
    }

    public void setGearRatio(String gearRatio) {
        this.gearRatio = gearRatio;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
