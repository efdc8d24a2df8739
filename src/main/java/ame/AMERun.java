/*
 * Loads atomic mass evaluation tables, formats their entries as text, and rewrites Q-value records
 * in ENSDF files using the AME2016 table. loadAME fills an AMETable from four data files and makes
 * it the selected table that printAMEEntry reads. makeQLines and updateQValues always use the
 * AME2016 table instead, loading it when first needed and keeping any earlier selection. Each
 * value passes through printAMEEntry(String,String,boolean) for rounding and flagging.
 * parseAMEEntryForENSDF then splits it into ENSDF value, uncertainty, systematic uncertainty and
 * check fields. Messages go to standard output and, when one is set, to a Swing text pane; all
 * standard output can also be sent to that pane.
 */
package ame;

import ensdf.DatasetID;
import ensdf.XDX2SDS;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import nds.ensdf.EnsdfUtil;
import nds.util.Str;

/**
 * Shared state: ameTable is the selected table, and it is the same object as whichever of ame2012
 * or ame2016 was loaded last, unless setAME changed it.
 */
public class AMERun {

  /**
   * May be null; printMessageAsIs then writes only to standard output.
   */
  private JTextPane messenger;
  FileOutputStream outputStream;
  private final static String newline = "\n";
  /**
   * Remembered so that setMessenger can redirect again to a newly set pane, and so that
   * printMessageAsIs does not print a message twice while output is already redirected.
   */
  private boolean redirectToMessenger = false;
  private String os;
  private String dirSeparator = "\\"; // dir separator for where are the files
  private AMETable ame2012 = null;
  private AMETable ame2016 = null;
  private AMETable ameTable = null;

  // a dictionary to convert from data set name to readable form
  private LinkedHashMap<String, String> dataNameDict = new LinkedHashMap<String, String>();
  // displayed data names
  private ArrayList<String> displayedDataNamesV = new ArrayList<String>(
      Arrays.asList("QB", "QBMODE", "SN", "SP", "QA", "S2N", "S2P", "QEP", "QBN", "Q2B", "MASS"));

  /**
   * The OS is classified from os.name, and a Mac counts as "linux", so dirSeparator is a backslash
   * only on Windows.
   */
  public AMERun() {

    // check OS for directory separator
    String temp = System.getProperty("os.name");
    if (temp.toLowerCase().contains("linux") || temp.toLowerCase().contains("mac")) {
      os = "linux";
    } else if (temp.toLowerCase().contains("windows")) {
      os = "windows";
    } else {
      os = "other";
    }

    dirSeparator = "\\";
    if (!os.equals("windows")) {
      dirSeparator = "/";
    }

    // LinkedHashMap keeps insertion order, so printAMEEntryAll prints keys in exactly this order,
    // from QB to ORIG. Keys such as BE, ME or Q4B are printed only there, not in the shorter
    // displayed list.
    dataNameDict.put("QB", "Q(b)");
    dataNameDict.put("QBMODE", "Mode");
    dataNameDict.put("SN", "S(n)");
    dataNameDict.put("SP", "S(p)");
    dataNameDict.put("QA", "Q(a)");
    dataNameDict.put("S2N", "S(2n)");
    dataNameDict.put("S2P", "S(2p)");
    dataNameDict.put("QEP", "Q(ep)");
    dataNameDict.put("QBN", "Q(b-n)");
    dataNameDict.put("Q2B", "Q(2b)");
    dataNameDict.put("MASS", "mass");
    dataNameDict.put("BE", "B.E./A");
    dataNameDict.put("ME", "M Excess");
    dataNameDict.put("Q4B", "Q(4b)");
    dataNameDict.put("QDA", "Q(d,a)");
    dataNameDict.put("QPA", "Q(p,a)");
    dataNameDict.put("QNA", "Q(n,a)");
    dataNameDict.put("ORIG", "Orig.");

  }

  /**
   * Any name other than AME2012, ignoring case and surrounding blanks, loads AME2016. For example,
   * " ame2012" loads AME2012 and "AME2003" loads AME2016. Each call builds a fresh table, stores
   * it in its slot and makes it the selected table.
   */
  public AMETable loadAME(String name) {

    String massFilename = "";
    String snFilename = "";
    String s2nFilename = "";
    String corrFilename = "";

    name = name.toUpperCase().trim();

    if (name.equals("AME2012")) {
      // AME2012
      massFilename = "mass.mas12";
      snFilename = "rct2.mas12";
      s2nFilename = "rct1.mas12";
      corrFilename = "precise-mass.covar";
      ame2012 = new AMETable("AME2012");
      ameTable = ame2012;
    } else {
      // AME2016
      name = "AME2016";
      massFilename = "mass16round.txt";
      snFilename = "rct2-16.txt";
      s2nFilename = "rct1-16.txt";
      corrFilename = "precise-mass.covar";
      ame2016 = new AMETable("AME2016");
      ameTable = ame2016;
    }
    // Each of the four loads has its own try block, so a failing file is reported and the
    // remaining files still load. The returned table may then be only partly filled. The
    // covariance file is loaded before the mass and reaction files.
    try {
      ameTable.loadCovarFile(corrFilename);
    } catch (Exception e) {
      printMessage("Error when loading " + name + " covariance file:\n");
      printMessage(e.getMessage());
      e.printStackTrace();
    }
    try {
      ameTable.loadMassFile(massFilename);
    } catch (Exception e) {
      printMessage("Error when loading " + name + " mass file:\n");
      printMessage(e.getMessage());
      e.printStackTrace();
    }
    try {
      ameTable.loadSNQValueFile(snFilename);
    } catch (Exception e) {
      printMessage("Error when loading " + name + " S(n)&Q-value file:\n");
      printMessage(e.getMessage());
      e.printStackTrace();
    }
    try {
      ameTable.loadS2NQValueFile(s2nFilename);
    } catch (Exception e) {
      printMessage("Error when loading " + name + " S(2n)&Q-value file:\n");
      printMessage(e.getMessage());
      e.printStackTrace();
    }
    return ameTable;
  }

