/*
 * Scans every .java file under src/main/java for R.type.name references. For each one, it checks
 * that the constant's id resolves, in Robolectric's resources, to a resource of that same type and
 * name.
 */
package com.sylazo.mobile.codulpenalpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** R.java's ids are fixed; the resource apk must give each one the code uses that very resource. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void eachRConstantTheCodeUsesNamesItsResource() throws Exception {
		// The lookbehind skips qualified names such as android.R.string.ok or x.R.id.y, so only
		// bare R references count. Group 1 takes the type and group 2 the entry.
		Pattern use = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
		TreeSet<String> used = new TreeSet<>();
		List<Path> sources;
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		for (Path source : sources) {
			Matcher m = use.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
			while (m.find()) {
				used.add(m.group(1) + "/" + m.group(2));
			}
		}
		assertTrue(used.size() > 80);
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (String name : used) {
			String[] parts = name.split("/");
			// Reads the constant by reflection from the nested class; for example, id/seek_bar is
			// the static field seek_bar of R$id.
			int id = (Integer) Class.forName(R.class.getName() + "$" + parts[0]).getField(parts[1]).get(null);
			assertEquals(name, res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
		}
	}
}
