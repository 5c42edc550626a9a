package com.belratix.base;

/**
 * A notice from the server that must be seen. With a button (hasButton) it is shown as a message
 * dialog with text, buttonText, buttonImage and the inherited action; without one it fills the
 * screen in a MandatoryDialogView showing html, text or url, in that order of preference, and
 * cannot be dismissed.
 */
public class MandatoryNotice extends DisplayNotice
{
    public boolean hasButton;
    public String text;
    public String buttonText;
    public String buttonImage;
    public String html;
    public String url;
}
