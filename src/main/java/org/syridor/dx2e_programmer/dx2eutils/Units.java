package org.syridor.dx2e_programmer.dx2eutils;

public class Units {


    /**
     * Uses float arithmetic, so 212 gives 100 exactly. convertCTF turns 100 back into 212.
     */
    public static float convertFToC(float Tf){
        //(X °F − 32) × 5/9 = Y °C
        return ((Tf - 32) * 5 /9 );
    }

    public static float convertCTF(float Tc){
        // (X °C × 9/5) + 32 = Y °F
        return ((Tc * 9/5) + 32);
    }

    public static float convertMileToKM(float mile){
        return  mile / 0.62137f;
    }

    public static float convertKmToMile(float km){
        // 1 Km = .62137 Miles
        return km * 0.62137f;
    }
}
