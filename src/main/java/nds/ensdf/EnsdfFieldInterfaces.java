/*
 * Maps short field codes to lambdas that each read one field from a parsed record. A string table
 * and a numeric table share most codes, so one field can be fetched as text or as a double. Both
 * tables are static and start empty. The first lookup that fails on an empty table runs
 * initializeGetterMap, which fills both at once, so callers need no setup call. findGetterS and
 * findGetterF return the getter itself, while getS and getD apply it and turn any failure into a
 * default value.
 */
package nds.ensdf;

import ensdf.Alpha;
import ensdf.DParticle;
import ensdf.Decay;
import ensdf.ECBP;
import ensdf.Gamma;
import ensdf.Level;
import ensdf.Normal;
import ensdf.Parent;
import ensdf.QValue;
import ensdf.Record;

import java.util.HashMap;

/**
 * All members are static, so callers use the class directly and every caller shares the same two
 * tables.
 */
public class EnsdfFieldInterfaces<T extends Record> {
    /**
     * Field code to text getter, shared across the program and empty until initializeGetterMap
     * first runs; it is public and can be changed from outside.
     */
    public static  HashMap<String, EnsdfGetterS> mapOfGetterS = new HashMap<String, EnsdfGetterS>();
    /**
     * Field code to numeric getter. A code is in this table only if a double form was registered,
     * so text-only codes such as "J" or "F" are absent.
     */
    public static  HashMap<String, EnsdfGetterD> mapOfGetterD = new HashMap<String, EnsdfGetterD>();
    
    /**
     * Takes Object so that one table can hold getters for every record type. Each lambda casts to
     * its own type, so passing the wrong kind of record throws ClassCastException.
     */
    public interface EnsdfGetterS {
        public String get(Object rec);
    }
    public interface EnsdfGetterD {
        public double get(Object rec);
    }
  
