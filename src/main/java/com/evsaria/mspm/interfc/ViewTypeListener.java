package com.evsaria.mspm.interfc;

import com.evsaria.mspm.editor.NDES_ViewType;

/** Changes of the overlay views on the editor. */
public interface ViewTypeListener {
    void onViewTypeChanged(NDES_ViewType type);

    void onViewTypeRemoved(NDES_ViewType type);

    void onViewTypeIndexChanged(NDES_ViewType type, int indexNumber);
}
