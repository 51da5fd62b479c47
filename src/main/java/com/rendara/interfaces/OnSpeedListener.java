package com.rendara.interfaces;

/**
 * A listener that LinkManager keeps for speed reports; it reports none yet.
 */
public interface OnSpeedListener {
}
