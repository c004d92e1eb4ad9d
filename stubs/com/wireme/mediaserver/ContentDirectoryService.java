// Stand-in for the wireme media server classes (not served by any registry): the content
// directory service class that the UPnP stack binds. The Cling stand-in announces nothing, so no
// browse request reaches it.
package com.wireme.mediaserver;

public class ContentDirectoryService {
}
