/*
 * Tests HRV's frequency and time domain calls and the LF/HF split that HRVfreq makes from a
 * spectrum it is given. A helper builds a reproducible 18 Hz RR series carrying a sine at a chosen
 * frequency, and tests check the spectrum grid, which band dominates, hand-worked SDNN and SDANN
 * values, and the failure on a constant signal.
 */
package com.telrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import org.junit.Test;

public class HRVTest {

    /** 10 minutes at 18 Hz: 0.8 s plus a sine of the given frequency and fixed-seed noise. */
    private static ArrayList<Double> sineRR(double hz) {
        // The fixed seed keeps the noise, and so every asserted value, the same on each run.
        Random noise = new Random(42);
        ArrayList<Double> rr = new ArrayList<>();
        // 10800 samples at 18 Hz is 600 seconds, enough for two 5-minute blocks.
        for (int i = 0; i < 10800; i++) {
            rr.add(0.8 + 0.05 * Math.sin(2 * Math.PI * hz * i / 18.0) + 0.005 * noise.nextGaussian());
        }
        return rr;
    }

    @Test
    public void chosenParametersGiveHFForA025HzSine() {
        HRVfreq result = HRV.getFreqDomain(sineRR(0.25), 0.9, 10, 100, 8, 18.0);
        List<Double> freqs = result.getSpectrum().get(0);
        // The 100 points run from 0.015 to 0.5 Hz, and the 0.25 Hz sine sits above the 0.15 Hz
        // split, so HF must win.
        assertEquals(100, freqs.size());
        assertEquals(0.015, freqs.get(0), 1e-9);
        assertEquals(0.5, freqs.get(99), 1e-9);
        assertTrue(result.getHF() > result.getLF());
        assertEquals(100.0, result.getLF() + result.getHF(), 1e-9);
    }

    @Test
    public void defaultsGiveLFForA01HzSine() {
        HRVfreq result = HRV.getFreqDomain(sineRR(0.1));
        assertEquals(150, result.getSpectrum().get(0).size());
        assertEquals(0.015, result.getSpectrum().get(0).get(0), 1e-9);
        // With the defaults, 0.1 Hz lies below 0.15 Hz, so LF wins.
        assertTrue(result.getLF() > result.getHF());
    }

    @Test
    public void timeDomainTakesThePopulationDeviationOfPositiveIntervals() {
        ArrayList<Double> rr = new ArrayList<>(Arrays.asList(0.8, -0.9, 1.0, 0.7));
        HRVtime result = HRV.getTimeDomain(rr, 18.0);
        // The -0.9 counts as 0.9, giving mean 0.85, squared deviations summing to 0.05, and 0.05 /
        // 4 = 0.0125.
        assertEquals(Math.sqrt(0.0125), result.getSDNN(), 1e-12);
        assertEquals(0.0, result.getSDANN(), 0.0);
        // Two exact 5-minute blocks averaging 0.8 and 0.9, at an integer and a fractional Fs.
        for (double fs : new double[] {18.0, 4.5}) {
            ArrayList<Double> blocks = new ArrayList<>();
            for (int i = 0; i < 600 * fs; i++) {
                blocks.add((i < 300 * fs ? 0.8 : 0.9) + (i % 2 == 0 ? 0.01 : -0.01));
            }
            // Each block's alternating ±0.01 cancels because 300 * fs is even, so the block means
            // are 0.8 and 0.9, whose population deviation is 0.05.
            assertEquals(0.05, HRV.getTimeDomain(blocks, fs).getSDANN(), 1e-9);
        }
    }

    @Test
    public void givenSpectrumIsSplitAt015Hz() {
        ArrayList<ArrayList<Double>> spec = new ArrayList<>();
        spec.add(new ArrayList<>(Arrays.asList(0.05, 0.10, 0.15, 0.30)));
        spec.add(new ArrayList<>(Arrays.asList(9.0, 2.0, 4.0, 1.0)));
        HRVfreq result = new HRVfreq();
        result.setSpectrum(spec);
        // LF = 0.05*2 + 0.05*4 = 0.3 and HF = 0.15*1 = 0.15; the first PSD value is never used.
        assertEquals(200.0 / 3, result.getLF(), 1e-9);
        // LF and HF become shares of their sum 0.45: 0.3 / 0.45 and 0.15 / 0.45.
        assertEquals(100.0 / 3, result.getHF(), 1e-9);
    }

    @Test
    public void constantSignalHasASingularCorrelationMatrix() {
        ArrayList<Double> rr = new ArrayList<>(Collections.nCopies(2000, 0.8));
        // Every sample is 0.8, so the series has no variation at all.
        assertThrows(RuntimeException.class, () -> HRV.getFreqDomain(rr));
    }
}
