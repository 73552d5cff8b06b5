/*
 * A scrolling navigation drawer that inflates widget_nav_menu, wires thirteen NavMenuItem rows to
 * itself and reports taps to one NavMenuListener. Content rows, from dashboard through
 * observation, go through setSelectedItem: it moves the highlight to that row and then notifies
 * the listener. Help, about and logout notify the listener without moving the highlight. Each row
 * is tied to a view id, an ITEM_ code and a listener method, and onClick(View), onClick(int) and
 * setSelectedItem must be kept in step when a row is added. The header setters pass straight
 * through to NavMenuHeader.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import br.com.selrelor.R;

public class NavMenu extends ScrollView implements View.OnClickListener {

    /**
     * Item codes, grouped by hundreds. This class compares them only for equality.
     */
    public static final int ITEM_DASHBOARD     = 100;
    public static final int ITEM_DCR_LIST      = 101;

    public static final int ITEM_PRODUCTION    = 200;
    public static final int ITEM_WORKFORCE     = 201;

    public static final int ITEM_FACTUAL_WORKFORCE = 202;
    public static final int ITEM_FACTUAL_EQUIPMENT = 203;
    public static final int ITEM_INTERFERENCE      = 204;
    public static final int ITEM_SVF               = 205;
    public static final int ITEM_SHIFT             = 206;
    public static final int ITEM_OBSERVATION       = 207;

    public static final int ITEM_HELP       = 300;
    public static final int ITEM_ABOUT      = 301;
    public static final int ITEM_LOGOUT     = 401;

    private NavMenuHeader header;

    /**
     * The highlighted row. It is null until setSelectedItem first gets a content row, and it stays
     * on that row while help, about or logout are tapped.
     */
    private NavMenuItem selectedItem;

    /**
     * Null until setNavMenuListener is called; until then, onClick(int) drops every event.
     */
    private NavMenuListener listener;

    /**
     * Calls onFinishInflate by hand, since the row lookups and click wiring happen there and a
     * view built in code is never finished by inflation.
     */
    public NavMenu(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public NavMenu(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.navMenuStyle);
    }

    public NavMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Attached to this ScrollView, so the inflated layout becomes its single child.
            inflater.inflate(R.layout.widget_nav_menu, this, true);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The casts assume the layout declares these ids as the named view types. A missing row
        // would make its setOnClickListener call below throw.
        header = (NavMenuHeader) findViewById(R.id.nav_menu_header);

        NavMenuItem itemDashboard = (NavMenuItem) findViewById(R.id.nav_menu_item_dashboard);
        NavMenuItem itemDcrList = (NavMenuItem) findViewById(R.id.nav_menu_item_dcr_list);

        NavMenuItem itemProduction = (NavMenuItem) findViewById(R.id.nav_menu_item_production);
        NavMenuItem itemWorkforce = (NavMenuItem) findViewById(R.id.nav_menu_item_workforce);

        NavMenuItem itemFactualWorkforce = (NavMenuItem) findViewById(
                R.id.nav_menu_item_factual_workforce);
        NavMenuItem itemFactualEquipment = (NavMenuItem) findViewById(
                R.id.nav_menu_item_factual_equipment);
        NavMenuItem itemInterference = (NavMenuItem) findViewById(R.id.nav_menu_item_interference);
        NavMenuItem itemSvf = (NavMenuItem) findViewById(R.id.nav_menu_item_svf);
        NavMenuItem itemShift = (NavMenuItem) findViewById(R.id.nav_menu_item_shift);
        NavMenuItem itemObservation = (NavMenuItem) findViewById(R.id.nav_menu_item_observation);

        NavMenuItem itemHelp = (NavMenuItem) findViewById(R.id.nav_menu_item_help);
        NavMenuItem itemAbout = (NavMenuItem) findViewById(R.id.nav_menu_item_about);
        NavMenuItem itemLogout = (NavMenuItem) findViewById(R.id.nav_menu_item_logout);

        itemDashboard.setOnClickListener(this);
        itemDcrList.setOnClickListener(this);

        itemProduction.setOnClickListener(this);
        itemWorkforce.setOnClickListener(this);

        itemFactualWorkforce.setOnClickListener(this);
        itemFactualEquipment.setOnClickListener(this);
        itemInterference.setOnClickListener(this);
        itemSvf.setOnClickListener(this);
        itemShift.setOnClickListener(this);
        itemObservation.setOnClickListener(this);

        itemHelp.setOnClickListener(this);
        itemAbout.setOnClickListener(this);
        itemLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Content rows go through setSelectedItem, which highlights and notifies. Help, about and
        // logout go straight to the listener.
        if (viewId == R.id.nav_menu_item_dashboard) {
            setSelectedItem(ITEM_DASHBOARD);
        } else if (viewId == R.id.nav_menu_item_dcr_list) {
            setSelectedItem(ITEM_DCR_LIST);
        } else if (viewId == R.id.nav_menu_item_production) {
            setSelectedItem(ITEM_PRODUCTION);
        } else if (viewId == R.id.nav_menu_item_workforce) {
            setSelectedItem(ITEM_WORKFORCE);
        } else if (viewId == R.id.nav_menu_item_factual_workforce) {
            setSelectedItem(ITEM_FACTUAL_WORKFORCE);
        } else if (viewId == R.id.nav_menu_item_factual_equipment) {
            setSelectedItem(ITEM_FACTUAL_EQUIPMENT);
        } else if (viewId == R.id.nav_menu_item_interference) {
            setSelectedItem(ITEM_INTERFERENCE);
        } else if (viewId == R.id.nav_menu_item_svf) {
            setSelectedItem(ITEM_SVF);
        } else if (viewId == R.id.nav_menu_item_shift) {
            setSelectedItem(ITEM_SHIFT);
        } else if (viewId == R.id.nav_menu_item_observation) {
            setSelectedItem(ITEM_OBSERVATION);
        } else if (viewId == R.id.nav_menu_item_help) {
            onClick(ITEM_HELP);
        } else if (viewId == R.id.nav_menu_item_about) {
            onClick(ITEM_ABOUT);
        } else if (viewId == R.id.nav_menu_item_logout) {
            onClick(ITEM_LOGOUT);
        }
    }

    /**
     * A private overload, told apart by its int parameter, that maps an item code to one listener
     * method. An unknown code does nothing.
     */
    private void onClick(int item) {
        if (listener == null) {
            return;
        }

        if (item == ITEM_DASHBOARD) {
            listener.onDashboardClick();
        } else if (item == ITEM_DCR_LIST) {
            listener.onDcrListClick();
        } else if (item == ITEM_PRODUCTION) {
            listener.onProductionClick();
        } else if (item == ITEM_WORKFORCE) {
            listener.onWorkforceClick();
        } else if (item == ITEM_FACTUAL_WORKFORCE) {
            listener.onFactualWorkforceClick();
        } else if (item == ITEM_FACTUAL_EQUIPMENT) {
            listener.onFactualEquipmentClick();
        } else if (item == ITEM_INTERFERENCE) {
            listener.onInterferenceClick();
        } else if (item == ITEM_SVF) {
            listener.onSvfClick();
        } else if (item == ITEM_SHIFT) {
            listener.onShiftClick();
        } else if (item == ITEM_OBSERVATION) {
            listener.onObservationClick();
        } else if (item == ITEM_HELP) {
            listener.onHelpClick();
        } else if (item == ITEM_ABOUT) {
            listener.onAboutClick();
        } else if (item == ITEM_LOGOUT) {
            listener.onLogoutClick();
        }
    }

    /**
     * Public so a host can highlight a row from code. It also fires the listener; for example,
     * setSelectedItem(ITEM_SVF) calls onSvfClick.
     */
    public void setSelectedItem(int item) {
        if (selectedItem != null) {
            selectedItem.unselect();
        }

        // For codes without a row here (help, about, logout or unknown), selectedItem keeps the
        // old row. That row was just unselected and is selected again below, so the highlight
        // stays where it was.
        if (item == ITEM_DASHBOARD) {
            selectedItem = (NavMenuItem) findViewById(R.id.nav_menu_item_dashboard);
        } else if (item == ITEM_DCR_LIST) {
            selectedItem = (NavMenuItem) findViewById(R.id.nav_menu_item_dcr_list);
        } else if (item == ITEM_PRODUCTION) {
            selectedItem = (NavMenuItem) findViewById(R.id.nav_menu_item_production);
        } else if (item == ITEM_WORKFORCE) {
            selectedItem = (NavMenuItem) findViewById(R.id.nav_menu_item_workforce);
        } else if (item == ITEM_FACTUAL_WORKFORCE) {
            selectedItem = (NavMenuItem) findViewById(R.id.nav_menu_item_factual_workforce);
        } else if (item == ITEM_FACTUAL_EQUIPMENT) {
            selectedItem = (NavMenuItem) findViewById(R.id.nav_menu_item_factual_equipment);
        } else if (item == ITEM_INTERFERENCE) {
            selectedItem = (NavMenuItem) findViewById(R.id.nav_menu_item_interference);
        } else if (item == ITEM_SVF) {
            selectedItem = (NavMenuItem) findViewById(R.id.nav_menu_item_svf);
        } else if (item == ITEM_SHIFT) {
            selectedItem = (NavMenuItem) findViewById(R.id.nav_menu_item_shift);
        } else if (item == ITEM_OBSERVATION) {
            selectedItem = (NavMenuItem) findViewById(R.id.nav_menu_item_observation);
        }

        if (selectedItem != null) {
            selectedItem.select();
        }

        // The listener is notified even when the same row is selected again.
        onClick(item);
    }

    public void setHeaderBackgroundImage(int imageResourceId) {
        header.setBackgroundImage(imageResourceId);
    }

    public void setHeaderBackgroundImage(Drawable image) {
        header.setBackgroundImage(image);
    }

    public void setHeaderBackgroundImage(Bitmap image) {
        header.setBackgroundImage(image);
    }

    public void setUserPic(int imageResourceId) {
        header.setUserPic(imageResourceId);
    }

    public void setUserPic(Drawable image) {
        header.setUserPic(image);
    }

    public void setUserPic(Bitmap image) {
        header.setUserPic(image);
    }

    public void setUserFullname(String fullname) {
        header.setUserFullname(fullname);
    }

    public void setNavMenuListener(NavMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Hiding a row only changes its visibility; its code can still be passed to setSelectedItem.
     */
    public void setItemDashboardVisible(boolean visible) {
        findViewById(R.id.nav_menu_item_dashboard).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setItemWorkforcecVisible(boolean visible) {
        findViewById(R.id.nav_menu_item_workforce).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * One callback per row; each runs only when a listener has been set.
     */
    public interface NavMenuListener {

        void onDashboardClick();

        void onDcrListClick();

        void onProductionClick();

        void onWorkforceClick();

        void onFactualWorkforceClick();

        void onFactualEquipmentClick();

        void onInterferenceClick();

        void onSvfClick();

        void onShiftClick();

        void onObservationClick();

        void onHelpClick();

        void onAboutClick();

        void onLogoutClick();
    }
}