    /**
     * Fills both tables in one pass. A later put with the same key replaces the earlier one, so
     * running this again only swaps in lambdas that behave the same way.
     */
    public static void initializeGetterMap() {

        // This first group casts only to Record, so these codes work on any Record subtype, unlike
        // the groups below that need a specific subclass.
        mapOfGetterS.put( "ES", rec -> ((Record)rec).ES() );  
        mapOfGetterD.put( "EF", rec -> ((Record)rec).EF() );
        mapOfGetterS.put( "DES", rec -> ((Record)rec).DES() );  
        mapOfGetterD.put( "DEF", rec -> ((Record)rec).DEF() );
        mapOfGetterS.put( "F",   rec -> ((Record)rec).flag() ); 
        mapOfGetterS.put( "COIN",   rec -> ((Record)rec).coinS() ); 
        mapOfGetterS.put( "Q",   rec -> ((Record)rec).q() ); 
        //-- level
        mapOfGetterS.put("J", (Object rec) -> ((Level)rec).JPiS());          
        // One code in both tables gives the two forms of a field. For example, "T" maps to T12VS
        // for text and T12VD for a number.
        mapOfGetterS.put("T", (Object rec) -> ((Level)rec).T12VS());  
        mapOfGetterD.put("T", (Object rec) -> ((Level)rec).T12VD());  
        mapOfGetterS.put("DT", (Object rec) -> ((Level)rec).DT12S());  
        mapOfGetterD.put("DT", (Object rec) -> ((Level)rec).DT12D());  
        mapOfGetterS.put("TU", (Object rec) -> ((Level)rec).T12US());  
        mapOfGetterS.put("L", (Object rec) -> ((Level)rec).lS());   
        mapOfGetterS.put("S", (Object rec) -> ((Level)rec).sS());   
        mapOfGetterS.put("DS", (Object rec) -> ((Level)rec).dsS());
        mapOfGetterS.put("MS", (Object rec) -> ((Level)rec).msS());

        //-- gamma  
        mapOfGetterS.put( "RI",   rec -> ((Gamma)rec).RIS() );
        mapOfGetterD.put( "RI",   rec -> ((Gamma)rec).RID() );
        mapOfGetterS.put( "DRI",  rec -> ((Gamma)rec).DRIS() );
        mapOfGetterD.put( "DRI",  rec -> ((Gamma)rec).DRID() );
        mapOfGetterS.put( "M",    rec -> ((Gamma)rec).MS() );
        mapOfGetterS.put( "MR",   rec -> ((Gamma)rec).MRS() );
        mapOfGetterS.put( "DMR",  rec -> ((Gamma)rec).DMRS() );
        mapOfGetterS.put( "CC",   rec -> ((Gamma)rec).CCS() );
        mapOfGetterD.put( "CC",   rec -> ((Gamma)rec).CCF() );
        mapOfGetterS.put( "DCC",  rec -> ((Gamma)rec).DCCS() );
        mapOfGetterD.put( "DCC",  rec -> ((Gamma)rec).DCCF() );
        mapOfGetterS.put( "TI",   rec -> ((Gamma)rec).TIS() );
        mapOfGetterD.put( "TI",   rec -> ((Gamma)rec).syTID() );
        mapOfGetterS.put( "DTI",  rec -> ((Gamma)rec).DTIS() );       
        mapOfGetterD.put( "DTI",  rec -> ((Gamma)rec).DsyTID() );

        //-- beta-
        mapOfGetterS.put( "IB",   rec -> ((Decay)rec).RIS() );
        mapOfGetterD.put( "IB",   rec -> ((Decay)rec).ID() );
        mapOfGetterS.put( "DIB",  rec -> ((Decay)rec).DRIS() );       
        mapOfGetterD.put( "DIB",  rec -> ((Decay)rec).DID() );
        
        mapOfGetterS.put( "LOGFT",   rec -> ((Decay)rec).LOGFTS() );
        mapOfGetterS.put( "DLOGFT",  rec -> ((Decay)rec).DLOGFTS() );
        mapOfGetterS.put( "UN",   rec -> ((Decay)rec).unique() );
        
        //-- EC & B+
        mapOfGetterS.put( "IE",   rec -> ((ECBP)rec).IES() );
        mapOfGetterD.put( "IE",   rec -> ((ECBP)rec).IED() );
        mapOfGetterS.put( "DIE",  rec -> ((ECBP)rec).DIES() );       
        mapOfGetterD.put( "DIE",  rec -> ((ECBP)rec).DIED() );     
        // Reuses the keys "TI" and "DTI" already put for Gamma, so these getters replace the
        // Gamma ones in both maps: they read the ECBP member of an ECBP record and the Gamma
        // member of any other.
        mapOfGetterS.put( "TI",   rec -> rec instanceof ECBP ? ((ECBP)rec).ITS() : ((Gamma)rec).TIS() );
        mapOfGetterD.put( "TI",   rec -> rec instanceof ECBP ? ((ECBP)rec).ITD() : ((Gamma)rec).syTID() );
        mapOfGetterS.put( "DTI",  rec -> rec instanceof ECBP ? ((ECBP)rec).DITS() : ((Gamma)rec).DTIS() );
        mapOfGetterD.put( "DTI",  rec -> rec instanceof ECBP ? ((ECBP)rec).DITD() : ((Gamma)rec).DsyTID() );       
  
        //-- alpha
        mapOfGetterS.put( "IA",   rec -> ((Alpha)rec).RIS() );
        mapOfGetterD.put( "IA",   rec -> ((Alpha)rec).ID() );
        mapOfGetterS.put( "DIA",  rec -> ((Alpha)rec).DRIS() );       
        mapOfGetterD.put( "DIA",  rec -> ((Alpha)rec).DID() );
        mapOfGetterS.put( "HF",   rec -> ((Alpha)rec).HFS() );       
        mapOfGetterS.put( "DHF",  rec -> ((Alpha)rec).DHFS() );
        
        //-- prot- or n-emission 
        mapOfGetterS.put( "IP",   rec -> ((DParticle)rec).RIS() );
        mapOfGetterD.put( "IP",   rec -> ((DParticle)rec).ID() );
        mapOfGetterS.put( "DIP",  rec -> ((DParticle)rec).DRIS() );       
        mapOfGetterD.put( "DIP",  rec -> ((DParticle)rec).DID() ); 
        mapOfGetterS.put( "EI",   rec -> ((DParticle)rec).EIS() );
        mapOfGetterD.put( "EI",   rec -> ((DParticle)rec).EIF() );
        mapOfGetterS.put( "TD",   rec -> ((DParticle)rec).TS() );
        mapOfGetterS.put( "DTD",  rec -> ((DParticle)rec).DTS() );
        mapOfGetterS.put( "LD",   rec -> ((DParticle)rec).LS() );
        
        //--- p/h record
        mapOfGetterS.put( "EP",   (rec -> ((Parent)rec).level().ES() ));
        mapOfGetterD.put( "EP",   (rec -> ((Parent)rec).level().EF() ));
        mapOfGetterS.put( "DEP",  (rec -> ((Parent)rec).level().DES() ));
        mapOfGetterD.put( "DEP",  (rec -> ((Parent)rec).level().DEF() ));
        mapOfGetterS.put( "JP",   (rec -> ((Parent)rec).level().JPiS() ));
        mapOfGetterS.put( "TP",   (rec -> ((Parent)rec).level().T12VS() ));
        mapOfGetterD.put( "TP",   (rec -> ((Parent)rec).level().T12VD() ));
        mapOfGetterS.put( "TPU",  (rec -> ((Parent)rec).level().T12US() ));
        mapOfGetterS.put( "DTP",  (rec -> ((Parent)rec).level().DT12S() ));
        mapOfGetterD.put( "DTP",  (rec -> ((Parent)rec).level().DT12D() ));
        mapOfGetterS.put( "QP",   (rec -> ((Parent)rec).QS() ));
        mapOfGetterD.put( "QP",   (rec -> ((Parent)rec).QF() ));
        mapOfGetterS.put( "DQP",  (rec -> ((Parent)rec).DQS() ));
        mapOfGetterD.put( "DQP",  (rec -> ((Parent)rec).DQF() ));
        mapOfGetterS.put( "ION",  (rec -> ((Parent)rec).ionS() ));
        //--- q-record
        mapOfGetterS.put( "Q-",   (rec -> ((QValue)rec).QBMS() ));
        mapOfGetterD.put( "Q-",   (rec -> ((QValue)rec).QBMF() ));
        mapOfGetterS.put( "DQ-",  (rec -> ((QValue)rec).DQBMS() ));
        mapOfGetterD.put( "DQ-",  (rec -> ((QValue)rec).DQBMF() ));
        mapOfGetterS.put( "SN",  (rec -> ((QValue)rec).SNS() ));
        mapOfGetterD.put( "SN",  (rec -> ((QValue)rec).SNF() ));
        mapOfGetterS.put( "DSN",  (rec -> ((QValue)rec).DSNS() ));
        mapOfGetterD.put( "DSN",  (rec -> ((QValue)rec).DSNF() ));
        mapOfGetterS.put( "SP",  (rec -> ((QValue)rec).SPS() ));
        mapOfGetterD.put( "SP",  (rec -> ((QValue)rec).SPF() ));
        mapOfGetterS.put( "DSP",  (rec -> ((QValue)rec).DSPS() ));
        mapOfGetterD.put( "DSP",  (rec -> ((QValue)rec).DSPF() ));
        mapOfGetterS.put( "QA",  (rec -> ((QValue)rec).QAS() ));
        mapOfGetterD.put( "QA",  (rec -> ((QValue)rec).QAF() ));
        mapOfGetterS.put( "DQA",  (rec -> ((QValue)rec).DQAS() ));
        mapOfGetterD.put( "DQA",  (rec -> ((QValue)rec).DQAF() ));
        mapOfGetterS.put( "QREF",  (rec -> ((QValue)rec).QRef() ));
        // ---- normalization fields
        mapOfGetterS.put( "NR", rec -> ((Normal)rec).NRS() );  
        mapOfGetterD.put( "NR", rec -> ((Normal)rec).NRD() );
        mapOfGetterS.put( "DNR", rec -> ((Normal)rec).DNRS() );  
        mapOfGetterD.put( "DNR", rec -> ((Normal)rec).DNRD() );
        mapOfGetterS.put( "NT", rec -> ((Normal)rec).NTS() );  
        mapOfGetterD.put( "NT", rec -> ((Normal)rec).NTD() );
        mapOfGetterS.put( "DNT", rec -> ((Normal)rec).DNTS() );  
        mapOfGetterD.put( "DNT", rec -> ((Normal)rec).DNTD() );
        mapOfGetterS.put( "BR", rec -> ((Normal)rec).BRS() );  
        mapOfGetterD.put( "BR", rec -> ((Normal)rec).BRD() );
        mapOfGetterS.put( "DBR", rec -> ((Normal)rec).DBRS() );  
        mapOfGetterD.put( "DBR", rec -> ((Normal)rec).DBRD() );
        mapOfGetterS.put( "NB", rec -> ((Normal)rec).NBS() );  
        mapOfGetterD.put( "NB", rec -> ((Normal)rec).NBD() );
        mapOfGetterS.put( "DNB", rec -> ((Normal)rec).DNBS() );  
        mapOfGetterD.put( "DNB", rec -> ((Normal)rec).DNBD() );
        mapOfGetterS.put( "NP", rec -> ((Normal)rec).NPS() );  
        mapOfGetterD.put( "NP", rec -> ((Normal)rec).NPD() );
        mapOfGetterS.put( "DNP", rec -> ((Normal)rec).DNPS() );  
        mapOfGetterD.put( "DNP", rec -> ((Normal)rec).DNPD() );
        
        mapOfGetterS.put( "NRBR", rec -> ((Normal)rec).NRBRS() );  
        mapOfGetterD.put( "NRBR", rec -> ((Normal)rec).NRBRD() );
        mapOfGetterS.put( "DNRBR", rec -> ((Normal)rec).DNRBRS() );  
        mapOfGetterD.put( "DNRBR", rec -> ((Normal)rec).DNRBRD() );
        mapOfGetterS.put( "NTBR", rec -> ((Normal)rec).NTBRS() );  
        mapOfGetterD.put( "NTBR", rec -> ((Normal)rec).NTBRD() );
        mapOfGetterS.put( "DNTBR", rec -> ((Normal)rec).DNTBRS() );  
        mapOfGetterD.put( "DNTBR", rec -> ((Normal)rec).DNTBRD() );
        mapOfGetterS.put( "NBBR", rec -> ((Normal)rec).NBBRS() );  
        mapOfGetterD.put( "NBBR", rec -> ((Normal)rec).NBBRD() );
        mapOfGetterS.put( "DNBBR", rec -> ((Normal)rec).DNBBRS() );  
        mapOfGetterD.put( "DNBBR", rec -> ((Normal)rec).DNBBRD() );
 
    }
    
