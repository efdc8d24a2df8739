/*
 * Scrambles the order of the sample datasets, merges them into one file with Run.mergeDatasets,
 * and checks that the identification records come out sorted by nuclide, Adopted first, then by
 * dataset ID.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nds.ensdf.MassChain;
import nds.util.Str;

class RunTest {

	@Test
	void mergeOrdersByZThenAdoptedThenDsid(@TempDir File dir) throws Exception {
		Vector<Vector<String>> blocks = Str.splitStringBlock(Str.readFile(new File("src/test/resources/152sm.ens")));
		blocks.add(0, Str.readFile(new File("src/test/resources/152gd.ens")));
		// 152gd.ens is put first and the whole list reversed, so the input order matches none of
		// the three sort keys.
		Collections.reverse(blocks);
		MassChain chain = new MassChain();
		blocks.forEach(chain::load);
		// Setup.outdir is static and names where mergeDatasets writes 152_merged.ens.
		Setup.outdir = dir.getPath();
		new Run().mergeDatasets(chain);
		// Identification records have blanks in columns 6 to 8; the first 39 columns hold the
		// nuclide ID and the dataset ID.
		String ids = Files.readAllLines(new File(dir, "152_merged.ens").toPath()).stream()
				.filter(l -> l.length() > 8 && l.substring(5, 8).equals("   ")).map(l -> l.substring(0, 39).trim())
				.collect(Collectors.joining("|"));
		assertEquals("152SM    ADOPTED LEVELS, GAMMAS|152SM    152EU EC DECAY (13.517 Y)|152SM    152SM(N,N'G)"
				+ "|152GD    152EU B- DECAY (13.517 Y)", ids);
	}
}
