package com.belratix.base;

/**
 * A news announcement: the content of a MandatoryNotice shown in its own AnnouncementDialogView,
 * at login or from the notice button as an optional notice.
 */
public class AnnouncementNotice extends MandatoryNotice
{
}
