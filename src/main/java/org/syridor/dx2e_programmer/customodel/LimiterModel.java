package org.syridor.dx2e_programmer.customodel;

public class LimiterModel {
	
	public static int LIMITTER_HIGH = 2047;
	public static int LIMITTER_MED = 1535;
	public static  int LIMITTER_LOW = 1024;
	
	
	public int setHighLimiters(float value){
		return getPercentage(value,LIMITTER_HIGH);
	}
	
	public int setMediumLimiters(float value){
		return getPercentage(value,LIMITTER_HIGH);
	}
	
	public int setLowLimiters(float value){
		return getPercentage(value,LIMITTER_HIGH);
	}
	
	/**
	 * Limiter range 0 to 2047
	 */
	public int getLimitter(float per){
		// For example, 50 percent gives 2047*50/100 = 1023.5, which rounds to 1024.
		float limit = LIMITTER_HIGH * per / 100;
		return Math.round(limit);
	}
	
	/**
	 * get the actual limiter value from percentage value
	 */
	public int getActualLimiterValue(int per,float limitValue){
		float value = per * (float) LIMITTER_HIGH / 100;
		 return Math.round(value);

	}
	
	
	/**
	 * Percentage of Max, rounded and clamped to 20..100. For example, 1024 of 2047 gives 50, and
	 * 300 of 2047 gives 15, which is raised to 20.
	 */
	public int getPercentage(float value,int Max){
		int percentage= Math.round(value / Max * 100);
		if(percentage>100){
			percentage=100;
		}
		
		if(percentage<20){
			percentage=20;
		}
		return percentage;
	}
	
	
	/**
	 * get the limitter value from percentage so that it can be stored in model
	 */
	public float getLimitterValueByPer(int percentage){
		// This is integer math, so 50 percent gives 102350/100 = 1023, truncated before the
		// conversion to float.
		return (percentage*LIMITTER_HIGH)/100;
	}
	

}
