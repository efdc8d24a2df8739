/*
 * Parses fixed-column text lines into string fields and a LinkedHashMap of upper-case keys, where
 * each value key has a matching "D"-prefixed uncertainty key. There are three parsers,
 * setMassValues, setSNQValues and setS2NQValues. Each one slices its columns with copy and then
 * stores every slice through put. Repeated calls add to the same map, and a later parser
 * overwrites shared keys such as A, Z and ELEMENT. The named string getters and printAllDataTest
 * read from the map, so they return "" until some parser has stored that key. reset clears the
 * stored text and the map.
 */
package ame;

import java.util.LinkedHashMap;
import java.util.Vector;

public class AMEEntry implements Cloneable {
    /**
     * These fields keep the last parsed text, but the public string getters read the map copy
     * stored by put instead.
     */
    private String qb_s = "", sn_s = "", sp_s = "", qa_s = "", s2n_s = "", s2p_s = "";
    private String  qep_s = "", qbn_s = "", mass_s = "", q2b_s = "", me_s = "", be_s = "";
    private String  q4b_s = "", qda_s = "", qpa_s = "", qna_s = "",
            dqb_s = "", dsn_s = "", dsp_s = "", dqa_s = "", ds2n_s = "", ds2p_s = "";
    private String  dqep_s = "", dqbn_s = "", dmass_s = "", dq2b_s = "", dme_s = "", dbe_s = "";
    private String  dq4b_s = "", dqda_s = "", dqpa_s = "", dqna_s = "";
    /**
     * Starts as "B-" and is set back to "B-" by reset.
     */
    private String  qb_mode = "B-";

    /**
     * -1 marks a number not yet parsed.
     */
    private int A = -1, Z = -1, N = -1;
    private String element = "", orig = "";
    private String  AS = "", ZS = "", NS = "";

    /**
     * Insertion order decides the order of getDataNames, getValNames and printAllDataTest.
     * Overwriting an existing key keeps its first position.
     */
    private LinkedHashMap<String, String> dataMap = new LinkedHashMap<>();

    public AMEEntry() {
        reset();
    }

    public void reset(){
        qb_s = "";  sn_s = "";  sp_s = "";  qa_s = "";  s2n_s = "";  s2p_s = "";
        qep_s = "";  qbn_s = "";  mass_s = "";  q2b_s = "";  me_s = "";  be_s = "";
        q4b_s = "";  qda_s = "";  qpa_s = "";  qna_s = "";
        dqb_s = "";  dsn_s = "";  dsp_s = "";  dqa_s = "";  ds2n_s = "";  ds2p_s = "";
        dqep_s = "";  dqbn_s = "";  dmass_s = "";  dq2b_s = "";  dme_s = "";  dbe_s = "";
        dq4b_s = "";  dqda_s = "";  dqpa_s = "";  dqna_s = "";
        qb_mode = "B-";

        orig = "";
        AS = "";  ZS = "";  NS = "";

        dataMap.clear();
    }

    //Parses a value to a double, ignoring '#' markers; returns 0 if it cannot be parsed
    public double parseDouble(String s) {
        try {
            // The '#' is removed before parsing, so "12.5#" gives 12.5. Blank, malformed or null
            // input falls into the catch and gives 0.0.
            return Double.parseDouble(s.replace("#", "").trim());
        } catch (Exception e) {
            return 0.0;
        }
    }

    //Check if a number is calculated or measured
    public boolean isCalculated(String s) {
        // A '#' anywhere in the text counts as the marker. A null argument throws
        // NullPointerException.
        return s.contains("#");
    }

    /**
     * Columns are 0-based substring bounds. A failed integer parse leaves every later field at its
     * previous value. The puts below still run with whatever the fields hold.
     */
    public void setMassValues(String line) {
        try {
            NS = copy(line,4, 9).trim();
            ZS = copy(line,9, 14).trim();
            AS = copy(line,14,19).trim();
            
            N = Integer.parseInt(NS);
            Z = Integer.parseInt(ZS);
            // When the A column is blank, A is derived as N+Z. For example, N=8 and Z=6 give A=14
            // and AS "14".
            if(!AS.isEmpty()) A = Integer.parseInt(AS);
            else if(N>=0 && Z>=0) {
                A = N + Z;
                AS = Integer.toString(A);
            }

            element= copy(line,20,23).trim();
            orig   = copy(line,23,27).trim();

            me_s = copy( line,28, 42).trim();
            dme_s= copy( line,42, 52).trim();
            be_s = copy( line,53, 63).trim();
            dbe_s= copy( line,64, 72).trim();
            qb_mode=copy(line,73, 75).trim();
            qb_s = copy( line,76, 86).trim();
            dqb_s= copy( line,87, 95).trim();
            // The two column groups are joined without the character at index 99, so "14" and
            // "003241.988" give "14003241.988".
            mass_s=copy( line,96, 99).trim() + copy( line,100, 112).trim();
            dmass_s = copy(line,113).trim();
        } catch(Exception e){
        }
        put("N",NS);
        put("Z",ZS);
        put("A",AS);
        // EN and ELEMENT hold the same text, and MODE and QBMODE do too. This lets either name be
        // looked up.
        put("EN",element);
        put("ELEMENT",element);
        put("ORIG",orig);
        put("ME",me_s);
        put("DME",dme_s);
        put("BE",be_s);
        put("DBE",dbe_s);
        put("MODE",qb_mode);
        put("QBMODE",qb_mode);
        put("QB",qb_s);
        put("DQB",dqb_s);
        put("MASS",mass_s);
        put("DMASS",dmass_s);
    }

