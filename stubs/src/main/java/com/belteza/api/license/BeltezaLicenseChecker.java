// Stand-in for the host application's licence server, which refuses here: there is no licence.
package com.belteza.api.license;

public class BeltezaLicenseChecker {

    public static boolean hasLicense() {
        return false;
    }
}
