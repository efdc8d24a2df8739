/*
 * Computes a weighted and an unweighted average of measured values that may carry asymmetric
 * uncertainties, and compares the formatted results of two such averages. Points come in through
 * the constructors, setDataPoints or addDataPoint, which convert each point to the first point's
 * unit and split indexes into good (dx > 0) and bad. calculate runs weightedAverage and then
 * unweightedAverage, which fill the weights, the used and unused index lists, the value, the
 * internal and external errors, chi2, the adopted errors and the unweighted mean and error. The
 * formatting, equality and comparison methods read those results, so they should run after
 * calculate.
 */
package check;

import ensdf.SDS2XDX;
import ensdf.XDX2SDS;

import java.util.Arrays;
import java.util.Vector;

import nds.ensdf.EnsdfUtil;
import nds.util.Str;

import static java.lang.Integer.parseInt;
import static java.lang.Math.*;

public class Average {
 /**
  * Every index vector below holds positions in dataPoints, so the same index picks out a point and
  * its entry in weights.
  */
 private Vector<DataPoint> dataPoints          = new Vector<DataPoint>();
 private Vector<Integer>   outlierIndexesV     = new Vector<Integer>();
 /**
  * Good and bad indexes are set when points are inserted, from dx > 0 alone; the used and unused
  * lists are rebuilt only by weightedAverage.
  */
 private Vector<Integer>   goodPointIndexesV   = new Vector<Integer>();
 private Vector<Integer>   badPointIndexesV    = new Vector<Integer>();
 private Vector<Integer>   belowLimitIndexesV  = new Vector<Integer>();
 private Vector<Integer>   aboveLimitIndexesV  = new Vector<Integer>();
 private Vector<Integer>   usedPointIndexesV   = new Vector<Integer>();
 private Vector<Integer>   unusedPointIndexesV = new Vector<Integer>();
 private Vector<Double>    weights             = new Vector<Double>();
 private double            value, intError, extError, chi2;
 private double            intErrorP, intErrorM, adoptedErrorP, adoptedErrorM;
 private boolean           isGoodWeighted, isGoodUnweighted;
 private double            unwValue, unwError, unwChi2;
 private double            weightLimit;
 /**
  * Both stay -1 until weightedAverage finds a positive weight; getWeight then gives 0.0, and the
  * point getters give null.
  */
 private int               minWeightIndex            = -1;
 private int               maxWeightIndex            = -1;

 public Average() {
  // -1 marks "not computed"; these values stay at -1 when there are fewer than two good points.
  this.value = -1;
  this.intError = -1;
  this.intErrorP = -1;
  this.intErrorM = -1;
  this.extError = -1;
  this.chi2 = -1;
  this.adoptedErrorP = -1;
  this.adoptedErrorM = -1;
  this.unwValue = -1;
  this.unwError = -1;
  this.unwChi2 = -1;
  this.isGoodWeighted = false;
  this.isGoodUnweighted = false;
  // A limit of 0 keeps every point, because findWeight never returns a negative weight and wt is
  // positive, so no normalized weight is below 0.
  this.weightLimit = 0;
 }

 public Average(Vector<DataPoint> dpsV, String option) {
  this();
  setDataPoints(dpsV);
  calculate(option);
 }

 public Average(Vector<DataPoint> dpsV, double weightLimit, String option) {
  this();
  setDataPoints(dpsV);
  // The limit must be set before calculate, because weightedAverage reads it while it sorts points
  // into used and unused.
  setWeightLimit(weightLimit);
  calculate(option);
 }

 public Average(Vector<DataPoint> dpsV) {
  this(dpsV, "");
 }

 public Average(Vector<DataPoint> dpsV, double weightLimit) {
  this(dpsV, weightLimit, "");
 }

 public void addDataPoint(DataPoint dp) {
  double dx = dp.dx();
  // The index recorded is dataPoints.size() before the add, which is the new point's own position;
  // nothing is recalculated, so call calculate afterwards.
  if (dx <= 0.0) badPointIndexesV.addElement(dataPoints.size()); else {
   goodPointIndexesV.addElement(dataPoints.size());
  }
  // For the first point dataPoints is still empty, so checkUnit returns at once and that point's
  // unit becomes the reference.
  checkUnit(dp);
  dataPoints.addElement(dp);
  weights.addElement(0.0);
 }

