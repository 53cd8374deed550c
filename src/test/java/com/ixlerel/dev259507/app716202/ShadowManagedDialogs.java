/*
 * Routes Activity's managed-dialog calls past Robolectric's own dialog table to the real Activity
 * code. Each @Implementation method wraps the real activity in a reflector over ActivityDialogs
 * and calls the matching @Direct method. That method runs the framework body rather than this
 * shadow, so the call never loops back here.
 */
package com.ixlerel.dev259507.app716202;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: Robolectric's ShadowActivity keeps managed dialogs in a table of its own
 * (removeDialog does not dismiss, onPrepareDialog runs only when a dialog is first made, and none
 * is saved and restored with the activity). With this shadow Activity's own showDialog,
 * dismissDialog and removeDialog run, as on a device. Use: @Config(shadows = ShadowManagedDialogs.class).
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    /**
     * Robolectric injects the activity this shadow belongs to; every forwarding method hands it to
     * reflector.
     */
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void showDialog(int id) {
        reflector(ActivityDialogs.class, activity).showDialog(id);
    }

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ActivityDialogs.class, activity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(ActivityDialogs.class, activity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(ActivityDialogs.class, activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface ActivityDialogs {
        @Direct
        void showDialog(int id);

        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
