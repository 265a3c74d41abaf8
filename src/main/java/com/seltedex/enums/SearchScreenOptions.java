package com.seltedex.enums;

/**
 * Which parts of a search screen are shown.
 */
public enum SearchScreenOptions {

    showOnlyParameters, //shows only the parameters
    showOnlyResults, //shows only the results
    /**
     * Parameters and results are shown together, without the 600dp parameter layout.
     */
    showParametersAndResults,

    /**
     * Parameters laid out as on a 600dp screen, shown together with the results.
     */
    showParametersAndResults600dp

}