 public void setDataPoints(Vector<DataPoint> dpsV) {
  dataPoints.clear();
  weights.clear();
  goodPointIndexesV.clear();
  badPointIndexesV.clear();
  // Points are stored before checkUnit runs, so element 0 is already the reference unit that every
  // later point is converted to.
  dataPoints.addAll(dpsV);
  checkUnit(dpsV);
  for (int i = 0; i < dpsV.size(); i++) {
   weights.addElement(0.0);
   double dx = dpsV.get(i).dx();
   if (dx <= 0.0) {
    badPointIndexesV.addElement(i);
   } else {
    goodPointIndexesV.addElement(i);
   }
 }
}

 public void checkUnit(Vector<DataPoint> dpsV) {
  // Starts at 1 because element 0 is the reference and needs no conversion.
  for (int i = 1; i < dpsV.size(); i++) {
   DataPoint dp = dpsV.get(i);
   checkUnit(dp);
  }
 }

 public void checkUnit(DataPoint dp) {
  if (dataPoints.size() == 0) return;
  DataPoint dp0 = dataPoints.get(0);
  String unit0 = dp0.unit();
  String s = dp.s();
  String ds = dp.ds();
  String unit = dp.unit();
  // No conversion is done when the units already match or when either unit is blank.
  if (unit.equals(unit0) || unit0.isEmpty() || unit.isEmpty()) return;
  SDS2XDX s2x = convertUnit(s,ds,unit,unit0);
  s = s2x.s();
  ds = s2x.ds();
  // The caller's DataPoint is rewritten in place: its text, its numbers and its unit all change to
  // the reference unit.
  dp.setS(s,ds);
  dp.setX(s2x.x(),s2x.dx());
  dp.setUnit(unit0);
 }

 /**
  * A power of ten (within 0.001 in log10) between the two unit multipliers keeps the quoted
  * digits; any other ratio is written again at Control.errorLimit. An unknown unit (multiplier
  * <= 0) returns the value unchanged.
  */
 public SDS2XDX convertUnit(String s, String ds, String oldUnit, String newUnit) {
  SDS2XDX s2x = new SDS2XDX(s,ds);
  double factor1 = EnsdfUtil.T12UnitMultiplier(oldUnit);
  double factor2 = EnsdfUtil.T12UnitMultiplier(newUnit);
  if (factor1 == factor2 || factor1 <= 0 || factor2 <= 0) return s2x;
  double r = factor1/factor2;
  double logR = abs(log10(r));
  // Example: multipliers in a ratio of 1000 give logR = 3 and n = 3, which matches, so the quoted
  // digits are kept; a ratio of 60 gives logR of about 1.778 and n = 1, which does not match, so
  // the else branch runs.
  int n = (int)(logR + 0.001);
  String s1 = "";  String ds1 = "";
  if (abs(n - logR) <= 0.001) {
   // A non-numeric uncertainty text is scaled through the value only, and the original ds text is
   // put back; an asymmetric "+P-M" is scaled with the value.
   if (!Str.isNumeric(ds)) {
    s2x.setErrorLimit(Control.errorLimit);
    s2x = s2x.multiply((float)r);
    s1 = s2x.s();  ds1 = s2x.ds();
    // When the scaled result has no positive uncertainty, trailing zeros are stripped from the
    // value text and the original ds text is restored.
    if (s2x.dx() <= 0) {
     s1 = Str.removeEndZeros(s1);
     s2x.setS(s1);  s2x.setDS(ds);
    }
   }
   else if (ds1.length() != ds.length()) {// rounding up uncertainty
    // The error limit is one above the quoted uncertainty, e.g. ds "25" gives a limit of 26.
    int errorLimit = parseInt(ds) + 1;
    s2x.setErrorLimit(errorLimit);
    s2x = s2x.multiply((float)r);
   }
  } else {
   s2x.setErrorLimit(Control.errorLimit);
   s2x = s2x.multiply((float)r);
  }
  return s2x;
 }

 public void setWeightLimit(double limit) {
  weightLimit = limit;
 }

 public void calculate() {
  calculate("");
 }

 public void calculate(String option) {
  weightedAverage(option);
  unweightedAverage();
 }

 public double findWeight(DataPoint dp, String option) {
  return findWeight(dp.x(),dp.dxp(),dp.dxm(),option);
 }

