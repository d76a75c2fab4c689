package com.telrirel;

import Jama.Matrix;

import java.util.ArrayList;

/**
 * Clase para el cálculo de la variabilidad de frecuencia cardiaca. El cálculo en el dominio de
 * la frecuencia se hace usando un Modelo Autoregresivo.
 * <p>
 * El cálculo en el dominio del tiempo da la desviación estándar de la serie RR (SDNN) y la de sus promedios (SDANN).
 *
 * @see HRVtime
 * @see HRVfreq
 *
 */
public class HRV {
    /**
     * Only static methods; the private constructor keeps the class from being instantiated.
     */
    private HRV() {}
    /**
     * Método que realiza el cálculo en el dominio de la frecuencia usando el modelo AR. Entrega el espectro para frecuencias >0, en el
     * intervalo 0.015-0.5 Hz.

     * @param RRArray arreglo con la serie de intervalos RR en segundos. Deben ser, idealmente, ~10 minutos de señal. 
     * @param fc parametro de la rampa del filtrado PO. Se sugiere usar 0.9.
     * @param factor factor de decimación
     * @param npts puntos en donde se calcula el AR
     * @param m orden del modelo AR. Entre 7-10 en general.
     * @param Fs The sampling frecuency (usually ~18 Hz for beat duration of 1 sec)
     * @return HRVfreq contiene el espectro calculado con el modelo AR y los valore HF y LF
     * @see HRVfreq
     */
    
   public static HRVfreq getFreqDomain(ArrayList<Double> RRArray, double fc, int factor, int npts, int m, double Fs ) {
        
       //Convierto el arreglo con las diferencias en la otro con los valores de la señal ajustada para el filtrado
       ArrayList<Double> signalArray = setFromRaw(RRArray); 
       
       //Filtro la señal con una rampa
       ArrayList<Double> FsignalArray = filtroPO(signalArray,fc);
       
       //Decimo la señal
       ArrayList<Double> DsignalArray = decimated(FsignalArray,factor);
       
       double fs = Fs/factor;
       // With the defaults, fs = 18 / 15 = 1.2 Hz after decimation, so 0.5 Hz maps to 2π·0.5/1.2 ≈
       // 2.618 rad/sample.
       ArrayList<ArrayList<Double>> spec = specAR(DsignalArray,npts,m,fs,false);
       
       HRVfreq spectrum = new HRVfreq();
       // setSpectrum also computes LF and HF, so the spectrum must be complete before this call.
       spectrum.setSpectrum(spec);
       
       return spectrum;
    }
    
    public static HRVfreq getFreqDomain(ArrayList<Double> RRArray) {
        // The defaults are fc 0.9, decimation 15, 150 spectrum points, AR order 7 and Fs 18 Hz.
        return getFreqDomain(RRArray, 0.9, 15, 150, 7, 18.0);
    }

    public static HRVtime getTimeDomain(ArrayList<Double> RRArray, double Fs) {
        
        // This changes the caller's list in place: negative intervals become positive before any
        // statistic is taken.
        makePositive(RRArray);

        double sdnn = getSdnn(RRArray);
        double sdann = getSdann(RRArray,Fs);
        getRmssd(RRArray);
        getSdnni(RRArray);
        getSdsd(RRArray);
        
        HRVtime temp = new HRVtime();
        temp.setSDNN(sdnn);
        temp.setSDANN(sdann);
        return temp;

    }
    
   
   /**
    * Negative entries in the caller's list are flipped in place. The result is the list minus its
    * mean. An empty list gives an empty result.
    */
   private static ArrayList<Double> setFromRaw(ArrayList<Double> RRarray){
        
        double sum = 0.0;
        
        int n = RRarray.size();
        
        for (int i = 0; i < n; i++){
            if (RRarray.get(i) < 0) RRarray.set(i,-RRarray.get(i)); 
            sum += RRarray.get(i);
        }
        
        double mean = sum/n;
        
        ArrayList<Double> corrsignal = new ArrayList<>();
        
        for (int j = 0; j < n; j++){
            corrsignal.add(j,(RRarray.get(j) - mean));
        }
        
        return corrsignal;
        
    }
   