    /**
     * Returns the text getter for fld, or null when fld is not a registered code even after the
     * tables are filled.
     */
    public static EnsdfGetterS findGetterS(String fld) {

        EnsdfGetterS getter = null;
        try {
            getter = mapOfGetterS.get(fld);
            // Calling getClass on a null getter throws NullPointerException, which sends control
            // to the catch block that performs lazy initialization.
            getter.getClass();  //test to see whether null
        }
        catch (Exception e) {
          // Initialization happens only if the table is still empty. If it is already filled but
          // lacks fld, the second lookup yields null again, and null is returned.
          if (mapOfGetterS.isEmpty()) initializeGetterMap();       
          getter = mapOfGetterS.get(fld);
        }
  
        return getter;
    }
    
    /**
     * Numeric counterpart of findGetterS, reading from the double table. For example,
     * findGetterF("J") returns null because "J" has only a text getter.
     */
    public static EnsdfGetterD findGetterF(String fld) {
        EnsdfGetterD getter = null;
        try {
            getter = mapOfGetterD.get(fld);
            getter.getClass();  //test to see whether null
        }
        catch (Exception e) {
          if (mapOfGetterD.isEmpty()) initializeGetterMap();       
          getter = mapOfGetterD.get(fld);
        }

        return getter;
    }
    
