/*
 * Holds the SDNN and SDANN results that the time-domain calculation sets; both read 0.0 until set.
 */
package com.telrirel;

public class HRVtime {
    
    private double sdnn = 0.0;
    private double sdann = 0.0;
    
    public HRVtime(){
        
    }
    
    public double getSDNN(){
        return sdnn;
    }
    
    public double getSDANN(){
        return sdann;
    }
    
     public void setSDNN(double v){
        sdnn = v;
    }
    
    public void setSDANN(double s){
        sdann = s;
    }
}
