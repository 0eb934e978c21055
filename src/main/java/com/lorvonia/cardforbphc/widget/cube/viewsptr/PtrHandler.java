/*
 * Lets a pull-to-refresh frame ask whether a refresh may start and announce when one begins.
 */
package com.lorvonia.cardforbphc.widget.cube.viewsptr;

import android.view.View;

public interface PtrHandler {

    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    public void onRefreshBegin(final PtrFrameLayout frame);
}