   /**
    * y[n] = fc·x[n-1] + (1-fc)·x[n]. The first output is 0.0 because there is no previous sample.
    * The output has the same length as the input and its mean is removed.
    */
   private static ArrayList<Double> filtroPO(ArrayList<Double> signalArray, double fc){
       
       ArrayList<Double> arrayRRfiltrado = new ArrayList<>();
        
        arrayRRfiltrado.add(0.0);
        
        for (int n = 1; n < signalArray.size(); n++) {
            
            double p = fc*(signalArray.get(n-1));
            double f = (1-fc)*signalArray.get(n);
            arrayRRfiltrado.add((p+f));
            
        }
       
       return removemean(arrayRRfiltrado);
   }
   
   
   /**
    * Keeps indices factor, 2·factor, and so on, so index 0 is never kept. For 600 samples and
    * factor 15 this gives 39 samples. The mean is removed again after decimation.
    */
   private static ArrayList<Double> decimated(ArrayList<Double> FsignalArray, int factor){
      
       ArrayList<Double> arrayRRdecimated = new ArrayList<>();
       
        for (int i = factor; i < FsignalArray.size(); i += factor) {
            
            arrayRRdecimated.add(FsignalArray.get(i));
        
        }
       
       
       return removemean(arrayRRdecimated);
   }
   
   
   /**
    * Returns [frequencies in Hz, PSD], in that order, because HRVfreq reads index 0 as frequency.
    * npts must be at least 2. Otherwise the step divides by zero.
    */
   private static ArrayList<ArrayList<Double>> specAR(ArrayList<Double> DsignalArray, int npts, int m, double fs, boolean log)
    {        
        //Valores máximo y mínimo de frecuencia para calculo
        double fmax = 0.5;
        double fmin = 0.015;
        
        //Normalizo las frecuencias 
        double wmax = 2*Math.PI*fmax/fs;
        double wmin = 2*Math.PI*fmin/fs;
        
        double wstep = (wmax - wmin)/(npts-1);
       
        //Exponencial de base 10
        double alpha = wmin; 
        // Used only when log is true: w then runs geometrically from wmin to wmax.
        double beta = Math.log10(wmax/wmin)/(npts-1);
        
        //Arreglo con los coeficientes del AR
        ArrayList<Double> ARcoef = coefAR(DsignalArray,m);
        
        //Errores de la predición --> Resta
        ArrayList<Double> PredError = arPES(DsignalArray,ARcoef);
        
        //Varianza de los errores de predición
        double varPES = Math.pow(getStd(PredError),2.0);
          
        //Arreglos para la FDP y las frecuencias
        ArrayList<Double> psd = new ArrayList<>();
        ArrayList<Double> freqs = new ArrayList<>();
        
        for (int n = 0; n < npts; n++) 
        {         
            double w; //Frecuencia angular
            if (log)
                w = alpha*Math.pow(10.0,beta*n);
            else
                w = wmin + n*wstep;
            
            double re = 1.0; //Parte real --> La primera es h_0 = 1.0
            double im = 0.0; //Parte imaginaria
            double mod2 = 0.0; 
            // Builds A(e^{jw}) = 1 + Σ a_k·e^{-jwk}, so psd = σ² / |A|².
            for (int ai = 0; ai < ARcoef.size(); ai++) {
                re += ARcoef.get(ai)*Math.cos( - w*(ai+1)); //Parte real
                im += ARcoef.get(ai)*Math.sin( - w*(ai+1)); //Parte imaginaria
            }
            
            mod2 = Math.pow(re,2.0) + Math.pow(im,2.0);
            
            freqs.add(n,w*fs/(2.0*Math.PI));
            
            psd.add(n,varPES / mod2);
        }
    
        ArrayList<ArrayList<Double>> Rjw = new ArrayList<>();
        
        Rjw.add(freqs);
        Rjw.add(psd);
        
        return Rjw;
       
    }
   
   private static double getSdnn(ArrayList<Double> RRArray){
       
       return getStd(RRArray);
       
   }
   
   private static double getSdann(ArrayList<Double> RRArray, double Fs){
       
       //Primero la duración temporal de la mediciòn debe ser de 5 min 
       int nsamp = (int)(Fs*60*5); // 60 --> Segundos en 1 min 
       int n = RRArray.size();
       
       // At least two blocks are needed. Otherwise SDANN is reported as 0.0.
       if ((n < 2*nsamp)) return 0.0;
       //Caso extremo en que las muestras alcanzan para medir DS pero no para SDANN -->
       // Se puede discutir si calcular el DS bajo estas condiciones o guiarse por la definiciòn de SDANN como la desviación estándar ~PROMEDIOS~ de RR
       
       ArrayList<Double> RRaverage = new ArrayList<>();
       
       // Only full blocks are averaged, a block ending exactly at n included.
       for (int i = 0; i+nsamp <= n; i += nsamp) {
            
           RRaverage.add(getMean(new ArrayList<>(RRArray.subList(i, i + nsamp))));
        
        }
       
       return getStd(RRaverage);
       
   }
   
   private static double getRmssd(ArrayList<Double> rRArray){
       
       
       return 0.0;
       
   }
   
   private static double getSdnni(ArrayList<Double> rRArray){
       
       
      return 0.0;
       
   }
   
   private static double getSdsd(ArrayList<Double> rRArray){
       
       return 0.0;
       
   }
   
