import com.telrirel.HRV;
import com.telrirel.HRVfreq;
import com.telrirel.HRVtime;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads RR intervals in seconds, one per line, from the file named first; Fs is the optional
 * second argument (default 18). Prints the time and frequency domain values.
 */
public class HrvExample {

    public static void main(String[] args) throws Exception {
        ArrayList<Double> rr = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            if (!line.trim().isEmpty()) rr.add(Double.parseDouble(line.trim()));
        }
        double fs = args.length > 1 ? Double.parseDouble(args[1]) : 18.0;

        // Both calls flip negative values in the list they get, so each gets its own copy.
        HRVtime time = HRV.getTimeDomain(new ArrayList<>(rr), fs);
        HRVfreq freq = HRV.getFreqDomain(new ArrayList<>(rr));
        List<Double> f = freq.getSpectrum().get(0);

        System.out.println("SDNN:  " + time.getSDNN());
        System.out.println("SDANN: " + time.getSDANN());
        System.out.println("LF %:  " + freq.getLF());
        System.out.println("HF %:  " + freq.getHF());
        System.out.println("spectrum: " + f.size() + " points, " + f.get(0) + " to " + f.get(f.size() - 1) + " Hz");
    }
}
