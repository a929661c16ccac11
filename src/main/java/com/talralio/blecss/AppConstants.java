/*
 * Integer request codes matched against activity results, such as the GPS prompt.
 */
package com.talralio.blecss;

class AppConstants {
    static final int LOCATION_REQUEST = 1000;
    static final int GPS_REQUEST = 1001;
}