	/**
	 * Reads A, element and Z, then six value and uncertainty pairs laid out as a 9-wide value
	 * followed by a 7-wide uncertainty. N and NS are left unchanged. A bad A or Z aborts the
	 * remaining slices, but the puts still run.
	 */
	public void setSNQValues(String line) {
        try {
            AS = copy(line, 1,4).trim();
            A = Integer.parseInt(AS);
            element = copy(line, 5,8).trim();
            ZS = copy(line, 8,11).trim();
            Z = Integer.parseInt(ZS);

            sn_s = copy(line, 13,22).trim();
            dsn_s = copy(line, 23,30).trim();
            sp_s = copy(line, 31,40).trim();
            dsp_s = copy(line, 41,48).trim();
            q4b_s = copy(line, 49,58).trim();
            dq4b_s = copy(line, 59,66).trim();
            qda_s = copy(line, 67,76).trim();
            dqda_s = copy(line, 77,84).trim();
            qpa_s = copy(line, 85,94).trim();
            dqpa_s = copy(line, 95,102).trim();
            qna_s = copy(line, 103,112).trim();
            dqna_s = copy(line, 113).trim();
        }catch(Exception e){
        }
		put("A",AS);
		put("EN",element);
		put("ELEMENT",element);
		put("Z",ZS);
		put("SN",sn_s);
		put("DSN",dsn_s);
		put("SP",sp_s);
		put("DSP",dsp_s);
		put("Q4B",q4b_s);
		put("DQ4B",dq4b_s);
		put("QDA",qda_s);
		put("DQDA",dqda_s);
		put("QPA",qpa_s);
		put("DQPA",dqpa_s);
		put("QNA",qna_s);
		put("DQNA",dqna_s);

	}

	/**
	 * Uses the same column layout as setSNQValues but fills the other six value pairs. The keys it
	 * stores never overlap with setSNQValues apart from A, EN, ELEMENT and Z.
	 */
	public void setS2NQValues(String line) {
        try {
            AS = copy(line, 1,4).trim();
            A = Integer.parseInt(AS);
            element = copy(line, 5,8).trim();
            ZS = copy(line, 8,11).trim();
            Z = Integer.parseInt(ZS);

            s2n_s = copy(line, 13,22).trim();
            ds2n_s= copy(line, 23,30).trim();
            s2p_s = copy(line, 31,40).trim();
            ds2p_s= copy(line, 41,48).trim();
            qa_s  = copy(line, 49,58).trim();
            dqa_s = copy(line, 59,66).trim();
            q2b_s = copy(line, 67,76).trim();
            dq2b_s= copy(line, 77,84).trim();
            qep_s = copy(line, 85,94).trim();
            dqep_s= copy(line, 95,102).trim();
            qbn_s = copy(line, 103,112).trim();
            dqbn_s= copy(line, 113).trim();
        }catch(Exception e){
        }
		put("A",AS);
		put("EN",element);
		put("ELEMENT",element);
		put("Z",ZS);
		put("S2N",s2n_s);
		put("DS2N",ds2n_s);
		put("S2P",s2p_s);
		put("DS2P",ds2p_s);
		put("QA",qa_s);
		put("DQA",dqa_s);
		put("Q2B",q2b_s);
		put("DQ2B",dq2b_s);
		put("QEP",qep_s);
		put("DQEP",dqep_s);
		put("QBN",qbn_s);
		put("DQBN",dqbn_s);
	}


    /**
     * Bounds are clamped to the line instead of throwing, so short lines read as truncated or
     * empty fields. With a 50-character line, copy(line,42,52) returns characters 42 to 49 and
     * copy(line,60,70) returns "". A null line still throws, and the callers' try blocks catch it.
     */
    private String copy(String line, int start, int end) {
        try {
            return line.substring(start,end);
        } catch(Exception e) {
            int n = line.length();
            if(start<0) start = 0;
            if(end>n) end = n;
            if (start<end) return line.substring(start,end);
            else return "";
        }
    }

