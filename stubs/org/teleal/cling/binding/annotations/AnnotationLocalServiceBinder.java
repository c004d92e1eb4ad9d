// Stand-in for Cling 1.0 (the UPnP stack, not served by any registry): a plain replacement that
// makes a local service for the given class without reading any annotations.
package org.teleal.cling.binding.annotations;

import org.teleal.cling.model.meta.LocalService;

public class AnnotationLocalServiceBinder {
    public <T> LocalService<T> read(Class<T> serviceClass) {
        return new LocalService<T>(serviceClass);
    }
}
