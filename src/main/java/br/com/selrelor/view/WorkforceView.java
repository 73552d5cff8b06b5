/*
 * Hosts an inflated workforce layout with a spreadsheet, an expandable menu and a copy bar, and
 * turns each click on its controls into a call on one WorkforceViewListener. onFinishInflate binds
 * the child views and builds the save item, the new item and the dropdown into the menu, so it
 * must run before any setter; the one-argument constructor calls it itself for views made in code.
 * Callers then pass adapters and toggles through thin setters, and setCopyModeOn swaps the menu
 * for the copy bar with slide animations.
 */
package br.com.selrelor.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.DropdownMenu;
import br.com.selrelor.widget.ExpandableMenu;
import br.com.selrelor.widget.ExpandableMenuItem;
import br.com.selrelor.widget.Spreadsheet;
import br.com.selrelor.widget.list.adapter.ExpandableMenuAdapter;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class WorkforceView extends RelativeLayout {

    private static final int DEFAULT_MARGIN = 80;

    private ExpandableMenu expandableMenu;
    private ExpandableMenuItem itemSave, itemNew;
    private DropdownMenu dropdown;
    private Spreadsheet spreadsheet;
    private LinearLayout layoutCopy;
    private TextView textViewCopyDescription;
    /**
     * Null until setWorkforceViewListener is called; every click handler reads it at click time,
     * so clicks before registration are dropped and a listener set later is used at once.
     */
    private WorkforceViewListener listener;

    /**
     * A view built in code gets no onFinishInflate call from the framework, so it is made here
     * after the three-argument constructor has inflated the layout; without it every field stays
     * null and the setters throw NullPointerException.
     */
    public WorkforceView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public WorkforceView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WorkforceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with attachToRoot true makes the layout's views children of this
        // RelativeLayout, which is what lets onFinishInflate find them by id; if the inflater is
        // null nothing is added and those lookups return null.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.view_workforce, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        spreadsheet = (Spreadsheet) findViewById(R.id.workforce_spreadsheet);
        expandableMenu = (ExpandableMenu) findViewById(R.id.workforce_expandable_menu);
        ImageView imageViewBack = (ImageView) findViewById(R.id.workforce_imageview_back);
        ImageView imageViewMore = (ImageView) findViewById(R.id.workforce_imageview_more);

        layoutCopy = (LinearLayout) findViewById(R.id.workforce_layout_copy);
        textViewCopyDescription = (TextView) findViewById(R.id.workforce_layout_copy_textview_description);
        ImageView imageViewDone = (ImageView) findViewById(R.id.workforce_layout_copy_imageview_done);

        int iconColor = ContextCompat.getColor(getContext(), R.color.md_black_1000);
        itemSave = new ExpandableMenuItem(getContext());
        itemSave.setPrimaryText(R.string.workforce_item_save);
        itemSave.setIconSrc(R.drawable.ic_done_24dp);
        itemSave.setIconSrcColor(iconColor);
        itemSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSaveClick();
                }
            }
        });
        
        itemNew = new ExpandableMenuItem(getContext());
        itemNew.setPrimaryText(R.string.workforce_item_new);
        itemNew.setIconSrc(R.drawable.ic_add_24dp);
        itemNew.setIconSrcColor(iconColor);
        itemNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNewClick();
                }
            }
        });

        dropdown = new DropdownMenu(getContext());
        dropdown.setBackgroundColor(Color.WHITE);

        // The save item and the dropdown go into the menu header in that order, the new item into
        // its footer; itemSave and itemNew stay in fields so their visibility can be switched
        // later.
        expandableMenu.addItemToHeader(itemSave);
        expandableMenu.addDropdownToHeader(dropdown);
        expandableMenu.addItemToFooter(itemNew);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });

        imageViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMoreClick();
                }
            }
        });

        imageViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCopyDone();
                }
            }
        });
    }

    public void setSpreadsheetAdapter(Spreadsheet.TableAdapter adapter) {
        spreadsheet.setAdapter(adapter);
    }

    public void setMenuAdapter(ExpandableMenuAdapter adapter) {
        expandableMenu.setAdapter(adapter);
    }

    public void setSaveVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden item leaves no empty slot in the menu;
        // setNewVisible does the same for the new item.
        itemSave.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNewVisible(boolean visible) {
        itemNew.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setWorkforceViewListener(WorkforceViewListener listener) {
        this.listener = listener;
    }

    /**
     * Showing the chosen label also collapses the dropdown, so a selection closes its list.
     */
    public void setSelectedLabelText(String text) {
        dropdown.setTextHeader(text);
        dropdown.collapse();
    }

    public void setDropdownAdapter(ListAdapter adapter) {
        dropdown.setAdapter(adapter);
    }

    /**
     * true shows the copy bar sliding up and hides the menu sliding out to the right; false hides
     * the bar sliding down and brings the menu back from the left. Visibility is set before each
     * animation starts.
     */
    public void setCopyModeOn(boolean enabled) {
        if (enabled) {
            layoutCopy.setVisibility(VISIBLE);
            expandableMenu.setVisibility(GONE);

            layoutCopy.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.view_slide_in_up));
            expandableMenu.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.view_slide_out_right));
        } else {
            layoutCopy.setVisibility(GONE);
            expandableMenu.setVisibility(VISIBLE);

            layoutCopy.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.view_slide_out_down));
            expandableMenu.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.view_slide_in_left));
        }
    }

    public void setCopyDescriptionText(String text) {
        // The shown text is the localized prefix, one space, then the argument; a null argument is
        // appended as the word null by Java string concatenation.
        text = getContext().getString(R.string.workforce_shortcut_copy_textview_description) + " " + text;
        textViewCopyDescription.setText(text);
    }

    public void expandMenu() {
        expandableMenu.expand();
    }

    public void collapseMenu() {
        expandableMenu.collapse();
        // The dropdown sits in the menu header, so it is closed as well rather than left open
        // inside a collapsed menu.
        if (dropdown.isExpanded()) {
            dropdown.collapse();
        }
    }

    /**
     * Each method matches one click source: the back and more images, the new and save menu items,
     * and the done image of the copy bar.
     */
    public interface WorkforceViewListener {
        void onBackClick();
        void onNewClick();
        void onSaveClick();
        void onMoreClick();
        void onCopyDone();
    }
}