  public AMETable loadAME2012() {
    return loadAME("AME2012");
  }

  public AMETable loadAME2016() {
    return loadAME("AME2016");
  }

  // loads AME2016 without changing the selected table, when there is one
  private void loadAME2016KeepingSelected() {
    // loadAME2016 always reassigns ameTable, so the earlier selection is saved and restored. With
    // nothing selected before, AME2016 becomes the selected table.
    AMETable selected = ameTable;
    loadAME2016();
    if (selected != null)
      ameTable = selected;
  }

  public AMETable AME2012() {
    return ame2012;
  }

  public AMETable AME2016() {
    return ame2016;
  }

  public AMETable getAME() {
    return ameTable;
  }

  /**
   * Changes only the selected table read by printAMEEntry; the ame2012 and ame2016 slots are left
   * as they are.
   */
  public void setAME(AMETable ame) {
    ameTable = ame;
  }

  // a function to convert from data set name to readable form
  public String translateName(String dataKey) {
    // Keys not in the dictionary print as they stand, e.g. "XYZ" stays "XYZ".
    String out = dataNameDict.get(dataKey);
    if (out == null)
      return dataKey;
    else
      return out;
  }

  public String printAMEEntryAll(AMEEntry entry) {
    return printAMEEntryAll(entry, false);
  }

  /**
   * Prints every dictionary key in insertion order, including the ones missing from
   * displayedDataNamesV.
   */
  public String printAMEEntryAll(AMEEntry entry, boolean rounded) {
    // create an array list for all names of data to print
    Vector<String> dataNamesV = new Vector<>();
    dataNamesV.addAll(dataNameDict.keySet());
    return printAMEEntry(entry, dataNamesV, rounded);
  }

  public String printAMEEntry(AMEEntry entry) {
    return printAMEEntry(entry, false);
  }

  public String printAMEEntry(AMEEntry entry, boolean rounded) {
    // create an array list for all names of data to print
    Vector<String> dataNamesV = new Vector<>();
    dataNamesV.addAll(displayedDataNamesV);
    return printAMEEntry(entry, dataNamesV, rounded);
  }

  /**
   * Each key's value and its "D"+key uncertainty are read from the checked copy of the entry, and
   * one "name = value +/- unc" line is written per key. Then come the neighbours at the same A
   * with Z-1 and Z+1 and their beta Q values, and finally a note if any uncertainty was marked
   * (D). A table must be selected first.
   */
  public String printAMEEntry(AMEEntry entry, Vector<String> dataNamesV, boolean rounded) {
    String out = "";
    String valS = "", uncS = "", line = "";
    String note = "";
    // prepare different decay modes for print out
    AMEEntry newEntry = ameTable.checkUncertainty(entry);
    for (String key : dataNamesV) {
      String name = translateName(key);
      valS = newEntry.get(key).trim();
      uncS = newEntry.get("D" + key).trim();
      // The note is built only once, however many uncertainties carry (D).
      if (uncS.contains("(D)") && note.isEmpty()) {
        note = "Note: (D) indicates uncertainty deduced\n";
        note += "from mass covariances; not in AME tables";
      }
      // print the line
      line = printAMEEntry(valS, uncS, rounded);
      // The two-string printAMEEntry returns empty only when both value and uncertainty are empty,
      // so such keys are left out entirely.
      if (!line.isEmpty()) {
        out += String.format("%8s = %s", name, line) + newline;
        // The mass line is followed by a line giving its unit under the value column.
        if (key.equalsIgnoreCase("MASS")) {
          out += String.format("%8s   %20s", "", "(micro-u)") + newline;
        }
      }
    }

    // print out the previous and next lines
    String prevNUCID = "", nextNUCID = "";
    AMEEntry prevEntry = null;
    AMEEntry nextEntry = null;
    // The exception from a missing neighbour is swallowed, so only the side that exists gets
    // printed. prevNUCID is assigned from the same lookup, so a failing lookup leaves both the
    // name and the entry unset.
    try {
      int A = entry.A(), Z = entry.Z();
      try {
        // The neighbour name is A followed by its element symbol, e.g. A=60 with the Z-1 entry's
        // symbol appended.
        prevNUCID = A + ameTable.getEntry(A, Z - 1).element();
        prevEntry = ameTable.getEntry(A, Z - 1);
      } catch (Exception e) {
      }
      try {
        nextNUCID = A + ameTable.getEntry(A, Z + 1).element();
        nextEntry = ameTable.getEntry(A, Z + 1);
      } catch (Exception e) {
      }
    } catch (Exception e) {
    }
    line = "";
    String qbs = "", dqbs = "", mode = "";
    // Shown when at least one neighbour was found; a missing side prints as "prev=" or "next="
    // with nothing after it.
    if (!prevNUCID.isEmpty() || !nextNUCID.isEmpty()) {
      line += "prev=" + prevNUCID;
      if (prevEntry != null) {
        qbs = prevEntry.qb_s();
        dqbs = prevEntry.dqb_s();
        mode = prevEntry.qb_mode();
        // A beta Q is shown only when both the mode and the value are present, printed as
        // "Q(mode)=value +/- unc".
        if (mode.length() > 0 && qbs.length() > 0) {
          line += "  Q(" + mode + ")=" + printAMEEntry(qbs, dqbs, rounded);
        }
      }
      line += newline;
      line += "next=" + nextNUCID;
      if (nextEntry != null) {
        qbs = nextEntry.qb_s();
        dqbs = nextEntry.dqb_s();
        mode = nextEntry.qb_mode();
        if (mode.length() > 0 && qbs.length() > 0) {
          line += "  Q(" + mode + ")=" + printAMEEntry(qbs, dqbs, rounded);
        }
      }
      out += newline + line + newline;
    }
    if (note.length() > 0)
      out += newline + newline + note;
    return out;
  }