 public double findWeight(double x, double dxp, double dxm, String option) {
  // Negative uncertainties are clamped to 0; if both are 0 then V is 0 and the weight is 0, so no
  // division by zero occurs.
  if (dxp < 0.0) dxp = 0.0;
  if (dxm < 0.0) dxm = 0.0;
  double V = 0.0;
  // Example with dxp = 0.3 and dxm = 0.1: option "1" gives V = (0.09 + 0.01)/2 = 0.05, so the
  // weight is 20. A symmetric 0.2 gives V = 0.04 and a weight of 25 under all three forms.
  if (option.equals("1")) V = (pow(dxp,2) + pow(dxm,2))/2;
  else if (option.equals("2")) V = dxp*dxm + 0.3633802276324186*pow(dxp - dxm,2);
   else V = pow(dxp + dxm,2)/4 + 0.3633802276324186*pow(dxp - dxm,2)/4;
  if (V == 0.0) return 0.0;
  return 1.0/V;
 }

 public int findMaxNDigitsAfterDot() {
  int maxNDigitsAfterDot = 0;
  String s = "";
  // Scans only used points, so it is meaningful only after weightedAverage has filled
  // usedPointIndexesV.
  for (int i = 0; i < usedPointIndexesV().size(); i++) {
   int index = usedPointIndexesV().get(i);
   DataPoint dp = dataPointsV().get(index);
   int n = 0;
   s = dp.s();
   n = s.indexOf(".");
   if (n >= 0) {
    // "1.250" gives 3; a text with no dot leaves n at -1, which never raises the maximum.
    n = s.substring(n+1).trim().length();
   }
   if (n > maxNDigitsAfterDot) maxNDigitsAfterDot = n;
  }
  return maxNDigitsAfterDot;
 }

 private void clearWeights() {
  try {
   // Resets every entry to 0.0 but keeps the length, so setWeight can replace entries by position.
   int n = weights.size();
   weights.clear();
   for (int i = 0; i < n; i++) {
    weights.add(0.0);
   }
  } catch (Exception ex) {
  }
 }

 private void setWeight(int index, double wi) {
  try {
   // Inserting at index and then removing index+1 replaces the entry in place; an out-of-range
   // index is ignored.
   weights.insertElementAt(wi,index);
   weights.remove(index+1);
  } catch (Exception ex) {
  }
 }

