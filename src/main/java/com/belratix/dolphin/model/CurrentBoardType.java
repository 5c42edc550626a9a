/*
 * Declares five board kinds as constants with no state of their own.
 */
package com.belratix.dolphin.model;

public enum CurrentBoardType {
    Home, Foreign, Rival, RpgArea, Arena
}
