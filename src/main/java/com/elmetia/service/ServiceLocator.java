/*
 * A process-wide map from an interface class to its implementation, filled once in the private
 * constructor. get returns null for any type that is not registered, so only ClearableService
 * resolves.
 */
package com.elmetia.service;

import com.elmetia.manager.ImageLoaders;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the library's services by type.
 */
public class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();
    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    private ServiceLocator() {
        // Logging out drops the images loaded for the user.
        services.put(ClearableService.class, new ClearableService() {
            @Override
            public void clear() {
                ImageLoaders.clear();
            }
        });
    }

    public static ServiceLocator getInstance() {
        return instance;
    }

    public Object get(Class<?> type) {
        // Callers cast the result to the type they asked for.
        return services.get(type);
    }
}
