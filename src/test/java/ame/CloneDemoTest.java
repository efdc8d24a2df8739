/*
 * Runs ame.Test.main with standard output redirected into a buffer and checks that it prints the
 * starting array line and then the line with the first and third elements changed.
 */
package ame;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class CloneDemoTest {

	@Test
	void cloneDemoPrintsOriginalThenIndependentCopy() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			ame.Test.main(new String[0]);
		} finally {
			// Restoring System.out in the finally block keeps later tests printing to the console
			// even when main throws.
			System.setOut(stdout);
		}
		// Carriage returns are removed so the expected text also matches where println ends lines
		// with CRLF.
		assertEquals("10 20 30 40\n100 20 300 40\n", out.toString().replace("\r", ""));
	}
}
