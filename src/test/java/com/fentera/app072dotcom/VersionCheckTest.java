/*
 * Checks the update prompt the app shows at start from the site's check.ini, whose lines hold
 * target, os, version and update fields split by |; each test serves its own file through
 * SiteServer and reads the latest dialog.
 */
package com.fentera.app072dotcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    static final String STORE = "https://play.google.com/store/apps/details?id=com.fentera.app072dotcom";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the app with the site serving this check.ini, and gives the dialog shown, if any. */
    private AlertDialog startWithCheck(String checkIni) throws Exception {
        // A new folder for each call keeps the check.ini files of repeated starts in one test
        // apart.
        Path site = folder.newFolder().toPath();
        Files.write(site.resolve("check.ini"), checkIni.getBytes(StandardCharsets.UTF_8));
        // Closing the server right after start is enough, since start joins the app's checking
        // thread first.
        try (SiteServer server = new SiteServer(site)) {
            StartExample.start(StartExample.launcherIntent());
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerOptionalVersionOnAnyLineOffersTheStore() throws Exception {
        AlertDialog dialog = startWithCheck("target=m.ttang.com|os=I|version=9.0|update=Y\ntarget=m.ttang.com|os=A|version=1.0.1|update=N\n");

        assertEquals("새로운 버전이 출시되었습니다.\n지금 업데이트 하시겠습니까?", shadowOf(dialog).getMessage());
        assertEquals("나중에", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Uri.parse("market://details?id=com.fentera.app072dotcom"), StartExample.lastStarted().getData());
    }

    @Test
    public void forcedUpdateHasOnlyConfirmAndFallsBackToTheStorePage() throws Exception {
        // noAppFor runs after the dialog is up, so on confirm no app takes the market link and the
        // resolvable https store page opens instead.
        AlertDialog dialog = startWithCheck("target=m.ttang.com|os=A|version=2.0|update=Y\n");
        // no market app: only a browser takes the store page
        PageJobsTest.noAppFor(STORE);

        assertEquals("새로운 버전이 출시되었습니다.\n업데이트 후에 이용하실수 있습니다.", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Uri.parse(STORE), StartExample.lastStarted().getData());
    }

    /**
     * Four starts and no dialog from any: versions up to 1.0.0 are not newer, and a line lacking
     * update or version is skipped.
     */
    @Test
    public void olderOrEqualVersionOrIncompleteLineGivesNoDialog() throws Exception {
        assertNull(startWithCheck("target=m.ttang.com|os=A|version=0.9.9|update=Y\n"));
        assertNull(startWithCheck("target=m.ttang.com|os=A|version=1.0.0|update=Y\n"));
        assertNull(startWithCheck("target=m.ttang.com|os=A|version=1.0.1\n"));
        assertNull(startWithCheck("target=m.ttang.com|os=A|update=Y\n"));
    }
}
