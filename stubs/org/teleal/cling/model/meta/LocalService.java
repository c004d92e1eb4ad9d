// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// a service bound to its implementation class and its manager.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.DefaultServiceManager;

public class LocalService<T> {
    final Class<T> serviceClass;
    DefaultServiceManager<T> manager;

    public LocalService(Class<T> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public void setManager(DefaultServiceManager<T> manager) {
        this.manager = manager;
    }
}