 private void weightedAverage(String option) {
  double valSum = 0.0;
  int n = goodPointIndexesV.size();
  // With fewer than two good points nothing is computed, and isGoodWeighted stays false.
  if (n <= 1) return;
  double[] val = new double[n];
  double[] offset = new double[n];
  double[] wi = new double[n];
  double wt = 0.0,
         wtp = 0.0, wtm = 0.0, wtp1 = 0.0, wtm1 = 0.0,
         tp = 0.0, tm = 0.0, tp1 = 0.0, tm1 = 0.0;
  // check for presence of asymmetries
  if (option.equals("1") || option.equals("2")) {
   Arrays.fill(offset,0.0);
  } else {
   for (int i = 0; i < n; i++) {
    int index = goodPointIndexesV.get(i);
    DataPoint dp = dataPoints.get(index);
    offset[i] = (dp.dxp() - dp.dxm())/sqrt(PI*2.0);
   }
  }
  // calculate the weighted average
  for (int i = 0; i < n; i++) {
   int index = goodPointIndexesV.get(i);
   DataPoint dp = dataPoints.get(index);
   val[i] = dp.x();
   wi[i] = findWeight(dp,option);
   valSum += val[i]*wi[i];
   wt += wi[i];
   tp += pow(dp.dxp(),2);
   tm += pow(dp.dxm(),2);
   try {
    wtp += 1.0/pow(dp.dxp(),2);
   } catch (Exception ex) {
   }
   try {
    wtm += 1.0/pow(dp.dxm(),2);
   } catch (Exception ex) {
   }
  }
  // remove points with small weights
  int count = 0;
  double wt1 = 0, valSum1 = 0;
  double minWt = 1000.0, maxWt = 0;
  minWeightIndex = -1;
  maxWeightIndex = -1;
  clearWeights();
  // find belowLimitIndexesV and aboveLimitIndexesV
  belowLimitIndexesV.clear();
  aboveLimitIndexesV.clear();
  for (int i = 0; i < n; i++) {
   int index = goodPointIndexesV.get(i);
   // Weights are normalized to sum to 1; for example, raw weights 1 and 0.25 give 0.8 and 0.2.
   double weight = wi[i]/wt;
   if (weight > 0 && weight > maxWt) {
    maxWt = weight;
    maxWeightIndex = index;
   }
   if (weight > 0 && weight < minWt) {
    minWt = weight;
    minWeightIndex = index;
   }
   setWeight(index,weight);
   // A point whose normalized weight is below weightLimit is left out of the second-pass sums and
   // listed as unused.
   if (weight < weightLimit) {
    belowLimitIndexesV.add(index);
   } else {
    aboveLimitIndexesV.add(index);
    wt1 += wi[i];
    valSum1 += val[i]*wi[i];
    DataPoint dp = dataPoints.get(index);
    tp1 += pow(dp.dxp(),2);
    tm1 += pow(dp.dxm(),2);
    try {
     wtp1 += 1.0/pow(dp.dxp(),2);
    } catch (Exception ex) {
    }
    try {
     wtm1 += 1.0/pow(dp.dxm(),2);
    } catch (Exception ex) {
    }
    count++;
   }
  }
  usedPointIndexesV.clear();
  unusedPointIndexesV.clear();
  usedPointIndexesV.addAll(aboveLimitIndexesV);
  unusedPointIndexesV.addAll(belowLimitIndexesV);
  // If at most one point passes the limit, the limit is ignored: all good points are used, none
  // are unused, and the first-pass sums stay.
  if (count <= 1) {
   usedPointIndexesV.clear();
   unusedPointIndexesV.clear();
   usedPointIndexesV.addAll(goodPointIndexesV);
   count = n;
  } else if (count < n) {
   valSum = valSum1;
   wt = wt1;
   wtp = wtp1;
   wtm = wtm1;
   tp = tp1;
   tm = tm1;
  }
  // at this point any data points with weight < weight limit are marked unused
  // and the weighted average is taken over the remaining points
  if (wt == 0) return;
  // Example: 10±1 and 12±2 have weights 1 and 0.25, so wt = 1.25, the value is (10 + 3)/1.25 =
  // 10.4 and the internal error is sqrt(0.8), about 0.894.
  value = valSum/wt;
  // calculate the internal error
  intError = sqrt((1.0)/wt);
  if (option.equals("1")) {// method 1
   // For symmetric inputs tp equals tm, so both asymmetric errors reduce to intError.
   intErrorP = intError*sqrt(2.0*tp/(tp+tm));
   intErrorM = intError*sqrt(2.0*tm/(tp+tm));
  }
  else if (option.equals("2")) {// method 2
   intErrorP = sqrt(1.0/wtp);
   intErrorM = sqrt(1.0/wtm);
  }
  else {// method 3
   intErrorP = sqrt(1.0/wtp);
   intErrorM = sqrt(1.0/wtm);
  }
  // calculate the external error
  extError = 0.0;
  for (int i = 0; i < n; i++) {
   // Skips unused points, so the external error uses the same set of points as the value.
   if (unusedPointIndexesV.contains(goodPointIndexesV.get(i))) continue;
   double error = val[i] - value;
   extError += wi[i]/wt*error*error;
  }
  // extError holds the sum of w_i/wt·(x_i − value)², so multiplying by wt and dividing by count −
  // 1 gives the reduced chi-square. In the example: 0.8·0.16 + 0.2·2.56 = 0.64, chi2 = 0.64·1.25 =
  // 0.8, and extError = sqrt(0.64) = 0.8.
  chi2 = extError*wt/(count - 1);
  extError = sqrt(extError/(count - 1));
  isGoodWeighted = true;

  // Finds the smallest input uncertainty among used points, taking the asymmetric pair when both
  // sides are positive and dx otherwise; it stays 1e6 if no point qualifies.
  double minErrM = 1.e6, minErrP = 1.e6;
  try {
   for (int i = 0; i < usedPointIndexesV().size(); i++) {
    int index = usedPointIndexesV().get(i);
    DataPoint dp = dataPointsV().get(index);
    double dxp = 1.e6, dxm = 1.e6;
    if (dp.dxp() > 0 && dp.dxm() > 0) {
     dxp = dp.dxp();
     dxm = dp.dxm();
    } else if (dp.dx() > 0) {
     dxp = dp.dx();
     dxm = dp.dx();
    }
    if (dxp < minErrP) minErrP = dxp;
    if (dxm < minErrM) minErrM = dxm;
   }
  } catch (Exception ex) {
  }
  // Each adopted error is the largest of the external error, the internal error for that side and
  // the smallest input uncertainty; in the example that is max(0.8, 0.894, 1) = 1.
  adoptedErrorM = max(extError,intErrorM);
  adoptedErrorP = max(extError,intErrorP);
  adoptedErrorM = max(adoptedErrorM,minErrM);
  adoptedErrorP = max(adoptedErrorP,minErrP);
 }

