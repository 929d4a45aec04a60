/*
 * Hosts the text menu: three tab buttons, a close button, a font strip for tab 0 and a container
 * that holds a child panel for tabs 1 and 2. newInstance stores the listeners on the instance.
 * onViewCreated binds the views, builds the font list from FONT_ASSETS, and then either selects
 * tab 0 or hides both areas. selectTab must run only after onViewCreated, because it uses the tab
 * views, the font strip and the container. Clicks go through onClick, which either closes through
 * the listener or selects the tapped tab.
 */
package dallavan.com.photoblender.fragment.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.photoblender.adapter.collage.FontAdapter;
import dallavan.com.photoblender.model.FontItem;

/**
 * The text menu under the photo: tab 0 the fonts, tab 1 colours and patterns
 * (TextStyleFragment), tab 2 size and padding (TextSizeFragment, which gets this menu's TEXT_SIZE
 * and PADDING_TEXT). EXPAND_KEY false opens it with no tab shown until one is tapped.
 */
public class TextMenuFragment extends TextBaseFragment implements View.OnClickListener {
    /**
     * The bundled fonts, after the system font at position 0.
     */
    private static final String[] FONT_ASSETS = {"fonts/arvo.ttf"};
    /**
     * These listeners are set only by newInstance, as plain fields, and are not stored in the
     * arguments bundle.
     */
    private TextMenuListener menuListener;
    private TextStyleFragment.TextStyleListener styleListener;
    private TextSizeFragment.TextSizeListener sizeListener;
    private FontAdapter.FontListener fontListener;
    private RecyclerView fontRecycler;
    private View tabContainer;
    /**
     * Index i holds the button of tab i; selectTab and onClick both rely on that order.
     */
    private final View[] tabs = new View[3];
    /**
     * Stays -1 until a tab is selected, which is also its value when the menu opens collapsed.
     */
    private int currentTab = -1;

    public interface TextMenuListener {
        void onCloseRequested();
    }

    public static TextMenuFragment newInstance(int collageViewId, TextMenuListener menuListener, TextStyleFragment.TextStyleListener styleListener,
                                               TextSizeFragment.TextSizeListener sizeListener, FontAdapter.FontListener fontListener) {
        TextMenuFragment fragment = new TextMenuFragment();
        fragment.menuListener = menuListener;
        fragment.styleListener = styleListener;
        fragment.sizeListener = sizeListener;
        fragment.fontListener = fontListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs[0] = view.findViewById(R.id.tab_text_font);
        tabs[1] = view.findViewById(R.id.tab_text_style);
        tabs[2] = view.findViewById(R.id.tab_text_size);
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        view.findViewById(R.id.btn_close_text_menu).setOnClickListener(this);
        tabContainer = view.findViewById(R.id.text_menu_container);
        fontRecycler = view.findViewById(R.id.rv_font);
        fontRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        List<FontItem> fonts = new ArrayList<>();
        fonts.add(new FontItem("Default", null));
        for (String path : FONT_ASSETS) {
            // The label is the text between the last '/' and the last '.', so "fonts/arvo.ttf"
            // shows as "arvo".
            fonts.add(new FontItem(path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')), path));
        }
        // Passes the number of bundled fonts, which leaves out the default entry at position 0.
        FontAdapter fontAdapter = new FontAdapter(getContext(), fonts, FONT_ASSETS.length);
        // Font picks go straight to the caller's listener and don't pass through this fragment.
        fontAdapter.setListener(fontListener);
        fontRecycler.setAdapter(fontAdapter);
        // Reads the arguments with no null check, so the caller must set them, including
        // EXPAND_KEY, before the view is created.
        if (getArguments().getBoolean("EXPAND_KEY")) {
            selectTab(0);
        } else {
            fontRecycler.setVisibility(View.GONE);
            tabContainer.setVisibility(View.GONE);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void selectTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
        }
        fontRecycler.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        tabContainer.setVisibility(tab == 0 ? View.GONE : View.VISIBLE);
        // Tab 0 needs no child panel, so the method returns before any transaction. Whatever panel
        // the container last held stays in place, hidden.
        if (tab == 0) {
            return;
        }
        // Every tab other than 0 and 1 gets the size panel.
        TextBaseFragment panel;
        if (tab == 1) {
            panel = TextStyleFragment.newInstance(styleListener);
        } else {
            panel = TextSizeFragment.newInstance(sizeListener);
            // Copies this menu's arguments, so the size panel reads the same TEXT_SIZE and
            // PADDING_TEXT values without sharing the bundle object.
            panel.setArguments(new Bundle(getArguments()));
        }
        // replace removes the previous panel, so each tap on tab 1 or 2 builds a new panel
        // instance.
        getChildFragmentManager().beginTransaction().replace(R.id.text_menu_container, panel).commit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close_text_menu) {
            if (menuListener != null) {
                menuListener.onCloseRequested();
            }
        } else {
            // Matches the clicked view by identity against the stored tab buttons. The close
            // button is handled first, so it never reaches this loop.
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == view) {
                    selectTab(i);
                }
            }
        }
    }
}