    public static String getS(Object rec, String fld) {
        // "" is what the caller gets whenever the value cannot be produced: fld is unknown, the
        // record is of the wrong type, or the getter itself throws.
        String S = "";
        try {
            // A missing key makes get return null, and calling it throws NullPointerException.
            // That failure, as well as any ClassCastException or exception from inside the record
            // method, lands in the catch block.
            S = mapOfGetterS.get(fld).get(rec);
        }
        catch (Exception e) {
            try { //todo: how about if fld is not in the list
                // The retry runs only on the first use, while the table is empty. Once the table
                // is filled, a failure is not retried, and the default is returned silently.
                if (mapOfGetterS.isEmpty()) {
                    initializeGetterMap();     
                    S = mapOfGetterS.get(fld).get(rec);
                }
            }
            catch (Exception e1) {                
            }
        }
        return S;   
    }
    
    public static double getD(Object rec, String fld) {
        // For example, getD(gamma, "RI") on the first call finds an empty table, initializes it,
        // and returns RID(). A later getD(level, "RI") fails its cast and returns -1.
        double v = -1;
        try {
            v = mapOfGetterD.get(fld).get(rec);
        }
        catch (Exception e) {
            try { //todo: how about if fld is not in the list
                // Same rule as in getS: initialization and a second attempt happen only while the
                // numeric table is empty. Any exception from that second attempt is discarded, and
                // v stays -1.
                if (mapOfGetterD.isEmpty()) {
                    initializeGetterMap();     
                    v = mapOfGetterD.get(fld).get(rec);
                }
            }
            catch (Exception e1) {                
            }
        }        
        return v;   
    }
    
    
}
