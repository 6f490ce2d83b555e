/*
 * Single-constant enum with CENTER as its only pivot choice.
 */
package com.dramevik.app.vtool;

public enum PivotPoint {
    CENTER
}
