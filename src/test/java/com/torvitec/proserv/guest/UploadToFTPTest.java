/*
 * Runs UploadToFTP against an Apache FtpServer whose user's home is a temp folder. A good upload
 * makes the next numbered folder under /MGS/Logs/Android/<APP_VERSION> and copies the logs into
 * it. Abers.log is cut to its tail and the other logs are copied whole. A failed upload gives the
 * path "error_upload" and a failure toast.
 */
package com.torvitec.proserv.guest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.hockeyapp.android.Constants;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadToFTPTest {

    private ByodPhone activity;
    private File home;
    private FtpServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(ByodPhone.class).setup().get();
        home = Files.createTempDirectory("ftp").toFile();
        // Only MGS/Logs/Android is made here, so the version and number folders seen later are
        // made by the upload itself.
        new File(home, "MGS/Logs/Android").mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        // The server is only started by tests that need it, so it can still be null here.
        if (server != null) {
            server.stop();
        }
        TestSupport.reset();
    }

    /**
     * With WritePermission the user may store files. With no authorities the login still works,
     * but every store is refused.
     */
    private void startServer(Authority... authorities) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        // Listens on FTP's standard port 21.
        listenerFactory.setPort(21);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("loguser");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Arrays.asList(authorities));
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
    }

    private String upload() throws Exception {
        UploadToFTP upload = new UploadToFTP(activity);
        upload.start();
        // Waits up to 20 seconds for the upload thread. The idle then shows the toast it posted on
        // the main looper. path is the folder used, or "error_upload".
        upload.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
        return upload.path;
    }

    @Test
    public void uploadsTheLogTailsIntoANewNumberedFolder() throws Exception {
        startServer(new WritePermission());
        // A repeating byte pattern whose period of 251 does not divide the 123 bytes that are cut,
        // so a cut at the wrong place would not match.
        byte[] abers = new byte[300123];
        for (int i = 0; i < abers.length; i++) {
            abers[i] = (byte) (i % 251);
        }
        File logs = activity.getExternalFilesDir(null);
        Files.write(new File(logs, "Abers.log").toPath(), abers);
        Files.write(new File(logs, "sipphonelogTrace.txt").toPath(), "trace".getBytes());
        Files.write(new File(logs, "guest_softphone.log").toPath(), "guest".getBytes());

        String folder = "/MGS/Logs/Android/" + Constants.APP_VERSION;
        // The first upload takes folder 0 and the next one takes 1, the next free number.
        assertEquals(folder + "/0", upload());
        assertEquals("FTP UPLOAD OK !!", ShadowToast.getTextOfLatestToast());
        assertEquals(folder + "/1", upload());

        for (String n : new String[] {"0", "1"}) {
            File dir = new File(home, folder + "/" + n);
            // Of the 300123 bytes only the last 300000 are uploaded, that is, from offset 123 on.
            assertArrayEquals(Arrays.copyOfRange(abers, 123, abers.length), Files.readAllBytes(new File(dir, "Abers.log").toPath()));
            assertEquals("trace", new String(Files.readAllBytes(new File(dir, "sipphonelogTrace.txt").toPath())));
            assertEquals("guest", new String(Files.readAllBytes(new File(dir, "guest_softphone.log").toPath())));
        }
        assertEquals("1", Constants.APP_VERSION);
    }

    @Test
    public void failedUploadIsToldToTheUser() throws Exception {
        // No server is running, so the connection itself fails.
        assertEquals("error_upload", upload());
        assertEquals("FTP UPLOAD FAILED !!", ShadowToast.getTextOfLatestToast());

        // The server takes the login but refuses to store the files.
        startServer();
        // The logs are present, so this failure comes from the refused stores and not from missing
        // files.
        for (String name : new String[] {"Abers.log", "sipphonelogTrace.txt", "guest_softphone.log"}) {
            Files.write(new File(activity.getExternalFilesDir(null), name).toPath(), name.getBytes());
        }
        assertEquals("error_upload", upload());
        assertEquals("FTP UPLOAD FAILED !!", ShadowToast.getTextOfLatestToast());
    }
}
