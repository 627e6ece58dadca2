/*
 * Checks that the resource ids the app's sources use match the ids the resource table actually
 * built. One test scans every main source file except R.java for R.<type>.<name> references and
 * compares each R field with Resources.getIdentifier. The other test walks the int fields of R's
 * nested classes and compares the ones the runtime knows. Mismatches are gathered, so one run
 * reports them all.
 */
package com.alvolor.threeway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The committed R.java is the truth: every resource the code names has to be built with R's id.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyResourceTheCodeUsesHasRsId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> problems = new ArrayList<String>();
		// The lookbehind rejects a match preceded by a word character or a dot, so
		// android.R.string.ok and names like MyR.id.x are skipped. For R.id.textBox1, group 1 is
		// "id" and group 2 is "textBox1".
		Pattern use = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
		for (String source : sources()) {
			Matcher m = use.matcher(source);
			while (m.find()) {
				// Reads the static field from the nested class, such as R$id or R$string. A name
				// that R does not declare throws here and errors the test instead of adding to
				// problems.
				int expected = R.class.getClassLoader().loadClass(R.class.getName() + "$" + m.group(1))
						.getField(m.group(2)).getInt(null);
				// getIdentifier returns 0 when no resource of that type and name exists, which is
				// then reported as 0x0.
				int built = res.getIdentifier(m.group(2), m.group(1), "com.alvolor.threeway");
				if (built != expected) {
					problems.add(m.group(0) + " built as 0x" + Integer.toHexString(built));
				}
			}
		}
		assertTrue(problems.toString(), problems.isEmpty());
	}

	@Test
	public void everyBuiltResourceKeepsRsId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// styleable holds int[] arrays and int attribute indices rather than resource ids,
				// so its fields are skipped along with every non-int field.
				if (field.getType() != int.class || type.getSimpleName().equals("styleable")) {
					continue;
				}
				int built = res.getIdentifier(field.getName(), type.getSimpleName(), "com.alvolor.threeway");
				// Fields with no built resource give 0 and are left out, so only resources the
				// runtime knows are compared.
				if (built != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), built);
					checked++;
				}
			}
		}
		// Fails a run where nothing was compared, for example when every lookup returned 0.
		assertTrue(checked > 0);
	}

	private static List<String> sources() throws IOException {
		List<String> sources = new ArrayList<String>();
		// The path is relative, so the test must run with the module folder as its working
		// directory. The try-with-resources closes the walk's directory handles.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// Path.endsWith compares whole name elements, so only files named exactly R.java
				// are excluded.
				if (file.toString().endsWith(".java") && !file.endsWith("R.java")) {
					sources.add(new String(Files.readAllBytes(file), "UTF-8"));
				}
			}
		}
		return sources;
	}
}
