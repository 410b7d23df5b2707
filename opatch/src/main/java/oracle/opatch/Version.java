/*
 * Holds the release date and build number for OPatch, with built-in defaults that a static
 * initializer overrides from the release_date.txt resource next to this class.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class Version {
    static String releaseDate = "July 9, 2014";

    static final String OPATCH_RELEASE_DATE_FILE = "release_date.txt";

    static String buildNumber = "1404889200";

    protected static String getReleaseDate() {
        return releaseDate;
    }

    protected static String getBuildNumber() {
        return buildNumber;
    }
    static {
        try{
            InputStream is = Version.class.getResourceAsStream(OPATCH_RELEASE_DATE_FILE);	    	
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";

            int num=1;
            // The first line becomes releaseDate and the second buildNumber, then reading stops; a
            // one-line file changes only the date, and a missing resource or read error keeps both
            // defaults.
            while((line = br.readLine())!=null){
                if(num==2){
                    buildNumber = line.trim();
                    break;
                }
                releaseDate = line.trim();            
                num++;
            }
            br.close();
        }catch(Exception e){}
    }
}
