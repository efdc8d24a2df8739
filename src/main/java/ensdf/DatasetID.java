package ensdf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A dataset identification (DSID). For a decay dataset, decayType is the word before "DECAY":
 * "152EU EC DECAY (13.5 Y)" gives "EC"; it is "" for any other dataset.
 */
public class DatasetID {

	public String decayType = "";

	public DatasetID(String DSID) {
		// Upper-cased first, so "ec decay" also gives "EC". Only the first match counts.
		Matcher m = Pattern.compile("(\\S+)\\s+DECAY").matcher(DSID.toUpperCase());
		if (m.find()) {
			decayType = m.group(1);
		}
	}
}
