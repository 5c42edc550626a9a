package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/**
 * A plain message notice; its button runs action.
 */
public class OptionalNotice extends DisplayNotice {
    public String text;
    public String headerImage;
    public String buttonImage;
}