 private void unweightedAverage() {
  double valSum = 0.0;
  int n = goodPointIndexesV.size();
  if (n <= 1) return;
  for (int i : goodPointIndexesV) {
   DataPoint dp = dataPoints.get(i);
   valSum += dp.x();
  }
  // The unweighted error is sqrt(sum of squared deviations / (n·(n − 1))) and unwChi2 is that sum
  // / (n − 1). Example: 10 and 12 give a mean of 11, a squared sum of 2, an error of 1 and unwChi2
  // of 2.
  unwValue = valSum/n;

  unwError = 0.0;
  unwChi2 = 0.0;
  for (int i : goodPointIndexesV) {
   DataPoint dp = dataPoints.get(i);
   double error = (dp.x() - unwValue);
   error *= error;
   unwError += error/n;
   unwChi2 += error;
  }
  unwError = sqrt(unwError/(n - 1));
  unwChi2 /= (n - 1);
  isGoodUnweighted = true;
 }

/**
 * Needs a completed weighted average: maxWeightIndex must be a valid index here, because get(-1)
 * would throw.
 */
public boolean isAvgEqualToAnInput(int errorLimit) {
 int index = maxWeightIndex;
 double dpVal = dataPointsV().get(index).x();
 double dpUncP = dataPointsV().get(index).dxp();
 double dpUncM = dataPointsV().get(index).dxm();

 double avgError = max(intErrorM,intErrorP);
 avgError = max(avgError,extError);

 // The average is turned into text and back, so the comparison uses the rounded numbers that would
 // be reported.
 XDX2SDS x2s = new XDX2SDS(value,adoptedErrorP,adoptedErrorM,errorLimit);
 int maxNDigitsAfterDot = findMaxNDigitsAfterDot();
 SDS2XDX s2x = SDS2XDX.checkUncertainty(x2s.s(),x2s.ds(),maxNDigitsAfterDot,errorLimit);

 double valDiff = abs(dpVal - s2x.x());
 double avgErrP = s2x.dxu();
 double avgErrM = s2x.dxl();

 double dpUnc = min(dpUncP,dpUncM);
 // True only if the rounded average lies within a tenth of the heaviest point's smaller
 // uncertainty and neither rounded average uncertainty exceeds that point's own.
 if (valDiff < dpUnc/10.0 && avgErrP <= dpUncP && avgErrM <= dpUncM) return true;
 return false;
}

 public SDS2XDX formatWeighted(int errorLimit) {
  XDX2SDS x2s = new XDX2SDS(value,adoptedErrorP,adoptedErrorM,errorLimit);
  int maxNDigitsAfterDot = findMaxNDigitsAfterDot();
  // The largest count of decimal digits among the used inputs is passed to checkUncertainty along
  // with the formatted value.
  SDS2XDX s2x = SDS2XDX.checkUncertainty(x2s.s(),x2s.ds(),maxNDigitsAfterDot,errorLimit);
  return s2x;
 }

 public SDS2XDX formatUnweighted(int errorLimit) {
  XDX2SDS x2s = new XDX2SDS(unwValue,unwError,errorLimit);
  int maxNDigitsAfterDot = findMaxNDigitsAfterDot();
  SDS2XDX s2x = SDS2XDX.checkUncertainty(x2s.s(),x2s.ds(),maxNDigitsAfterDot,errorLimit);
  return s2x;
 }

