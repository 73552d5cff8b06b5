/*
 * Wraps two floating action menus, a main one and an options one, so a screen can swap between
 * them. The constructor inflates the layout holding both menus, and onFinishInflate finds them,
 * sets them to close on an outside touch and sets their toggle listener to this view.
 * onFinishInflate also prepares tinted open and closed icons for each menu. Toggling either menu
 * swaps the icons on both. Callers add buttons to either menu and use setOptionsVisible to decide
 * which of the two is shown.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import br.com.selrelor.R;

import com.github.clans.fab.FloatingActionMenu;

/**
 * Acts as the toggle listener for both menus, so onMenuToggle fires whichever of the two opens or
 * closes.
 */
public class FabMenu extends FrameLayout implements FloatingActionMenu.OnMenuToggleListener {

    private FloatingActionMenu fabMenu;
    private FloatingActionMenu fabMenuOptions;

    private Drawable iconOpen;
    private Drawable iconClosed;
    private Drawable iconOpenOptions;
    private Drawable iconClosedOptions;

    /**
     * Views built from code are not passed through an inflater, so nothing else would call
     * onFinishInflate; it is called here so that the menus are found and wired the same way as
     * when the view is inflated from XML.
     */
    public FabMenu(@NonNull Context context) {
        this(context, null);
        onFinishInflate();
    }

    public FabMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FabMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Attaching to this puts both menus into this view's own hierarchy, which lets
            // onFinishInflate find them with findViewById.
            inflater.inflate(R.layout.widget_fab_menu, this, true);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        fabMenu = findViewById(R.id.fab_menu);
        fabMenuOptions = findViewById(R.id.fab_menu_options);

        fabMenu.setOnMenuToggleListener(this);
        fabMenu.setClosedOnTouchOutside(true);
        // Icon animation is turned off because toggleIcon swaps the icon drawable directly on each
        // toggle.
        fabMenu.setIconAnimated(false);

        fabMenuOptions.setOnMenuToggleListener(this);
        fabMenuOptions.setClosedOnTouchOutside(true);
        fabMenuOptions.setIconAnimated(false);

        int whitePrimaryColor = ContextCompat.getColor(getContext(), R.color.white_primary);
        int blackPrimaryColor = ContextCompat.getColor(getContext(), R.color.black_primary);

        // Each icon is loaded on its own and mutated before tinting, so the white tint here and
        // the black tint on the options icons don't overwrite each other through shared drawable
        // state.
        iconOpen = getResources().getDrawable(R.drawable.ic_close_24dp);
        iconClosed = getResources().getDrawable(R.drawable.ic_more_horiz_24dp);
        iconOpen.mutate().setTint(whitePrimaryColor);
        iconClosed.mutate().setTint(whitePrimaryColor);

        iconOpenOptions = getResources().getDrawable(R.drawable.ic_close_24dp);
        iconClosedOptions = getResources().getDrawable(R.drawable.ic_more_horiz_24dp);
        iconOpenOptions.mutate().setTint(blackPrimaryColor);
        iconClosedOptions.mutate().setTint(blackPrimaryColor);

        // Start in the closed state: both menus show their closed icon, and the options menu is
        // hidden at once without animation, so only the main menu is visible.
        toggleIcon(false);
        hideOptionsButton(false);
    }

    @Override
    public void onMenuToggle(boolean opened) {
        // Both icon pairs are set together, so opening either menu also sets the other menu's icon
        // to the open one.
        toggleIcon(opened);
    }

    private void toggleIcon(boolean opened) {
        if (opened) {
            fabMenu.getMenuIconView().setImageDrawable(iconOpen);
            fabMenuOptions.getMenuIconView().setImageDrawable(iconOpenOptions);
        } else {
            fabMenu.getMenuIconView().setImageDrawable(iconClosed);
            fabMenuOptions.getMenuIconView().setImageDrawable(iconClosedOptions);
        }
    }

    public void addMenuButton(Fab fab) {
        fabMenu.addMenuButton(fab);
    }

    public void addOptionsButton(Fab fab) {
        fabMenuOptions.addMenuButton(fab);
    }

    /**
     * Shows exactly one of the two buttons, animated: true hides the main menu and shows the
     * options menu, and false does the reverse.
     */
    public void setOptionsVisible(boolean visible) {
        if (!visible) {
            showMenuButton(true);
            hideOptionsButton(true);
        } else {
            hideMenuButton(true);
            showOptionsButton(true);
        }
    }

    public void showMenuButton(boolean animate) {
        fabMenu.showMenuButton(animate);
    }

    public void showOptionsButton(boolean animate) {
        fabMenuOptions.showMenuButton(animate);
    }

    public void hideMenuButton(boolean animate) {
        fabMenu.hideMenuButton(animate);
    }

    public void hideOptionsButton(boolean animate) {
        fabMenuOptions.hideMenuButton(animate);
    }

    /**
     * Reports open when either menu is open, so a caller can close both with close().
     */
    public boolean isOpen() {
        return fabMenu.isOpened() || fabMenuOptions.isOpened();
    }

    public void close(boolean animate) {
        fabMenu.close(animate);
        fabMenuOptions.close(animate);
    }

}
