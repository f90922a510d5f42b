/*
 * Checks three Utils classes, one each from the guest app, the BYOD API and the core API, on the
 * same tasks. Each copies the bundled asset squale/ua.cnf to storage, and copyFile reports whether
 * it succeeded. The guest and core classes also make random bytes of the requested length.
 */
package com.torvitec.proserv.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test never creates this folder, so a copyFile that succeeds into it has made the folder
     * itself.
     */
    private final File dir = new File(context.getFilesDir(), "copies");

    private void assertCopyOfUaCnf(File file) throws Exception {
        // The asset is a single comment line, compared with surrounding whitespace trimmed.
        assertEquals(new String(Files.readAllBytes(file.toPath()), "UTF-8").trim(),
                "# Squale user agent configuration: the SIP settings are handed to the stack at run time.");
    }

    @Test
    public void guestUtilsCopyAssetsAndMakeRandomBytes() throws Exception {
        Utils.copyFromAssetsToStorage(context, "squale/ua.cnf", context.getFilesDir() + "/a.cnf");
        assertCopyOfUaCnf(new File(context.getFilesDir(), "a.cnf"));
        assertTrue(new Utils().copyFile(context, "squale/ua.cnf", dir + "/b.cnf"));
        assertCopyOfUaCnf(new File(dir, "b.cnf"));
        // An asset that does not exist gives false, and no partial file is left behind.
        assertFalse(new Utils().copyFile(context, "squale/missing", dir + "/c"));
        assertFalse(new File(dir, "c").exists());
        assertEquals(16, Utils.getRandomBytes(16).length);
        // ISO-8859-1 turns each byte into one char, so the strings differ exactly when the bytes
        // differ; two draws of 16 are expected to differ.
        assertNotEquals(new String(Utils.getRandomBytes(16), "ISO-8859-1"), new String(Utils.getRandomBytes(16), "ISO-8859-1"));
    }

    @Test
    public void byodUtilsCopyAssets() throws Exception {
        com.cyrero.servpro.byod.api.impl.Utils.copyFromAssetsToStorage(context, "squale/ua.cnf", context.getFilesDir() + "/a.cnf");
        assertCopyOfUaCnf(new File(context.getFilesDir(), "a.cnf"));
        assertTrue(new com.cyrero.servpro.byod.api.impl.Utils().copyFile(context, "squale/ua.cnf", dir + "/b.cnf"));
        assertCopyOfUaCnf(new File(dir, "b.cnf"));
        assertFalse(new com.cyrero.servpro.byod.api.impl.Utils().copyFile(context, "squale/missing", dir + "/c"));
    }

    @Test
    public void coreUtilsCopyAssetsAndMakeRandomBytes() throws Exception {
        com.cyrero.squale.api.utils.Utils.copyFromAssetsToStorage(context, "squale/ua.cnf", context.getFilesDir() + "/a.cnf");
        assertCopyOfUaCnf(new File(context.getFilesDir(), "a.cnf"));
        assertTrue(new com.cyrero.squale.api.utils.Utils().copyFile(context, "squale/ua.cnf", dir + "/b.cnf"));
        assertCopyOfUaCnf(new File(dir, "b.cnf"));
        assertFalse(new com.cyrero.squale.api.utils.Utils().copyFile(context, "squale/missing", dir + "/c"));
        assertEquals(8, com.cyrero.squale.api.utils.Utils.getRandomBytes(8).length);
    }
}