 /**
  * Returns 0 when the two rounded uncertainties agree within the allowed gap; otherwise it returns
  * the difference of the minus uncertainties or of the mean uncertainties, which is positive when
  * this average's is larger.
  */
 public double comparedWeightedUnc(Average b, int errorLimit) {
  if (this == b) return 0.0;
  SDS2XDX s2x = formatWeighted(errorLimit);
  double errM1 = s2x.dxl();
  double errP1 = s2x.dxu();
  s2x = b.formatWeighted(errorLimit);
  double errM2 = s2x.dxl();
  double errP2 = s2x.dxu();
  double err1 = (errM1 + errP1)/2.0;
  double err2 = (errM2 + errP2)/2.0;

  int p1 = power(errM1,errP1,errorLimit);
  int p2 = power(errM2,errP2,errorLimit);
  int p = min(p1,p2);
  double factor = pow(10.0,p);

  // The allowed gap is the smaller of log10(errorLimit) and a tenth of the smaller uncertainty
  // after scaling by 10^p; the differences are scaled alike.
  double defaultMinGap = log10(errorLimit);
  double minGapErrM = min(errM1, errM2) * factor / 10.0;
  double minGapErrP = min(errP1, errP2) * factor / 10.0;
  minGapErrM = min(defaultMinGap,minGapErrM);
  minGapErrP = min(defaultMinGap,minGapErrP);
  double minGapErr = min(minGapErrM,minGapErrP);

  // If the mean uncertainties agree within the gap, the minus side decides; otherwise the mean
  // difference is returned unscaled.
  if (abs(err1 - err2)*factor <= minGapErr) {
   if (abs(errM1 - errM2)*factor <= minGapErrM) return 0;
   else return errM1 - errM2;
  } else return err1 - err2;
 }

 /**
  * Gives the decimal shift that brings each uncertainty up to the limit's scale. Example with
  * limit 25: an error of 0.3 gives floor(log10(83.3)) = 1 and 0.05 gives floor(log10(500)) = 2, so
  * the smaller, 1, is returned.
  */
 private int power(double errP, double errM, int limit) {
  try {
   int p1 = (int)floor(log10(limit/errP));
   int p2 = (int)floor(log10(limit/errM));
   return min(p1,p2);
  } catch (Exception ex) {
  }
  return 0;
 }

 public boolean isEqualWeighted(Average a, int errorLimit) {
  if (this == a) return true;
  SDS2XDX s2x = formatWeighted(errorLimit);
  double errM1 = s2x.dxl();
  double errP1 = s2x.dxu();
  s2x = a.formatWeighted(errorLimit);
  double errM2 = s2x.dxl();
  double errP2 = s2x.dxu();

  // A non-positive rounded uncertainty on either side makes the averages count as unequal.
  if (errM1 <= 0.0 || errM2 <= 0.0 || errP1 <= 0.0 || errP2 <= 0.0) return false;

  int p1 = power(errM1,errP1,errorLimit);
  int p2 = power(errM2,errP2,errorLimit);
  int p = min(p1,p2);
  double factor = pow(10.0,p);

  double defaultMinGap = log10(errorLimit);
  double minGapErrM = min(errM1, errM2) * factor / 10.0;
  double minGapErrP = min(errP1, errP2) * factor / 10.0;
  minGapErrM = min(defaultMinGap,minGapErrM);
  minGapErrP = min(defaultMinGap,minGapErrP);
  double minGapVal = min(minGapErrM,minGapErrP);

  // Example with limit 25 and both errors 0.3: p = 1, and the gap is min(log10 25 ≈ 1.40, 0.3) =
  // 0.3. Values 10.42 and 10.44 both round to 104 and are equal; 10.46 rounds to 105, a difference
  // of 1, and is not equal.
  double val1 = Math.round(a.value()*factor);
  double val2 = Math.round(value*factor);
  if (abs(val1 - val2) > minGapVal) return false;

  errM1 = Math.round(errM1*factor);
  errM2  = Math.round(errM2*factor);
  if (abs(errM1 - errM2) > minGapErrM) return false;

  errP1 = Math.round(errP1*factor);
  errP2 = Math.round(errP2*factor);
  if (abs(errP1 - errP2) > minGapErrP) return false;

  return true;
 }