   /**
    * Population deviation (divides by n). An empty list gives NaN.
    */
   private static double getStd(ArrayList<Double> RRArray){
       
       double mean = getMean(RRArray);
       
       int n = RRArray.size();
       double sum = 0;
       
       for (int i = 0; i < n; i++ )
       {
           sum += Math.pow((RRArray.get(i)-mean),2);
       }
       
       return Math.sqrt(sum/(n));
       
   }
   
   private static double getMean(ArrayList<Double> RRArray){
        
        int n = RRArray.size();
        
        double sum = 0.0;
        
        for (int i = 0; i < n; i++){
            sum += RRArray.get(i);
        }
        
        return sum/n;
    }
   
   //Para poder hacer bien cuentas hay que poner la señal con valores positivos
   private static void makePositive(ArrayList<Double> RRArray){
      
       int n = RRArray.size();
       
       for (int i = 0; i<n; i++){
          
           if (RRArray.get(i) < 0) RRArray.set(i,-RRArray.get(i));
           
       }
   }
   
   private static ArrayList<Double> removemean(ArrayList<Double> arrayRRfiltrado){
       
       int n = arrayRRfiltrado.size();
       
       double mean = getMean(arrayRRfiltrado);
           
       for (int j = 0; j < n; j++){
      
           arrayRRfiltrado.set(j,arrayRRfiltrado.get(j)-mean);
      
       }
       
       return arrayRRfiltrado;    
   }
    
   
    /**
     * Biased autocorrelation: divides by the full length, not N−k. A negative lag uses |k| because
     * the sequence is symmetric. A lag at or beyond the length gives 0.
     */
    private static double corrK(ArrayList<Double> DsignalArray, int k){
        
        double cok = 0.0;
        
        //Para manejar el caso negativo
        if (k < 0){
            
            k = -k;
            
            for (int i = 0; i <=(DsignalArray.size()-k-1); i++){
 
                cok += DsignalArray.get(i)*DsignalArray.get(i+k);     
            }
            
            cok /= DsignalArray.size();
                        
            return cok;
        
        }
        
        for (int i = 0; i <=(DsignalArray.size()-k-1); i++){
            
            cok += DsignalArray.get(i)*DsignalArray.get(i+k);     
        }
        
        cok /= DsignalArray.size();
        
        return cok;
    }
    
    
    /**
     * Symmetric Toeplitz matrix of lags 0..m-1. Entry (i,j) holds lag |i−j|.
     */
    private static Matrix corrMat(ArrayList<Double> DsignalArray, int m){
        
        Matrix A = new Matrix(m,m);
        
        for (int i = 0; i < m; i++) { 
            for (int j = i; j < m; j++){
                
                if (i == j)  A.set(i, j, corrK(DsignalArray,0));
                else 
                {                   
                    A.set(i, j, corrK(DsignalArray,(i-j)));
                    A.set(j, i, A.get(i, j));
                }  
            }
        }
        
        return A;
    
    }
    
    /**
     * Right-hand side of the Yule-Walker system: lags 1..m.
     */
    private static Matrix corrVec(ArrayList<Double> DsignalArray, int m){
        
        Matrix A = new Matrix(m,1);
        
        for (int i = 0; i < m; i++) {
            A.set(i,0,corrK(DsignalArray,i+1));
        } 
        
        return A;
    }
    
    private static ArrayList<Double> coefAR(ArrayList<Double> DsignalArray, int m){
        
        ArrayList<Double> coef = new ArrayList<>();
        
        Matrix R = corrMat(DsignalArray,m);
        // Jama throws if R is singular, for example for an all-zero signal.
        Matrix R1 = R.inverse();
        Matrix r = corrVec(DsignalArray,m);
        Matrix A = R1.times(r);
        
        //Para poder manejar los indices del arreglo voy a convertir el vector en arreglo
       int n = A.getRowDimension();
       
       for (int i = 0; i < n; i++) {
            // Negated so that the model reads x[n] + Σ a_k·x[n-k] = e[n], matching the denominator
            // in specAR.
            coef.add(i,-A.get(i, 0));
        }
        
        return coef;
    }
    
    /**
     * The signal must be longer than the model order. The first m residuals are left as 0.0 and
     * still count in the variance taken in specAR.
     */
    private static ArrayList<Double> arPES(ArrayList<Double> DsignalArray, ArrayList<Double> coeffs){
        
        //E va a contener la resta entre el modelo AR predecido y la señal
        ArrayList<Double> E = new ArrayList<>(); 
        
        //Relleno con 0s el arreglo, esto tiene que ser >= m el orden del modelo
        int i = coeffs.size();
   
        
        for (int ii = 0; ii < i; ii++) E.add(ii,0.0);
        
        for (; i < DsignalArray.size(); i++) {
            
            double xi = 0.0; 
            for (int ai = 0; ai < coeffs.size(); ai++) {
                xi -= coeffs.get(ai)*(DsignalArray.get(i-(ai+1)));
            }
            
            E.add(i,(DsignalArray.get(i)-xi));
        }
        
        return E;
    }
}