    private String copy(String line, int start) {
        return copy(line,start,line.length());
    }

    //Stores a value under the given key in dataMap
    void put(String name, String value) {
        dataMap.put(name, value);
    }

    //Looks up a value in dataMap (key is upper-cased and trimmed); returns "" if missing
    public String get(String name) {
        // Only the lookup name is upper-cased, so keys must be stored upper-case for get to find
        // them.
        String s = dataMap.get(name.toUpperCase().trim());
        if(s==null) return "";
        return s;
    }

    /**
     * Builds one "KEY=value +/- unc" line per value key. A key with only an uncertainty prints as
     * "KEY= +/- unc". Keys where both parts are empty are omitted.
     */
    public String printAllDataTest(){
        String out="";
        String valS="", uncS="", line="";
        for(String key : getValNames()) {
            valS = get(key).trim();
            uncS = get("D"+key).trim();
            line = "";
            if(!valS.isEmpty()) line += valS;
            if(!uncS.isEmpty()) line += " +/- " + uncS;
            if(!line.isEmpty()) out+=key+"="+line+"\n";
        }
        return out;
    }

    public Vector<String> getDataNames(){
        Vector<String> out = new Vector<String>();
        for(String s: dataMap.keySet()) out.add(s);
        return out;
    }

    public Vector<String> getValNames(){
        Vector<String> out = new Vector<String>();
        for(String s: dataMap.keySet()) {
            // A key counts as an uncertainty only if it starts with 'D' and the rest is also a
            // key. So "DQB" is skipped while "QB" exists, but it would be listed if "QB" were
            // never stored.
            if (s.charAt(0) == 'D' && dataMap.containsKey(s.substring(1))) {
                continue;
            }
            out.add(s);
        }
        return out;
    }

    public Vector<String> getUncNames(){
        Vector<String> out = new Vector<String>();
        for(String s: dataMap.keySet()){
            // This is the same test as getValNames, so every key falls into exactly one of the two
            // lists.
            if(s.charAt(0)=='D' && dataMap.containsKey(s.substring(1))) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * These accessors return the map text, so the result is "" for any key that no parser has
     * filled.
     */
    public String qb_s() {
        return get("QB");
    }
    public String dqb_s() {
        return get("DQB");
    }
    public String sn_s() {
        return get("SN");
    }
    public String dsn_s() {
        return get("DSN");
    }
    public String sp_s() {
        return get("SP");
    }
    public String dsp_s() {
        return get("DSP");
    }
    public String qa_s() {
        return get("QA");
    }
    public String dqa_s() {
        return get("DQA");
    }
    public String s2n_s() {
        return get("S2N");
    }
    public String ds2n_s() {
        return get("DS2N");
    }
    public String s2p_s() {
        return get("S2P");
    }
    public String ds2p_s() {
        return get("DS2P");
    }
    public String qep_s() {
        return get("QEP");
    }
    public String dqep_s() {
        return get("DQEP");
    }
    public String qbn_s() {
        return get("QBN");
    }
    public String dqbn_s() {
        return get("DQBN");
    }
    public String q2b_s() {
        return get("Q2B");
    }
    public String dq2b_s() {
        return get("DQ2B");
    }
    public String q4b_s() {
        return get("Q4B");
    }
    public String dq4b_s() {
        return get("DQ4B");
    }
    public String qda_s() {
        return get("QDA");
    }
    public String dqda_s() {
        return get("DQDA");
    }
    public String qpa_s() {
        return get("QPA");
    }
    public String dqpa_s() {
        return get("DQPA");
    }
    public String qna_s() {
        return get("QNA");
    }
    public String dqna_s() {
        return get("DQNA");
    }
    public String mass_s() {
        return get("MASS");
    }
    public String dmass_s() {
        return get("DMASS");
    }
    public String me_s() {
        return get("ME");
    }
    public String dme_s() {
        return get("DME");
    }
    public String be_s() {
        return get("BE");
    }
    public String dbe_s() {
        return get("DBE");
    }
    /**
     * Unlike the string accessors, these read the fields directly. They therefore return whatever
     * the last parser or reset left in them.
     */
    public String qb_mode() { return qb_mode; }
    public int A() { return A; }
    public int Z() { return Z; }
    public int N() { return N; }
    public String AS() { return AS; }
    public String ZS() { return ZS; }
    public String NS() { return NS; }
    public String element() { return element; }
    public String orig() { return orig; }

    @Override
    public AMEEntry clone() {
        AMEEntry out = null;
        try {
            out = (AMEEntry) super.clone();
            // super.clone copies the field references, so the copy gets its own map. A put or
            // reset on either object then leaves the other's data untouched.
            out.dataMap = new LinkedHashMap<>();
            out.dataMap.putAll(dataMap);
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the method prints the trace and returns null.
            e.printStackTrace();
        }
        return  out;
    }
}
