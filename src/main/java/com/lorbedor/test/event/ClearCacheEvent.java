package com.lorbedor.test.event;

/**
 * The page asks to clear the web view's cache.
 */
public class ClearCacheEvent {
}
