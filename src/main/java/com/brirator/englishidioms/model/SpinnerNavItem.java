package com.brirator.englishidioms.model;

/**
 * Placeholder for an action bar navigation entry. MainActivity only declares a list of it.
 */
public class SpinnerNavItem {
}
