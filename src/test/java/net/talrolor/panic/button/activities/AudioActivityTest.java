/*
 * Builds a recordings folder on shadow external storage and drives the recordings list through
 * play, delete and empty cases. Only the two .3gpp files are counted; the text file and the
 * subfolder sit beside them to show that other entries are skipped. Play starts a view intent on a
 * content URI with a read grant. Delete goes through a confirmation dialog, and a folder with no
 * recordings makes the screen toast and finish.
 */
package net.talrolor.panic.button.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.talrolor.panic.button.AppTestBase;
import net.talrolor.panic.button.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Recordings. */
public class AudioActivityTest extends AppTestBase {

    private static File touch(File file) throws Exception {
        // Creates missing parent folders; createNewFile returns false when the file already
        // exists, which fails the test.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    private static int row(RecyclerView list, String name) {
        // Searches only the laid-out children by their shown name, so the test does not depend on
        // list order. Throws when no child matches.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_audio)).getText().toString().equals(name))
                return i;
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void recordings() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "PTAlarms");
        File first = touch(new File(dir, "1_audio.3gpp"));
        File second = touch(new File(dir, "2_audio.3gpp"));
        File notes = touch(new File(dir, "notes.txt"));
        assertTrue(new File(dir, "old").mkdir());
        AudioActivity screen = Robolectric.buildActivity(AudioActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_audio);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(screen.isFinishing());

        list.getChildAt(row(list, "1_audio.3gpp")).findViewById(R.id.cv_play).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // The file is handed out as a content provider URI rather than a file path, and the read
        // grant flag lets the receiving player open it.
        assertEquals("content://net.talrolor.panic.button.provider/external_files/PTAlarms/1_audio.3gpp",
                play.getData().toString());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        list.getChildAt(row(list, "2_audio.3gpp")).findViewById(R.id.cv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to delete audio?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the deletion and list update posted by the dialog click have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());

        // With both remaining files gone, only the empty subfolder is left, and a fresh screen
        // must treat the folder as holding no recordings.
        assertTrue(first.delete() && notes.delete());
        AudioActivity empty = Robolectric.buildActivity(AudioActivity.class).setup().get();
        assertEquals("No audio file available !", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }
}