  /**
   * Without rounding, or with no uncertainty, the strings are joined unchanged as "value +/- unc".
   * With rounding, '#' and "(D)" are stripped and the pair is rounded by AMETable.roundValues.
   * "(check)" is then added where a trailing 5 made the rounding doubtful, and the markers are put
   * back.
   */
  public String printAMEEntry(String valS, String uncS, boolean rounded) {
    String out = "";

    if (rounded && uncS.length() > 0) {
      boolean isSyst = false;
      boolean isDeduced = false;
      String checkVal = "", checkUnc = "";
      // Remove '#' for rounding
      if (valS.contains("#") || uncS.contains("#")) {
        // '#' marks a systematic value; it is removed so the numbers can be parsed and is re-added
        // to both strings after rounding.
        isSyst = true;
        valS = valS.replace("#", "").trim();
        uncS = uncS.replace("#", "").trim();
      }
      // remove '(D)'
      if (uncS.contains("(D")) {
        uncS = uncS.replace("(D)", "").trim();
        isDeduced = true;
      }
      // rounding by java:
      if (Str.isNumeric(valS) && Str.isNumeric(uncS)) {
        int nVal = valS.length();
        int nUnc = uncS.length();
        // A decimal value ending in "50", e.g. "12.350", is flagged before rounding, because
        // rounding that hinges on a 5 may need a manual look.
        if (valS.indexOf(".") >= 0 && nVal > 2 && valS.charAt(nVal - 1) == '0'
            && valS.charAt(nVal - 2) == '5') {
          checkVal = "(check)";
        }
        if (uncS.indexOf(".") >= 0 && nUnc > 2 && uncS.charAt(nUnc - 1) == '0'
            && uncS.charAt(nUnc - 2) == '5') {
          checkUnc = "(check)";
        }
        String[] pair = AMETable.roundValues(valS, uncS);
        String oldValS = valS, oldUncS = uncS;
        valS = pair[0];
        uncS = pair[1];
        float unc = 0;
        try {
          unc = Float.parseFloat(uncS);
        } catch (Exception e) {
          unc = 0;
        }
        int oldLen = 0, newLen = 0;
        // check if value length is reduced
        if (checkVal.length() > 0) {
          // The early flag is dropped when rounding shortened the value by exactly one character,
          // or when the rounded uncertainty is 30 or more. For example, "12.350" (6 chars)
          // becoming "12.35" (5 chars) clears it.
          if (valS.length() == nVal - 1 || unc >= 30.0f) {
            checkVal = "";
          }
        } else {
          // Otherwise a value ending in 5 that lost exactly one digit, decimal points ignored, is
          // flagged. For example, "1234.5" rounded to "1234" goes from 5 digits to 4.
          oldLen = oldValS.replace(".", "").length();
          newLen = valS.replace(".", "").length();
          if (oldValS.endsWith("5") && oldLen == newLen + 1) {
            checkVal = "(check)";
          }
        }
        // check if uncertainty length is reduced
        if (checkUnc.length() > 0) {
          if (uncS.length() == nUnc - 1 || unc >= 30.0f) {
            checkUnc = "";
          }
        } else {
          oldLen = oldUncS.replace(".", "").length();
          newLen = uncS.replace(".", "").length();
          if (oldUncS.endsWith("5") && oldLen == newLen + 1) {
            checkUnc = "(check)";
          }
        }
        // Add '#' back
        if (isSyst) {
          valS += "#";
          uncS += "#";
        }
        // reset (D)
        if (isDeduced) {
          checkVal = "";
          checkUnc = "";
          uncS += "(D)";
        }
        valS += checkVal;
        uncS += checkUnc;
      }
    }
    // Example result: "1234# +/- 5#".
    if (!valS.isEmpty())
      out += valS;
    if (!uncS.isEmpty())
      out += " +/- " + uncS;
    return out;
  }

