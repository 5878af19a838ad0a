package com.evsaria.mspm.arteffect.android.model;

import java.util.ArrayList;

/**
 * The style service's list of styles (a JSON array).
 */
public class NDES_Styles extends ArrayList<NDES_Style> {
}
