/*
 * Enum with exactly two scaling modes: FIT_CENTER and CENTER_CROP.
 */
package com.dramevik.app.vtool;

public enum ScalableType {
    FIT_CENTER,
    CENTER_CROP,
}
