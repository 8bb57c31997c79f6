package com.mivorio.dev518376.app526584;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of every screen: applies the detail style, sets the content view through the subclass's
 * hook, shows the action bar with Up to the first parent screen, and loads ads on first resume.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    /**
     * Set on the first resume only; a recreated activity is a new instance and starts false again.
     */
    private boolean delayedAdLoaded = false;

    protected abstract void setContentView();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Subclasses may return another style; it is applied only when isDetailActivity is true.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Empty by default; onResume calls it once per instance.
     */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style goes onto the theme before super.onCreate and the content view, so inflated
        // views take its attributes.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // This is the subclass's no-argument hook, not the framework's setContentView.
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only hidden; the Up setting below is still applied.
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            // A screen named among the parents is a top-level screen and has no Up arrow.
            boolean topLevel = Arrays.asList(getParentClassNamesArray()).contains(getClass().getName());
            // With an empty parent array and isParentReachable true, Up always shows.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable() && !topLevel);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the screen; the flag limits the hook to the first.
        if (!delayedAdLoaded) {
            delayedAdLoaded = true;
            onDelayedAdLoad();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Parents are tried in order, and the first class that loads gets the navigation.
            for (String className : getParentClassNamesArray()) {
                try {
                    Intent intent = new Intent(this, Class.forName(className));
                    // CLEAR_TOP brings back a parent already in the task instead of stacking a new
                    // one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityNavigator.startActivity(this, intent);
                    // Finishes this screen so it does not stay behind the parent.
                    finish();
                    return true;
                } catch (ClassNotFoundException e) {
                }
            }
        }
        // Reached for other items, or when no listed parent class loads.
        return super.onOptionsItemSelected(item);
    }

    public static class ActivityHelper {
        /**
         * The app's boolean resource of that name; false when there is none.
         */
        public boolean isEnabled(Context context, String name) {
            // getIdentifier gives 0 for an unknown name, and that check keeps getBoolean from
            // throwing.
            int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
            return id != 0 && context.getResources().getBoolean(id);
        }
    }
}
