/*
 * Runs the inherited screen jobs on the 88df screen and adds one test: a track-info lookup that
 * failed is not repeated.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;

/** Issue 11: the jobs of screen 88df ("Radio Six"). */
public class Shoutcastradio_1588409556_88df731e32Test extends RadioScreenJobs {
    public Shoutcastradio_1588409556_88df731e32Test() {
        super(Shoutcastradio_1588409556_88df731e32.class, "Radio Six", "Country Road", "Gospel Hour", "six 1", "six 2");
    }

    /** The url of a station whose server did not answer is remembered: no lookup the next time. */
    @Test
    public void aStationWhoseServerDidNotAnswerIsNotAskedAgain() {
        ScreenTestSupport.stopServer();
        contextMenu(0, "Track info");
        ((AlertDialog) awaitTrackInfo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server answers again here, so a new lookup would add a song line and stats; their
        // absence shows the earlier failure was reused.
        ScreenTestSupport.server();
        contextMenu(0, "Track info");
        Dialog info = awaitTrackInfo();
        // The bare station title, with no song line after it, means no stats were fetched on this
        // second request.
        assertEquals("Country Road", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }
}
