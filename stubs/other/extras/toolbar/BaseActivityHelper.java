/*
 * Own small stand-in for BaseActivityHelper of the material-menu library's toolbar extras (not
 * served here): ties the menu icon to the activity's DrawerLayout, so the icon shows an arrow while
 * the drawer is open and a burger while it is closed.
 */
package other.extras.toolbar;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalnotia.speakchinese.menu.MaterialMenuDrawable;

public class BaseActivityHelper {

    private MaterialMenuIconToolbar materialMenu;
    private DrawerLayout drawerLayout;

    /**
     * Uses the first DrawerLayout found under the decor view.
     */
    public void init(View decorView, MaterialMenuIconToolbar materialMenu) {
        this.materialMenu = materialMenu;
        drawerLayout = findDrawerLayout(decorView);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                BaseActivityHelper.this.materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                BaseActivityHelper.this.materialMenu.setState(MaterialMenuDrawable.IconState.BURGER);
            }
        });
    }

    public MaterialMenuDrawable.IconState getState() {
        return materialMenu.getState();
    }

    /**
     * Opens the drawer when it is closed and closes it when it is open, and turns the icon burger
     * <-> arrow. state is the icon shown now, which the drawer listener keeps in step with the
     * drawer: BURGER means closed, ARROW means open (or opening).
     */
    public void changeStatus(MaterialMenuDrawable.IconState state) {
        if (state == MaterialMenuDrawable.IconState.BURGER) {
            drawerLayout.openDrawer(GravityCompat.START);
            materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
        } else {
            drawerLayout.closeDrawer(GravityCompat.START);
            materialMenu.setState(MaterialMenuDrawable.IconState.BURGER);
        }
    }

    private static DrawerLayout findDrawerLayout(View view) {
        if (view instanceof DrawerLayout)
            return (DrawerLayout) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout found = findDrawerLayout(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
