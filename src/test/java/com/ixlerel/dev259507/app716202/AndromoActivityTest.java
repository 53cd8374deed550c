package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AndromoActivityTest {

    /** The smallest screen: the hooks as every radio screen fills them. */
    public static class Screen extends AndromoActivity {
        static String[] parents;
        final List<String> calls = new ArrayList<>();

        @Override
        protected void setContentView() {
            setContentView(R.layout.audio_main);
        }

        @Override
        protected String getActivityTypeForAnalytics() {
            return "Radio";
        }

        @Override
        protected String getActivityTitleForAnalytics() {
            return "Radio One";
        }

        @Override
        protected boolean isParentReachable() {
            return new ParentChecker().isReachable(this, "material");
        }

        @Override
        protected boolean isDetailActivity() {
            return false;
        }

        @Override
        protected boolean getHandleCustomWindowColor() {
            return false;
        }

        @Override
        protected boolean isToolbarEnabled() {
            return true;
        }

        @Override
        protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
            calls.add("swatch " + Integer.toHexString(backgroundColor) + " " + Integer.toHexString(textColor));
        }

        @Override
        public String[] getParentClassNamesArray() {
            return parents != null ? parents : getResources().getStringArray(R.array.activity_000_classes);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setToolbarTitle(R.string.Shoutcastradio_1588409216_1f2eaf18f5_activity_title);
            calls.add("onCreate");
        }
    }

    @Test
    public void toolbarIsTheActionBarSwatchComesAfterOnCreateAndUpFinishesWithoutParent() {
        Screen.parents = null;
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ActionBar bar = screen.getSupportActionBar();
        assertEquals("Radio One", bar.getTitle());
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(List.of("onCreate", "swatch ff1565c0 ffffffff"), screen.calls);
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void upGoesToTheFirstParentClassThatExists() {
        Screen.parents = new String[] {"no.such.Screen", Screen.class.getName()};
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(Screen.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(screen.isFinishing());
    }
}
