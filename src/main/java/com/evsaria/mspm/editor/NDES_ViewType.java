package com.evsaria.mspm.editor;

/** Kinds of overlay views on the editor. */
public enum NDES_ViewType {
    IMAGE,
    TEXT,
    EMOJI
}
