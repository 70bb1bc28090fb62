/*
 * Wraps a component in a scroll pane and sets its viewport scroll mode. Constructors without a
 * mode use SIMPLE_SCROLL_MODE.
 */
package fre;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

// JScrollPane whose viewport scroll mode can be chosen at construction time

public class JScrollPaneEx extends JScrollPane
{
    JScrollPaneEx(Component view, int vsbPolicy, int hsbPolicy) {
        this(view, vsbPolicy, hsbPolicy, JViewport.SIMPLE_SCROLL_MODE);
    }

    JScrollPaneEx(Component view) {
        this(view, JViewport.SIMPLE_SCROLL_MODE);
    }

    /**
     * The mode is set on the viewport after super(view) builds it, so it applies to the viewport
     * holding this view.
     */
    JScrollPaneEx(Component view, int scrollMode) {
        super(view);
        getViewport().setScrollMode(scrollMode);
    }

    JScrollPaneEx(Component view, int vsbPolicy, int hsbPolicy, int scrollMode) {
        super(view, vsbPolicy, hsbPolicy);
        getViewport().setScrollMode(scrollMode);
    }
}
