/*
 * Request parameters for one page of the dynamic list: a service name plus a page number and size.
 * The public fields are read and changed by DiscoverFragment as pages load.
 */
package com.alvovex.treasureseeker.information.discover;

import com.alvovex.http.base.PrivateParams;

public class DiscoverParams extends PrivateParams{

    public String service = "com.alvovex.Dynamic.list";

    public int pageNumber;

    public int pageSize;
}
