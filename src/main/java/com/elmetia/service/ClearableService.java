/*
 * ServiceLocator registers one implementation, which clears the image loaders.
 */
package com.elmetia.service;

/**
 * A service holding user data that is cleared on logout.
 */
public interface ClearableService {
    void clear();
}