  /**
   * Returns four fields: value, ENSDF uncertainty, systematic uncertainty and check text. A
   * one-word result fills only the value, and more than two words give an empty array.
   */
  private String[] parseAMEEntryForENSDF(String realS, String realDS) {
    String[] out = new String[4];
    out[0] = "";// val
    out[1] = "";// unc
    out[2] = "";// syst unc
    out[3] = "";// check
    // The rounded text is "value +/- unc"; removing "+/-" leaves two words split on runs of
    // blanks, e.g. "1234# +/- 5#" gives "1234#" and "5#".
    String line = printAMEEntry(realS, realDS, true);
    // remove +/-
    line = line.replace("+/-", "").trim();
    String[] temp = line.split("[ ]+");
    if (temp.length == 1) {
      out[0] = temp[0].replace("#", "").replace("(check)", "").replace("*", "").replace("(D)", "")
          .trim();
    } else if (temp.length == 2) {
      String valS = temp[0].replace("#", "").replace("(check)", "").replace("*", "").replace("(D)",
          "").trim();
      String uncS = temp[1].replace("#", "").replace("(check)", "").replace("*", "").replace("(D)",
          "").trim();
      // Non-numeric words, with their markers removed, are copied as they are.
      if (!Str.isNumeric(valS) || !Str.isNumeric(uncS)) {
        out[0] = valS;
        out[1] = uncS;
      } else {
        // A '#' on the uncertainty marks it systematic: the ENSDF uncertainty becomes "SY" and the
        // number moves to the third field.
        if (temp[1].contains("#")) {// systematics value
          out[0] = valS;
          out[1] = "SY";
          out[2] = uncS;
        } else {// convert x and dx to s and ds
          // Converts the decimal value and uncertainty into ENSDF form, where the uncertainty is
          // given in units of the value's last digit.
          XDX2SDS x2s = new XDX2SDS(Float.parseFloat(valS), Float.parseFloat(uncS), 99);
          out[0] = x2s.s();
          out[1] = x2s.ds();
          out[2] = "";
          // When the conversion gave both fields a trailing zero that the rounded uncertainty
          // lacked, one zero is cut from each. For example, "1230" and "20" from uncertainty "2"
          // become "123" and "2".
          if (out[0].endsWith("0") && out[1].endsWith("0") && !uncS.endsWith("0")) {
            String s = out[0];
            String ds = out[1];
            out[0] = s.substring(0, s.length() - 1);
            out[1] = ds.substring(0, ds.length() - 1);
          }
        }
        // The check field records which words carried "(check)": "VAL", "UNC" or "VAL & UNC".
        if (temp[0].contains("check")) {
          out[3] += "VAL";
        }
        if (temp[1].contains("check")) {
          if (!out[3].isEmpty()) {
            out[3] += " & ";
          }
          out[3] += "UNC";
        }
      }
    } else {
      out = new String[0];
    }
    return out;
  }

  /**
   * Q lines always come from AME2016, loaded the first time it is needed, whatever table is
   * currently selected; a table selected before stays selected.
   */
  public Vector<String> makeQLines(String NUCID) throws Exception {
    // QLineMaker catches its own errors, so this returns whatever lines were built before a
    // failure, possibly none.
    if (ame2016 == null)
      loadAME2016KeepingSelected();
    QLineMaker qlineMaker = new QLineMaker(ame2016, NUCID);
    return qlineMaker.linesV();
  }

