// Stand-in for the app's AESHelper: it decodes nothing. decrypt looks each hidden string up in the
// setting endpoints.txt beside this file, which points the app's endpoints at the stand-in server
// (stubs/server) on this machine, and fails for a string it does not know. encrypt only compiles.
package fc.info.appdata;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class AESHelper {

    public static String decrypt(String seed, String encrypted) throws Exception {
        if (seed == null || seed.isEmpty()) {
            throw new Exception("no certificate key to decrypt with");
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                AESHelper.class.getResourceAsStream("endpoints.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] entry = line.trim().split("\\s+");
                if (entry.length == 2 && entry[0].equals(encrypted)) {
                    return entry[1];
                }
            }
        }
        throw new Exception("unknown encrypted string");
    }

    public static String encrypt(String seed, String cleartext) throws Exception {
        throw new UnsupportedOperationException("the stand-in encrypts nothing");
    }
}
