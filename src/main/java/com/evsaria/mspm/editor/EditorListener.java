package com.evsaria.mspm.editor;

import com.evsaria.mspm.interfc.ViewTypeListener;

/** Told by PhotoEditor when overlay views are added, touched or removed. */
public interface EditorListener extends ViewTypeListener {
    void onViewRemoved(int numberOfAddedViews);
}
