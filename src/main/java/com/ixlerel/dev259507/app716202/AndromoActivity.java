/*
 * Base activity for the app's screens, which supply the abstract hooks. Order matters: onCreate
 * calls setContentView() after super.onCreate, so findViewById can then find the toolbar.
 * onPostCreate runs after the subclass's whole onCreate, so onToolbarSwatchReady reaches a fully
 * built screen. The Up button, the toolbar and onOptionsItemSelected all rely on ParentChecker.
 * They resolve the same list of names from getParentClassNamesArray.
 */
package com.ixlerel.dev259507.app716202;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the radio screens. onCreate calls the setContentView() hook and installs the layout's
 * toolbar as the action bar; once the screen's own onCreate has run, onPostCreate hands the
 * toolbar's theme colours to onToolbarSwatchReady. Up goes to the first parent class the screen
 * names, if any.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen has a parent to go Up to: one of the class names in
     * getParentClassNamesArray() is a class of the app.
     */
    public static class ParentChecker {

        /**
         * navStyle is not read; the answer depends only on whether one of the listed names loads
         * as a class.
         */
        public boolean isReachable(AndromoActivity activity, String navStyle) {
            return getParentClass(activity) != null;
        }

        /**
         * The first name that Class.forName loads wins, and later names are not tried. A null
         * array, an empty array or all names failing give null.
         */
        static Class<?> getParentClass(AndromoActivity activity) {
            String[] names = activity.getParentClassNamesArray();
            if (names != null) {
                for (String name : names) {
                    try {
                        return Class.forName(name);
                    } catch (ClassNotFoundException e) {
                        // not a class of the app: try the next one
                    }
                }
            }
            return null;
        }
    }

    /** Sets the screen's layout; called by onCreate. */
    protected abstract void setContentView();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    /** Called once the screen is created, with the toolbar's background and text colours. */
    protected abstract void onToolbarSwatchReady(int backgroundColor, int textColor);

    public abstract String[] getParentClassNamesArray();

    /** Ads are loaded by the screens themselves; the base has nothing to add. */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook must inflate a layout before the toolbar lookup below, or the lookup finds
        // nothing.
        setContentView();
        if (isToolbarEnabled()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // A layout without a toolbar view gets no support action bar, so setToolbarTitle falls
            // back to setTitle.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                // Non-null here because setSupportActionBar ran just before; the Up arrow shows
                // only when the screen says a parent is reachable.
                getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Repeats onCreate's test, so onToolbarSwatchReady is called only for screens whose
        // toolbar was installed.
        if (isToolbarEnabled() && findViewById(R.id.toolbar) != null) {
            int toolbarTheme = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
            // -1 is passed as the fallback for colorPrimary, and is also the text colour when
            // toolbar_theme resolves to 0.
            onToolbarSwatchReady(ThemeAttributes.getColor(this, R.attr.colorPrimary, -1),
                    toolbarTheme == 0 ? -1
                            : ThemeAttributes.getTextColor(ThemeAttributes.getThemedContext(this, toolbarTheme)));
        }
    }

    /**
     * Works with or without a toolbar: with no support action bar the activity's own title is set
     * instead.
     */
    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        } else {
            setTitle(titleResId);
        }
    }

    /** The flag is passed by every screen as false and changes nothing here. */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean flag) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = ParentChecker.getParentClass(this);
            if (parent != null) {
                // CLEAR_TOP brings back a parent instance already in the task and drops the
                // screens above it, instead of stacking a new copy.
                startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                // With no class that loads, Up acts like Back.
                finish();
            }
            // Returning true marks the press as handled, so the superclass does not handle home a
            // second time.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
