/*
 * Checks two helpers. HTTPUtil.get returns the body only when the reply is 200, and
 * ZipUtil.unZipFile refuses an entry whose name climbs out of the target folder.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.netease.y3.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void httpGetReturnsTheBodyOnlyFor200() throws IOException {
        // A file written under the served folder comes back from the URL with the same path.
        File page = new File(App.stub().getFolder(), "help/page.txt");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "hello".getBytes("UTF-8"));
        assertEquals("hello", HTTPUtil.get("http://updates.example/help/page.txt"));
        // The 404 for a missing file and an empty URL both give null.
        assertNull(HTTPUtil.get("http://updates.example/help/missing.txt"));
        assertNull(HTTPUtil.get(""));
    }

    @Test
    public void unZipRejectsAnEntryOutsideItsFolder() throws IOException {
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name ../escaped.txt resolves beside the out folder, not inside it.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
        }
        try {
            ZipUtil.unZipFile(zip, new File(dir, "out"), "*");
            fail("an entry outside the folder was accepted");
        } catch (IOException expected) {
            // The IOException must come before anything is written, so escaped.txt must be absent
            // from the parent folder.
            assertFalse(new File(dir, "escaped.txt").exists());
        }
    }
}
