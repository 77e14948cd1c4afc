/*
 * Writes a temporary zip holding a folder entry, a model file, a nested file and two entries whose
 * names climb out with ../, then unzips it with Decompress. It checks that the kept files land
 * under /sdcard/VikaSolutions and that the climbing entries are not written beside it. It also
 * checks that getTargetModel names the model relative to that folder.
 */
package com.evvivan.vika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvivan.vika.Utilities.Decompress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Decompress (the AR zips): entries go to their folders, inside /sdcard/VikaSolutions only. */
@RunWith(RobolectricTestRunner.class)
public class DecompressTest {

    @Test
    public void entriesOutsideTheFolderAreSkipped() throws Exception {
        // The time stamp keeps each run's names apart, so files left by an earlier run cannot
        // satisfy the checks.
        String stamp = "t5-" + System.currentTimeMillis();
        File zip = File.createTempFile(stamp, ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(stamp + "/"));
            out.putNextEntry(new ZipEntry(stamp + "/modelo.sfb"));
            out.write("modelo".getBytes(StandardCharsets.UTF_8));
            // A nested file whose folder has no entry of its own.
            out.putNextEntry(new ZipEntry(stamp + "/texturas/madera.png"));
            out.write("madera".getBytes(StandardCharsets.UTF_8));
            // Relative to /sdcard/VikaSolutions this name resolves to /sdcard, where the check
            // below looks.
            out.putNextEntry(new ZipEntry("../" + stamp + "-fuera.txt"));
            out.write("fuera".getBytes(StandardCharsets.UTF_8));
            // Enters the stamp folder first, then climbs two levels, which reaches the same
            // /sdcard level as the plain ../ entry.
            out.putNextEntry(new ZipEntry(stamp + "/../../" + stamp + "-fuera2.txt"));
            out.write("fuera".getBytes(StandardCharsets.UTF_8));
        }

        Decompress decompress = new Decompress(RuntimeEnvironment.getApplication(), zip);
        assertTrue(decompress.unzip());

        File model = new File("/sdcard/VikaSolutions/" + stamp + "/modelo.sfb");
        assertEquals("modelo", new String(Files.readAllBytes(model.toPath()), StandardCharsets.UTF_8));
        assertEquals(stamp + "/modelo.sfb", decompress.getTargetModel());
        File texture = new File("/sdcard/VikaSolutions/" + stamp + "/texturas/madera.png");
        assertTrue(texture.isFile());
        assertFalse(new File("/sdcard/" + stamp + "-fuera.txt").exists());
        assertFalse(new File("/sdcard/" + stamp + "-fuera2.txt").exists());
        // Files are deleted before their folders, since File.delete removes only empty
        // directories.
        model.delete();
        texture.delete();
        texture.getParentFile().delete();
        model.getParentFile().delete();
        zip.delete();
    }
}