 public boolean isEqualUnWeighted(Average a, int errorLimit) {
  if (this == a) return true;
  SDS2XDX s2x = formatUnweighted(errorLimit);
  // The unweighted result is symmetric, so dx serves as both the plus and the minus uncertainty in
  // power.
  double err1 = s2x.dx();
  s2x = a.formatUnweighted(errorLimit);
  double err2 = s2x.dx();


  if (err1 <= 0.0 || err2 <= 0.0) return false;

  int p1 = power(err1,err1,errorLimit);
  int p2 = power(err2,err2,errorLimit);
  int p = min(p1,p2);
  double factor = pow(10.0,p);

  double defaultMinGap = log10(errorLimit);
  double minGapErr = min(err1, err2) * factor / 10.0;
  minGapErr = min(defaultMinGap,minGapErr);

  double val1 = Math.round(a.unwValue*factor);
  double val2 = Math.round(unwValue*factor);
  if (abs(val1 - val2) > minGapErr) return false;

  err1 = Math.round(err1*factor);
  err2 = Math.round(err2*factor);
  if (abs(err1 - err2) > minGapErr) return false;

  return true;
 }

 public boolean isGoodWeighted() {
  return isGoodWeighted;
 }

 public boolean isGoodUnweighted() {
  return isGoodUnweighted;
 }

 public int nDataPoints() {
  return dataPoints.size();
 }

 public Vector<DataPoint> dataPointsV() {
  return dataPoints;
 }

 public Vector<Integer> outlierIndexesV() {
  return outlierIndexesV;
 }

 public Vector<Integer> goodPointIndexesV() {
  return goodPointIndexesV;
 }

 public Vector<Integer> badPointIndexesV() {
  return badPointIndexesV;
 }

 public Vector<Integer> belowLimitIndexesV() {
  return belowLimitIndexesV;
 }

 public Vector<Integer> aboveLimitIndexesV() {
  return aboveLimitIndexesV;
 }

 public Vector<Integer> usedPointIndexesV() {
  return usedPointIndexesV;
 }

 public Vector<Integer> unusedPointIndexesV() {
  return unusedPointIndexesV;
 }

 public int minWeightIndex() {
  return minWeightIndex;
 }

 public int maxWeightIndex() {
  return maxWeightIndex;
 }

 public double minWeight() {
  return getWeight(minWeightIndex);
 }

 public double maxWeight() {
  return getWeight(maxWeightIndex);
 }

 public DataPoint minWeightDataPoint() {
  try {
   return dataPoints.get(minWeightIndex);
  } catch (Exception ex) {
   return null;
  }
 }

 public DataPoint maxWeightDataPoint() {
  try {
   return dataPoints.get(maxWeightIndex);
  } catch (Exception ex) {
   return null;
  }
 }

 public Vector<Double> weightsV() {
  return weights;
 }

 public double getX(int i) {
  return dataPoints.get(i).x();
 }

 public double getDX(int i) {
  return dataPoints.get(i).dx();
 }

 public String getS(int i) {
  return dataPoints.get(i).s();
 }

 public String getDS(int i) {
  return dataPoints.get(i).ds();
 }

 public String getLabel(int i) {
  return dataPoints.get(i).label();
 }

 public double value() {
  return value;
 }

 public double intError() {
  return intError;
 }

 public double intErrorP() {
  return intErrorP;
 }

 public double intErrorM() {
  return intErrorM;
 }

 public double extError() {
  return extError;
 }

 public double chi2() {
  return chi2;
 }

 /**
  * Gives 0.0 for -1 or any other index outside weights instead of throwing.
  */
 public double getWeight(int i) {
  try {
   return weights.get(i);
  } catch (Exception ex) {
   return 0.0;
  }
 }

 public double adoptedErrorM() {
  return adoptedErrorM;
 }

 public double adoptedErrorP() {
  return adoptedErrorP;
 }

 public double unweightedValue() {
  return unwValue;
 }

 public double unweightedError() {
  return unwError;
 }

 public double unweightedChi2() {
  return unwChi2;
 }

 /**
  * Prints the weighted results and then the unweighted ones to standard output; values still at -1
  * were not computed.
  */
 public void debug() {
  System.out.println("   weighted =" + value());
  System.out.println("   intError =" + intError);
  System.out.println("   extError =" + extError);
  System.out.println("   intErrorP=" + intErrorP);
  System.out.println("   intErrorM=" + intErrorM);
  System.out.println("   chi2/ndf =" + chi2);
  System.out.println("\n");
  System.out.println("  unweighted=" + unwValue);
  System.out.println("      error =" + unwError);
  System.out.println("   chi2/ndf =" + unwChi2);
 }
}
