/*
 * Stores a two-row spectrum, frequencies in Hz then power, and on every set integrates it into LF
 * and HF shares of total power in percent.
 */
package com.telrirel;

import java.util.ArrayList;

public class HRVfreq {

    private ArrayList<ArrayList<Double>> Spectrum;
    private double LF = 0.0;
    private double HF = 0.0;

    public HRVfreq() {

    }

    public ArrayList<ArrayList<Double>> getSpectrum() {
        return Spectrum;
    }

    public double getLF() {
        return LF;
    }

    public double getHF() {
        return HF;
    }

    public void setSpectrum(ArrayList<ArrayList<Double>> spectrum) {
        Spectrum = spectrum;
        setLFHF();
    }

    private void setLFHF() {

        int npts = Spectrum.get(0).size();

        double lf = 0.0;
        double hf = 0.0;

        for (int n = 1; n < (npts); n++) {
            
            // Each point adds its step from the previous frequency times its own power; exactly
            // 0.15 Hz counts as LF.
            if (Spectrum.get(0).get(n) <= 0.15) lf += (Spectrum.get(0).get(n) - Spectrum.get(0).get(n-1))*Spectrum.get(1).get(n);
            if (Spectrum.get(0).get(n) > 0.15) hf += (Spectrum.get(0).get(n) - Spectrum.get(0).get(n-1))*Spectrum.get(1).get(n);
        }

        // With both sums zero, both shares become NaN.
        LF = ((lf)/(lf + hf))*100.0;
        HF = ((hf)/(lf + hf))*100.0;
    }
}
