/*
 * Gives every screen the same start-up and Up handling. onCreate first asks the subclass for its
 * layout, then shows or hides the support action bar and turns on its Up arrow when a parent is
 * reachable. On Up, a screen that is not a detail screen starts the first loadable class from
 * getParentClassNamesArray with CLEAR_TOP, and the current screen always finishes. Subclasses
 * steer all of this through the overridable hooks at the end.
 */
package com.ixlerel.dev14581.app648897;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets up the action bar, lets the screen set its content view, and
 * handles Up. The screens override the hooks below.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Tells whether a screen has a parent screen that Up can go to. */
    public static class ParentChecker {
        /**
         * Null until the first isReachable call; after that the first answer is returned every
         * time, whatever activity or style is passed later.
         */
        private Boolean reachable;

        /** True when a class named by getParentClassNamesArray(), other than the screen's own, can be loaded. */
        public boolean isReachable(AndromoActivity activity, String navigationStyle) {
            if (reachable == null) {
                reachable = activity.findParentClass() != null;
            }
            return reachable;
        }
    }

    /**
     * Returns the first name that loads, skipping this screen's own class; for {own, A, B} with A
     * absent it returns B, and null when the array is null or empty or nothing loads.
     */
    Class<?> findParentClass() {
        String[] names = getParentClassNamesArray();
        if (names != null) {
            for (String name : names) {
                if (!getClass().getName().equals(name)) {
                    try {
                        return Class.forName(name);
                    } catch (ClassNotFoundException ignored) {
                        // Not part of this app; try the next one.
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before getSupportActionBar is read, so the bar configured below is the one in place
        // once the layout is set.
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
            // The Up arrow follows isParentReachable, which is false unless a subclass overrides
            // it.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /** Sets the screen's layout; called from onCreate before it returns. */
    protected abstract void setContentView();

    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
        setTitle(resId);
    }

    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addCommonItems) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Detail screens and screens without a reachable parent get no parent intent;
            // CLEAR_TOP brings an existing parent instance forward and drops the screens above it.
            Class<?> parent = !isDetailActivity() && isParentReachable() ? findParentClass() : null;
            if (parent != null) {
                startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            // Finishes in every case, so on a detail screen Up simply closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Called once ads may load. */
    public void onDelayedAdLoad() {
    }

    /** Called with the toolbar colours once they are known; -1 is a colour not known. */
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
    }

    protected String getActivityTypeForAnalytics() {
        return "";
    }

    protected String getActivityTitleForAnalytics() {
        return "";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    /**
     * Empty, so findParentClass returns null unless a subclass lists parent class names.
     */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }
}
