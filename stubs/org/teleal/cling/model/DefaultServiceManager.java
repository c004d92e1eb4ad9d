// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// holds the service and the class whose instance would run its actions.
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

public class DefaultServiceManager<T> {
    final LocalService<T> service;
    final Class<T> serviceClass;

    public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
        this.service = service;
        this.serviceClass = serviceClass;
    }
}
