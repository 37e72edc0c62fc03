package com.elmetia.core;

/**
 * Marks the models that list items show.
 */
public interface ItemModel {
}
