package check;

/**
 * Options shared by the window and the checks: which outputs are written, the uncertainty limit of
 * averages and how the Adopted output is made.
 */
public class Control {
	/**
	 * Static and mutable: a change applies to every Check from its next output call.
	 */
	public static boolean writeRPT = true;
	public static boolean writeLEV = true;
	public static boolean writeGAM = true;
	public static boolean writeGLE = true;
	public static boolean writeMRG = true;
	public static boolean writeAVG = true;
	public static boolean writeFED = true;

	public static int errorLimit = 25;
	public static boolean createCombinedDataset = false;
	public static boolean convertRIForAdopted = false;
}