  /**
   * Rewrites the parent (P) records of a decay dataset. The NUCID of the first P line selects the
   * AME2016 entry, the Q value for the decay type replaces the Q field, and old QP comments are
   * replaced by new ones. An empty or non-numeric value returns the lines unchanged, and an empty
   * input returns an empty vector.
   */
  private Vector<String> updateQP(Vector<String> PLinesV, String decayType) throws Exception {
    Vector<String> linesV = new Vector<String>();
    if (PLinesV.size() == 0)
      return linesV;
    String PLine = PLinesV.get(0);
    String type = "";
    // The NUCID is the first five columns of the P record.
    String NUCID = PLine.substring(0, 5);
    AMEEntry entry = ame2016.getEntry(NUCID);
    entry = ame2016.checkUncertainty(entry);
    String CP = "";
    String checkS = "";
    String name = "";
    String s = "", ds = "";
    if (decayType.equals("B-")) {
      name = "Q(B-)";
      String mode = entry.qb_mode();
      // When the table gives this nuclide's beta Q in B+ mode, the B- Q is taken from the daughter
      // at Z+1 with its sign flipped. For example, "123.4" becomes "-123.4" and "-5.6" becomes
      // "5.6".
      if (mode.equals("B-")) {
        s = entry.qb_s();
        ds = entry.dqb_s();
      } else if (mode.equals("B+")) {// get from daughter
        int[] AZ = AMETable.parseAZ(NUCID);
        int A = AZ[0], Z = AZ[1];// parent
        // daughter
        AMEEntry tempEntry = ame2016.getEntry(A, Z + 1);
        tempEntry = ame2016.checkUncertainty(tempEntry);
        if (tempEntry != null && tempEntry.qb_mode().contains("B+")) {
          s = tempEntry.qb_s();
          ds = tempEntry.dqb_s();
          if (!s.isEmpty()) {
            if (s.startsWith("-"))
              s = s.substring(1).trim();
            else
              s = "-" + s;
          }
        } else {
          s = "";
          ds = "";
        }
      }
    } else if (decayType.equals("B+") || decayType.equals("EC")) {
      name = "Q(B+)";
      String mode = entry.qb_mode();
      // Mirror of the B- case: the daughter sits at Z-1 and must list a B- mode.
      if (mode.equals("B+")) {
        s = entry.qb_s();
        ds = entry.dqb_s();
      } else if (mode.equals("B-")) {// get from daughter
        int[] AZ = AMETable.parseAZ(NUCID);
        int A = AZ[0], Z = AZ[1];// parent
        // daughter
        AMEEntry tempEntry = ame2016.getEntry(A, Z - 1);
        tempEntry = ame2016.checkUncertainty(tempEntry);
        if (tempEntry != null && tempEntry.qb_mode().contains("B-")) {
          s = tempEntry.qb_s();
          ds = tempEntry.dqb_s();
          if (!s.isEmpty()) {
            if (s.startsWith("-"))
              s = s.substring(1).trim();
            else
              s = "-" + s;
          }
        } else {
          s = "";
          ds = "";
        }
      }
    } else if (decayType.equals("ECP")) {
      name = "Q(ECP)";
      s = entry.qep_s();
      ds = entry.dqep_s();
    } else if (decayType.equals("B-N")) {
      name = "Q(B-N)";
      s = entry.qbn_s();
      ds = entry.dqbn_s();
    }
    if (!s.isEmpty()) {
      String[] out = parseAMEEntryForENSDF(s, ds);
      s = out[0];
      ds = out[1];
      if (Str.isNumeric(s)) {
        // A plain reference comment is used unless the value carries a systematic uncertainty; in
        // that case the value and that uncertainty are written into the comment text.
        if (!out[1].equals("SY") || out[2].isEmpty()) {
          CP = "From 2017Wa10";
        } else {
          CP = EnsdfUtil.printValueAsComment("", s, out[2]) + " (2017Wa10)";
        }
        if (!out[3].isEmpty())
          checkS = name + ":" + out[3];
        String line = "";
        boolean isQPComment = false;
        for (int i = 0; i < PLinesV.size(); i++) {
          line = PLinesV.get(i);
          // Columns 6-8 hold the record type: "  P" is the parent record, and any type containing
          // CP is a parent comment.
          type = line.substring(5, 8);
          if (type.equals("  P")) {
            // The value fills the 10-character field at offset 64 and the uncertainty the
            // 2-character field at 74, as Str.replace counts them.
            line = Str.replace(line, 64, 10, s);
            line = Str.replace(line, 74, 2, ds);
          } else if (type.toUpperCase().contains("CP")) {// remove the old comments
            // A " CP" record containing "CP QP" starts an old QP comment. Continuation records
            // follow the flag of the last " CP" record, so a multi-line QP comment is dropped
            // whole.
            if (type.toUpperCase().equals(" CP")) {
              if (line.toUpperCase().contains(" CP QP")) {// remove this one
                isQPComment = true;
              } else {
                isQPComment = false;
              }
            }
            if (isQPComment)
              continue;
          }
          linesV.add(line);
        }
        // New comments go after all kept P lines.
        if (!CP.isEmpty()) {
          linesV.addAll(Str.makeENSDFLines(NUCID, "cP", "QP$" + CP));
        }
        if (!checkS.isEmpty()) {
          linesV.addAll(Str.makeENSDFLines(NUCID, "cP", "QP$" + "Check rounding for " + checkS));
        }
      } else {
        linesV.addAll(PLinesV);
      }
    } else {
      linesV.addAll(PLinesV);
    }
    return linesV;
  }

  public void updateQValues(File f) throws IOException {
    updateQValues(f, "");
  }

