package iapp.mdlite.Utils;

import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

import java.lang.reflect.Field;

/**
 * Keeps every tab's label shown: the design library shifts a bar of more than three items, showing
 * only the selected one's label, and offers no public switch for it.
 */
public class NavigationHelper {

    public static void setUp(BottomNavigationView view) {
        // The first child of the bar is its menu view, which holds the item views.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // This is a private field. If it is missing, the catch below only logs, and the loop
            // still turns shifting off item by item.
            Field shiftingMode = BottomNavigationMenuView.class.getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            item.setShiftingMode(false);
            // Setting the checked state again makes each item redraw its label under the new mode.
            item.setChecked(item.getItemData().isChecked());
        }
    }
}
