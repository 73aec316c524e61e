/*
 * The type the praise response is parsed into, holding a single praised flag.
 */
package com.alvovex.treasureseeker.information.discover.discoversupport;

public class PraiseStatus {

    private boolean praised;

    public boolean isPraise_status() {
        return praised;
    }

    public void setPraise_status(boolean praised) {
        this.praised = praised;
    }

}