  /**
   * Reads the file and splits it into datasets. Q records of ADOPTED datasets are replaced from
   * makeQLines, and P records of DECAY datasets are updated. Every non-empty block is written
   * followed by a blank line, to outfilePath or, when that is null or blank, back over the input
   * file.
   */
  public void updateQValues(File f, String outfilePath) throws IOException {
    Vector<String> out = new Vector<String>();
    Vector<Vector<String>> blocks = new Vector<>();

    Vector<String> lines = Str.readFile(f);
    blocks = Str.splitStringBlock(lines);

    if (ame2016 == null)
      loadAME2016KeepingSelected();

    Vector<String> block = null;
    for (int i = 0; i < blocks.size(); i++) {
      block = blocks.get(i);
      try {
        String firstLine = block.get(0);
        // DSID is taken from the first line's columns 10-39, and NUCID from columns 1-5.
        String DSID = firstLine.substring(9, 39);
        String NUCID = firstLine.substring(0, 5);
        // delete all old Q-values and add new ones, if they are at the beginning
        String line = "";
        if (DSID.contains("ADOPTED")) {
          Vector<String> QLinesV = new Vector<String>();
          String QLine = "";
          int QLineIndex = -1;
          // Collects every record whose type ends in Q and remembers the first "  Q" record and
          // its index. Scanning stops at the first non-Q record after it or at a level record. A Q
          // line citing the AME2016 reference clears QLine, which leaves the block untouched.
          // Lines too short for substring are skipped.
          for (int j = 0; j < block.size(); j++) {
            line = block.get(j);
            try {
              String type = line.substring(5, 8);
              if (type.endsWith("Q")) {
                QLinesV.add(line);
                if (type.equals("  Q")) {
                  if (QLine.isEmpty()) {
                    QLineIndex = j;
                    QLine = line;
                  }
                  if (line.toUpperCase().contains("2017WA10")) {
                    QLine = "";// already have Q value from AME2016
                    break;
                  }
                }
              } else if (QLine.length() > 0 || type.contains(" L")) {
                break;
              }

            } catch (Exception e) {
            }
          }
          if (!QLine.isEmpty()) {
            // A nuclide missing from the table gives no new lines, and its old Q records stay.
            Vector<String> newQLinesV = makeQLines(NUCID);
            if (!newQLinesV.isEmpty()) {
              // removeAll drops every equal line in the block. The new lines are inserted where
              // the first Q record was, and only when there are some.
              block.removeAll(QLinesV);
              block.addAll(QLineIndex, newQLinesV);
            }
          }
        } else if (DSID.contains("DECAY")) {
          DatasetID datasetID = new DatasetID(DSID);
          String decayType = datasetID.decayType;
          Vector<String> PLinesV = new Vector<String>();
          String PLine = "";
          int PLineIndex = -1;
          for (int j = 0; j < block.size(); j++) {
            line = block.get(j);
            try {
              String type = line.substring(5, 8);
              if (type.endsWith("P")) {
                PLinesV.add(line);
                if (type.equals("  P")) {
                  if (PLine.isEmpty()) {
                    PLineIndex = j;
                    PLine = line;
                  }
                } else if (line.toUpperCase().contains("QP$FROM 2017WA10")) {
                  PLine = "";// already have Q value from AME2016
                  break;
                }
              } else if (PLine.length() > 0 || type.contains(" L")) {
                break;
              }

            } catch (Exception e) {
            }
          }
          if (!PLine.isEmpty()) {
            // updated first, so a parent missing from the table throws before the P lines go
            Vector<String> newPLinesV = updateQP(PLinesV, decayType);
            block.removeAll(PLinesV);
            block.addAll(PLineIndex, newPLinesV);
          }

        }
      } catch (Exception e) {
        // A failing block is logged and still written out as it stands.
        e.printStackTrace();
      }
      // Empty blocks are dropped from the output.
      if (block.size() > 0) {
        out.addAll(block);
        out.add("         ");// blank line
      }

    }

    String filename = f.getAbsolutePath();
    if (outfilePath == null || outfilePath.trim().isEmpty())
      outfilePath = filename;
    File outfile = new File(outfilePath);
    // PrintWriter on a File truncates it first; lines end in "\n" whatever the platform.
    PrintWriter output = new PrintWriter(outfile);
    for (int i = 0; i < out.size(); i++) {
      String line = out.get(i);
      output.write(line + "\n");
    }
    output.close();
  }

  /**
   * Builds the Q record and its cQ comments for one nuclide at construction. The fields accumulate
   * comment fragments while makeQLines runs, and those fragments become comment records after the
   * Q line. Nothing is built when the table passed in is null.
   */
  public class QLineMaker {

    private AMETable ameTable = null;
    private Vector<String> linesV = new Vector<String>();
    private String recordLine = "";
    /**
     * Collects ", |DX=unc" fragments for systematic uncertainties shown on the Q line. The next
     * field collects values given only in comments, and checkS collects rounding flags.
     */
    private String CQForSysDQ = "";
    private String CQForQInComment = "";
    private String checkS = "";

