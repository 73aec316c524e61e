/*
 * Request parameters for the praise toggle: the post id and a fixed service string.
 */
package com.alvovex.treasureseeker.information.discover.discoversupport;

import com.alvovex.http.base.PrivateParams;

public class PraiseParams extends PrivateParams {

    public int dynamicId;
    public String service = "com.alvovex.Dynamic.praise";

}
