/*
 * Request parameters that load one post's full detail by its id.
 */
package com.alvovex.treasureseeker.information.discover.details;

import com.alvovex.http.base.PrivateParams;

public class DiscoverDetailParams extends PrivateParams {
    public String service = "com.alvovex.Dynamic.detail";
    public int dynamicId;
}
