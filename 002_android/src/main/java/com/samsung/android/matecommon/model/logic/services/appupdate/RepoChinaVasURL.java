/*
 * Simple XML model that reads one serverURL text from the first serverInfo child under a "result"
 * root. getServerURL returns null when that element is absent.
 */
package com.samsung.android.matecommon.model.logic.services.appupdate;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "result", strict = false)
public class RepoChinaVasURL {

    @Path("serverInfo[1]")
    @Element(name = "serverURL", required = false)
    private String serverURL; // vas server url

    public String getServerURL() {
        return this.serverURL;
    }
}