    /**
     * Lines are built here at once; an exception is logged, and any lines already added stay.
     */
    public QLineMaker(AMETable ame, String NUCID) {
      ameTable = ame;
      if (ameTable == null)
        return;
      try {
        makeQLines(NUCID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public String recordLine() {
      return recordLine;
    }

    public Vector<String> linesV() {
      return linesV;
    }

    /**
     * A rounded value wider than its field is blanked from the line together with its uncertainty
     * and reported in a comment instead. For example, a 9-character S(n) value does not fit the
     * 8-character field. Otherwise value and uncertainty are written, and systematic and check
     * notes are recorded.
     */
    private String printEntryInQLine(String label, String entryS, int sPos, int sLen, String entryDS,
        int dsPos, int dsLen, String QLine) {
      String[] out = parseAMEEntryForENSDF(entryS, entryDS);
      String s = out[0];
      String ds = out[1];
      if (Str.isNumeric(s)) {
        if (s.length() > sLen) {
          QLine = Str.replace(QLine, sPos, sLen, "");
          QLine = Str.replace(QLine, dsPos, dsLen, "");
          printEntryInQComment(label, entryS, entryDS);
        } else {
          // Keeps the field separated from a non-blank character just before it, when the value
          // leaves room.
          if (QLine.charAt(sPos - 1) != ' ' && s.length() < sLen)
            s = " " + s;// keep a blank before the value
          QLine = Str.replace(QLine, sPos, sLen, s);
          QLine = Str.replace(QLine, dsPos, dsLen, ds);
          if (out[1].equals("SY") && !out[2].isEmpty()) {
            CQForSysDQ += ", |D" + label + "=" + out[2];
          }
          if (!out[3].isEmpty()) {
            checkS += ", " + label + ":" + out[3];
          }
        }
      }
      return QLine;
    }

    /**
     * For a systematic uncertainty the number replaces "SY" and " (syst)" is appended. The
     * returned text stays empty for non-numeric values.
     */
    private String printEntryInQComment(String label, String entryS, String entryDS) {
      String syst = "";
      String[] out = parseAMEEntryForENSDF(entryS, entryDS);
      String s = out[0];
      String ds = out[1];
      if (out[1].equals("SY") && !out[2].isEmpty()) {
        ds = out[2];
        syst = " (syst)";
      }
      String temp = "";// stays empty if the value is not numeric
      if (Str.isNumeric(s)) {
        try {
          temp = EnsdfUtil.printValueAsComment(label, s, ds) + syst;
          CQForQInComment += ", " + temp;
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (!out[3].isEmpty()) {
          checkS += ", " + label + ":" + out[3];
        }
      }
      return temp;
    }

    /**
     * Order: reset the accumulators, build a blank 80-column Q record, and fill Q-, S(n), S(p) and
     * Q(alpha) with the reference. Then add the systematic-uncertainty comment, the comment with
     * S(2n), S(2p) and the optional Q(ep) and Q(beta-n), and the rounding-check comment. linesV is
     * not reset here.
     */
    public Vector<String> makeQLines(String NUCID) throws Exception {
      recordLine = "";
      CQForSysDQ = "";
      CQForQInComment = "";
      checkS = "";
      AMEEntry entry = ame2016.getEntry(NUCID);
      entry = ame2016.checkUncertainty(entry);
      String s = "";
      String mode = "";
      // print single Q line
      String line = Str.makeENSDFLinePrefix(NUCID, "Q");
      line = Str.fixLineLength(line, 80);
      String[] out = parseAMEEntryForENSDF(entry.qb_s(), entry.dqb_s());
      s = out[0];
      mode = entry.qb_mode();

      String entryS = entry.qb_s();
      String entryDS = entry.dqb_s();
      // The beta-minus Q comes from the daughter at Z+1, with its sign flipped, when this entry
      // has none or lists it in B+ mode. If the daughter has no B+ mode, the field is left blank.
      if (s.isEmpty() || mode.contains("B+")) {// get from daughter
        int[] AZ = AMETable.parseAZ(NUCID);
        int A = AZ[0], Z = AZ[1];// parent
        // daughter
        AMEEntry tempEntry = ame2016.getEntry(A, Z + 1);
        tempEntry = ame2016.checkUncertainty(tempEntry);
        if (tempEntry != null && tempEntry.qb_mode().contains("B+")) {
          entryS = tempEntry.qb_s();
          entryDS = tempEntry.dqb_s();
          out = parseAMEEntryForENSDF(tempEntry.qb_s(), tempEntry.dqb_s());
          s = out[0];
          if (!s.isEmpty()) {
            if (entryS.startsWith("-"))
              entryS = entryS.substring(1).trim();
            else
              entryS = "-" + entryS;
          }
        } else {
          entryS = "";
          entryDS = "";
        }
      }
      // Arguments give the label, the value offset and width, then the uncertainty offset and
      // width; for example, Q(alpha) uses a 6-wide uncertainty at 49.
      line = printEntryInQLine("Q(|b{+-})", entryS, 9, 10, entryDS, 19, 2, line);
      line = printEntryInQLine("S(n)", entry.sn_s(), 21, 8, entry.dsn_s(), 29, 2, line);
      line = printEntryInQLine("S(p)", entry.sp_s(), 31, 8, entry.dsp_s(), 39, 2, line);
      line = printEntryInQLine("Q(|a)", entry.qa_s(), 41, 8, entry.dqa_s(), 49, 6, line);
      // add reference
      line = Str.replace(line, 55, 25, "2017WA10");
      linesV.add(line);
      // add comment
      if (!CQForSysDQ.isEmpty()) {
        CQForSysDQ += " (syst,2017Wa10)";
      }
      // Strips the leading comma, e.g. ", |DS(n)=300 (syst,...)" becomes "|DS(n)=300 (syst,...)".
      CQForSysDQ = CQForSysDQ.trim();
      if (CQForSysDQ.startsWith(","))
        CQForSysDQ = CQForSysDQ.substring(1).trim();
      if (!CQForSysDQ.isEmpty())
        linesV.addAll(Str.makeENSDFLines(NUCID, "cQ", "$" + CQForSysDQ));
      printEntryInQComment("S(2n)", entry.s2n_s(), entry.ds2n_s());
      printEntryInQComment("S(2p)", entry.s2p_s(), entry.ds2p_s());
      out = parseAMEEntryForENSDF(entry.qep_s(), entry.dqep_s());
      s = out[0];
      // Q(ep) and Q(beta-n) are reported only when the rounded value parses as greater than zero.
      if (EnsdfUtil.s2f(s) > 0)
        printEntryInQComment("Q(|ep)", entry.qep_s(), entry.dqep_s());
      out = parseAMEEntryForENSDF(entry.qbn_s(), entry.dqbn_s());
      s = out[0];
      if (EnsdfUtil.s2f(s) > 0)
        printEntryInQComment("Q(|b{+-}n)", entry.qbn_s(), entry.dqbn_s());
      if (!CQForQInComment.isEmpty()) {
        CQForQInComment += " (2017Wa10)";
      }
      CQForQInComment = CQForQInComment.trim();
      if (CQForQInComment.startsWith(","))
        CQForQInComment = CQForQInComment.substring(1).trim();

      if (!CQForQInComment.isEmpty())
        linesV.addAll(Str.makeENSDFLines(NUCID, "cQ", "$" + CQForQInComment));
      checkS = checkS.trim();
      if (checkS.startsWith(","))
        checkS = checkS.substring(1).trim();
      if (!checkS.isEmpty())
        linesV.addAll(Str.makeENSDFLines(NUCID, "cQ", "$Check rounding for " + checkS));

      return linesV;
    }

  }

  public JTextPane messenger() {
    return this.messenger;
  }

  /**
   * Redirects again when redirection was on, so the new pane receives standard output.
   */
  public void setMessenger(JTextPane m) {
    this.messenger = m;
    if (redirectToMessenger) {
      redirectOutput(true);
    }
  }

  /**
   * false restores a stream on the standard output descriptor. true sends standard output into the
   * pane, which must be set before anything is printed.
   */
  public void redirectOutput(boolean redirect) {
    redirectToMessenger = redirect;
    if (!redirect) {
      PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out));
      System.setOut(out);
    } else {
      PrintStream ps = new PrintStream(new OutputStream() {
        @Override
        public void write(int b) throws IOException {
          // Each byte is inserted as one character using the document's "default" style.
          StyledDocument doc = messenger.getStyledDocument();
          try {
            doc.insertString(doc.getLength(), String.valueOf((char) b), doc.getStyle("default"));
          } catch (BadLocationException e) {
            e.printStackTrace();
          }
        }
      });
      System.setOut(ps);
    }
  }

  public void printMessage(String message) {
    Style style = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    printMessage(message, style);
  }

  public void printMessage(String message, AttributeSet style) {
    if (message == null)
      return;
    // A newline is added unless the only newline is the last character. For example, "done" and
    // "a\nb" get one, while "done\n" stays as it is.
    if (!message.contains("\n") || message.indexOf("\n") < message.length() - 1)
      message += "\n";
    printMessageAsIs(message, style);
  }

  public void printMessageAsIs(String message, AttributeSet style) {
    if (message == null)
      return;
    // redirected output already goes to the messenger
    if (!redirectToMessenger)
      System.out.print(message);
    if (messenger != null) {
      StyledDocument doc = messenger.getStyledDocument();
      try {
        doc.insertString(doc.getLength(), message, style);
      } catch (BadLocationException e) {
        e.printStackTrace();
      }
      // update repaints the pane at once. NEVER_UPDATE then stops the caret from following
      // inserted text.
      messenger.update(messenger.getGraphics());
      DefaultCaret caret = (DefaultCaret) messenger.getCaret();
      caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
    }
  }

  public void printMessageAsIs(String message) {
    Style style = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    printMessageAsIs(message, style);
  }

  /**
   * Empties the pane and closes outputStream when it is set; the pane itself stays attached.
   */
  public void clear() throws IOException {
    if (messenger != null) {
      messenger.setText("");
      messenger.setCaretPosition(messenger.getDocument().getLength());
      messenger.update(messenger.getGraphics());
    }
    if (outputStream != null)
      outputStream.close();
  }

  /**
   * Uses the classification made at construction.
   */
  public boolean isWindows() {
    if (os.equals("windows"))
      return true;
    else
      return false;
  }

  /**
   * Re-reads os.name, so unlike the stored classification a Mac does not count as Linux here.
   */
  public boolean isLinux() {
    String name = System.getProperty("os.name").toLowerCase();
    if (name.contains("linux"))
      return true;
    else
      return false;
  }

  public boolean isMacOS() {
    String name = System.getProperty("os.name").toLowerCase();
    if (name.contains("mac"))
      return true;
    else
      return false;
  }

  /**
   * Wraps the version text in "**AME ...**".
   */
  public String title() {
    return "**AME " + this.version() + "**";
  }

  public String version() {
    return "(update 02/26/2021)";

  }

}
