/*
 * Supplies checkCanDoRefresh for PtrFrameLayout's drag check; subclasses still implement the rest
 * of PtrHandler, such as onRefreshBegin.
 */
package com.lorvonia.cardforbphc.widget.cube.viewsptr;

import android.view.View;

/**
 * A PtrHandler whose refresh may start whenever the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when the content shows its first row at the top, so a pull can only mean refresh. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // canScrollVertically(-1) is false once the view can scroll no further up.
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
