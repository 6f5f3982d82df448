/*
 * Own small stand-in for MaterialMenuIconToolbar of the material-menu library's extras (not served
 * here): puts a MaterialMenuDrawable as the navigation icon of the activity's Toolbar.
 */
package other.extras.toolbar;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.speakchinese.menu.MaterialMenuDrawable;

public abstract class MaterialMenuIconToolbar {

    private final MaterialMenuDrawable drawable;

    /**
     * Looks the Toolbar up by getToolbarViewId(), so the activity's content view must be set first.
     */
    public MaterialMenuIconToolbar(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        Toolbar toolbar = (Toolbar) activity.findViewById(getToolbarViewId());
        toolbar.setNavigationIcon(drawable);
    }

    public abstract int getToolbarViewId();

    public void setNeverDrawTouch(boolean neverDrawTouch) {
        // This replacement draws no touch circle, so there is nothing to switch.
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    public MaterialMenuDrawable.IconState getState() {
        return drawable.getIconState();
    }
}
